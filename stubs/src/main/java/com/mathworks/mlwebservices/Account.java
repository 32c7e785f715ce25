/* Stand-in for the maker's com.mathworks.mlwebservices.Account (not served by any registry):
   the installer user's account data: email address, password, names, security token, activation key
   and the entitlements the licensing service listed (none, as that service always refuses). */
package com.mathworks.mlwebservices;

import com.mathworks.mlwebservices.mwaws.MWAEntitlement;

import java.util.ArrayList;
import java.util.List;

public class Account {
    private static final String ACTIVATION_KEY_MASK = "AAAAA - AAAAA - AAAAA - AAAAA - AAAAA";

    private String fEmailAddress = "";
    private String fPassword = "";
    private String fFirstName = "";
    private String fLastName = "";
    private String fSecurityToken = "";
    private String fActivationKey = "";
    private final List<MWAEntitlement> fEntitlements = new ArrayList<MWAEntitlement>();
    private MWAEntitlement fSelectedEntitlement;

    /** The shape of an activation key, one letter per character. */
    public static String getActivationKeyMask() {
        return ACTIVATION_KEY_MASK;
    }

    public void initialize(String emailAddress, String firstName, String lastName, String activationKey) {
        fEmailAddress = emailAddress;
        fFirstName = firstName;
        fLastName = lastName;
        fActivationKey = activationKey;
    }

    public String getEmailAddress() {
        return fEmailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        fEmailAddress = emailAddress;
    }

    public String getPassword() {
        return fPassword;
    }

    public void setPassword(String password) {
        fPassword = password;
    }

    public String getFirstName() {
        return fFirstName;
    }

    public String getLastName() {
        return fLastName;
    }

    public String getSecurityToken() {
        return fSecurityToken;
    }

    public void setSecurityToken(String securityToken) {
        fSecurityToken = securityToken;
    }

    public String getActivationKey() {
        return fActivationKey;
    }

    public void setActivationKey(String activationKey) {
        fActivationKey = activationKey;
    }

    public List<MWAEntitlement> getEntitlements() {
        return fEntitlements;
    }

    public void addEntitlement(MWAEntitlement entitlement) {
        fEntitlements.add(entitlement);
    }

    public void clearEntitlements() {
        fEntitlements.clear();
        fSelectedEntitlement = null;
    }

    public MWAEntitlement getSelectedEntitlement() {
        return fSelectedEntitlement;
    }

    public void setSelectedEntitlement(MWAEntitlement entitlement) {
        fSelectedEntitlement = entitlement;
    }

    /** Selects the account's entitlement with this id; none when the account has no such entitlement. */
    public void setSelectedEntitlement(String entitlementId) {
        fSelectedEntitlement = null;
        for (MWAEntitlement entitlement : fEntitlements) {
            if (entitlement.getId() != null && entitlement.getId().equals(entitlementId)) {
                fSelectedEntitlement = entitlement;
            }
        }
    }
}
