/*
 * Checks Google Play for a newer build of the game, runs either the flexible or the immediate
 * update flow, and, once a flexible download has completed, slides in a dialog asking the player
 * to restart. startUpdateCheck runs checkForUpdate on a background thread. That method creates the
 * AppUpdateManager, registers the install-state listener and hands the fetched AppUpdateInfo to
 * handleUpdateInfo. Completion can be reported by the listener, by onUpdateFlowResult or by
 * checkDownloadedOnAppResume; each sets updateDownloaded and calls restartIfReady, which restarts
 * the shared static transition that drawUpdateDialog animates each frame.
 */
package com.ralrozo.swipedgeo;

import com.ralrozo.an.swipedgeo.GameScreen;

import android.content.IntentSender;
import android.graphics.Color;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.easing.LinearMap;
import app.alerts.AlertLayouts;
import app.alerts.Tween;
import app.coin.FontStyles;
import app.coin.GameFlags;
import app.render.SpriteRenderer;

public class InAppUpdate {


	/**
	 * Passed to startUpdateFlowForResult and compared in onUpdateFlowResult, so activity results
	 * carrying any other code are ignored here.
	 */
	public static int UPDATE_REQUEST_CODE = 15000;
	/**
	 * Set once a flexible download is known to be complete; it is one of the two flags
	 * restartIfReady requires.
	 */
	public boolean updateDownloaded = false;
	/**
	 * Static and shared by every instance; drawUpdateDialog draws nothing while it is null, and
	 * restartIfReady needs it to start the dialog.
	 */
	public static Tween transition;				// slide animation of the update dialog
	AppUpdateManager appUpdateManager;
	/**
	 * Set as soon as a flow is chosen in handleUpdateInfo, even when the 24-hour gate then skips
	 * the prompt; it is the other flag restartIfReady requires.
	 */
	public boolean updateFlowStarted = false;
	/**
	 * Static guard, set when the dialog is started and cleared by drawUpdateDialog only after the
	 * slide-out tween finishes, so repeated completion reports during one showing do nothing.
	 */
	public static boolean restartQueued = false;

	/**
	 * Registered on the manager in checkForUpdate; every install-state change is forwarded to
	 * onInstallStateChanged.
	 */
	com.google.android.play.core.install.InstallStateUpdatedListener installStateListener =
			(InstallState state) -> {
				InAppUpdate.this.onInstallStateChanged(state);
			};


