package app.alert;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ralrozo.swipedgeo.GameHolder;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import com.ralrozo.swipedgeo.R;

import app.coin.SoundPlayer;

/**
 * WebView-based privacy-policy overlay.
 */
public class PrivacyPolicyView {

    /** True while the overlay is on-screen. */
    public static boolean visible;

    /** Full-screen translucent panel that owns the WebView + close button. */
    public RelativeLayout overlay;

    /**
     * Tears the overlay down from the view hierarchy and hides it. Safe to
     * call multiple times. The overlay instance is retained so {@link #show()}
     * can re-attach it without rebuilding the WebView.
     */
    public void hide() {
        final IGT_GameActivity activity = GameHolder.getGameActivity();
        // Does nothing before createLayout has built the overlay or while there is no root layout.
        if (activity.rootLayout == null || this.overlay == null) {
            return;
        }

        PrivacyPolicyView.visible = false;
        activity.rootLayout.removeView(this.overlay);
        this.overlay.setVisibility(View.INVISIBLE);
    }

    /**
     * Lazily constructs the overlay view tree and then calls {@link #show()}.
     *
     * @param screenWidth  pixel width of the play region (used to size content)
     * @param screenHeight pixel height of the play region
     */
    public void createLayout(int screenWidth, int screenHeight) {
        // Derived dimensions: 84% of the screen, inset by 8% margins.
        final float scaleRatio = 0.84f;
        final float paddingRatio = 0.08f;
        // For a 1080 x 1920 screen: a dialog of 907 x 1613 with margins of 86 left and 154 top.
        final int dialogWidth  = Math.round(screenWidth  * scaleRatio);
        final int dialogHeight = Math.round(screenHeight * scaleRatio);
        final int leftMargin   = Math.round(screenWidth  * paddingRatio);
        final int topMargin    = Math.round(screenHeight * paddingRatio);

        // Built only once; later calls with a different size reuse the first sizes and only call
        // show().
        if (this.overlay == null) {
            this.overlay = new RelativeLayout(GameHolder.getContext());

            final RelativeLayout contentLayout =
                    new RelativeLayout(GameHolder.getContext());

            // Build the close button. Placed in the top-right corner of the
            // dialog, centred on the panel's corner.
            final Button closeButton = new Button(GameHolder.getContext());
            // Scales with screen width: 1080 gives 84 pixels.
            final int closeButtonSize = Math.round(0.078125f * screenWidth);
            closeButton.setBackgroundResource(R.drawable.btn_close_3);

            final RelativeLayout.LayoutParams closeButtonParams =
                    new RelativeLayout.LayoutParams(closeButtonSize, closeButtonSize);
            // Subtracting half the size centres the button on the dialog's top-right corner, so
            // half of it lies outside the dialog.
            closeButtonParams.leftMargin =
                    leftMargin + dialogWidth  - closeButtonSize / 2;
            closeButtonParams.topMargin  =
                    topMargin               - closeButtonSize / 2;

            // Plays the click sound only when sound is enabled; hide() keeps the overlay for
            // reuse.
            closeButton.setOnClickListener((View closeView) -> {
                if (GameScreen.isSoundEnabled()) {
                    SoundPlayer.play(R.raw.button_sud);
                }
                PrivacyPolicyView.this.hide();
            });

            // Overlay-level params: fill the entire play area.
            this.overlay.setLayoutParams(
                    new RelativeLayout.LayoutParams(screenWidth, screenHeight));
            // Alpha 180 of 255 dims the game behind the dialog.
            this.overlay.setBackgroundColor(Color.argb(180, 0, 0, 0));

            // Content-layout params: 84% size, inset by 8% on the left and top.
            final RelativeLayout.LayoutParams contentLayoutParams =
                    new RelativeLayout.LayoutParams(dialogWidth, dialogHeight);
            contentLayoutParams.leftMargin = leftMargin;
            contentLayoutParams.topMargin  = topMargin;

            final WebView webView = new WebView(GameHolder.getContext());
            webView.loadUrl(
                    "https://www.game-publisher.example/fb/app_privacy_policy_noscores.html");

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView fwebView, String furl) {
                    super.onPageFinished(fwebView, furl);
                }

                @Override
                public void onReceivedError(WebView fwebView, int errorCode,
                                            String description, String failingUrl) {
                    // Any load error replaces the page with the bundled error page.
                    webView.loadUrl("file:///android_asset/errorpage.html");
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView fwebView, String furl) {
                    // URLs containing "support" open in an external activity while the WebView
                    // reloads the policy; returning true stops the WebView from loading them
                    // itself.
                    if (furl.contains("support")) {
                        final Intent intent =
                                new Intent("android.intent.action.VIEW", Uri.parse(furl));
                        GameHolder.getContext().startActivity(intent);
                        webView.loadUrl(
                                "https://www.game-publisher.example/fb/app_privacy_policy_noscores.html");
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(fwebView, furl);
                }

                @Override
                public void onPageStarted(WebView fwebView, String furl,
                                          android.graphics.Bitmap ifavicon) {
                    // no-op
                }
            });

            contentLayout.addView(webView,
                    new RelativeLayout.LayoutParams((int) (screenWidth * 0.8f) + (int) (screenWidth * 0.1f),
                            (int) (0.8f * screenHeight) + (int) (screenHeight * 0.1f)));

            // Added before the close button, so the button draws on top of the content.
            this.overlay.addView(contentLayout, contentLayoutParams);
            this.overlay.addView(closeButton, closeButtonParams);

        }

        this.show();
    }

    /**
     * Re-attaches the overlay to the root layout and makes it visible.
     */
    public void show() {
        final IGT_GameActivity activity = GameHolder.getGameActivity();
        if (activity.rootLayout == null || this.overlay == null) {
            return;
        }

        // Detaches first, because adding a view that already has a parent throws; this lets show()
        // be called repeatedly.
        this.hide();

        PrivacyPolicyView.visible = true;
        activity.rootLayout.addView(this.overlay);
        this.overlay.setVisibility(View.VISIBLE);
    }

}
