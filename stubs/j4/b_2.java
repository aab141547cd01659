// Stand-in for Play Games' Games client factory (outside library, renamed j4.b_2).
package j4;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class b_2 {
    /** getAchievementsClient */
    public static a_2 a(Activity activity, GoogleSignInAccount account) {
        return new a_2();
    }

    /** getLeaderboardsClient */
    public static d_2 d(Activity activity, GoogleSignInAccount account) {
        return new d_2();
    }
}
