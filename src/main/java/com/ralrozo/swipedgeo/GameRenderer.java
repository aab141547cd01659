/*
 * Runs the game's OpenGL frame loop and routes touch input through shared static state.
 * onDrawFrame picks what to draw from screenState: 0 is loading, 1 and 2 are the two main drawing
 * paths, and 4 is cloud restore. It then draws the overlays common to every screen, applies
 * pending music requests and updates the frame-timing statistics. handleTouch maps screen pixels
 * to the 320x480 logical space and hands each event to the first panel whose flags claim it,
 * queuing board touches onto the GL thread. The reward-ad callback, setScreenState and the loading
 * stages change static fields that the next frame reads, so createGameObjects and
 * setupGameManagers must have built gameState, the Board mode objects and hudPanel before states 1
 * or 2 are drawn.
 */
package com.ralrozo.swipedgeo;

import com.ralrozo.an.swipedgeo.GameScreen;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Scroller;

import com.ralrozo.an.gllibrary.music.BackgroundMusic;

import app.achievements.EndpointMap;
import app.achievements.GiftGame;
import app.achievements.LevelStats;
import app.achievements.LuckyWheel;
import app.achievements.MapManager;
import app.achievements.MapLevels;
import app.achievements.MapRenderer;
import app.achievements.PolicyScreen;
import app.achievements.SceneManager;

import app.alert.AlertScreen;
import app.alert.RateItScreen;
import app.alert.RatingManager;

import app.alerts.AlertLayouts;
import app.alerts.BeeManager;
import app.alerts.GatePopup;
import app.alerts.IntroScreen;
import app.alerts.Tween;

import app.board.BoardLogic;
import app.board.BringMeDownLevels;
import app.board.ButterflyMode;
import app.board.CatchTheFlagMode;
import app.board.FreezingLevels;
import app.board.GemLevelManager;
import app.board.MiningGame;
import app.board.ReducingCandyMode;
import app.board.RevealItMode;
import app.board.SnowFallLevel;
import app.board.SpiderGame;
import app.board.TargetSequence;
import app.board.WordManiaGame;
import app.board.WorldOneTiles;

import app.coin.CoinBoard;
import app.coin.FontStyles;
import app.coin.FriendsScreen;
import app.coin.GameFlags;
import app.coin.GameProgress;
import app.coin.Haptics;
import app.coin.LevelTracker;
import app.coin.StateHolder;
import com.ralrozo.swipedgeo.GameMode;

import app.hud.CloudBackup;
import app.hud.CloudRestore;
import app.hud.HudScreen;
import app.hud.LeaderboardScreen;

