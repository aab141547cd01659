/*
 * Drives game start-up as a per-frame state machine: updateState advances it once per frame, and
 * drawLoadingScreen draws the panel and progress bar. State 1 fades the panel in and opens the
 * preference stores; state 2 builds the renderer, map view and board layout. States 3 to 6 each
 * start one background thread (fonts, map data, game setup, engine pools), and each thread sets
 * its own ready flag to 1. State 15 then loads render targets and tiles one step per frame,
 * completes each ready flag by setting it to 2, and, once all are done, waits two 60-frame stages
 * before fading out and setting loadingFinished.
 */
package com.ralrozo.swipedgeo;

import android.content.Context;

import com.talrolin.slib.IGT_Preference;

import app.achievements.Achievements;
import com.ralrozo.an.swipedgeo.GameScreen;
import app.achievements.LevelStats;
import app.achievements.MapManager;
import app.achievements.MapLevels;
import app.alert.RatingManager;
import app.alerts.AlertLayouts;
import app.alerts.AnimationPresets;
import app.alerts.FadeController;
import app.alerts.FishManager;
import app.alerts.FruitParticles;
import game.board.LevelUpScreen;
import app.alerts.BeeManager;
import app.alerts.CharacterSprites;
import game.board.LevelPowerManager;
import game.board.SplashEffects;
import game.board.SplPowerManager;
import app.alerts.StarRating;
import app.board.DifficultyManager;
import app.board.LevelTable;
import app.coin.BoardLayout;
import app.coin.CoinBoard;
import app.coin.FontStyles;
import app.coin.FriendsScreen;
import app.coin.GameFlags;
import app.coin.GameProgress;
import app.coin.LevelTracker;
import app.coin.SoundPlayer;
import app.coin.StateHolder;
import app.board.TargetSequence;
import app.hud.CloudRestore;
import app.hud.HudScreen;
import app.hud.LeaderboardScreen;
import app.render.SpriteRenderer;
import font.text.TextRenderer;
import map.view.MapView;
import tiles.TileCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

///////////////// Loading Screen //////////////////// ///////////////////
public class LoadingScreen {

    /**
     * Set once the final fade-out completes; nothing in this class clears it.
     */
    public static boolean loadingFinished = false;
    private AlertLayouts alertLayouts;
    // //////////////// Loading Screen //////////////////// ///////////////////
    public static HashMap<Integer, String> idToName = new HashMap<Integer, String>();
    public static boolean dataLoaded = false;

    // //////////////// Loading Screen ////////////////////
    public static ArrayList<TextRenderer> sprites = new ArrayList<>();

    public static boolean gameStarted = false;
    /**
     * Volatile, so a write from another thread is seen here; state 15 turns a 1 into 2, and 2 is
     * one of the conditions for finishing.
     */
    public static volatile int menuPhase = 0;
    public static int progressPhase = 0;


    /**
     * Becomes true in reset(); from then on every isLoaded() guard skips the one-time loading of
     * textures, pools and fonts.
     */
    private static boolean initialized = false;

    // === Loading Stages ===
    private final int STAGE_ENGINE = 1;
    private final int STAGE_ASSETS = 2;
    private final int STAGE_CONTEXT = 3;
    private final int STAGE_SETUP = 4;
    private final int STAGE_SOUND = 5;
    /**
     * Compared with finalStage rather than state; a finalStage of 6 marks the last wait before the
     * fade-out.
     */
    private final int STAGE_DONE = 6;
    /**
     * The state value in which loading stays once every background thread has been started.
     */
    private final int STAGE_LAST = 15;

    /**
     * Steps of advanceSubState; STEP_FOURTH has no case there, so it is the resting value.
     */
    private final int STEP_FIRST = 1;
    private final int STEP_SECOND = 2;
    private final int STEP_THIRD = 3;
    private final int STEP_FOURTH = 4;

    public static boolean isLoaded() {
        return initialized;
    }

    /**
     * Shared fade, driven up to 1 during loading and back down at the end; its value is passed to
     * every bar sprite drawn.
     */
    private final FadeController progressAnim = new FadeController();


