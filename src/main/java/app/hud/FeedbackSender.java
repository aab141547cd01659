/*
 * Posts user feedback, with the game version, device model and OS release, to a feedback endpoint
 * as a URL-encoded form on a new background thread, so the caller never waits on the network. When
 * the server answers without error, a short toast confirms the submission on the UI thread. Any
 * failure is only printed, and an opened connection is always released.
 */
package app.hud;

import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.ralrozo.swipedgeo.GameHolder;

public class FeedbackSender {
    public static void send(final String send, final String mssg, final String version) {
        new Thread(new Runnable() {
            public void run() {
                HttpURLConnection urlConnection = null;
                try {
                    String modelNumber = Build.MODEL;
                    String OSNumber = Build.VERSION.RELEASE;
                    // The game.server system property overrides the default base address.
                    String url = System.getProperty("game.server", "https://www.games.example") + "/fb/android/feedback/test.php";

                    // Each value is encoded so user text cannot add or break form fields
                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("gameName", "Swiped Geo")
                            .appendQueryParameter("versn", version)
                            .appendQueryParameter("fdbk", mssg)
                            .appendQueryParameter("email_id", send)
                            .appendQueryParameter("model", modelNumber)
                            .appendQueryParameter("os", OSNumber);
                    // getEncodedQuery gives the escaped name=value pairs joined by '&', which is
                    // the form body as written below.
                    String query = builder.build().getEncodedQuery();
                    URL urlObj = new URL(url);
                    urlConnection = (HttpURLConnection) urlObj.openConnection();

                    urlConnection.setRequestMethod("POST");
                    // Connecting and reading each get ten seconds, after which an exception lands
                    // in the catch below.
                    urlConnection.setConnectTimeout(10000);
                    urlConnection.setReadTimeout(10000);
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);

                    OutputStream os = urlConnection.getOutputStream();
                    os.write(query.getBytes());
                    os.flush();

                    BufferedReader responseReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    while (responseReader.readLine() != null) ;

                    if (!send.isEmpty()) {
                        GameHolder.getGameActivity().runOnUiThread(() -> Toast.makeText(GameHolder.getContext(), "Feedback submitted", Toast.LENGTH_SHORT).show());
                    } else {
                        GameHolder.getGameActivity().runOnUiThread(() -> Toast.makeText(GameHolder.getContext(), "Feedback submitted", Toast.LENGTH_SHORT).show());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        }).start();
    }
}