import app.render.SpriteRenderer;
import game.board.SplPowerManager;
import game.sprite.GameMenu;
import game.sprite.SlideTransition;
import map.view.MapView;
import ads.RewardedAdManager;
import com.google.android.gms.ads.rewarded.RewardItem;
import app.easing.LinearMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer, RewardedAdManager.RewardListener {
    /**
     * Board instance that draws in state 2 and receives the queued board touches; created by
     * createGameObjects and used without a null check in those paths.
     */
    public static Board gameState;
    /**
     * Receives raw MotionEvents in state 1 while no hint is showing; showInterstitialOrEnter also
     * starts its zoom-in.
     */
    public static MapView hudScene;
    public static HudScreen uiController;
    public static FriendsScreen friendsScreen;
    /**
     * Gets event.getX()/getY() in raw pixels, not the logical coordinates the other handlers
     * receive.
     */
    public static MapManager inputPanel;
    public static PolicyScreen policyScreen;
    public static MapRenderer levelManager;
    /**
     * Created in createGameManagers; while its portPending flag is set in state 1, it takes
     * touches ahead of the general game screen.
     */
    public static EndpointMap hudPanel;
    /**
     * Receives touches while a Haptics dialog, the Haptics overlay or the SplPowerManager panel is
     * open and HudScreen.mode is 0 or 3.
     */
    public static Haptics swipeHandler;
    public static boolean isActive = false;
    /**
     * Shared tween, reset every time the GL surface is created.
     */
    public static final Tween tween = new Tween();
    /**
     * Cleared by updateMusicRequest only after a track was chosen, so an unanswered request is
     * retried on every frame.
     */
    public static boolean musicChangeRequested = false;
    /**
     * Updated every frame in states 1 and 2 while RatingManager.ratingEnabled; touches reach it
     * only when it is non-null.
     */
    static RatingManager inputHandler;
    /**
     * onDrawFrame has cases for 0, 1, 2 and 4; any other value, 3 included, draws only the shared
     * overlays.
     */
    public static int screenState = 0;
    /**
     * Wall-clock milliseconds at the start of this frame and of the previous one;
     * previousFrameTime advances only as the last step of onDrawFrame, so deltas read during a
     * frame span a whole frame.
     */
    public static long previousFrameTime, currentFrameTime;
    /**
     * Selects the wheel set-up in onRewardDismissed: 1 gives one slot and gift type 501, 0 gives
     * five slots and gift type 500, and other values grant nothing.
     */
    public static int rewardMode = 0;
    /**
     * Logical position of a finger that is down or moving; both are -1 after ACTION_UP.
     */
    public static float lastTouchX = -1, lastTouchY = -1;
    public static boolean isReady = false;
    public static boolean isEnabled = true;
    public static boolean isLoading = false;
    public static boolean showExitDialog = false;
    /**
     * Stage of drawLoadingScreen: 0 preloads the logo, 1 animates it, 2 delegates to
     * loadingScreen, 3 hands over to state 1. This class sets it only to 1 and from 0 to 1.
     */
    static int loadingStage = 0;
    public static Scroller flingScroller;
    /**
     * Sample counts for the two running averages; each count restarts, together with its total,
     * once it passes 100,000,000.
     */
    public static long frameSampleCount, fpsSampleCount;
    /**
     * True only while onDrawFrame is running.
     */
    private static boolean isDrawing = false;
    /**
     * Draws the intro and hint and takes all touches while GameMode.introActive or hintActive.
     */
    GameMode tutorialController;
    /**
     * Frames counted since fpsWindowStart; updateFps turns them into a rate over windows just over
     * one second long.
     */
    private static int frameCounter;
    /**
     * Last measured rate, truncated to two decimals.
     */
    private static double fps;
    private static long fpsWindowStart;
    /**
     * Rounded mean of all fps samples recorded since the last reset.
     */
    private static int averageFps;
    private static double fpsTotal;
    /**
     * Sum of frame deltas in milliseconds; getAverageFrameTime divides it by frameSampleCount.
     */
    private static int frameTimeTotal;
    private static long lastSampleTime = 0;
    /**
     * Recomputed by checkPrivacyPolicy; while true, state 1 shows the privacy prompt instead of
     * updating the rating handler.
     */
    public static boolean needsPrivacyPrompt;
    /**
     * Draws the bar background in loading stage 1 and the whole of stage 2; resetToLoading resets
     * it.
     */
    public LoadingScreen loadingScreen = new LoadingScreen();
    private final Tween bounceAnimator = new Tween(); // logo dot bounce
    /**
     * Fraction from 0 to 1 passed to the tag drawing in loading stage 1; it is capped at 1.0.
     */
    private float loadProgress = 0;

    /**
     * The average reads 0 again until updateFps closes its next one-second window.
     */
    public static void resetFpsSamples() {
        fpsSampleCount = 0;
        fpsTotal = 0;
        averageFps = 0;
    }

    public static void resetFrameTimeSamples() {
        frameSampleCount = 0;
        frameTimeTotal = 0;
    }

    /**
     * Seeding both times with the construction instant makes the first frame's delta the gap up to
     * the first draw, and it opens the first fps window at construction.
     */
    public GameRenderer() {
        previousFrameTime = System.currentTimeMillis();
        currentFrameTime = System.currentTimeMillis();
        frameCounter = 0;
        fps = 0;
        fpsWindowStart = currentFrameTime;
    }

    public static void requestMusicChange() {
        musicChangeRequested = true;
    }

    /**
     * Keeps a running mean over all samples; for example, samples 60.0 and 58.0 give a total of
     * 118 over 2 and an average of 59.
     */
    private static void recordFps(double sampleFps) {
        if (fpsSampleCount > 100_000_000L) resetFpsSamples();
        fpsSampleCount++;
        fpsTotal += sampleFps;
        averageFps = Math.round((float) (fpsTotal / fpsSampleCount));
    }

    /**
     * Reads the delta before onDrawFrame sets previousFrameTime to currentFrameTime; after that
     * step the difference would be 0.
     */
    private static void recordFrameTime() {
        if (frameSampleCount > 100_000_000L) resetFrameTimeSamples();
        frameSampleCount++;
        long frameTime = currentFrameTime - previousFrameTime;
        frameTimeTotal += frameTime;
    }

    /**
     * A music change is requested only when the intro controller and its world both exist and the
     * world's phase is not 2. If either is null, the state still changes but no request is made.
     */
    public static void setScreenState(int newState) {
        screenState = newState;
        if (GameHolder.getGameActivity().introController != null
                && GameHolder.getGameActivity().introController.world != null
                && GameHolder.getGameActivity().introController.world.phase != 2) {
            requestMusicChange();
        }
    }

    public static void playMapMusic() {
        LevelTracker.selectLevel(R.raw.bg_map2, 3000);
    }

    public static void playRandomMapMusic() {
        // Picks one of four map tracks by the remainder mod 4; for example, 57 gives 1 and plays
        // bg_map2. A remainder outside 0 to 3 selects no track.
        int track = Board.randomInt(100) % 4;
        if (track == 0)
            LevelTracker.selectLevel(R.raw.bg_map1, 3000);
        else if (track == 1)
            LevelTracker.selectLevel(R.raw.bg_map2, 3000);
        else if (track == 2)
            LevelTracker.selectLevel(R.raw.bg_map3, 3000);
        else if (track == 3)
            LevelTracker.selectLevel(R.raw.bg_map4, 3000);
    }

    public static void playGameMusic() {
        if (GameScreen.isMusicEnabled()) {
            try {
                // The selected mode cycles through five tracks: mode 1 gives track 0 and bg_game1,
                // and mode 7 gives 6 % 5 = 1 and bg_game2. Mode 0 gives -1 and plays nothing.
                int track = (MapRenderer.getSelectedMode() - 1) % 5;
                if (track == 0) LevelTracker.selectLevel(R.raw.bg_game1, 10000);
                else if (track == 1) LevelTracker.selectLevel(R.raw.bg_game2, 10000);
                else if (track == 2) LevelTracker.selectLevel(R.raw.bg_game3, 10000);
                else if (track == 3) LevelTracker.selectLevel(R.raw.bg_game4, 10000);
                else if (track == 4) LevelTracker.selectLevel(R.raw.bg_game5, 10000);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Starts a level from the world in EndpointMap.worldIndex, marking it as a special entry,
     * unlike the stats.world path in showInterstitialOrEnter.
     */
    private static void enterLevel(boolean inGamePowerup) {
        LevelStats stats = GameProgress.getEntry(MapRenderer.getSelectedMode());
        // Setting the state first also queues a music request, which updateMusicRequest answers
        // with playGameMusic once loading has finished.
        setScreenState(2);
        gameState.loadWorld(EndpointMap.worldIndex);
        gameState.setSpecialEntry(true);
        Board.inGamePowerup = inGamePowerup;
        Board.setTransition(1);
        // Logs the selected mode together with the mode, variant and hint count read from its
        // stats entry.
        IGT_GameActivity.logLevelResult(MapRenderer.getSelectedMode(), stats.mode, stats.variant, stats.hintsUsed);
    }

    /**
     * Loads the loading background from resources so the first loading frames can draw it.
     */
    private void showLoadingBackground() {
        SpriteRenderer.loadTextureFromResource(GameHolder.getContext(), R.drawable.bg_loading6);
    }

    /**
     * Registers six assets under fixed integer ids, and the loading stages draw them by those same
     * ids; loading stage 0 calls it once.
     */
    private void preloadLogoTextures(Context ctx) {
        SpriteRenderer.loadTextureFromAsset(ctx, -1550123563, "Logo/tag.png", false);                // tag text
        SpriteRenderer.loadTextureFromAsset(ctx, 488198588, "Logo/logonotdot.png", false);           // logo without dot
        SpriteRenderer.loadTextureFromAsset(ctx, 1563879923, "Logo/logowithdot.png", false);         // logo with dot
        SpriteRenderer.loadTextureFromAsset(ctx, 1842500612, "Logo/dot.png", false);                 // logo dot
        SpriteRenderer.loadTextureFromAsset(ctx, -767246700, "Game/Characters/boy_white.webp", false); // character gray
        SpriteRenderer.loadTextureFromAsset(ctx, 263868314, "Game/Characters/boy_color.webp", false);  // character colored
    }

    /**
     * Measures frame rate, feeds the camera-side averaging in MapRenderer and records frame times
     * outside loading. It must run before previousFrameTime is advanced.
     */
    private void updateFps() {
        if (currentFrameTime - fpsWindowStart > 1000) {
            // For example, 62 frames in 1033 ms give 62000 / 1033 ≈ 60.019, which the next step
            // truncates to 60.01.
            fps = (double) (frameCounter * 1000) / (currentFrameTime - fpsWindowStart);
            frameCounter = 0;
            fpsWindowStart = currentFrameTime;
            fps = ((int) (fps * 100)) / 100.0d;
            recordFps(fps);
        }
        // The frame that closes a window is counted in the new window, because the counter is
        // reset before this increment.
        frameCounter++;
        // While frameCount is 1, cameraX accumulates each frame's fps value and cameraY counts
        // frames, so cameraZoom holds their mean; for example, 58 and 62 give 120 / 2 = 60.
        if (MapRenderer.frameCount == 1) {
            MapRenderer.cameraX += fps;
            MapRenderer.cameraY += 1f;
            MapRenderer.cameraZoom = MapRenderer.cameraX / MapRenderer.cameraY;
        }
        // Stage 2 is handled once: frameCount moves to 3 and MapRenderer drawing is switched on.
        if (MapRenderer.frameCount == 2) {
            MapRenderer.frameCount = 3;
            float measuredFps = MapRenderer.cameraZoom;
            MapRenderer.drawingEnabled = true;
        }
        // Loading frames (state 0) are kept out of the frame-time average.
        if (screenState > 0) {
            recordFrameTime();
        }
    }

    /**
     * Turns a pending music request into a track choice once music exists and loading has
     * finished; each early return leaves the flag set for a later frame.
     */
    private static void updateMusicRequest() {
        if (!musicChangeRequested) return;
        if (IGT_GameActivity.backgroundMusic == null) return;
        if (!LoadingScreen.loadingFinished) return;
        // With music disabled the request stays pending, so it is answered on the first frame
        // after music is enabled again.
        if (GameScreen.isMusicEnabled()) {
            int state = getScreenState();
            // In state 1 only GameScreen states 0 and 1 choose a track; with any other GameScreen
            // state the request stays pending.
            if (state == 1) {
                if (GameScreen.getScreenState() == 0) {
                    playMapMusic();
                    musicChangeRequested = false;
                } else if (GameScreen.getScreenState() == 1) {
                    playRandomMapMusic();
                    musicChangeRequested = false;
                }
            } else if (state == 2) {
                playGameMusic();
                musicChangeRequested = false;
            }
        }
    }

    /**
     * Clears needsPrivacyPrompt and sets it again only when the policy has not been accepted and
     * the int setting read with key 0 equals 1. A pending prompt restarts the badge timer looping,
     * and an accepted policy marks it finished.
     */
    public static void checkPrivacyPolicy() {
        needsPrivacyPrompt = false;
        if (!IGT_GameActivity.settings.getBoolean("privacypolicy", false, false)) {
            if (IGT_GameActivity.settings.getInt(0, 0, false) == 1) {
                needsPrivacyPrompt = true;
                Tween notice = GameScreen.badgeTimer;
                if (notice != null) {
                    notice.resetWithLoop(true);
                }
            }
        } else {
            Tween notice = GameScreen.badgeTimer;
            if (notice != null) {
                notice.finished = true;
            }
        }
    }

    /**
     * While an unlimited-life purchase is active, adds wall-clock time to a stored counter and
     * clears the purchase once the counter is more than an hour past the purchase time. Missing
     * keys default to the current time.
     */
    private void updateUnlimitedLife() {
        if (IGT_GameActivity.settings.getBoolean("checkunlimitedlifepurchase", false, false)) {
            long now = System.currentTimeMillis();

            long previous = IGT_GameActivity.settings.getLong("previoustimeremaininglifetime",
                    System.currentTimeMillis(), false);
            // The absolute value means a clock set backwards still adds time instead of
            // subtracting it.
            long elapsed = Math.abs(now - previous);
            // Gaps under a second are not added and the previous mark is kept, so they accumulate
            // until a later check reaches 1000 ms. For example, three frames 400 ms apart add 1200
            // ms at the third check.
            if (elapsed >= 1000) {
                long base = IGT_GameActivity.settings.getLong("currenttimeremaininglifetime",
                        System.currentTimeMillis(), false);
                IGT_GameActivity.settings.setLong("currenttimeremaininglifetime", base + elapsed, true);
                IGT_GameActivity.settings.setLong("previoustimeremaininglifetime", System.currentTimeMillis(),
                        true);
            }

            long current = IGT_GameActivity.settings.getLong("currenttimeremaininglifetime",
                    System.currentTimeMillis(), false);
            long purchaseTime = IGT_GameActivity.settings.getLong("whenunlimitedlifepurchasetime",
                    System.currentTimeMillis(), false);

            long limit = 3600000; // one hour
            // For example, a purchase time T and a counter at T + 3,600,001 ms end the unlimited
            // lives.
            if (current - purchaseTime > limit) {
                IGT_GameActivity.settings.setBoolean("checkunlimitedlifepurchase", false, true);
            }
        }
    }

    /**
     * Animates and draws the exit confirmation: the looping exitTween slides the panel in, and the
     * non-looping one slides it out and hides it. The Yes and No buttons are repositioned and
     * updated on every frame it is shown.
     */
    private static void drawExitDialog() {
        float alertY, fadeAlpha;

        // Sliding in goes from below the 480-high screen to its centre at 240, while fadeAlpha
        // rises from 0 to 100 in step with the position.
        if (StateHolder.exitTween.isLooping()) {
            alertY = StateHolder.exitTween.tweenWithDuration(5, AlertLayouts.rateItAlertMini.height / 2f
                    + 480, 240, 3, 1);
            fadeAlpha = LinearMap.remap(AlertLayouts.rateItAlertMini.height / 2f + 480, 240,
                    0f, 100f, alertY);
        } else {
            // Sliding out goes from the centre to just above the top edge while the fade drops
            // from 100 to 0; the finished tween ends the dialog.
            alertY = StateHolder.exitTween.tweenWithDuration(5, 240, -(AlertLayouts.rateItAlertMini.height / 2f), 3, 0);
            fadeAlpha = LinearMap.remap(240, -(AlertLayouts.rateItAlertMini.height / 2f),
                    100f, 0f, alertY);
            if (StateHolder.exitTween.isFinished()) {
                showExitDialog = false;
            }
        }

        // The tint reaches 0.6 alpha at full fade; for example, a fadeAlpha of 50 gives 0.3.
        drawTint(fadeAlpha, 0.6f);
        AlertLayouts.rateItAlertMini.setPosition(160, alertY, 0.5f, 0.5f);
        SpriteRenderer.drawTexture(AlertLayouts.rateItAlertMini.textureId, false, new float[]{
                AlertLayouts.rateItAlertMini.toScreenX(AlertLayouts.rateItAlertMini.baseWidth * 0.5f),
                AlertLayouts.rateItAlertMini.toScreenY(AlertLayouts.rateItAlertMini.baseHeight * 0.5f),
                AlertLayouts.rateItAlertMini.width, AlertLayouts.rateItAlertMini.height, 0.5f, 0.5f});

        float titleY = AlertLayouts.rateItAlertMini.toScreenY(0);
        // The returned rectangle is read as x, y, width and height, and the title text is placed
        // at 55% of the badge's height.
        float[] titleRect = SpriteRenderer.drawTexture(R.drawable.play_badge, false,
                AlertLayouts.rateItAlertMini.toScreenX(120), titleY,
                AlertLayouts.rateItAlertMini.scaleWidth(180), AlertLayouts.rateItAlertMini.scaleHeight(81), 0.5f, 0.69f);
        FontStyles.wendyBlank.drawDoubleRow(20, GameHolder.getContext().getString(R.string.txt_Title),
                AlertLayouts.rateItAlertMini.toScreenX(120),
                titleRect[1] + 0.55f * titleRect[3], titleRect[2], titleRect[3],
                AlertLayouts.rateItAlertMini.scaleText(0.4f), -7, -1, 255, 0);

        FontStyles.carterRedLabel.drawDoubleColumn(R.string.txt_Exit,
                GameHolder.getContext().getString(R.string.txt_Exit),
                AlertLayouts.rateItAlertMini.toScreenX(120),
                AlertLayouts.rateItAlertMini.toScreenY(42),
                AlertLayouts.rateItAlertMini.width * 0.9f,
                AlertLayouts.rateItAlertMini.height * 0.3f,
                AlertLayouts.rateItAlertMini.scaleText(0.45f), -7,
                Color.rgb(255, 255, 255), 255, 0);
        FontStyles.carterRedLabel.drawDoubleColumn(R.string.txt_Exit2,
                GameHolder.getContext().getString(R.string.txt_Exit2),
                AlertLayouts.rateItAlertMini.toScreenX(120),
                AlertLayouts.rateItAlertMini.toScreenY(60),
                AlertLayouts.rateItAlertMini.width * 0.9f,
                AlertLayouts.rateItAlertMini.height * 0.3f,
                AlertLayouts.rateItAlertMini.scaleText(0.45f), -7,
                Color.rgb(255, 255, 255), 255, 0);

        // Buttons sit at layout x 70 and 170 on the same row, and update() runs before drawData is
        // read so the labels follow this frame's placement.
        GameScreen.exitYesButton.placeAt(AlertLayouts.rateItAlertMini.toScreenX(70), AlertLayouts.rateItAlertMini.toScreenY(100), AlertLayouts.rateItAlertMini.scaleWidth(72), AlertLayouts.rateItAlertMini.scaleHeight(30), 0.5f, 0.5f);
        GameScreen.exitYesButton.update();
        // The label is centred on the button using drawData as x, y, width and height, with 0.49
        // of the height placing it just above the middle.
        float yesTextX = GameScreen.exitYesButton.drawData[0] + (0.5f * GameScreen.exitYesButton.drawData[2]);
        float yesTextY = GameScreen.exitYesButton.drawData[1] + (0.49f * GameScreen.exitYesButton.drawData[3]);
        FontStyles.ralewayLabel.drawDoubleColumn(R.string.txt_Yes, GameHolder.getContext().getString(R.string.txt_Yes),
                yesTextX, yesTextY, AlertLayouts.rateItAlertMini.scaleWidth(70), AlertLayouts.rateItAlertMini.scaleHeight(30),
                AlertLayouts.rateItAlertMini.scaleText(0.45f), -6, Color.rgb(255, 255, 255), 255, 0);
        GameScreen.exitNoButton.placeAt(AlertLayouts.rateItAlertMini.toScreenX(170), AlertLayouts.rateItAlertMini.toScreenY(100), AlertLayouts.rateItAlertMini.scaleWidth(72), AlertLayouts.rateItAlertMini.scaleHeight(30), 0.5f, 0.5f);
        GameScreen.exitNoButton.update();
        float noTextX = GameScreen.exitNoButton.drawData[0] + (0.5f * GameScreen.exitNoButton.drawData[2]);
        float noTextY = GameScreen.exitNoButton.drawData[1] + (0.49f * GameScreen.exitNoButton.drawData[3]);
        FontStyles.storeLabel.drawDoubleColumn(R.string.txt_No, GameHolder.getContext().getString(R.string.txt_No),
                noTextX, noTextY, AlertLayouts.rateItAlertMini.scaleWidth(70), AlertLayouts.rateItAlertMini.scaleHeight(30),
                AlertLayouts.rateItAlertMini.scaleText(0.45f), -6, Color.rgb(255, 255, 255), 255, 0);
    }

    /**
     * progress is a percentage scaled by maxAlpha over the whole 320x480 logical screen; for
     * example, 100 and 0.6 give alpha 0.6.
     */
    public static void drawTint(float progress, float maxAlpha) {
        float alpha = progress / 100 * maxAlpha;
        SpriteRenderer.drawSpriteNoFlip(R.drawable.tint, 0, 0, 320, 480, GameScreen.uMin, GameScreen.vMin, GameScreen.uMax, GameScreen.vMax, alpha);
    }

    public static void drawBlackTint(float progress, float maxAlpha) {
        float alpha = progress / 100 * maxAlpha;
        SpriteRenderer.drawSpriteNoFlip(R.drawable.tint_black, 0, 0, 320, 480, GameScreen.uMin, GameScreen.vMin, GameScreen.uMax, GameScreen.vMax, alpha);
    }

    /**
     * The alpha comes from currentAlpha and maxAlpha alone, in the same way as drawBlackTint.
     */
    public static void drawFadedBlackTint(float progress, float maxProgress, float currentAlpha, float maxAlpha) {
        float alpha = currentAlpha / 100 * maxAlpha;
        SpriteRenderer.drawSpriteNoFlip(R.drawable.tint_black, 0, 0, 320, 480, GameScreen.uMin, GameScreen.vMin, GameScreen.uMax, GameScreen.vMax, alpha);
    }

    /**
     * Builds a mask in render target 4, then multiplies the current frame by the mask's alpha. The
     * GL_ZERO, GL_SRC_ALPHA blend computes dest = dest × srcAlpha, so transparent mask areas
     * darken the scene.
     */
    public static void drawFadeTransition(float tintProgress, float maxTintAlpha, float rawTintAlpha,
                                          float cx, float cy, float baseZoom, float expansion) {
        // Maps expansion from 0 to 100 onto a tint alpha from 1 to 0.3; for example, 50 gives
        // 0.65.
        float tintAlpha = LinearMap.remap(0f, 100f, 1f, 0.3f, expansion);
        // At exactly 100 the target is not redrawn, so the mask left in target 4 by an earlier
        // call is used again.
        if (expansion != 100) {
            SpriteRenderer.beginRenderTargetLogical(4);
            SpriteRenderer.drawSpriteNoFlip(R.drawable.tint, 0, 0, 320, 480, GameScreen.uMin, GameScreen.vMin, GameScreen.uMax, GameScreen.vMax, tintAlpha);
            SpriteRenderer.drawTexture(R.drawable.cr, true, tintProgress, maxTintAlpha, rawTintAlpha, cx, cy, baseZoom);
            SpriteRenderer.unbindToLogical();
        }
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ZERO, GLES20.GL_SRC_ALPHA);
        SpriteRenderer.drawBatch(4, 0, 0, 320, 480);
        // Restores standard premultiplied-style blending so the sprites drawn afterwards are not
        // multiplied.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    public static int getAverageFps() {
        return averageFps;
    }

    /**
     * Returns 0 when nothing has been recorded instead of dividing by zero; for example, deltas of
     * 16, 17 and 17 ms give 50 / 3 ≈ 16.67.
     */
    public static float getAverageFrameTime() {
        return frameSampleCount == 0 ? 0f : (float) frameTimeTotal / frameSampleCount;
    }

    /**
     * During a frame this is the time since the previous frame started; after onDrawFrame ends it
     * is 0 until the next frame begins.
     */
    public static float getFrameDelta() {
        return currentFrameTime - previousFrameTime;
    }

    public static int getScreenState() {
        return screenState;
    }

    /**
     * Makes this renderer the RewardedAdManager callback, so the dismissal of a rewarded ad runs
     * onRewardDismissed here.
     */
    private void registerInputListener() {
        RewardedAdManager.setCallback(this);
    }

    /**
     * On a dismissed ad that granted its reward, either revives the current level in a
     * mode-specific way when a continue is pending, or sets up the lucky-wheel reward chosen by
     * rewardMode. The two paths are exclusive.
     */
    @Override
    public void onRewardDismissed(boolean rewarded) {
        Log.d("Ads", "reward closed");

        // Closing the ad without earning the reward leaves every state untouched.
        if (!rewarded) return;

        if (GameScreen.continueRewardPending) {
            int gameId = Board.gameMode;
            // Mode 2 releases one bee and restores a single life; mode 12 opens three cells
            // instead of granting moves.
            if (gameId == 2) {
                BeeManager.releaseBees(1);
                ButterflyMode.lives = 1;
                ButterflyMode.gameOver = false;
            } else if (gameId == 12) {
                CatchTheFlagMode.openCellsFromCount(3);
            } else if (gameId == 7) {
                // Extra moves are only raised to 3 when none are left, so a positive count is
                // kept. When ice is breaking normally and moves remain, nothing is broken at all.
                if (!FreezingLevels.canMove) {
                    if (Board.extraMoves <= 0) {
                        FreezingLevels.breakIce(Board.baseMoves);
                        Board.extraMoves = 3;
                    } else {
                        FreezingLevels.breakIce(Board.baseMoves);
                    }
                    FreezingLevels.canMove = true;
                } else {
                    if (Board.extraMoves <= 0) {
                        FreezingLevels.breakIce(2);
                        Board.extraMoves = 3;
                    }
                }
            } else if (gameId == 6) {
                // When the active row has no ready cube but a move exists, two rows drop only if
                // the extra moves ran out; otherwise baseMoves rows drop every time.
                if (!SnowFallLevel.hasReadyCubeInActiveRow() &&
                        SnowFallLevel.hasAvailableMove()) {
                    if (Board.extraMoves <= 0) {
                        Board.extraMoves = 3;
                        SnowFallLevel.dropSnowRows(2);
                    }
                } else {
                    SnowFallLevel.dropSnowRows(Board.baseMoves);
                    if (Board.extraMoves <= 0) {
                        Board.extraMoves = 3;
                    }
                }
            } else if (gameId == 13) {
                // Without an open region the first baseMoves groups are tapped; with one, two
                // groups are tapped only when no extra moves remain.
                if (!SpiderGame.hasOpenRegion()) {
                    if (Board.extraMoves <= 0) {
                        SpiderGame.tapFirstGroups(Board.baseMoves);
                        Board.extraMoves = 3;
                    } else {
                        SpiderGame.tapFirstGroups(Board.baseMoves);
                    }
                } else if (Board.extraMoves <= 0) {
                    SpiderGame.tapFirstGroups(2);
                    if (Board.extraMoves <= 0) {
                        Board.extraMoves = 3;
                    }
                }
            } else if (gameId == 11) {
                // Out of moves or candies, a refill is requested sized at 30% of the total moves
                // with truncation; for example, 25 moves give (int) 7.5 = 7.
                if (!ReducingCandyMode.hasMoves ||
                        !ReducingCandyMode.hasCandies()) {
                    ReducingCandyMode.fillRequested = true;
                    ReducingCandyMode.fillCount = 0;
                    ReducingCandyMode.bonusFillCount = (int) (Board.totalMoves * 0.3f);
                    ReducingCandyMode.spawnDrops();
                    if (Board.extraMoves <= 0) {
                        Board.extraMoves = 3;
                    }
                } else if (Board.extraMoves <= 0) {
                    Board.extraMoves = 3;
                }
            } else {
                // Modes without a special case simply get three extra moves, overwriting any
                // remaining count.
                Board.extraMoves = 3;
            }
            // These resets apply to every revived mode: a new 3-step countdown, the sequence
            // stopped, the round reset, two hints and play resumed.
            Board.countdown = 3;
            TargetSequence.stopSequence();
            Board.resetRound();
            Board.idleTicks = 0;
            Board.hintCount = 2;
            Board.setPlaying(true);
            StateHolder.reviveAlert.resetState();
            GameScreen.continueRewardPending = false;
            // Returning here keeps a continue reward from also starting a wheel reward.
            return;
        }

        // Mode 1 restarts the overlay tween and sets up a one-slot wheel granting reward type 2;
        // the curve values are shared with mode 0.
        if (rewardMode == 1) {
            Haptics.overlayTween.restart(false);
            LuckyWheel.active = true;
            LuckyWheel.slotCount = 1;
            GiftGame.rewardGiven = false;
            GiftGame.giftType = 501;
            LuckyWheel.setRewardType(1);
            GameScreen.setRewardType(2, 1);
            LuckyWheel.setCurve(160f, 400f, 210f, 450f,
                    160f, 50f, 135f, 35);
            // Clears the progress of every slot the wheel uses, one here and five in the other
            // branch.
            for (int i = 0; i < 1; i++) {
                LuckyWheel.slotProgress[i] = 0;
            }
        } else if (rewardMode == 0) {
            LuckyWheel.active = true;
            LuckyWheel.slotCount = 5;
            // The coin amount is taken from the first entry of the Haptics reward table.
            GameScreen.rewardAmount = Haptics.rewardTable[0][0];
            GiftGame.rewardGiven = false;
            GiftGame.giftType = 500;
            LuckyWheel.setRewardType(0);
            GameScreen.setRewardType(1, GameFlags.rewardCoins);
            LuckyWheel.setCurve(160f, 400f, 210f, 450f,
                    160f, 50f, 135f, 35);
            for (int i = 0; i < 5; i++) {
                LuckyWheel.slotProgress[i] = 0;
            }
        }
    }

    /**
     * Runs on the GL thread through queueEvent, so board touches never interleave with a draw.
     */
    private static void handleTouchAction(float x, float y, int action) {
        gameState.onBoardTouch(x, y, action);
    }

    /**
     * Draws the loading background and advances the startup sequence by loadingStage; stage 3
     * leaves loading by switching screenState to 1.
     */
    private void drawLoadingScreen() {
        long frameDelta = currentFrameTime - previousFrameTime;
        // loadProgress grows by frameDelta × 0.0015 per frame; at 16 ms per frame that is 0.024,
        // so it reaches 1.0 after about 667 ms.
        float progressSpeed = frameDelta / 1000f * 15f;
        SpriteRenderer.drawSpriteNoFlip(R.drawable.bg_loading6, 0, 0, 320, 480, GameScreen.uMin, GameScreen.vMin,
                GameScreen.uMax, GameScreen.vMax);
        AlertLayouts.squareAlertLarge.setPosition(160, 240, 0.5f, 0.5f);

        // Each stage draws the logo relative to the large square alert, placed at the centre (160,
        // 240) of the screen just before.
        switch (loadingStage) {
            case 0:
                // Textures load on the first loading frame, and the logo with its dot is drawn
                // once so that frame is not empty.
                preloadLogoTextures(GameHolder.getContext());
                loadingStage = 1;
                SpriteRenderer.drawSpriteNoFlip(1563879923,
                        AlertLayouts.squareAlertLarge.toScreenX(130),
                        AlertLayouts.squareAlertLarge.toScreenY(90),
                        AlertLayouts.squareAlertLarge.scaleWidth(160),
                        AlertLayouts.squareAlertLarge.scaleHeight(105), 0, 0, 1, 1, 0.5f, 0.5f);
                break;

            case 1:
                loadProgress += (progressSpeed / 10f);
                if (loadProgress >= 1.0f)
                    loadProgress = 1.0f;

                // At 16 ms per frame the wave advances by 16 / 400 = 0.04 per frame.
                float waveSpeed = (frameDelta / 800f) * 2f;
                float jumpOffset = bounceAnimator.updateWaveUntil(waveSpeed, 50f, 0.7f, 0.9f, 4f);
                float[] logoRect = SpriteRenderer.drawTexture(488198588, false, AlertLayouts.squareAlertLarge.toScreenX(130),
                        AlertLayouts.squareAlertLarge.toScreenY(90),
                        AlertLayouts.squareAlertLarge.scaleWidth(160),
                        AlertLayouts.squareAlertLarge.scaleHeight(105), 0, 0, 1, 1, 0.5f, 0.5f);

                // The dot is placed from the returned logo rectangle at 6.8% of its width and 40%
                // of its height, and the tag at 90% of its height, so both follow the logo's
                // scale.
                float dotX = logoRect[0] + (logoRect[2] * 0.068f);
                float dotY = logoRect[1] + (logoRect[3] * 0.4f);
                float barY = logoRect[1] + (logoRect[3] * 0.9f);

                SpriteRenderer.drawTexture(1842500612, true, dotX, dotY - jumpOffset, 12, 12, 0.5f, 1.0f);
                SpriteRenderer.drawTexture(-1550123563, false,
                        AlertLayouts.squareAlertLarge.toScreenX(130),
                        barY,
                        AlertLayouts.squareAlertLarge.scaleWidth(160),
                        AlertLayouts.squareAlertLarge.scaleHeight(16),
                        0, 0, 1, 1, loadProgress, 0.5f, 0.5f);

                // The state update runs each stage-1 frame before the bar background is drawn
                // against the logo rectangle.
                loadingScreen.updateState(GameHolder.getContext());
                loadingScreen.drawBarBackground(logoRect);
                break;

            case 2:
                loadingScreen.drawLoadingScreen();
                break;

            // pendingFlag is raised and the state flips directly, without setScreenState, so no
            // music request is made here.
            case 3:
                IGT_GameActivity.pendingFlag = true;
                screenState = 1;
                GameScreen.computeCornerPoints(0.0f);
                break;

            default:
                break;
        }
    }

    /**
     * Builds every Board mode object and then initialises them, so every Board mode field is
     * already set when the first init runs. Then it creates hudPanel, policyScreen and
     * levelManager.
     */
    private void createGameManagers(Context ctx) {
        Board.worldOneTiles = new WorldOneTiles();
        Board.bringMeDown = new BringMeDownLevels();
        Board.butterfly = new ButterflyMode();
        Board.catchTheFlag = new CatchTheFlagMode();
        Board.freezing = new FreezingLevels();
        Board.gemLevels = new GemLevelManager();
        Board.mining = new MiningGame();
        Board.reducingCandy = new ReducingCandyMode();
        Board.revealIt = new RevealItMode();
        Board.boardLogic = new BoardLogic();
        Board.snowFall = new SnowFallLevel();
        Board.spider = new SpiderGame();
        Board.wordMania = new WordManiaGame();
        Board.worldOneTiles.init(ctx);
        Board.bringMeDown.init(ctx);
        Board.butterfly.init(ctx);
        Board.catchTheFlag.init(ctx);
        Board.freezing.init(ctx);
        Board.gemLevels.init(ctx);
        Board.mining.init(ctx);
        Board.reducingCandy.init(ctx);
        Board.revealIt.init(ctx);
        Board.boardLogic.init(ctx);
        Board.snowFall.init(ctx);
        Board.spider.init(ctx);
        Board.wordMania.init(ctx);
        // hudPanel must exist before state 1 touches, which read its portPending flag.
        hudPanel = new EndpointMap(ctx);
        policyScreen = new PolicyScreen();
        policyScreen.init();
        levelManager = new MapRenderer();
        levelManager.setup();
    }

    /**
     * Returns to loading at stage 1, skipping stage 0's texture preload; the music request raised
     * by setScreenState(0) waits until state 1 or 2.
     */
    public void resetToLoading() {
        setScreenState(0);
        loadingStage = 1;
        loadingScreen.reset();
    }

    /**
     * A map selection enters its level directly, a free spin starts the map's zoom-in at the
     * screen centre, and otherwise the selected level opens from its stats world without a special
     * entry.
     */
    public void showInterstitialOrEnter(boolean showFreeSpin, boolean inGameMode) {
        if (EndpointMap.hasSelection) {
            enterLevel(inGameMode);
            return;
        }

        if (showFreeSpin) {
            // The logical centre (160, 240) is converted to scissor coordinates for the zoom.
            hudScene.startZoomIn(SpriteRenderer.toScissorX(160), SpriteRenderer.toScissorY(240));
        } else {
            LevelStats stats = GameProgress.getEntry(MapRenderer.getSelectedMode());
            // Updates the selected level's entry before the level is loaded.
            MapLevels.updateLevel(MapRenderer.getSelectedMode(), 8, true);
            setScreenState(2);
            Board.inGamePowerup = inGameMode;
            Board.setTransition(1);
            gameState.loadWorld(stats.world);
            gameState.setSpecialEntry(false);
            IGT_GameActivity.logLevelResult(MapRenderer.getSelectedMode(), stats.mode, stats.variant, stats.hintsUsed);
        }
    }

    /**
     * Shows restore progress each frame; once both restore parts report done, it disables cloud
     * backup, ends restoring and reruns loading.
     */
    public void updateCloudRestore() {
        FontStyles.grayLabel.drawAndMeasure(30, "Restoring Game " + CloudRestore.restoreProgress[0] + "%", 160, 240, 320, 200, 0.5f, -5, -1, 255, 0);

        if (CloudRestore.restoreDone[0] && CloudRestore.restoreDone[1]) {
            CloudRestore.restoreProgress[0] = 100;
            CloudBackup.setCloudBackupEnabled(false);
            CloudRestore.restoring = false;
            System.out.println("====Cloud restore fully finish");
            resetToLoading();
        }
    }

    /**
     * Draws one frame in a fixed order: state-specific content, unlimited-life time, key handling,
     * the intro phase, shared overlays outside state 4, then music and timing updates. Overlays
     * drawn later appear on top.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        isDrawing = true;
        // One timestamp serves the whole frame, so every delta computed in this frame uses the
        // same start.
        currentFrameTime = System.currentTimeMillis();
        SpriteRenderer.enableBlending();

        switch (screenState) {
            case 0:
                drawLoadingScreen();
                break;

            case 1:
                // In state 1 the privacy prompt takes precedence, and the rating handler updates
                // only when no prompt is needed.
                IGT_GameActivity.gameState.onDraw();
                if (needsPrivacyPrompt)
                    Board.showPrivacyPrompt();
                else if (RatingManager.ratingEnabled)
                    inputHandler.update();
                LifeManager.regenerateLives();
                // An available cloud restore interrupts state 1 and switches to the restore screen
                // on the next frame.
                if (CloudBackup.isRestoreAvailable()) {
                    setScreenState(4);
                    StateHolder.bufferZ.restart(true);
                }
                break;

            case 2:
                gameState.draw();
                // A quit confirmation replaces the HUD, and the HUD is also hidden while the popup
                // state is 5.
                if (Board.quitToMenu || Board.quitToMap)
                    Board.drawQuitPrompt();
                else if (Board.getPopupState() != 5)
                    GameScreen.hud.draw();
                if (LifeManager.lifeAnimActive)
                    LifeManager.drawHeartAnim();    // the life a quit costs; its end leaves the level
                // The level help (mode, goal, hints) slides in over the new level until tapped away.
                if (app.selnovia.SelnoViaScreen.helpShown)
                    app.selnovia.SelnoViaScreen.drawScreen();
                LifeManager.regenerateLives();
                if (RatingManager.ratingEnabled)
                    inputHandler.update();
                break;

            case 4:
                // Centre-anchored background for the restore screen, drawn under the restore
                // dialog and its progress text.
                SpriteRenderer.drawSpriteNoFlip(R.drawable.bg_loading6, 160, 240, 320, 480, GameScreen.uMin, GameScreen.vMin,
                        GameScreen.uMax, GameScreen.vMax, 1, 0.5f, 0.5f);
                if (CloudBackup.isRestoreAvailable()) {
                    CloudRestore.drawRestoreDialog();
                }
                if (CloudRestore.restoring) {
                    updateCloudRestore();
                }
                break;

            default:
                break;
        }

        // The unlimited-life timer advances in every state except loading.
        if (screenState != 0) {
            updateUnlimitedLife();
        }

        // keyStates[1] is checked before keyStates[0], so when both are set only
        // onKeyPressed(false) runs.
        int[] keys = GameScreen.keyStates;
        if (keys[1] == 1) {
            GameScreen.onKeyPressed(false);
        } else if (keys[0] == 1) {
            GameScreen.onKeyPressed(true);
        }

        // The intro phase is drawn after the screen content in every state, so it appears above
        // it.
        if (GameHolder.getGameActivity().introController != null
                && GameHolder.getGameActivity().introController.world != null) {
            GameHolder.getGameActivity().introController.world.drawPhase();
        }

        // None of these shared overlays or pending resets run during cloud restore.
        if (screenState != 4) {
            boolean pendingLoad = Board.levelLoadPending;
            // A pending layout reset is applied before a pending board reset within the same
            // frame.
            if (Board.layoutPending) {
                Board.resetBoard();
            }
            if (Board.resetPending) {
                Board.applyReset();
            }
            if (Board.gameMode == 13 && SpiderGame.changed) {
                SpiderGame.animateSpawn();
            }
            if (HudScreen.mode != 0) {
                HudScreen.drawOverlay();
            }
            if (FriendsScreen.sharePanelShown) {
                friendsScreen.drawSharePanel();
            }
            if (FriendsScreen.friendsPanelShown) {
                friendsScreen.drawFriendsPanel();
            }
            SceneManager.update();
            if (Haptics.overlayOpen) {
                Haptics.drawPopup();
            }
            if (SplPowerManager.powerEnabled) {
                SplPowerManager.drawPowerInfo(Haptics.powerInfo);
            }
            if (Haptics.isDialogOpen()) {
                Haptics.drawPanel();
            }
            if (GameMode.introActive) {
                tutorialController.drawIntro();
            }
            if (GameMode.hintActive) {
                tutorialController.drawHint();
            }
            if (GameScreen.transitionActive) {
                GameScreen.updateTransition();
            }
            CoinBoard.updateCoinAnimations();
            if (GiftGame.active) {
                GiftGame.updateGift();
            }
            if (GiftGame.blastPlayed) {
                GiftGame.burst.updateFalling(currentFrameTime - previousFrameTime);
                // The gift ends with its burst: updateFalling clears blastPlayed once no particle shows.
                GiftGame.active = GiftGame.blastPlayed;
            }
            // Both particle sets advance by the same frame delta in milliseconds.
            if (TargetSequence.sequenceActive) {
                float dt = currentFrameTime - previousFrameTime;
                TargetSequence.leftParticles.updateFalling(dt);
                TargetSequence.rightParticles.updateFalling(dt);
            }
            if (showExitDialog) {
                drawExitDialog();
            }
            // The update dialog shows only in state 1 and only while GameScreen is in state 0 or
            // 1.
            if (screenState == 1 && (GameScreen.getScreenState() == 0
                    || GameScreen.getScreenState() == 1)) {
                if (InAppUpdate.restartQueued) {
                    InAppUpdate.drawUpdateDialog();
                }
            }
            // Free spins are checked in state 2 and in state 1 unless GameScreen is in its state
            // 1.
            if ((GameScreen.getScreenState() != 1
                    && screenState == 1)
                    || screenState == 2) {
                LuckyWheel.checkFreeSpin();
            }
            if (LuckyWheel.active) {
                LuckyWheel.animateRewards();
            }
            // The resume request is consumed even when music is not started, for example because
            // it is disabled or already playing.
            if (Board.resumeMusic) {
                if (IGT_GameActivity.backgroundMusic != null
                        && !BackgroundMusic.isPlaying()
                        && GameScreen.isMusicEnabled()) {
                    IGT_GameActivity.backgroundMusic.play(100);
                }
                Board.resumeMusic = false;
            }
        }

        updateMusicRequest();
        // These delays are measured after this frame's work, so they include the drawing time,
        // unlike currentFrameTime - previousFrameTime.
        MapView.updateFps(System.currentTimeMillis() - previousFrameTime);
        SlideTransition.setLastFrameTime(System.currentTimeMillis() - previousFrameTime);
        BackgroundMusic.stepFade();
        SpriteRenderer.setBlendNormal();
        updateFps();
        // Moving the timestamp last keeps getFrameDelta and recordFrameTime correct for the whole
        // frame.
        previousFrameTime = currentFrameTime;
        isDrawing = false;
    }

    /**
     * The viewport covers the real surface pixels, while the projection stays at 320x480 logical
     * units, so all drawing code works in logical coordinates.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        SpriteRenderer.setProjection(320, 480);
        SpriteRenderer.setScreenSize(width, height, 0);
    }

    /**
     * Runs on each new GL context; it reloads the loading background and restarts in state 0
     * without touching loadingStage.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        SpriteRenderer.init(IGT_GameActivity.screenWidth, IGT_GameActivity.screenHeight);
        GameScreen.updateScreenBounds();
        showLoadingBackground();
        tween.resetState();
        AlertLayouts.initSquareAlert();
        screenState = 0;
    }

    public void setupGameManagers() {
        createGameManagers(GameHolder.getContext());
    }

    /**
     * Creates the screen, board, input helpers and HUD, and registers the reward callback. It must
     * run before touches or frames reach states 1 or 2.
     */
    public void createGameObjects() {
        IGT_GameActivity.gameState = new GameScreen(GameHolder.getContext());
        gameState = new Board();
        swipeHandler = new Haptics();
        flingScroller = new Scroller(GameHolder.getContext());
        tutorialController = new GameMode();
        GameScreen.gatePopup = new GatePopup();
        uiController = new HudScreen();
        registerInputListener();
    }

    /**
     * Passes each touch to the first handler whose conditions claim it, in the order below, and
     * returns true for every event. Later handlers see only what earlier ones let through.
     */
    public boolean handleTouch(MotionEvent event) {
        float tx = SpriteRenderer.toLogicalX(event.getX());
        float ty = SpriteRenderer.toLogicalY(event.getY());
        int action = event.getAction();

        // getAction() keeps the pointer-index bits, so secondary-finger events match none of these
        // three cases and leave the last position unchanged.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchX = tx;
            lastTouchY = ty;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            lastTouchX = tx;
            lastTouchY = ty;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            lastTouchX = -1;
            lastTouchY = -1;
        }

        // During cloud restore the restore dialog takes every touch, and the restore button also
        // gets it only while the intro hint is shown in phase 2 before the intro finishes.
        if (getScreenState() == 4) {
            CloudRestore.onTouch(tx, ty, event);
            if (GameHolder.getGameActivity().introController != null
                    && GameHolder.getGameActivity().introController.world != null
                    && GameHolder.getGameActivity().introController.world.hintShown
                    && GameHolder.getGameActivity().introController.world.phase == 2
                    && !IntroScreen.introDone) {
                if (GameScreen.restoreButton != null) {
                    GameScreen.restoreButton.onTouch(tx, ty, action);
                }
            }
            return true;
        }

        // Touches are ignored while loading.
        if (getScreenState() == 0)
            return true;

        if (FriendsScreen.friendsPanelShown || FriendsScreen.sharePanelShown) {
            friendsScreen.onTouch(tx, ty, event);
            return true;
        }

        // While a key is being handled, touches are dropped.
        int[] keys = GameScreen.keyStates;
        if (keys[0] == 1 || keys[1] == 1)
            return true;

        if (inputHandler != null) {
            inputHandler.onTouch(tx, ty, action);
        }

        // In a level the quit prompt takes every touch, but its buttons respond only after the
        // pause alert has finished animating.
        if (getScreenState() == 2
                && (Board.quitToMenu || Board.quitToMap)) {
            if (StateHolder.pauseAlert.isFinished()) {
                GameScreen.quitNoButton.onTouch(tx, ty, action);
                GameScreen.quitYesButton.onTouch(tx, ty, action);
            }
            return true;
        }

        if (getScreenState() == 1
                && InAppUpdate.restartQueued) {
            GameScreen.restartButton.onTouch(tx, ty, action);
            return true;
        }
        if (getScreenState() == 1
                && GameScreen.getScreenState() == 1
                && MapLevels.levelPopupOpen) {
            IGT_GameActivity.gameState.onTouch(tx, ty, action);
            HudScreen.onLeaderboardTouch(tx, ty, event);
            return true;
        }

        if (GameMode.introActive || GameMode.hintActive) {
            tutorialController.onTouch(tx, ty, event);
            return true;
        }

        // Dialogs and power panels take touches only in HUD modes 0 and 3; in other modes the
        // event falls through to the handlers below.
        if (Haptics.isDialogOpen() || SplPowerManager.powerEnabled || Haptics.overlayOpen) {
            if (HudScreen.mode == 0 || HudScreen.mode == 3) {
                swipeHandler.onTouch(tx, ty, action);
                return true;
            }
        }

        if (AlertScreen.showAlert)
            return true;

        if (GameScreen.getScreenState() == 1
                && screenState == 1) {
            GatePopup gate = GameScreen.gatePopup;
            if (gate.active) {
                gate.onTouch(tx, ty, action);
                return true;
            }
        }

        // Only the first close button is offered the touch while the port selection is pending.
        if (hudPanel != null
                && hudPanel.portPending
                && !GameScreen.won
                && getScreenState() == 1) {
            GameScreen.closeButtons[0].onTouch(tx, ty, action);
            hudPanel.handleTouch(tx, ty, event);
            return true;
        }

        // Every touch that gets this far reaches the game screen before the map- and
        // level-specific handling below.
        IGT_GameActivity.gameState.onTouch(tx, ty, action);

        // An open free spin on the map stops the touch after the game screen has seen it.
        if (LuckyWheel.showFreeSpin
                && GameScreen.getScreenState() == 1
                && screenState == 1)
            return true;

        if (GameScreen.getScreenState() == 1
                && screenState == 1) {
            if (SceneManager.getScreenId() == 0
                    && !GameScreen.won
                    && !hudPanel.portPending) {
                HudScreen.onTouchDown(tx, ty, event);
            }
            if (GameScreen.won) {
                HudScreen.onLeaderboardTouch(tx, ty, event);
            }
        }

        // A scene other than id 0 consumes the touch in states 1 and 2.
        if ((getScreenState() == 1 || getScreenState() == 2)
                && !(SceneManager.getScreenId() == 0)) {
            SceneManager.onTouch(tx, ty, event);
            return true;
        }

        // Map dragging and tapping apply only with no HUD mode, pending port, win screen, HUD
        // phase 2 or open menu.
        if (getScreenState() == 1
                && GameScreen.getScreenState() == 1
                && HudScreen.mode == 0
                && !hudPanel.portPending
                && !GameScreen.won
                && HudScreen.phase != 2
                && !GameMenu.menuOpen) {
            // Each press first disables taps and re-enables them only if it did not land on a HUD
            // button or during the policy intro or return, so a press on a button never taps the
            // map.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                MapView.isTapEnabled = false;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!GameScreen.plusButtons[0].tapped
                        && !GameScreen.plusButtons[1].tapped
                        && !GameMenu.settingsButton.tapped
                        && !GameScreen.shopButton.tapped
                        && !HudScreen.achievementButtons[0].tapped
                        && !HudScreen.leaderboardButtons[0].tapped
                        && !PolicyScreen.intro
                        && !PolicyScreen.returning) {
                    MapView.isTapEnabled = true;
                }
            }
            if (!GameScreen.showHint
                    && hudScene != null) {
                hudScene.onTouch(event);
            }
            // The map tap handler uses the raw pixel coordinates, unlike every other handler here.
            if (!GameScreen.mapChanged
                    && MapView.isTapEnabled) {
                inputPanel.onTouch(event.getX(), event.getY(), event.getAction());
            }
        }

        // Popup states 4 and 7 switch level touches from the board to the leaderboard scrollers.
        if (getScreenState() == 2) {
            if (Board.getPopupState() != 4
                    && Board.getPopupState() != 7) {
                // A press also starts the level help when it is shown but not yet active.
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        if (app.selnovia.SelnoViaScreen.helpShown && !app.selnovia.SelnoViaScreen.isActive)
                            app.selnovia.SelnoViaScreen.startHelp();
                        GameHolder.getGameActivity().glSurface.queueEvent(
                                () -> handleTouchAction(tx, ty, action));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        GameHolder.getGameActivity().glSurface.queueEvent(
                                () -> handleTouchAction(tx, ty, action));
                        break;
                    case MotionEvent.ACTION_UP:
                        // DOWN, MOVE and UP are all queued to the GL thread in order, so they run
                        // between frames rather than during a draw.
                        GameHolder.getGameActivity().glSurface.queueEvent(
                                () -> handleTouchAction(tx, ty, action));
                        break;
                }
                // The controls are called directly rather than queued, so they see the touch
                // before the queued board handler does.
                gameState.onControlsTouch(tx, ty, action);
            } else {
                if (RateItScreen.showRatePrompt)
                    return true;

                // Touches right of layout x 208 drive the level scroller; touches to the left
                // drive the scores scroller. Lifting the finger over the other side settles the
                // scroller that was active.
                if (tx > AlertLayouts.leaderboardBg.toScreenX(208)) {
                    if (LeaderboardScreen.worldVisible
                            && event.getAction() == MotionEvent.ACTION_UP
                            && !LeaderboardScreen.scoresScroller.animating) {
                        LeaderboardScreen.scoresScroller.snapToBounds();
                        LeaderboardScreen.worldVisible = false;
                    }
                    // A press inside the level bounds arms level scrolling until a press lands
                    // elsewhere; the scroller snaps to its bounds after each move.
                    if (LeaderboardScreen.levelBounds.contains(tx, ty)) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            LeaderboardScreen.refreshPending = true;
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        LeaderboardScreen.refreshPending = false;
                    }
                    if (LeaderboardScreen.refreshPending) {
                        LeaderboardScreen.levelScroller.onTouch(tx, ty, event);
                        LeaderboardScreen.levelScroller.snapToBounds();
                    }
                } else {
                    // Lifting on the left side ends an armed level scroll and snaps it into
                    // bounds.
                    if (LeaderboardScreen.refreshPending
                            && event.getAction() == MotionEvent.ACTION_UP) {
                        LeaderboardScreen.levelScroller.snapToBounds();
                        LeaderboardScreen.refreshPending = false;
                    }
                    if (LeaderboardScreen.topBounds.contains(tx, ty)) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            LeaderboardScreen.worldVisible = true;
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        LeaderboardScreen.worldVisible = false;
                    }
                    if (LeaderboardScreen.worldVisible
                            && !LeaderboardScreen.scoresScroller.animating) {
                        LeaderboardScreen.scoresScroller.onTouch(tx, ty, event);
                        LeaderboardScreen.scoresScroller.snapToBounds();
                    }
                }
            }
        }

        return true;
    }

    /**
     * The reward is granted from the rewarded flag in onRewardDismissed, so this callback does
     * nothing.
     */
    @Override
    public void onRewardEarned(RewardItem item) {}
}