	/**
	 * Called per frame; draws nothing unless both the transition and the rateItAlertAlt layout
	 * exist, and transition.isLooping() picks whether the dialog slides in or out.
	 */
	public static void drawUpdateDialog() {
		if (transition != null) {
			if (AlertLayouts.rateItAlertAlt != null) {
				float alpha;
				float animY;
				if (transition.isLooping()) {
					// Slide in: y runs from half the dialog height plus 480 down to 240, and alpha
					// is derived from that same y over 0 to 100, so tint and position stay in
					// step. Example: with a scaled height of 200, y starts at 580.
					animY = transition.tweenWithDuration(5.0F, AlertLayouts.rateItAlertAlt.scaledHeight / 2.0F + 480.0F, 240.0F, 3, 1);
					alpha = LinearMap.ease(AlertLayouts.rateItAlertAlt.scaledHeight / 2.0F + 480.0F, 240.0F, 0.0F, 100.0F, animY);
				} else {
					// Slide out: y moves from 240 to minus half the dialog height, which takes it
					// fully off the top, and alpha is derived the other way, from 100 to 0.
					animY = transition.tweenWithDuration(5.0F, 240.0F, -(AlertLayouts.rateItAlertAlt.scaledHeight / 2.0F), 3, 0);
					alpha = LinearMap.ease(240.0F, -(AlertLayouts.rateItAlertAlt.scaledHeight / 2.0F), 100.0F, 0.0F, animY);
					// restartIfReady may queue the dialog again only after the slide-out has
					// finished.
					if (transition.isFinished()) {
						restartQueued = false;
					}
				}
				GameRenderer.drawBlackTint(alpha, 0.7F);
				// The layout is positioned before any of its toScreen or scale helpers are used
				// below.
				AlertLayouts.rateItAlertAlt.setTransform(160, animY, 0.5F, 0.5F);

				SpriteRenderer.drawTexture(AlertLayouts.rateItAlertAlt.textureId, false, AlertLayouts.rateItAlertAlt.toScreenX(AlertLayouts.rateItAlertAlt.designWidth * 0.5F), AlertLayouts.rateItAlertAlt.toScreenY(AlertLayouts.rateItAlertAlt.designHeight * 0.5F), AlertLayouts.rateItAlertAlt.scaledWidth, AlertLayouts.rateItAlertAlt.scaledHeight, 0.5F, 0.5F);

				// The badge's returned rectangle is kept so the title can sit on it: its y is the
				// badge top plus 55% of the badge height, and the badge width and height bound the
				// text.
				final float[] pl = SpriteRenderer.drawTexture(R.drawable.play_badge, false, AlertLayouts.rateItAlertAlt.toScreenX(120), AlertLayouts.rateItAlertAlt.toScreenY(0), AlertLayouts.rateItAlertAlt.scaleW(180), AlertLayouts.rateItAlertAlt.scaleH(81), 0.5F, 0.69F);

				FontStyles.wendyBlank.drawDoubleRow(20, "Install Update", AlertLayouts.rateItAlertAlt.toScreenX(120), pl[1] + pl[3] * 0.55F, pl[2], pl[3], AlertLayouts.rateItAlertAlt.scaleText(0.35F), -7.0F, -1, 255.0F, 0);

				FontStyles.carterRedLabel.drawDoubleRow(40, "An update has just been", AlertLayouts.rateItAlertAlt.toScreenX(120), AlertLayouts.rateItAlertAlt.toScreenY(42), AlertLayouts.rateItAlertAlt.scaledWidth * 0.9F, AlertLayouts.rateItAlertAlt.scaledHeight * 0.3F, AlertLayouts.rateItAlertAlt.scaleText(0.45F), -7.0F, Color.rgb(255, 255, 255), 255.0F, 0);
				FontStyles.carterRedLabel.drawDoubleRow(30, "downloaded, Restart game", AlertLayouts.rateItAlertAlt.toScreenX(120), AlertLayouts.rateItAlertAlt.toScreenY(60), AlertLayouts.rateItAlertAlt.scaledWidth * 0.9F, AlertLayouts.rateItAlertAlt.scaledHeight * 0.3F, AlertLayouts.rateItAlertAlt.scaleText(0.45F), -7.0F, Color.rgb(255, 255, 255), 255.0F, 0);

				GameScreen.restartButton.placeAt(AlertLayouts.rateItAlertAlt.toScreenX(120), AlertLayouts.rateItAlertAlt.toScreenY(100), AlertLayouts.rateItAlertAlt.scaleW(72), AlertLayouts.rateItAlertAlt.scaleH(30), 0.5F, 0.5F);
				GameScreen.restartButton.update();
				// The Restart label is centred on the button's drawn rectangle, read from drawData
				// after update(): x plus half the width, y plus half the height.
				float restartX = GameScreen.restartButton.drawData[0] + GameScreen.restartButton.drawData[2] * 0.5F;
				float restartY = GameScreen.restartButton.drawData[1] + GameScreen.restartButton.drawData[3] * 0.5F;
				FontStyles.carterSymbols.drawDoubleRow(10, "Restart", restartX, restartY, AlertLayouts.rateItAlertAlt.scaleW(70), AlertLayouts.rateItAlertAlt.scaleH(30), AlertLayouts.rateItAlertAlt.scaleText(0.45F), -6.0F, Color.rgb(255, 255, 255), 255.0F, 0);

			}
		}
	}