    private final int loadSteps = 2;
    public int assetStage = 0;
    public int soundStage = 0;
    public int gameStage = 0;
    /**
     * Rebuilt in state 2, on the first run only.
     */
    public BoardLayout resources = new BoardLayout();
    /**
     * Last fade value read, clamped to 1.
     */
    private float progress = 0.0F;


    /**
     * Runs on the thread from startEngineInit. On the first run it loads 13 levels of map tiles,
     * the sounds and the object pools; engineReady becomes 1 even when that is skipped, so state
     * 15 always sees it.
     */
    private void initEngine() {

        long st = System.currentTimeMillis();

        if (!isLoaded()) {
            for (int i = 0; i < 13; i++) {
                GameRenderer.hudScene.loadMipTiles(GameHolder.getContext(), i);
            }

            SoundPlayer.load();
            StateHolder.initPools();
            AnimationPresets.initAnimations();
            FishManager.initialize();
            CoinBoard.initCoinAnimations();
            FruitParticles.init();
            SplPowerManager.initPowers();
            SplashEffects.initPools();
            LevelPowerManager.initPools();
            game.board.GameBoard.createObjects();
            // Fills every slot of the shared pieces array with a new SwipeMover.
            for (int i = 0; i < game.board.SwipeMover.pieces.length; i++) game.board.SwipeMover.pieces[i] = new game.board.SwipeMover();
            LevelTable.initLevels();
            DifficultyManager.init(GameHolder.getContext());
            StarRating.initSlots();
            TargetSequence.initTargets();
            LevelUpScreen.init(GameHolder.getContext());
            BeeManager.allocate();
            CharacterSprites.load();
            FishManager.buildPaths();
        }
        engineReady = 1;
    }

    /**
     * Runs on the thread from startAssetLoad. Game managers are set up once, but levels, gates and
     * the clock are reloaded on every run before contextReady is raised.
     */
    private void initAssets() {

        long st = System.currentTimeMillis();
        if (!isLoaded()) {
            GameHolder.getGameActivity().gameController.setupGameManagers();
        }
        MapLevels.loadAllLevels();
        new app.achievements.GateManager().initGates();
        GameScreen.clock.reset();
        contextReady = 1;
    }

    private static void resumeEngine() {
        if (GameRenderer.hudScene != null) {
            GameRenderer.hudScene.setupGestures(GameHolder.getContext());
        }
    }

    /**
     * Runs on the thread from startGameSetup; textures, layouts and game objects are created once,
     * and everything else on every run.
     */
    private void setUpGame(Context c) {
        long st = System.currentTimeMillis();

        if (!isLoaded()) {
            // The count of 15 matches the 15 texture ids listed.
            SpriteRenderer.createBatches(15, new int[]{1002, 8004, 8005, 8000, 1003, 2000, 1000,
                    FruitParticles.textureId,
                    8001, 8002, 8003,
                    8006, 8007, 8008, 8009});
            GameScreen.loadGameTextures(GameHolder.getContext());
            GameScreen.loadUiTextures(GameHolder.getContext());
            alertLayouts = new AlertLayouts();
            alertLayouts.initLayouts();
            GameHolder.getGameActivity().gameController.createGameObjects();
        }
        IGT_GameActivity.gameState.prepare();

        GameProgress.initGameData();
        LeaderboardScreen.init(c);
        HudScreen.initLists(c);
        GameRenderer.uiController.initButtons(c);
        GameRenderer.friendsScreen = new FriendsScreen();
        GameRenderer.friendsScreen.createButtons();
        IGT_GameActivity.gameState.createButtons(c);
        GameHolder.getRenderer().tutorialController.start();
        // Default map position, used when the last played level has no saved stats; otherwise that
        // level's mapX and mapY are used.
        int w = 2266;
        int h = 2750;
        LevelStats stats = GameProgress.getEntry(MapLevels.getLastPlayedPoint());
        if (stats != null) {
            w = stats.mapX;
            h = stats.mapY;
        }

        GameRenderer.hudScene.updateMatrix(20);
        GameRenderer.hudScene.setPosition(w, h);
        // 6656 by 4096, the same size as the MapView built in state 2.
        GameRenderer.hudScene.setMapSize(6656, 4096);
        GameRenderer.hudScene.setRestart(false);
        GameRenderer.hudScene.setFrameRange(0, 11);
        GameRenderer.inputPanel = new MapManager(c);

        GameRenderer.inputPanel.initViews(GameHolder.getContext());
        MapManager.setRedrawPending(true);
        // mapmovehint defaults to true, in which case the world is marked ready and restart is set
        // on the map view; once it has been saved as false, both are cleared.
        if (!IGT_GameActivity.settings.getBoolean("mapmovehint", true, false)) {
            GameRenderer.hudScene.setRestart(false);
            GameHolder.getGameActivity().introController.world.ready = false;

        } else {
            GameHolder.getGameActivity().introController.world.ready = true;
            GameRenderer.hudScene.setRestart(true);
        }
        // The map button hint follows the saved showhandinmapbtn flag, which defaults to true.
        if (IGT_GameActivity.settings.getBoolean("showhandinmapbtn", true, false)) {
            GameScreen.showHint = true;
        } else {
            GameScreen.showHint = false;
        }

        Achievements.initialize(c);

        GameRenderer.swipeHandler.attach(c);
        GameRenderer.gameState.attachContext(c);
        GameRenderer.inputHandler = new RatingManager(c);

        Achievements.refreshAll(GameHolder.getContext(), false);
        LevelTracker.registerLevelNames();
        CloudRestore.reset();

        // Gesture setup is posted to the UI thread instead of running on this background thread.
        GameHolder.getGameActivity().runOnUiThread(() -> resumeEngine());

        // Raised only after everything above, so state 15 reloads sprite textures only once setup
        // is complete.
        assetsReady = 1;

    }

