/*
 * Builds and toggles a full-screen overlay holding a title image, a transparent close button and a
 * WebView that shows a more-games page. The first buildView call lays the views out from the
 * overlay size, puts matching installed package names into the page URL and shows the panel. Later
 * calls reload the page only after a load error, then show it again. Store links opened in the
 * page are handed to the market app, and load errors swap in a bundled error page.
 */
package app.hud;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralrozo.swipedgeo.GameHolder;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.R;

import java.util.List;

import app.coin.SoundPlayer;

public class MoreGamesPanel {
	private RelativeLayout container;
	/**
	 * Static, so it reflects the last show or hide of any instance.
	 */
	private static boolean visible = false;
	private static String moreGamesUrl = "https://games.example/mobileads/moregames/an/an_moregames_v2.php?";
	/**
	 * Rebuilt on each first build as '~'-separated trimmed package names and sent as the insts
	 * parameter.
	 */
	private static final StringBuilder installedApps = new StringBuilder();

	// Cuts the value of the "id" parameter out of a store URL
	private static String extractAppId(String url) {
		// Drops everything up to and including '?id=', then everything from the first '&' on, so
		// the id must be followed by another parameter; for example '...details?id=a.b&hl=en'
		// gives 'a.b'.
		String idPart = url.replace(url.substring(0, url.indexOf("?id=") + 4), "");
		return idPart.replace(idPart.substring(idPart.indexOf("&"), idPart.length()), "");
	}

	public static boolean isVisible() {
		return visible;
	}

	public void hide() {
		if (GameHolder.getGameActivity().rootLayout == null || container == null) {
			return;
		}

		container.setVisibility(View.INVISIBLE);
		GameHolder.getGameActivity().rootLayout.removeView(container);
		visible = false;
	}

	public void show() {
		if (GameHolder.getGameActivity().rootLayout == null || container == null) {
			return;
		}

		container.setVisibility(View.VISIBLE);
		GameHolder.getGameActivity().rootLayout.addView(container);
		visible = true;
	}

	boolean loadFailed = false;
	WebView webView;

	public void buildView(final int overlayWidth, final int overlayHeight) {
		if (container == null) {
			float webRatio = 0.84f;
			int webWidth = Math.round(overlayWidth * webRatio);
			int webHeight = Math.round(overlayHeight * 0.8f);

			// For a 1000x600 overlay, the web area is 840x480 and the title scale is 840/1024 ≈
			// 0.82, giving a title height of 108. offsetX is 80 and offsetY is round(60 + 54) =
			// 114, so the title sits at y = 6, directly above the web area.
			float titleScale = (webWidth) / (float) (1024);
			int titleWidth = Math.round(webWidth);
			int titleHeight = Math.round(132 * titleScale);

			int offsetX = Math.round(overlayWidth * 0.08f);
			int offsetY = Math.round((overlayHeight - webHeight) / 2.0f + titleHeight * 0.5f);

			container = new RelativeLayout(GameHolder.getContext());
			RelativeLayout webContainer = new RelativeLayout(GameHolder.getContext());
			ImageView titleView = new ImageView(GameHolder.getContext());

			try {
				// Cleared first so a rebuild does not append to an earlier list.
				installedApps.setLength(0);
				List<ApplicationInfo> packages = GameHolder.getContext().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
				for (ApplicationInfo packageInfo : packages) {
					String pkgName = packageInfo.packageName;
					if (pkgName.contains("ralrozo") || pkgName.contains("igt")) {
						String trimmedName = pkgName.replace("com.ralrozo.an.", "");
						installedApps.append(trimmedName).append("~");
					}
				}
			} catch (Exception ex) {
				// If the package query fails, a lone '~' is sent instead.
				installedApps.append("~");
				ex.printStackTrace();
			}

			container.setLayoutParams(new RelativeLayout.LayoutParams(overlayWidth, overlayHeight));
			container.setBackgroundColor(Color.argb(180, 0, 0, 0));

			RelativeLayout.LayoutParams webLayoutParams = new RelativeLayout.LayoutParams(webWidth, webHeight);
			webLayoutParams.leftMargin = offsetX;
			webLayoutParams.topMargin = offsetY;

			titleView.setImageResource(R.drawable.moregame_title);
			int titleX = offsetX + webWidth / 2 - titleWidth / 2;
			int titleY = offsetY - titleHeight;
			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(titleWidth, titleHeight);
			titleParams.leftMargin = offsetX;
			titleParams.topMargin = titleY;

			// X button
			Button closeButton = new Button(GameHolder.getContext());
			// A square button sized at 12% of the title width sits at the right end of the title
			// row, for example 101 px at x = 819 in the 1000x600 case.
			int xWidth = Math.round(titleWidth * .12f);
			int xHeight = Math.round(titleWidth * .12f);

			closeButton.setBackgroundColor(Color.TRANSPARENT);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (GameScreen.isSoundEnabled()) {
						SoundPlayer.play(R.raw.button_sud);
					}
					hide();
				}
			});
			RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(xWidth, xHeight);
			closeParams.leftMargin = offsetX + webWidth - xWidth;
			closeParams.topMargin = titleY;

			// Web View
			webView = new WebView(GameHolder.getContext());
			String thisGame = GameHolder.getContext().getPackageName().replace("com.ralrozo.an.", "");
			// Cutting back to the '?' each time keeps parameters from piling up when the URL is
			// rebuilt.
			moreGamesUrl = (moreGamesUrl.substring(0, moreGamesUrl.indexOf("?") + 1) + "src=" + thisGame + "&insts=" + installedApps + "&w=" + overlayWidth);
			loadFailed = false;
			webView.loadUrl(moreGamesUrl);

			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					// Check if the URL contains "play.google"
					if (url.contains("play.google")) {
						try {
							// Opens the listing in the store app by its id, then points the
							// WebView back at the panel page so the store page does not stay in
							// it.
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + extractAppId(url)));
							GameHolder.getContext().startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Load the more games page again
						webView.loadUrl(moreGamesUrl);
					}
				}

				@Override
				public void onPageFinished(WebView view, String url) {
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return false;
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					// Marks the load as failed so the next buildView call reloads the real page.
					loadFailed = true;

					webView.loadUrl("about:blank");
					webView.loadUrl("file:///android_asset/" + "errorpage" + ".html");
				}
			});

			int webViewWidth = (int) (overlayWidth * 0.9f);
			int webViewHeight = (int) (overlayHeight * 0.9f);
			RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(webViewWidth, webViewHeight);
			webContainer.addView(webView, webViewParams);
			container.addView(closeButton, closeParams);
			container.addView(titleView, titleParams);
			container.addView(webContainer, webLayoutParams);

			visible = false;
		} else if (loadFailed) {
			loadFailed = false;
			// Later calls reuse the existing views and retry only after a failed load.
			webView.loadUrl(moreGamesUrl);
		}

		show();

	}
}