	/**
	 * Creates the shared transition, replacing the static field each time an instance is built;
	 * the manager used by the other methods is created in checkForUpdate.
	 */
	public InAppUpdate() {
		AppUpdateManagerFactory.create(GameHolder.getContext());
		transition = new Tween();

	}

	/**
	 * Picks the flow from the fetched info. The constants follow Play Core: availability 2 is an
	 * available update and 3 a developer-triggered update already in progress; update type 0 is
	 * flexible and 1 is immediate.
	 */
	private void handleUpdateInfo(boolean silent, AppUpdateInfo appUpdateInfo) {

		System.out.println("===Update init2 = " + appUpdateInfo.updateAvailability() + " type = " + appUpdateInfo.isUpdateTypeAllowed(0));
		if (appUpdateInfo.updateAvailability() == 2) {
			if (GameFlags.inAppUpdateFlexible && appUpdateInfo.isUpdateTypeAllowed(0)) {
				System.out.println("===Update Available = " + appUpdateInfo.availableVersionCode());
				try {
					System.out.println("===Update Flow Called");
					updateFlowStarted = true;

					// The flexible prompt is rate-limited: unless silent, it shows only if at
					// least 86,400,000 ms (24 hours) have passed since the stored time. Example:
					// after a prompt at time T, a non-silent check at T plus 23 hours shows
					// nothing. A missing key reads as 0, so the first check passes.
					if (silent || System.currentTimeMillis() - IGT_GameActivity.settings.getLong("updatealertshowntime", 0L, false) >= 86400000L) {
						appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 0, GameHolder.getGameActivity(), UPDATE_REQUEST_CODE);

						// The time is stored only after the flow has started, so a thrown
						// SendIntentException leaves the gate open.
						IGT_GameActivity.settings.setLong("updatealertshowntime", System.currentTimeMillis(), true);
					}
				} catch (IntentSender.SendIntentException e) {
					e.printStackTrace();
				}
			} else {
				// Used when flexible updates are off or not allowed: the immediate flow starts
				// with no 24-hour gate.
				if (appUpdateInfo.isUpdateTypeAllowed(1)) {
					try {
						System.out.println("===Update Flow Called Immediate");
						updateFlowStarted = true;
						appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 1, GameHolder.getGameActivity(), UPDATE_REQUEST_CODE);

						IGT_GameActivity.settings.setLong("updatealertshowntime", System.currentTimeMillis(), true);
					} catch (IntentSender.SendIntentException e) {
						e.printStackTrace();
					}
				}
			}
		} else if (appUpdateInfo.updateAvailability() == 3) {
			System.out.println("===Update Run On UI Thread Start Called");
			// An update is already underway. In flexible mode the download is marked complete and
			// restartIfReady is called on IGT_GameActivity.inAppUpdate, reading that object's
			// flags; otherwise the immediate flow is resumed.
			if (GameFlags.inAppUpdateFlexible) {
				if (IGT_GameActivity.inAppUpdate != null) {
					updateFlowStarted = true;
					updateDownloaded = true;
					IGT_GameActivity.inAppUpdate.restartIfReady();
				}
			} else {
				try {
					System.out.println("===Update Flow Called Immediate Developer triggered update");
					appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 1, GameHolder.getGameActivity(), UPDATE_REQUEST_CODE);
				} catch (IntentSender.SendIntentException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Creates and keeps the manager that onUpdateFlowResult and checkDownloadedOnAppResume depend
	 * on, and registers the listener before the info request completes. A failed request is only
	 * logged and leaves both flags unchanged.
	 */
	private void checkForUpdate(boolean silent) {
		com.google.android.play.core.tasks.Task<AppUpdateInfo> task = (this.appUpdateManager = AppUpdateManagerFactory.create(GameHolder.getContext())).getAppUpdateInfo();
		this.appUpdateManager.registerListener(installStateListener);

		System.out.println("===Update init");
		task.addOnSuccessListener((com.google.android.play.core.tasks.OnSuccessListener<AppUpdateInfo>) (appUpdateInfo) -> {
			handleUpdateInfo(silent, appUpdateInfo);

		}).addOnFailureListener(new com.google.android.play.core.tasks.OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				System.out.println("===Update check failed");
			}
		});
	}

	/**
	 * Status 2 (downloading in Play Core) only logs progress; status 11 (downloaded) marks the
	 * download and tries to show the restart dialog.
	 */
	private void onInstallStateChanged(InstallState state) {
		System.out.println("===Update Status = " + state.installStatus());
		if (state.installStatus() == 2) {

			long bytesDownloaded = state.bytesDownloaded();
			long totalBytes = state.totalBytesToDownload();
			System.out.println("===Update Downloading = " + bytesDownloaded + " / " + totalBytes);

		}

		if (state.installStatus() == 11) {
			System.out.println("===Updated Downloaded");
			updateDownloaded = true;
			restartIfReady();
		}

	}

	/**
	 * Runs after the flow returns OK; if Play reports status 11, the download is done and the
	 * dialog is queued.
	 */
	private void finishUpdateOnSuccess(AppUpdateInfo info) {
		if (info.installStatus() == 11) {
			updateDownloaded = true;
			restartIfReady();
		}
	}

	/**
	 * Same check as finishUpdateOnSuccess, reached when the game resumes.
	 */
	private void finishUpdateOnResume(AppUpdateInfo appUpdateInfo) {
		if (appUpdateInfo.installStatus() == 11) {
			updateDownloaded = true;
			restartIfReady();
		}
	}

	/**
	 * Each call creates a single-thread executor, runs one checkForUpdate on it and shuts it down;
	 * shutdown lets the submitted task finish, after which the thread ends.
	 */
	public void startUpdateCheck(boolean silent) {
		// Start update detection on a background thread
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(() -> {
			checkForUpdate(silent);
		});
		executor.shutdown();
	}


	public boolean isUpdateFlowStarted() {
		return updateFlowStarted;
	}

	/**
	 * A resultCode of -1 is Activity.RESULT_OK; any other code is only logged. On success the info
	 * is fetched again to see whether the download is already complete, and nothing happens before
	 * checkForUpdate has created the manager.
	 */
	public void onUpdateFlowResult(int requestCode, int resultCode) {
		if (requestCode == UPDATE_REQUEST_CODE) {
			if (resultCode != -1) {
				System.out.println("====Update flow failed! Result code: " + resultCode);
			} else if (resultCode == -1) {
				System.out.println("===Update Success");
				if (appUpdateManager != null)
					appUpdateManager.getAppUpdateInfo().addOnSuccessListener((com.google.android.play.core.tasks.OnSuccessListener<AppUpdateInfo>) (AppUpdateInfo appUpdateInfo) -> {
						finishUpdateOnSuccess(appUpdateInfo);
					});
			}
		}
	}

	/**
	 * Does nothing until checkForUpdate has run; after that it re-reads the install status, so a
	 * download that finished while the game was paused still brings up the dialog.
	 */
	public void checkDownloadedOnAppResume() {
		if (appUpdateManager != null) {
			appUpdateManager.getAppUpdateInfo().addOnSuccessListener((com.google.android.play.core.tasks.OnSuccessListener<AppUpdateInfo>) (AppUpdateInfo appUpdateInfo) -> {
				finishUpdateOnResume(appUpdateInfo);
			});
		}
	}

	/**
	 * Starts the dialog only when a flow was started, the download is complete, the tween exists
	 * and no showing is in progress. restartQueued is set first so that later calls return until
	 * the slide-out ends.
	 */
	public void restartIfReady() {
		if (updateFlowStarted && updateDownloaded
				&& transition != null && !restartQueued) {
			restartQueued = true;
			transition.restart(true);

		}
	}


}