    /**
     * Runs on the thread from startSoundInit and loads fonts once; its flag makes state 15 upload
     * the textures in sprites.
     */
    private void initSound() {

        long st = System.currentTimeMillis();
        if (!isLoaded()) {
            FontStyles.loadFonts();
        }

        animationsReady = 1;
    }

    /**
     * Called once per frame in state 15, one step per call: render targets, then sea textures and
     * tiles, then 13 levels of alpha tiles at 512. At STEP_FOURTH no case matches, so subState
     * stays 4, and that value is part of the finish condition.
     */
    private void advanceSubState() {
        // Loads background, textures and alpha tiles, one step per frame
        switch (subState) {
            case STEP_FIRST:
                if (!isLoaded()) {
                    GameScreen.createRenderTargets(GameHolder.getContext());
                }
                subState = STEP_SECOND;
                break;

            case STEP_SECOND:
                if (!isLoaded()) {
                    GameScreen.loadSeaTextures(GameHolder.getContext());
                    TileCache.loadTiles(R.drawable.sea_1, R.drawable.sea_2);
                }
                subState = STEP_THIRD;
                break;

            case STEP_THIRD:
                if (!isLoaded()) {
                    for (int i = 0; i < 13; i++) {
                        MapView.loadAlphaTiles(GameHolder.getContext(), 512, i);
                    }
                }
                subState = STEP_FOURTH;
                break;
        }
    }

