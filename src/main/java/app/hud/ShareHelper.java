/*
 * Builds text for sharing the player's code and sends it through a chosen channel. The constructor
 * adds the user id to the body and sets the link to the app's store listing. It then asks Firebase
 * Dynamic Links for a short link, which replaces the store link when the request succeeds. share
 * copies the full text to the clipboard and then opens a channel by code: 0 SMS, 1 email, 2 one
 * specific messaging app, 4 the system chooser.
 */
package app.hud;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.widget.Toast;

import com.ralrozo.swipedgeo.GameHolder;

import app.coin.GameProgress;

import com.google.firebase.dynamiclinks.DynamicLink;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class ShareHelper {

    public final String subject;

    /**
     * Not final because buildShareLink adds the share-code line after the constructor has set it.
     */
    public String body;

    /**
     * Written from the async completion callback, so share() called earlier sends the store link
     * instead of the short link.
     */
    public Uri shareLink;

    public ShareHelper(String subject, String body, byte what) {
        this.subject = subject;
        // The blank-line suffix separates the caller's text from the "ShareCode:" line added next.
        this.body = body + "\n\n";
        buildShareLink(what);
    }

    private void buildShareLink(byte what) {
        String link = "https://www.game-studio.example/game/swipedgeo/share/" + GameProgress.getUserId();
        Uri appUri = Uri.parse("https://play.google.com/store/apps/details?id=" + GameHolder.getContext().getPackageName());
        Uri appIcon = Uri.parse("https://www.game-studio.example/apps/android/miscimages/swpgeo_icon.jpg");

        body = body + "ShareCode: " + GameProgress.getUserId() + "\n";

        // Set right away, so shareLink is never null while the short link is still being created.
        shareLink = appUri;

        String pastedCode;

        // The channel code only tags the analytics campaign; any code other than 0, 1, 2 or 4 gets
        // an empty campaign.
        if (what == 2) pastedCode = "igtWhats";
        else if (what == 4) pastedCode = "igtOther";
        else if (what == 1) pastedCode = "igtMail";
        else if (what == 0) pastedCode = "igtMsg";
        else
            pastedCode = "";

        // The activity-scoped listener is dropped when the activity stops, so a result that
        // arrives later leaves the store link in place.
        com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(link))
                .setDomainUriPrefix("https://share-link.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.ralrozo.an.swipedgeo").setFallbackUrl(appUri).build())
                .setIosParameters(new DynamicLink.IosParameters.Builder("com.ralrozo.swipedgeo").setAppStoreId("YOUR_APP_STORE_ID").build())
                .setGoogleAnalyticsParameters(new DynamicLink.GoogleAnalyticsParameters.Builder().setSource("app").setCampaign(pastedCode).build())
                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder().setTitle("Swiped Geo").setImageUrl(appIcon).build())
                .buildShortDynamicLink(2)
                .addOnCompleteListener(GameHolder.getGameActivity(), new OnCompleteListener<com.google.firebase.dynamiclinks.ShortDynamicLink>() {
                    @Override
                    public void onComplete(Task<com.google.firebase.dynamiclinks.ShortDynamicLink> task) {
                        if (task.isSuccessful()) {
                            shareLink = task.getResult().getShortLink();
                            task.getResult().getPreviewLink();

                        } else {
                            // On failure the link stays the store URL.
                            shareLink = appUri;
                        }
                    }
                });
    }


    /**
     * The same channel codes as the constructor pick the target; any other code still copies the
     * text and shows the toast, but opens nothing.
     */
    public void share(byte what) {


        // Only the clipboard copy includes the subject; the channel intents send body plus link.
        String shareText = subject + "\n\n" + body + "\n\n" + shareLink.toString();

        ClipboardManager clipboard = (ClipboardManager) GameHolder.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Sharecode", shareText);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(GameHolder.getContext(), "Sharecode copied", Toast.LENGTH_SHORT).show();

        if (what == 2) {//whatsApp
            // This path has no resolveActivity check; any exception from building or starting the
            // intent shows the not-installed toast.
            try {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.setPackage("com.whatsapp");
                i.putExtra(Intent.EXTRA_TEXT, body + "\n" + shareLink);
                GameHolder.getContext().startActivity(Intent.createChooser(i, "Share with"));

            } catch (Exception e) {
                Toast.makeText(GameHolder.getContext(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
            }
        }
        if (what == 4) {//other

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            sendIntent.putExtra(Intent.EXTRA_TEXT, body + "\n" + shareLink);

            GameHolder.getContext().startActivity(Intent.createChooser(sendIntent, "Share With"));
        }
        if (what == 1) {//e-Mail

            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));  // only email apps should handle this
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            // Html.fromHtml turns the markup into styled text so mail apps show the link as a
            // hyperlink.
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(
                    "<p>Hi,<br>"
                            + "<p>" + body
                            + "<br>"
                            + "<br>" + "<a href=\"" + shareLink + "\">" + shareLink + "</a>"));
            // Starting the chooser only when some app handles mailto avoids an exception on
            // devices without a mail app.
            if (intent.resolveActivity(GameHolder.getContext().getPackageManager()) != null) {
                GameHolder.getContext().startActivity(Intent.createChooser(intent, "Share with"));

            } else

            {
                Toast.makeText(GameHolder.getContext(), "e-Mail Apps not Installed", Toast.LENGTH_SHORT).show();
            }
        }
        if (what == 0) {//Messaging

            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("smsto:"));  // This ensures only SMS apps respond
            intent.putExtra("sms_body", body + "\n" + shareLink);
            if (intent.resolveActivity(GameHolder.getContext().getPackageManager()) != null) {
                // Unlike the other channels, SMS starts the resolved app directly, without a
                // chooser.
                GameHolder.getContext().startActivity(intent);

            } else

            {
                Toast.makeText(GameHolder.getContext(), "Messaging Apps not Installed", Toast.LENGTH_SHORT).show();
            }
        }

    }


}
