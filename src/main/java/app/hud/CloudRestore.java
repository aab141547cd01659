/*
 * Shows a slide-in dialog offering to restore saved game progress from the cloud, and runs that
 * restore in the background. drawRestoreDialog draws the dialog and its buttons from one shared
 * tween. Once the slide-out ends while pendingRestore is set, it calls startCloudRestore. That
 * call loads two preference files on a worker thread and copies each into the local settings and
 * progress stores. Progress and completion go into the shared static arrays for other code to
 * read. showRestoreDialog is a separate native confirmation dialog whose Yes path clears both
 * flags and turns cloud backup on.
 */
package app.hud;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.MotionEvent;

import com.ralrozo.swipedgeo.GameDialog;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import com.ralrozo.swipedgeo.R;

import app.achievements.LevelStats;
import app.achievements.MapLevels;
import app.alerts.AlertLayouts;
import app.alerts.Viewport;
import app.zenvadex.ZenvaDexHelper;
import app.coin.FontStyles;
import app.coin.GameProgress;
import app.coin.SoundPlayer;
import app.coin.StateHolder;
import app.easing.LinearMap;
import app.render.SpriteRenderer;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CloudRestore {

    /**
     * Completion flags: index 0 becomes true after the settings file is copied, index 1 after the
     * progress file; the two loads may finish in either order.
     */
    public static final boolean[] restoreDone = {false, false};

    /**
     * Single shared percentage, 0 to 100, written by both loader listeners in runCloudRestore.
     */
    public static final int[] restoreProgress = {0};

    /**
     * Set true only at the moment the restore is started from drawRestoreDialog; cleared by reset
     * and onRestoreConfirmed.
     */
    public static boolean restoring = false;

    /**
     * When true, the restore starts on the first draw after the slide-out tween has finished;
     * drawRestoreDialog clears it so the restore starts only once.
     */
    public static boolean pendingRestore = false;

    public static void startCloudRestore() {
        // A single-thread executor is shut down right after submitting, so the queued task still
        // runs, the thread ends when it is done, and this call returns at once.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> runCloudRestore());
        executor.shutdown();
    }

    /**
     * Draws the dialog at a vertical position taken from StateHolder.bufferZ; must be called again
     * on every redraw for the slide and the button states to advance.
     */
    public static void drawRestoreDialog() {
        boolean loop = StateHolder.bufferZ.isLooping();
        float x1, x2, tint;

        // A looping tween slides the dialog in from 480 plus half its height to 240; otherwise it
        // slides from 240 to minus half its height, off the other edge.
        float dx = loop ?
                StateHolder.bufferZ.tweenWithDuration(5, 480 + AlertLayouts.squareAlertMedium.height / 2.0f, 240, 3.0f, 1)
                : StateHolder.bufferZ.tweenWithDuration(5, 240, -(AlertLayouts.squareAlertMedium.height / 2.0f), 3.0f, 0);
        // the backdrop tint follows the slide position
        if (loop) {
            x1 = 480 + AlertLayouts.squareAlertMedium.height / 2.0f;
            x2 = 240;
            // Example with a height of 200: sliding in runs from 580 to 240, so at dx 410 the tint
            // is 50; sliding out maps 240 to 100 and -100 to 0.
            tint = LinearMap.mapRange(x1, x2, 0, 100, dx);
        } else {
            x1 = 240;
            x2 = -(AlertLayouts.squareAlertMedium.height / 2.0f);
            tint = LinearMap.mapRange(x1, x2, 100, 0, dx);
        }

        // once the dialog has slid out, start the pending restore
        if (!loop && StateHolder.bufferZ.isFinished() && pendingRestore) {
            restoring = true;
            // Clearing the flag in the same step as starting keeps later draws, where the tween
            // still reports finished, from starting a second restore.
            pendingRestore = false;
            CloudRestore.startCloudRestore();
        }


        float alpha = (float) 0.6;

        GameRenderer.drawTint(tint, alpha);
        AlertLayouts.squareAlertMedium.setPosition(160, dx, 0.5f, 0.5f);

        Viewport layout = AlertLayouts.squareAlertMedium;
        SpriteRenderer.drawTexture(layout.textureId, false, layout.x, layout.y, layout.width, layout.height, 0.5f, 0.5f);

        float y2 = 55, y = 77, y1 = 99;

        // The returned array gives the badge's drawn bounds; index 1 and the size at index 3 place
        // the "Restore" title just past the badge's midpoint.
        float[] badge = SpriteRenderer.drawTexture(R.drawable.play_badge, false,
                AlertLayouts.squareAlertMedium.toScreenX(170), AlertLayouts.squareAlertMedium.toScreenY(0),
                AlertLayouts.squareAlertMedium.toScreenWidth(180), AlertLayouts.squareAlertMedium.toScreenHeight(81), 0.5f, 0.69f);
        FontStyles.wendyBlank.drawDoubleRow(20, "Restore", AlertLayouts.squareAlertMedium.toScreenX(170), badge[1] + badge[3] * 0.55f, badge[2], badge[3], AlertLayouts.squareAlertMedium.toScreenScale(0.4f), -7f, Color.WHITE, 255, 0);

        // The three text lines sit at layout y 55, 77 and 99 and are converted through the same
        // layout, so they move with the sliding dialog.
        FontStyles.carterRedLabel.drawAndMeasure(40, "We have found", AlertLayouts.squareAlertMedium.toScreenX(170), AlertLayouts.squareAlertMedium.toScreenY(y2), AlertLayouts.squareAlertMedium.toScreenWidth(250), AlertLayouts.squareAlertMedium.toScreenHeight(100), AlertLayouts.squareAlertMedium.toScreenScale(0.4f), -6.8f, Color.rgb(255, 255, 255), 255, 0);
        FontStyles.carterRedLabel.drawAndMeasure(40, "your game progress", AlertLayouts.squareAlertMedium.toScreenX(170), AlertLayouts.squareAlertMedium.toScreenY(y), AlertLayouts.squareAlertMedium.toScreenWidth(250), AlertLayouts.squareAlertMedium.toScreenHeight(100), AlertLayouts.squareAlertMedium.toScreenScale(0.4f), -6.8f, Color.rgb(255, 255, 255), 255, 0);

        FontStyles.carterRedLabel.drawAndMeasure(40, "Do you want to restore?", AlertLayouts.squareAlertMedium.toScreenX(170), AlertLayouts.squareAlertMedium.toScreenY(y1), AlertLayouts.squareAlertMedium.toScreenWidth(250), AlertLayouts.squareAlertMedium.toScreenHeight(100), AlertLayouts.squareAlertMedium.toScreenScale(0.4f), -6.8f, Color.rgb(255, 255, 255), 255, 0);


        // Button positions are recomputed on every draw, so their hit areas follow the slide
        // before onTouch checks them.
        GameScreen.restoreButton.placeAt(AlertLayouts.squareAlertMedium.toScreenX(170), AlertLayouts.squareAlertMedium.toScreenY(160), AlertLayouts.squareAlertMedium.toScreenWidth(90), AlertLayouts.squareAlertMedium.toScreenHeight(36), 0.5f, 0.5f);
        GameScreen.restoreButton.update();
        GameScreen.cancelButton.placeAt(AlertLayouts.squareAlertMedium.toScreenX(170), AlertLayouts.squareAlertMedium.toScreenY(215), AlertLayouts.squareAlertMedium.toScreenWidth(90), AlertLayouts.squareAlertMedium.toScreenHeight(36), 0.5f, 0.5f);
        GameScreen.cancelButton.update();

    }


    /**
     * Passes the touch to both dialog buttons, with the coordinates truncated to whole pixels;
     * each button decides for itself whether it was hit.
     */
    public static void onTouch(float xAc, float yAc, MotionEvent event) {

        GameScreen.cancelButton.onTouch((int) xAc, (int) yAc, event.getAction());
        GameScreen.restoreButton.onTouch((int) xAc, (int) yAc, event.getAction());


    }

    /**
     * Clears only the two flags; the progress and completion arrays keep their values.
     */
    public static void reset() {

        restoring = false;

        pendingRestore = false;
    }


    private static void runCloudRestore() {

        // the first preference file reports 0-50 %, the second 50-100 %
        ZenvaDexHelper.getInstance().loadPrefs(new ZenvaDexHelper.Listener() {
                                                    @Override
                                                    public void onPrefsLoaded(SharedPreferences prefs, String tag) {
                                                        // getAll returns a snapshot of every key;
                                                        // copyPreferences writes them through the local
                                                        // settings editor.
                                                        Map<String, ?> all = prefs.getAll();
                                                        SharedPreferences.Editor ed = IGT_GameActivity.settings.getEditor();
                                                        GameScreen.copyPreferences(all, ed);
                                                        restoreDone[0] = true;
                                                        System.out.println("====Cloud restore 1 finish");
                                                    }

                                                    @Override
                                                    public void onProgress(int p) {
                                                        // The first file fills the lower half of the range:
                                                        // 50 % reported becomes 25, and Math.round rounds 1
                                                        // % up to 1.
                                                        restoreProgress[0] = Math.round(p / 2.0f);
                                                    }

                                                    @Override
                                                    public void onDefaultPrefsLoaded(SharedPreferences prefs) {
                                                        System.out.println("====Pref 1");

                                                    }
                                                }
                , IGT_GameActivity.settings.getPrefName(), true);

        ZenvaDexHelper.getInstance().loadPrefs(new ZenvaDexHelper.Listener() {
                                                    @Override
                                                    public void onPrefsLoaded(SharedPreferences prefs, String tag) {
                                                        Map<String, ?> all = prefs.getAll();
                                                        SharedPreferences.Editor ed = IGT_GameActivity.progress.getEditor();
                                                        GameScreen.copyPreferences(all, ed);
                                                        // After the progress preferences are copied, each
                                                        // known level's entry is reloaded so in-memory
                                                        // progress matches the restored values.
                                                        for (Map.Entry<Integer, LevelStats> entry : MapLevels.levelStats.entrySet()) {
                                                            GameProgress.loadEntry(entry.getValue().levelId);
                                                        }
                                                        restoreDone[1] = true;
                                                        System.out.println("====Cloud restore 2 finish");
                                                    }

                                                    @Override
                                                    public void onProgress(int p) {
                                                        // The second file fills the upper half: 0 % becomes
                                                        // 50 and 100 % becomes 100.
                                                        restoreProgress[0] = Math.round(p / 2.0f + 50);
                                                    }

                                                    @Override
                                                    public void onDefaultPrefsLoaded(SharedPreferences prefs) {
                                                    }
                                                }
                , IGT_GameActivity.progress.getPrefName(), true);
    }

    /**
     * Yes path of the native dialog: clears both restore flags, switches the renderer to screen
     * state 0, turns cloud backup on and plays the click sound when sound is on.
     */
    private static void onRestoreConfirmed() {
        pendingRestore = false;
        restoring = false;
        GameRenderer.setScreenState(0);
        CloudBackup.setCloudBackupEnabled(true);
        if (GameScreen.isSoundEnabled()) SoundPlayer.play(R.raw.button_sud);
    }

    /**
     * No path only plays the click sound and leaves all restore state as it was.
     */
    private static void onRestoreCancelled() {
        if (GameScreen.isSoundEnabled()) SoundPlayer.play(R.raw.button_sud);
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap, so it closes only through Yes or
     * No.
     */
    public static void showRestoreDialog(Context ctx) {
        new GameDialog(ctx, R.style.EditTextTintTheme, true)
                .setAccentColor(R.color.indigo)
                .setTitle("Clear Previous Game Progress")
                .setMessage("Your previous game progress will be lost")
                .setCancelable(false)
                .setYesButton("Yes", () -> onRestoreConfirmed())
                .setNoButton("No", () -> onRestoreCancelled())
                .show();
    }
}
