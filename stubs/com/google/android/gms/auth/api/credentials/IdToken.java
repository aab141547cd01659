// Stand-in for Google Smart Lock's IdToken (outside library): an account type and its token.
package com.google.android.gms.auth.api.credentials;

public class IdToken {
    private final String accountType;
    private final String idToken;

    public IdToken(String accountType, String idToken) {
        this.accountType = accountType;
        this.idToken = idToken;
    }
}
