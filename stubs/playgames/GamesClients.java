// Stand-in for Play Games' PlayGames/Games client factory as the saved-games code names it (outside library, renamed playgames.GamesClients).
package playgames;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.SnapshotsClient;

public class GamesClients {
    public static SnapshotsClient getSnapshotsClient(Context context, GoogleSignInAccount account) {
        return new SnapshotsClient(context);
    }
}
