// Stand-in for Google Sign-In's GoogleSignIn as renamed a_2 (outside library): the same signed-in local player.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public class a_2 {
    /** getLastSignedInAccount */
    public static GoogleSignInAccount c(Context context) {
        return GoogleSignIn.getLastSignedInAccount(context);
    }
}
