/* Stand-in for the maker's com.mathworks.mlwebservices.AccountFactoryImpl (not served by any registry):
   makes a new, empty account. */
package com.mathworks.mlwebservices;

public class AccountFactoryImpl {

    public Account createAccount() {
        return new Account();
    }
}
