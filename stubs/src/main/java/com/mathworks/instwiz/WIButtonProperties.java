/*
 * Stand-in for the maker's com.mathworks.instwiz.WIButtonProperties (not served by any registry):
 * the wizard's standard buttons; each reads its text from "button.<name>", its mnemonic from
 * "button.<name>.mnemonic" and (Back, Next) its accessible name from "button.<name>.accessible".
 */
package com.mathworks.instwiz;

import com.mathworks.instutil.InstUtilResourceBundle;

public enum WIButtonProperties implements ButtonProperties
{
    BACK("button.back", true),
    NEXT("button.next", true),
    CANCEL("button.cancel", false),
    HELP("button.help", false),
    FINISH("button.finish", false),
    BROWSE("button.browse", false),
    OK("button.ok", false),
    SKIP("button.skip", false),
    PAUSE("button.pause", false),
    RESUME("button.resume", false),
    ADVANCED("button.advanced", false);

    private final String fKey;
    private final boolean fHasAccessibleKey;

    WIButtonProperties(String key, boolean hasAccessibleKey)
    {
        fKey = key;
        fHasAccessibleKey = hasAccessibleKey;
    }

    public String getText(InstUtilResourceBundle resources)
    {
        return resources.getString(fKey);
    }

    public int getMnemonic(InstUtilResourceBundle resources)
    {
        String mnemonic = resources.getString(fKey + ".mnemonic");
        return mnemonic.length() == 0 ? 0 : Character.toUpperCase(mnemonic.charAt(0));
    }

    public String getAccessibleName(InstUtilResourceBundle resources)
    {
        if (fHasAccessibleKey)
        {
            return resources.getString(fKey + ".accessible");
        }
        return getText(resources);
    }
}