    /**
     * Draws the same bar as drawLoadingScreen under the given rectangle r, but shows 100% as soon
     * as subState reaches 4, without waiting for the final stage.
     */
    public void drawBarBackground(float[] r) {
        // Percent shown is 3 per state until state 15, then 50 plus 7 per sub-step; for example,
        // state 6 gives 18 and subState 3 gives 71.
        int progress = state * 3;
        if (state >= STAGE_LAST) {
            progress = 50 + 7 * subState;
            if (subState >= 4) {
                progress = 100; // Show 100%
            }
        }

        // Bar y is the rectangle's top plus one and a half times its height plus 85 scaled units.
        float yy = r[1]
                + r[3] * 1.5f
                + AlertLayouts.squareAlertLarge.scaleH(85);


        // Fraction and filled height: at 64% these are 0.64 and 54.4 of the bar's 85 units.
        float progressScaled = (progress / (float) 100);
        float outerPart = progress * 85.0f / 100;

        // Draw the progress bar based on the current state

        if (progress == 100) {
            // When complete, only the fill sprite is drawn, at full size.
            SpriteRenderer.drawSpriteNoFlip(263868314,
                    AlertLayouts.squareAlertLarge.toScreenX(130),
                    yy,
                    AlertLayouts.squareAlertLarge.scaleW(85),
                    AlertLayouts.squareAlertLarge.scaleH(85),
                    progressAnim.getProgress(),
                    0.5f, 1.0f);
        } else {

            // Otherwise the empty bar is drawn first and the fill sprite on top, with its height
            // cut to outerPart and 1 - progressScaled passed with it (0.36 at 64%).
            SpriteRenderer.drawSpriteNoFlip(-767246700,
                    AlertLayouts.squareAlertLarge.toScreenX(130),
                    yy,
                    AlertLayouts.squareAlertLarge.scaleW(85),
                    AlertLayouts.squareAlertLarge.scaleH(85),
                    progressAnim.getProgress(),
                    0.5f, 1.0f);
            SpriteRenderer.drawSpriteNoFlip(263868314,
                    AlertLayouts.squareAlertLarge.toScreenX(130),
                    yy,
                    AlertLayouts.squareAlertLarge.scaleW(85),
                    AlertLayouts.squareAlertLarge.scaleH(outerPart),
                    0.0f,
                    1.0f - progressScaled,
                    1.0f,
                    1.0f,
                    progressAnim.getProgress(),
                    0.5f, 1.0f);
        }
    }

    /**
     * Advances the fade, then draws the panel, its icon, a strip below it and the progress bar.
     * Here subState 4 shows 80% until finalStage reaches STAGE_DONE (6), then 100%; at 100%
     * GameScreen.updateTransition() is also called each frame.
     */
    public void drawLoadingScreen() {

        updateProgressTween();

        int progress = state * 3;
        if (state >= STAGE_LAST) {
            progress = 50 + 7 * subState;
            if (subState >= 4) {
                progress = 80;
                if (finalStage == STAGE_DONE) {
                    progress = 100; // Show 100%
                }
            }
        }

        // The panel's returned rectangle places the icon at 6.8% of its width and 40% of its
        // height, the strip at 90% of its height, and the bar below it.
        float[] r = SpriteRenderer.drawTexture(488198588, false,
                AlertLayouts.squareAlertLarge.toScreenX(130),
                AlertLayouts.squareAlertLarge.toScreenY(90),
                AlertLayouts.squareAlertLarge.scaleW(160),
                AlertLayouts.squareAlertLarge.scaleH(105),
                0.0f, 0.0f, 1.0f, 1.0f, 0.5F, 0.5F);
        float xx = r[0] + r[2] * 0.068f;
        float yy = r[1] + r[3] * 0.4f;
        float yy2 = r[1] + r[3] * 0.9f;
        float lY = r[1]
                + r[3] * 1.5f
                + AlertLayouts.squareAlertLarge.scaleH(85);

        SpriteRenderer.drawTexture(1842500612, true, xx, yy, 12, 12, 0.5F, 1.0F);
        SpriteRenderer.drawTexture(-1550123563, false, AlertLayouts.squareAlertLarge.toScreenX(130), yy2, AlertLayouts.squareAlertLarge.scaleW(160), AlertLayouts.squareAlertLarge.scaleH(16), 0.0f, 0.0f, 1.0f, 1.0f, 1.0F, 0.5F, 0.5F);

        float progressScaled = (progress / (float) 100);
        float outerPart = progress * 85.0f / 100;
        // Draw the progress bar based on the current state

        if (progress == 100) {
            SpriteRenderer.drawSpriteNoFlip(263868314,
                    AlertLayouts.squareAlertLarge.toScreenX(130),
                    lY,
                    AlertLayouts.squareAlertLarge.scaleW(85),
                    AlertLayouts.squareAlertLarge.scaleH(85),
                    progressAnim.getProgress(),
                    0.5f, 1.0f);
            GameScreen.updateTransition();
        } else {


            SpriteRenderer.drawSpriteNoFlip(-767246700,
                    AlertLayouts.squareAlertLarge.toScreenX(130),
                    lY,
                    AlertLayouts.squareAlertLarge.scaleW(85),
                    AlertLayouts.squareAlertLarge.scaleH(85),
                    progressAnim.getProgress(),
                    0.5f, 1.0f);
            SpriteRenderer.drawSpriteNoFlip(263868314,
                    AlertLayouts.squareAlertLarge.toScreenX(130),
                    lY,
                    AlertLayouts.squareAlertLarge.scaleW(85),
                    AlertLayouts.squareAlertLarge.scaleH(outerPart),
                    0.0f,
                    1.0f - progressScaled,
                    1.0f,
                    1.0f,
                    progressAnim.getProgress(),
                    0.5f, 1.0f);
        }
    }

