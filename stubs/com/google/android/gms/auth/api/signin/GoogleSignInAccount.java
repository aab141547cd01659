// Stand-in for Google Sign-In's GoogleSignInAccount (outside library): the one local player.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    GoogleSignInAccount() {
    }
}