    /**
     * Keeps fading in each frame until finalStage is STAGE_DONE and 60 ticks have passed; from
     * then on updateState runs the fade backward, and a fade-in here would work against it.
     */
    public void updateProgressTween() {
        if (finalStage == STAGE_DONE && frameTicks >= 60) {
            return;
        }
        progressAnim.active = true;
        progressAnim.updateAlpha(3.0f);
        progress = progressAnim.getProgress();
        if (progress >= 1.0f) {
            progress = 1.0f;
        }
    }

    /**
     * Called once per frame. State 1 repeats until its fade completes, and each of states 2 to 6
     * runs once per load before moving on.
     */
    public void updateState(Context c) {
        switch (state) {
            case 1:
                // When the fade reaches 1, the gameData, levelData and cloud preference stores are
                // opened, and every counter and flag is cleared for this load.
                progressAnim.active = true;
                progressAnim.updateAlpha(3.0f);
                progress = progressAnim.getProgress();
                if (progress >= 1.0f) {

                    IGT_GameActivity.settings = new IGT_Preference(GameHolder.getContext(), "gameData");
                    IGT_GameActivity.progress = new IGT_Preference(GameHolder.getContext(), "levelData");
                    IGT_GameActivity.cloudSettings = new IGT_Preference(GameHolder.getContext());
                    frameTicks = 0;
                    finalStage = 0;
                    assetsReady = 0;
                    engineReady = 0;
                    animationsReady = 0;
                    contextReady = 0;
                    menuPhase = 0;
                    progressPhase = 0;
                    state = 2;


                }
                break;

            case 2:
                GameProgress.initUser();
                // First run only: the renderer, the tile cache, a 6656 by 4096 map view sized to
                // the screen, and the board layout, whose compute steps run in order.
                if (!isLoaded()) {
                    SpriteRenderer.initRenderer();
                    TileCache.init(c, GameHolder.getGameActivity().glSurface, IGT_GameActivity.screenWidth, IGT_GameActivity.screenHeight);

                    GameRenderer.hudScene = new MapView(c, GameHolder.getGameActivity().glSurface,
                            6656, 4096,
                            IGT_GameActivity.screenWidth,
                            IGT_GameActivity.screenHeight);
                    GameRenderer.hudScene.setBounds(0, 0,
                            IGT_GameActivity.screenWidth,
                            IGT_GameActivity.screenHeight);
                    GameRenderer.hudScene.computeScale();

                    IGT_GameActivity.startBackgroundMusic(c);

                    resources = new BoardLayout();
                    resources.initBoard();
                    resources.computeBodyLayout();
                    resources.computeFitSize();
                    resources.computeSpacing();

                }
                // restartGame runs on every load, after the preference stores exist.
                GameHolder.getGameActivity().restartGame();
                state = 3;
                break;
            case 3:
                // States 3 to 6 each start one background task and move on at once without
                // waiting; their flags are checked in state 15.
                startSoundInit(c);
                state = 4;
                break;
            case 4:
                startAssetLoad(c);
                state = 5;
                break;
            case 5:
                startGameSetup(c);
                state = 6;
                break;
            case 6:
                startEngineInit();
                state = STAGE_LAST;
                break;
            case STAGE_LAST:

                state = STAGE_LAST;
                advanceSubState();


                // The else-if chain completes at most one finished task per frame, in the order
                // fonts, setup, engine, map data, then the menu phase. Each flag moves from 1 to 2
                // here, on the thread calling updateState, not on the workers.
                if (animationsReady == 1) {
                    for (TextRenderer r : sprites) {
                        r.uploadTexture();
                    }
                    animationsReady = 2;
                } else if (assetsReady == 1) {
                    SpriteRenderer.reloadTextures();
                    assetsReady = 2;

                } else if (engineReady == 1) {
                    MapView.releaseStreams();
                    engineReady = 2;

                } else if (contextReady == 1) {
                    Board.loadModeTextures(c);


                    contextReady = 2;

                } else if (menuPhase == 1) {
                    menuPhase = 2;
                }

                // All four tasks, the menu phase and the sub-steps must be done; finalStage 0
                // makes this block run only once per load.
                if (animationsReady == 2 &&
                        assetsReady == 2
                        && contextReady == 2
                        && engineReady == 2
                        && menuPhase == 2
                        && subState == 4
                        && finalStage == 0
                ) {
                    finalStage = 5;
                    FruitRegistry.initFruits();
                    GameRenderer.checkPrivacyPolicy();
                }

                // === Stage 5: wait 60 frames, then init services ===
                if (finalStage == 5) {
                    // Services start 60 frames after the fruits are set up.
                    frameTicks++;
                    if (frameTicks >= 60) {
                        GameHolder.getGameActivity().initServices();
                        finalStage = 6;
                        frameTicks = 0;
                    }
                }
                // === Stage 6: wait 60 frames, then fade out and finish loading ===
                if (finalStage == 6) {
                    frameTicks++;
                    // After another 60 frames the tick count is held at 60, which also stops
                    // updateProgressTween, and the fade runs backward each frame until it is at or
                    // below 0.1.
                    if (frameTicks >= 60) {
                        frameTicks = 60;
                        progressAnim.active = false;
                        progressAnim.updateAlpha(3.0f);

                        if (progressAnim.getProgress() <= 0.1f) {
                            // Pinned so that drawLoadingScreen shows 100% on any later frame.
                            subState = 4;
                            state = STAGE_LAST;
                            GameHolder.getGameActivity().startDynamicLinkCheck();
                            // Runs only when enabled and an instance exists; false means not
                            // silent, so the 24-hour prompt limit applies.
                            if (GameFlags.enableUpdate && IGT_GameActivity.inAppUpdate != null) {
                                IGT_GameActivity.inAppUpdate.startUpdateCheck(false);
                            }
                            GameRenderer.loadingStage = 3;
                            loadingFinished = true;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Starts at 1 on creation and after reset(); state 1 then clears the other stage fields.
     */
    private int state = STAGE_ENGINE;
    private int subState = STEP_FIRST;
    /**
     * 0 while tasks run, 5 during the first 60-frame wait and 6 during the second.
     */
    private int finalStage = 0;
    /**
     * Frames counted in finalStage 5 and 6, reset between the two.
     */
    private int frameTicks = 0;

    /**
     * Written by worker threads and read each frame, so declared volatile: 0 means not started, 1
     * done on the worker, 2 completed in state 15.
     */
    private volatile int animationsReady = 0;
    private volatile int contextReady = 0;
    private volatile int assetsReady = 0;
    private volatile int engineReady = 0;


    /**
     * Each start method creates a single-thread executor, submits its one task and shuts it down;
     * the task still runs, then the thread ends, and the method never waits for it.
     */
    public void startEngineInit() {


        // Background thread: load map tiles and initialize engine pools

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {

            initEngine();
        });
        executor.shutdown();

    }

    public void startAssetLoad(Context c) {

        // Background thread: resume game controller and load map data
        ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.execute(() -> {

            initAssets();
        });
        executor.shutdown();


    }

    /**
     * This one passes the context on to its task, setUpGame.
     */
    public void startGameSetup(Context c) {

        // Background thread: setup game data, user progress, levels, etc.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {

            setUpGame(c);
        });
        executor.shutdown();
    }

    public void startSoundInit(Context c) {

        ExecutorService executor = Executors.newSingleThreadExecutor();

        // Background thread: load fonts
        executor.execute(() -> {

            initSound();
        });
        executor.shutdown();


    }


    /**
     * Prepares a later load: state and subState go back to 1, ticks and the fade are cleared, and
     * initialized becomes true so the one-time loading is skipped. finalStage and the ready flags
     * are cleared by state 1 instead.
     */
    public void reset() {
        state = STAGE_ENGINE;
        subState = STEP_FIRST;

        frameTicks = 0;
        progressAnim.reset();
        initialized = true;
    }
}
