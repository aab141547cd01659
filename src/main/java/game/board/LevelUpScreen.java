/*
 * Runs the end-of-level sequence as a per-frame state machine. The static field phase moves
 * through 0, 1, 3, 4, 6 and 9; startLevel() chooses the first phase, and update() advances it once
 * per frame. init(Context) must run first because it creates the tweens and particle pool that
 * update() and startLevel() use. If extra lives remain, game mode 1 can first show a spinning glow
 * that flies out and scatters fruits. After that, the board is rendered once into render target 3
 * and slid away. drawMainMenu then shows the leaderboard panel, the buttons and, in level mode 1,
 * a result banner where stars fly along cubic Bezier trails while the score counts up.
 * Achievements, the rate prompt and an ad check follow in that order.
 */
package game.board;

import android.content.Context;
import android.graphics.Color;

import com.ralrozo.an.gllibrary.music.BackgroundMusic;
import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.SwipeGameState;
import com.ralrozo.swipedgeo.FruitRegistry;
import com.ralrozo.swipedgeo.GameHolder;
import com.ralrozo.swipedgeo.GameMode;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import com.ralrozo.swipedgeo.R;

import app.achievements.Achievements;
import com.ralrozo.an.swipedgeo.GameScreen;
import app.achievements.LuckyWheel;
import app.achievements.MapLevels;
import app.achievements.MapRenderer;
import app.achievements.SceneManager;
import app.alert.RateItScreen;
import app.alerts.AlertLayouts;
import app.alerts.AnimatedSprite;
import app.alerts.Particle;
import app.alerts.ParticleSystem;
import app.alerts.Tween;
import app.alerts.Viewport;
import app.board.BoardLogic;
import app.board.ButterflyMode;
import app.board.FreezingLevels;
import app.board.GemLevelManager;
import app.board.MiningGame;
import app.board.ReducingCandyMode;
import app.board.RevealItMode;
import app.board.SnowFallLevel;
import app.board.SpiderGame;
import app.board.TargetSequence;
import app.board.WordManiaGame;
import app.coin.FontStyles;
import app.coin.Haptics;
import app.coin.GameFlags;
import app.coin.SoundPlayer;
import app.coin.StateHolder;
import app.hud.LeaderboardScreen;
import app.easing.LinearMap;
import app.render.SpriteRenderer;
import ads.RewardedAdManager;
import font.text.TextRenderer;

/**
 * Every member is static, so only one end-of-level sequence exists at a time, and each restart
 * must reset the relevant fields here by hand, as phase 3 and startLevel do.
 */
public class LevelUpScreen {
    /**
     * Created in init. In phase 4 it moves the board snapshot from 0 to 330 while
     * TargetSequence.state is 0, and it is reset on entering phase 6.
     */
    public static Tween slideTween;
    /**
     * Created in init. In drawMainMenu it widens the fade circle around the hand cue from 0 to 70
     * while looping and narrows it back otherwise; drawResultScreen restarts it when hintShown and
     * fadePending are both set.
     */
    public static Tween fadeTween;
    /**
     * A pool of 600 particles allocated in init; resetParticles marks every slot inactive at the
     * start of each extra-life sequence.
     */
    private static Particle[] fxParticles;
    private static Particle[] extraFxParticles;
    /**
     * The score value currently shown while the result banner counts up; it is zeroed on entering
     * phase 6 and capped at the saved score.
     */
    private static int displayedCount;
    /**
     * Oscillates between 0 and 30 in phase 1; pulse is updated only after the forward 0-to-30 leg
     * finishes.
     */
    private static Tween dropTween;
    /**
     * How many count-up tick sounds have played; the next one plays once displayedCount reaches
     * this count times one seventh of the score.
     */
    private static int countSoundTicks;
    /**
     * drawBoySad reads this: 7 plays the ping-pong animation, -1 waits for the stored resume time,
     * and any other value only draws the still frame while that time lies ahead.
     */
    private static int boySadState;
    /**
     * Slides the leaderboard panel in once the board snapshot has moved past 160, and is reset
     * together with slideTween.
     */
    private static Tween lifeTween;
    /**
     * update() does nothing until startLevel sets this to true.
     */
    public static boolean active;
    /**
     * Step of the state machine: 0 waits for the glow tweens, 1 animates scattered fruits, 3
     * snapshots the board, 4 slides to the result menu, 6 keeps the menu drawn, and 9 hands over
     * to Board.handleLevelEnd.
     */
    public static int phase;
    /**
     * With spinTweenY, this carries the life glow from (15, 15) to (160, 100) once radiusTween has
     * finished; phase 0 waits for both to finish.
     */
    public static Tween spinTween;
    public static Tween spinTweenY;
    /**
     * Once the glow arrives, this drives a sine pulse of its size; phase 0 also waits for it to
     * finish.
     */
    public static Tween angleTween;
    /**
     * Grows the glow from nothing; the flight toward the board centre starts only after it
     * finishes.
     */
    public static Tween radiusTween;
    /**
     * Set on the first phase-4 frame so the board snapshot is rendered only once; startLevel
     * clears it on the direct-to-results route.
     */
    public static boolean resultsShown;
    public static boolean wasShown;
    /**
     * Only the first angleSteps.length (14) slots are filled and animated.
     */
    public static final Particle[] fruits = new Particle[50];
    // Start points (x, y per star) of the star flight curves
    public static final float[] startPoints = {0.0F, 0.0F, 160.0F, 0.0F, 320.0F, 0.0F};
    /**
     * Three quadratic paths built in init, fanning out from (160, 300).
     */
    private static final QuadPath[] curves = new QuadPath[3];
    /**
     * Reset on entering phase 1 and updated each time dropTween completes its forward leg.
     */
    private static final SwipeSlicer pulse = new SwipeSlicer();
    /**
     * Fourteen angles in radians, spread over about one full turn, one per scattered fruit; the
     * array length also sets how many fruits are created and animated.
     */
    private static final float[] angleSteps = {0.1F, 0.5F, 1.2F, 1.6F, 2.1F, 2.7F, 3.0F, 3.7F, 4.2F, 4.6F, 5.2F,
            5.8F, 6.1F, 6.2F};
    private static final float[] bufferX = new float[3];
    private static final float[] bufferY = new float[3];
    private static final int[] starPositionsX = {110, 160, 210};
    private static final int[] starPositionsY = {90, 80, 90};
    /**
     * Drives the breathing of the free coins button, and is reset whenever it finishes so the
     * motion repeats.
     */
    private static final Tween rewardPulseTween = new Tween();
    private static final Tween spareTween = new Tween();
    /**
     * Number of stars that have landed on the banner so far, which is also the row of starProgress
     * for the star now in flight; phase 3 resets it to 0.
     */
    public static int starsEarned = 0;
    /**
     * One row per star and one column per trail segment; only columns 0 to 6 are used. A value of
     * 0 means not started, and any value past 1 means that segment has arrived.
     */
    public static float[][] starProgress = {{0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F},
            {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F},
            {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F}};
    /**
     * Shrinks the banner from 172 to 122.8 wide after the last pending star lands;
     * drawResultScreen returns true only once this finishes.
     */
    public static Tween pulseTween = new Tween();
    public static Tween starTween = new Tween();
    /**
     * Works as a start delay: until it finishes, the banner shows 0 and no star moves.
     */
    public static Tween hintTween = new Tween();
    /**
     * Bezier P1 and P2 points stored as x,y pairs, read at index star*2 + axis; drawResultScreen
     * overwrites some entries every frame while fewer than three stars have landed.
     */
    public static float[] controlPoints1 = {50.0F, 80.0F, 160.0F, 80.0F, 270.0F, 80.0F};
    public static float[] controlPoints2 = {105.0F, 160.0F, 160.0F, 160.0F, 215.0F, 160.0F};
    /**
     * Bezier end points, rewritten each frame to the banner slot positions while fewer than three
     * stars have landed.
     */
    public static float[] endPoints = {160.0F, 300.0F, 160.0F, 300.0F, 160.0F, 300.0F};
    /**
     * Becomes true once the leading trail segment of a star passes 1; it gates the slot reveal and
     * the score count-up.
     */
    public static boolean animating = false;
    /**
     * A one-shot flag: drawMainMenu plays the game-over sound for the current level mode and then
     * clears it.
     */
    public static boolean soundPlayed = false;
    /**
     * Set when the achievements screen opens; it suppresses both the rate prompt and the ad check
     * for this result.
     */
    public static boolean achievementsShown = false;
    /**
     * When hintShown and fadePending are both set, drawResultScreen restarts fadeTween once and
     * clears fadePending; hintShown also enables the fade circle in drawMainMenu.
     */
    public static boolean fadePending = false;
    public static boolean hintShown = false;
    /**
     * Three emitters per star: a directed burst from the left edge, a horizontal spray from the
     * centre and a vertical burst from the right edge. updateStarBursts advances them.
     */
    static ParticleSystem[][] starBursts = {
            {new ParticleSystem(20), new ParticleSystem(40), new ParticleSystem(20)},
            {new ParticleSystem(20), new ParticleSystem(40), new ParticleSystem(20)},
            {new ParticleSystem(20), new ParticleSystem(40), new ParticleSystem(20)}};

    /**
     * Schedules the rate alert. Entries of GameFlags.rateItAlertLevels are separated by "~". The
     * first threshold that levelsPlayed has reached and whose "rate_it" flag is unset gets flagged
     * and triggers the prompt. For example, with "5~15~30" and 16 levels played, the first call
     * consumes 5 and the next call consumes 15, because the loop stops at the first match.
     */
    public static void checkRatePrompt() {
        int levelsPlayed = IGT_GameActivity.progress.getInt("levelsPlayed", 0, true);
        IGT_GameActivity.progress.getInt("modeLevelsPlayed1", 0, true);
        IGT_GameActivity.progress.getInt("modeLevelsPlayed12", 0, true);
        IGT_GameActivity.progress.getInt("modeLevelsPlayed10", 0, true);
        String[] thresholds = GameFlags.rateItAlertLevels.split("~");
        boolean due = false;
        // An entry that does not parse as an integer throws NumberFormatException, which is
        // printed and skipped, so the remaining thresholds are still checked.
        for (String s : thresholds) {
            try {
                int parseInt = Integer.parseInt(s);
                if (levelsPlayed >= parseInt
                        && !IGT_GameActivity.settings.getBoolean("rate_it" + parseInt, false, false)) {
                    due = true;
                    IGT_GameActivity.settings.setBoolean("rate_it" + parseInt, true, true);
                    break;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        // A threshold match or RateItScreen's own rule resets the prompt, counts one more showing
        // and pushes the next earliest alert 7 × 86,400,000 ms ahead.
        if (due || RateItScreen.shouldShowRateAlert()) {
            RateItScreen.resetRatePrompt();
            long currentTimeMillis = System.currentTimeMillis();
            RateItScreen.setAlertShownCount(RateItScreen.getAlertShownCount() + 1);
            // Next prompt no earlier than one week from now
            RateItScreen.setAlertShownTime(currentTimeMillis + 7 * 86400000L);
        }
    }

    /**
     * Draws the remaining extra-life count at the top-left corner, with a glow and a blade sprite
     * counter-rotating behind it, and draws nothing when no extra lives remain.
     */
    public static void drawScoreGlow() {
        if (Board.extraLives > 0) {
            float delta = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;
            // Maps the tween's 0 to 90 degrees through sine, so the sprite size eases from 0 up to
            // 50; the glow is drawn 10 smaller than the blade.
            float angle = radiusTween.tweenByTypeRealtime(400.0F, 1.0F, 0.0F, 90.0F, 1.0F, 30);
            float size = (float) Math.sin(Math.toRadians(angle)) * 50.0F;
            // Advances the shared rotation angle by 0.72 per unit of frame time and wraps it to 0
            // at 360; both sprites draw at 360 minus this angle.
            if ((SwipeSlicer.glowAngle += delta * 0.72F) >= 360.0F) {
                SwipeSlicer.glowAngle = 0.0F;
            }
            float glowRotation = 360.0F - SwipeSlicer.glowAngle;
            SpriteRenderer.drawFrame(-1770283475, "fruit_glow.png", glowRotation, true, 15.0F, 15.0F, size - 10.0F,
                    size - 10.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.5F, 0.5F);
            SpriteRenderer.drawFrame(-1770283475, "blade_normal.png", 360.0F - SwipeSlicer.glowAngle, true, 15.0F,
                    15.0F, size, size, 0.0F, 0.0F, 0.125F, 1.0F, 1.0F, 0.5F, 0.5F);
            Math.sin(Math.toRadians(angle * 2.0F));
            // The life count is drawn after the sprites, so it stays on top at (15, 13).
            FontStyles.livesFont.drawAndMeasure(5, "" + Board.extraLives, 15.0F, 13.0F, 100.0F, 100.0F, 0.5F, 0.0F,
                    Color.rgb(255, 255, 128), 255.0F, 0);
        }
    }

    /**
     * Advances the three burst emitters of each landed star by the frame delta; star n's emitters
     * move only once more than n stars have landed. The middle emitter uses falling motion and the
     * outer two use floating motion.
     */
    public static void updateStarBursts() {
        if (starsEarned > 0) {
            starBursts[0][0].updateFloating(GameRenderer.currentFrameTime - GameRenderer.previousFrameTime);
            starBursts[0][1].updateFalling(GameRenderer.currentFrameTime - GameRenderer.previousFrameTime);
            starBursts[0][2].updateFloating(GameRenderer.currentFrameTime - GameRenderer.previousFrameTime);
        }
        if (starsEarned > 1) {
            starBursts[1][0].updateFloating(GameRenderer.currentFrameTime - GameRenderer.previousFrameTime);
            starBursts[1][1].updateFalling(GameRenderer.currentFrameTime - GameRenderer.previousFrameTime);
            starBursts[1][2].updateFloating(GameRenderer.currentFrameTime - GameRenderer.previousFrameTime);
        }
        if (starsEarned > 2) {
            starBursts[2][0].updateFloating(GameRenderer.currentFrameTime - GameRenderer.previousFrameTime);
            starBursts[2][1].updateFalling(GameRenderer.currentFrameTime - GameRenderer.previousFrameTime);
            starBursts[2][2].updateFloating(GameRenderer.currentFrameTime - GameRenderer.previousFrameTime);
        }
    }

    /**
     * Draws the banner with all three stars greyed out and the saved score "scr" beneath them;
     * drawMainMenu uses this in level mode 2.
     */
    public static void drawStarsPanel() {
        float[] panelSize = SpriteRenderer.scaleToPixels(122.0F, 80.0F);
        int fallbackScore = 0;
        // drawTexture returns the placed rectangle as x, y, width, height, and the star and score
        // positions below are fractions of it.
        float[] panel = SpriteRenderer.drawTexture(R.drawable.alert_2, false, 160.0F, panelSize[1] + 230.0F,
                panelSize[0], panelSize[1], 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.5F, 1.0F);
        // Side stars sit at 20% and 80% of the width and 65% of the height, and the larger centre
        // star sits at 50%/50%, which gives the raised middle star.
        float leftX = panel[0] + panel[2] * 0.2F;
        float[] sideSize = SpriteRenderer.scaleToPixels(30.0F, 30.0F);
        float[] centerSize = SpriteRenderer.scaleToPixels(36.0F, 36.0F);
        float sideY = panel[1] + panel[3] * 0.65F;
        float centerX = panel[0] + panel[2] * 0.5F;
        float centerY = panel[1] + panel[3] * 0.5F;
        float rightX = panel[0] + panel[2] * 0.8F;
        SpriteRenderer.drawSpriteNoFlip(R.drawable.star_disable_left, leftX, sideY, sideSize[0], sideSize[1], 1.0F,
                0.5F, 1.0F);
        SpriteRenderer.drawSpriteNoFlip(R.drawable.star_disable_center, centerX, centerY, centerSize[0],
                centerSize[1], 1.0F, 0.5F, 1.0F);
        SpriteRenderer.drawSpriteNoFlip(R.drawable.star_disable_right, rightX, sideY, sideSize[0], sideSize[1], 1.0F,
                0.5F, 1.0F);
        int score = IGT_GameActivity.progress.getInt("scr", 0, false);
        // A missing or non-positive score is shown as 0.
        int scoreDisplay = score > 0 ? score : fallbackScore;
        FontStyles.scoreDigits.drawDoubleRow(10, "" + scoreDisplay, AlertLayouts.levelUpBg.scaleX(160.0F),
                panel[1] + panel[3] * 0.77F, AlertLayouts.levelUpBg.scaleWidth(300.0F),
                AlertLayouts.levelUpBg.scaleHeight(200.0F), AlertLayouts.levelUpBg.scaleText(0.3F), -7.0F,
                Color.rgb(255, 255, 255), 255.0F, 0);
    }

    /**
     * Per-frame driver of the sequence. It draws the life glow while phase is below 3, runs the
     * step for the current phase, and then animates the scattered fruits if phase is now 1. It
     * returns at once while active is false.
     */
    public static void update() {
        float delta = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;
        if (active) {
            boolean slicing = SwipeSlicer.running;
            // The glow is drawn only while the slicer is not both running and slicing, and only
            // before the board snapshot phase.
            if ((!slicing || !SwipeSlicer.slicing) && phase < 3) {
                // The glow flight exists only in game mode 1 when the map's selected mode is above
                // 3; other modes skip to the forced finish below.
                if (Board.gameMode == 1 && MapRenderer.getSelectedMode() > 3) {
                    boolean radiusDone = radiusTween.isFinished();
                    float size = 50.0F;
                    float glowX;
                    float glowY;
                    // Until radiusTween finishes, the glow stays parked at (15, 15) at full size
                    // 50. Afterwards it flies toward (160, 100).
                    if (radiusDone) {
                        if (wasShown) {
                            wasShown = false;
                        }
                        glowX = spinTween.tweenByTypeRealtime(600.0F, 1.0F, 15.0F, 160.0F, 1.0F, 30);
                        glowY = spinTweenY.tweenByTypeRealtime(600.0F, 1.0F, 15.0F, 100.0F, 1.0F, 30);
                        if (spinTween.isFinished() && spinTweenY.isFinished()) {
                            // Once the flight ends, size = sin(0..180°)·25 + 50, so the glow
                            // swells from 50 to 75 and back.
                            size = (float) Math.sin(Math.toRadians(
                                    angleTween.tweenByTypeRealtime(200.0F, 1.0F, 0.0F, 180.0F, 1.0F, 4))) * 25.0F
                                    + 50.0F;
                        }
                        if ((SwipeSlicer.glowAngle += delta * 0.6F) >= 360.0F) {
                            SwipeSlicer.glowAngle = 0.0F;
                        }
                    } else {
                        glowX = 15.0F;
                        glowY = 15.0F;
                    }
                    float glowRotation = 360.0F - SwipeSlicer.glowAngle;
                    SpriteRenderer.drawFrame(-1770283475, "fruit_glow.png", glowRotation, true, glowX, glowY,
                            size - 15.0F, size - 15.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.5F, 0.5F);
                    SpriteRenderer.drawFrame(-1770283475, "blade_normal.png", 360.0F - SwipeSlicer.glowAngle, true,
                            glowX, glowY, size, size, 0.0F, 0.0F, 0.125F, 1.0F, 1.0F, 0.5F, 0.5F);
                } else {
                    // Marks the three glow tweens finished so the phase-0 check below passes in
                    // the same frame.
                    spinTween.finished = true;
                    spinTweenY.finished = true;
                    angleTween.finished = true;
                }
            }
            int currentPhase = phase;
            if (currentPhase == 0) {
                // Phase 0 waits until the glow has flown and pulsed. It then either scatters
                // fruits (phase 1) or cleans the board and goes straight to the snapshot (phase
                // 3).
                if (spinTween.isFinished() && spinTweenY.isFinished() && angleTween.isFinished()) {
                    System.currentTimeMillis();
                    resetParticles();
                    dropTween.resetWithLoop(false);
                    if (Board.gameMode == 1 && MapRenderer.getSelectedMode() > 3) {
                        pulse.resetGame();
                        phase = 1;
                        // Scatter fruits in a ring around the selected cell
                        for (int i2 = 0; i2 < angleSteps.length; i2++) {
                            // Each fruit starts at radius 15 plus Board.randomInt(5) around (15,
                            // 15). For example, angle 0.1 with radius 17 gives about (31.9, 16.7).
                            int radius = Board.randomInt(5) + 15;
                            float cos = (float) Math.cos(angleSteps[i2]);
                            float sin = (float) Math.sin(angleSteps[i2]);
                            float radiusF = radius;
                            int fruitSize = Board.randomInt(5) + 18;
                            int curveType = Board.randomInt(2);
                            SwipeGameState[][] cells = Board.cells;
                            // Every fruit copies both sprite ids of the cell at
                            // SwipeMover.selRow/selCol, so the ring shows that cell's fruit.
                            fruits[i2] = new Particle(cells[SwipeMover.selRow][SwipeMover.selCol].spriteId,
                                    cells[SwipeMover.selRow][SwipeMover.selCol].spriteAlt, cos * radiusF + 15.0F,
                                    radiusF * sin + 15.0F, fruitSize, 1.0F, curveType, 400.0F);
                        }
                    } else {
                        // Stops the slicer and clears merge marks across the 9×9 board, also
                        // resetting fallRow to -1 on merged cells that still had one.
                        SwipeSlicer.running = false;
                        for (int i2 = 0; i2 < 9; i2++) {
                            for (int i3 = 0; i3 < 9; i3++) {
                                SwipeGameState[][] cells = Board.cells;
                                if (cells[i2][i3].merged) {
                                    cells[i2][i3].merged = false;
                                    if (cells[i2][i3].fallRow >= 0) {
                                        cells[i2][i3].fallRow = -1;
                                    }
                                }
                            }
                        }
                        phase = 3;
                        // Phase 3 runs only while both flags are false, so clearing them here lets
                        // the snapshot happen on the next frame.
                        Board.gameEnded = false;
                        Board.hasWon = false;
                    }
                }
            } else if (currentPhase == 1) {
                // The forward leg runs 0 to 30 and, once finished, updates pulse; the looping leg
                // runs 30 back to 0.
                if (!dropTween.isLooping()) {
                    dropTween.tweenWithDuration(10.0F, 0.0F, 30.0F, 4.0F, 0);
                    if (dropTween.isFinished()) {
                        pulse.update();
                    }
                } else {
                    dropTween.tweenWithDuration(10.0F, 30.0F, 0.0F, 4.0F, 0);
                }
            } else if (currentPhase == 3) {
                // If gameEnded or hasWon is set, phase 3 waits here without advancing.
                if (!Board.gameEnded && !Board.hasWon) {
                    // Renders the final board into logical render target 3: the base pattern, then
                    // the overlay for the current game mode, then the grid pieces. Phase 4 draws
                    // this target as one batch.
                    SpriteRenderer.beginRenderTargetLogical(3);
                    Board.applyPattern(FruitRegistry.tableIndex);
                    if (Board.gameMode == 12) {
                        Board.resetTiles();
                    }
                    if (Board.gameMode == 10 && !RevealItMode.solved) {
                        RevealItMode.updateReveal();
                    }
                    Board.setSpeed(0.0F);
                    if (Board.gameMode == 7) {
                        FreezingLevels.drawIceCubes();
                    }
                    if (Board.gameMode == 13) {
                        SpiderGame.drawMeshes();
                        SpiderGame.drawIdle();
                    }
                    if (Board.gameMode == 5) {
                        MiningGame.drawIdleTiles();
                    }
                    if (Board.gameMode == 11) {
                        ReducingCandyMode.drawAllCells();
                    }
                    if (Board.gameMode == 4) {
                        WordManiaGame.drawCells();
                    }
                    if (Board.gameMode == 6) {
                        SnowFallLevel.drawAllCubes();
                    }
                    if (Board.gameMode == 2) {
                        ButterflyMode.updateAndDraw();
                    }
                    if (Board.gameMode == 9) {
                        BoardLogic.drawTileCounts();
                    }
                    if (Board.gameMode == 3) {
                        GemLevelManager.drawTileCounts();
                    }
                    Slot.updateGridPieces();
                    SpriteRenderer.unbindToLogical();
                    // Clears all star flight progress and the banner tweens so drawResultScreen
                    // starts from an empty banner.
                    starsEarned = 0;
                    for (int i2 = 0; i2 < starProgress.length; i2++) {
                        for (int i3 = 0; i3 < starProgress[i2].length; i3++) {
                            starProgress[i2][i3] = 0.0F;
                        }
                    }
                    pulseTween.resetState();
                    hintTween.resetState();
                    phase = 4;
                    Board.boardTween.resetState();
                    SplPowerManager.slideTween.resetState();
                    slideTween.resetState();
                    lifeTween.resetState();
                    // TargetSequence state 2 keeps the slide offset at 0 in phase 4 until it
                    // changes to 0.
                    TargetSequence.state = 2;
                    TargetSequence.resetPosition();
                }
            } else if (currentPhase == 4) {
                // The snapshot is rebuilt only on the first phase-4 frame; resultsShown stops
                // repeats until startLevel clears it.
                if (!resultsShown) {
                    SpriteRenderer.beginRenderTargetLogical(3);
                    Board.applyPattern(FruitRegistry.tableIndex);
                    if (Board.gameMode == 12) {
                        Board.resetTiles();
                    }
                    resultsShown = true;
                    if (Board.gameMode == 10 && !RevealItMode.solved) {
                        RevealItMode.updateReveal();
                    }
                    Board.setSpeed(0.0F);
                    if (Board.gameMode == 7) {
                        FreezingLevels.drawIceCubes();
                    }
                    if (Board.gameMode == 13) {
                        SpiderGame.drawMeshes();
                        SpiderGame.drawIdle();
                    }
                    if (Board.gameMode == 5) {
                        MiningGame.drawIdleTiles();
                    }
                    if (Board.gameMode == 9) {
                        BoardLogic.drawTileCounts();
                    }
                    if (Board.gameMode == 11) {
                        ReducingCandyMode.drawAllCells();
                    }
                    if (Board.gameMode == 4) {
                        WordManiaGame.drawCells();
                    }
                    if (Board.gameMode == 6) {
                        SnowFallLevel.drawAllCubes();
                    }
                    if (Board.gameMode == 2) {
                        ButterflyMode.updateAndDraw();
                    }
                    if (Board.gameMode == 3) {
                        GemLevelManager.drawTileCounts();
                    }
                    Slot.updateGridPieces();
                    SpriteRenderer.unbindToLogical();
                }
                float offset;
                // While TargetSequence.state is 0, the snapshot slides right from 0 to 330;
                // otherwise it stays in place.
                if (TargetSequence.state == 0) {
                    offset = slideTween.tweenByTypeRealtime(1000.0F, 8.0F, 0.0F, 330.0F, 5.0F, 0);
                } else {
                    offset = 0.0F;
                }
                SpriteRenderer.drawBatch(3, offset, 0.0F, 320.0F, 480.0F);
                boolean menuShown;
                // The menu is drawn only after the snapshot passes 160, roughly half the 320-wide
                // screen; until then menuShown stays false.
                if (offset > 160.0F) {
                    float slide = lifeTween.tweenWithDuration(10.0F, -AlertLayouts.leaderboardBg.width, 160.0F,
                            10.0F, 1);
                    menuShown = drawMainMenu(160.0F,
                            LinearMap.mapRange(0.0F, 100.0F, -AlertLayouts.leaderboardBg.width, 160.0F, slide));
                } else {
                    menuShown = false;
                }
                TargetSequence.drawSequence();
                // Continues only when drawMainMenu reports the result banner finished and both
                // slide tweens have ended.
                if (menuShown && lifeTween.isFinished() && slideTween.isFinished()) {
                    // Pending achievements take over first: the scroller is forced to a fresh 1500
                    // ms scroll and screen 16 opens. Because screenId is then no longer 0, the
                    // block below waits for a later frame.
                    if (!Achievements.needsSave && Achievements.pendingAchievements.size() > 0
                            && SceneManager.screenId == 0) {
                        StateHolder.bufferI.restart(false);
                        Achievements.scroller.scroller.forceFinished(true);
                        Achievements.scroller.scroller.startScroll(0, -2260, 0, 2430, 1500);
                        SceneManager.setScreen(16, 0);
                        Achievements.pendingUnlock = true;
                        Achievements.lastUnlockedId = 0;
                        achievementsShown = true;
                    }
                    // Runs once control is back on screen 0, either right away or after the
                    // achievements screen closes.
                    if (SceneManager.screenId == 0) {
                        if (!achievementsShown && Board.levelMode == 1) {
                            checkRatePrompt();
                        }
                        // Phase 6 only redraws the menu, so the sounds, resets and ad check below
                        // run once per result.
                        phase = 6;
                        if (GameScreen.isMusicEnabled()) {
                            BackgroundMusic music = IGT_GameActivity.backgroundMusic;
                            if (music != null) {
                                music.pause();
                            }
                        }
                        if (GameScreen.isSoundEnabled()) {
                            SoundPlayer.play(R.raw.windowout_sud2);
                        }
                        slideTween.resetState();
                        lifeTween.resetState();
                        // Resets the count-up so a later result screen starts again from 0.
                        displayedCount = 0;
                        countSoundTicks = 0;
                        AnimatedSprite sprites = GameScreen.sprites;
                        sprites.reset();
                        if (GameScreen.isSoundEnabled()) {
                            // The boySadState values are assigned only inside the sound check, so
                            // with sound off boySadState keeps its previous value.
                            int levelMode = Board.levelMode;
                            if (levelMode == 1) {
                                boySadState = 14;
                                SoundPlayer.play(R.raw.levelstarrotate_sud);
                            } else if (levelMode == 2) {
                                boySadState = 7;
                                sprites.setReversing(true);
                            }
                        }
                        // The ad check is posted to the UI thread and skipped when a rate prompt
                        // or the achievements screen is showing.
                        if (!RateItScreen.showRatePrompt && !achievementsShown) {
                            GameHolder.getGameActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    IGT_GameActivity.showAdIfDue();
                                }
                            });
                        }
                    }
                }
            } else if (currentPhase == 6) {
                // Keeps the finished menu on screen at a fixed x of 160, with no slide.
                drawMainMenu(160.0F, 100.0F);
            } else if (currentPhase == 9) {
                Board.handleLevelEnd();
            }
            // This reads phase again after the switch, so fruits scattered in phase 0 start moving
            // in the same frame.
            if (phase == 1) {
                for (int i1 = 0; i1 < angleSteps.length; i1++) {
                    Particle fruit = fruits[i1];
                    if (fruit.shape == 0) {
                        fruit.positionTweenX.tweenByTypeRealtime(fruit.scaleFactor, 1.0F, 15.0F, fruit.targetX, 1.0F, 30);
                        fruit.positionTweenY.tweenByTypeRealtime(fruit.scaleFactor, 1.0F, 15.0F, fruit.targetY, 1.0F, 30);
                    } else {
                        fruit.positionTweenX.tweenByTypeRealtime(fruit.scaleFactor, 1.0F, 15.0F, fruit.targetX, 1.0F, 19);
                        fruit.positionTweenY.tweenByTypeRealtime(fruit.scaleFactor, 1.0F, 15.0F, fruit.targetY, 1.0F, 19);
                    }
                    // Each fruit restarts its flight from (15, 15) when both axes finish, so the
                    // ring keeps streaming outward while phase stays 1.
                    if (fruit.positionTweenX.isFinished() && fruit.positionTweenY.isFinished()) {
                        fruit.positionTweenX.resetState();
                        fruit.positionTweenY.resetState();
                    }
                }
            }
        }
    }

    /**
     * Draws the level-up banner and animates pendingStars stars flying into their slots, then
     * counts the score up and shows the free coins button. It returns true only after pulseTween
     * has finished shrinking the banner; drawMainMenu stops drawing for the frame while this
     * returns false.
     */
    public static boolean drawResultScreen(int pendingStars) {
        float bannerWidth;
        float bannerHeight;
        float starSize;
        float textScale;
        float bannerY;
        // Before the pulse, the banner is drawn at full size. During the pulse, the other sizes
        // follow its width linearly. For example, at width 147.4 the height is 96, the stars are
        // 35, y is 230 and the text scale is 0.375. With zero pending stars, the pulse path is
        // used from the start.
        if (!pulseTween.isLooping() && pendingStars != 0) {
            bannerWidth = 172.0F;
            bannerHeight = 112.0F;
            starSize = 40.0F;
            textScale = 0.45F;
            bannerY = 190.0F;
        } else {
            bannerWidth = pulseTween.tweenWithDuration(10.0F, 172.0F, 122.8F, 10.0F, 0);
            bannerHeight = LinearMap.mapRange(172.0F, 122.8F, 112.0F, 80.0F, bannerWidth);
            starSize = LinearMap.mapRange(172.0F, 122.8F, 40.0F, 30.0F, bannerWidth);
            bannerY = LinearMap.mapRange(172.0F, 122.8F, 190.0F, 270.0F, bannerWidth);
            textScale = LinearMap.mapRange(172.0F, 122.8F, 0.45F, 0.3F, bannerWidth);
        }
        // hintTween's value is not used; it only marks the opening delay before stars start to
        // fly.
        if (!hintTween.isLooping()) {
            hintTween.restart(true);
        }
        if (hintTween.isLooping() && !hintTween.isFinished()) {
            hintTween.tweenWithDuration(10.0F, 122.8F, 172.0F, 5.0F, 9);
        }
        updateStarBursts();
        float[] bannerSize = SpriteRenderer.scaleToPixels(bannerWidth, bannerHeight);
        // The boy sprite keeps the banner's proportion: 64 at width 172 and about 45.7 at width
        // 122.8.
        float boyScale = bannerWidth * 64.0F / 172.0F;
        float[] boySize = SpriteRenderer.scaleToPixels(boyScale, boyScale);
        float fullScale = 1.0F;
        SpriteRenderer.drawTexture(R.drawable.boy_levelup, false, 160.0F, bannerY, boySize[0], boySize[1], 0.0F,
                0.0F, 1.0F, 1.0F, 1.0F, 0.6F, 0.8F);
        float[] alertRect = SpriteRenderer.drawTexture(R.drawable.alert_2, false, 160.0F, bannerY + bannerSize[1],
                bannerSize[0], bannerSize[1], 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.5F, 1.0F);
        float leftX = alertRect[0] + alertRect[2] * 0.2F;
        float[] starDims = SpriteRenderer.scaleToPixels(starSize, starSize);
        float sideY = alertRect[1] + alertRect[3] * 0.65F;
        float centerX = alertRect[0] + alertRect[2] * 0.5F;
        float centerY = alertRect[1] + alertRect[3] * 0.5F;
        float rightX = alertRect[0] + alertRect[2] * 0.8F;
        // Points each star's Bezier end at its slot, lifted by a tenth of the star height, and
        // pulls the first control points toward the star size, so the curves follow the shrinking
        // banner.
        if (starsEarned < 3) {
            // Stars fly to their slots on the banner
            float[] targets = endPoints;
            targets[0] = leftX;
            targets[1] = sideY - starDims[1] / 10.0F;
            targets[2] = centerX;
            targets[3] = centerY - starDims[1] / 10.0F;
            targets[4] = rightX;
            targets[5] = sideY - starDims[1] / 10.0F;
            float[] controls = controlPoints1;
            controls[1] = starDims[0] / 2.0F;
            controls[3] = starDims[0] / 2.0F;
            controls[5] = starDims[0] / 2.0F;
            controls[0] = starDims[1] + 50.0F;
            controlPoints2[0] = starDims[1] + 105.0F;
        }
        SpriteRenderer.scaleToPixels(100.0F, 100.0F);
        // A slot shows its lit star only when that star has landed and it is within pendingStars;
        // otherwise it shows the grey version.
        SpriteRenderer.drawSpriteNoFlip(
                starsEarned > 0 && 1 <= pendingStars ? R.drawable.star_left : R.drawable.star_disable_left, leftX,
                sideY, starDims[0], starDims[1], 1.0F, 0.5F, 1.0F);
        SpriteRenderer.drawSpriteNoFlip(
                starsEarned > 1 && 2 <= pendingStars ? R.drawable.star_center : R.drawable.star_disable_center,
                centerX, centerY, starDims[0], starDims[1], 1.0F, 0.5F, 1.0F);
        SpriteRenderer.drawSpriteNoFlip(
                starsEarned > 2 && 3 <= pendingStars ? R.drawable.star_right : R.drawable.star_disable_right, rightX,
                sideY, starDims[0], starDims[1], 1.0F, 0.5F, 1.0F);
        // During the opening delay, the score reads 0 and the method returns false.
        if (!hintTween.isFinished()) {
            FontStyles.scoreDigits.drawDoubleRow(10, "0", AlertLayouts.levelUpBg.scaleX(160.0F),
                    alertRect[1] + alertRect[3] * 0.77F, AlertLayouts.levelUpBg.scaleWidth(300.0F),
                    AlertLayouts.levelUpBg.scaleHeight(200.0F), AlertLayouts.levelUpBg.scaleText(textScale), -7.0F,
                    Color.rgb(255, 255, 255), 255.0F, 0);
            return false;
        }
        // Segment 0 gains this step on all seven passes of the trail loop, so it goes from 0 to 1
        // in about 700 units of frame time, since 7/4900 = 1/700.
        float step = 1.0F / 4900 * (GameRenderer.currentFrameTime - GameRenderer.previousFrameTime);
        float[][] trailSizes = {{30.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F},
                {30.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F}};
        int currentStar = starsEarned;
        // While the current star is flying, its slot fills in from the bottom as the last trail
        // segment advances. The slot height and the texture start both follow progress[star][6].
        if (currentStar < pendingStars && animating) {
            float[][] progress = starProgress;
            if (progress[currentStar][6] > 0.0F) {
                float reveal = progress[currentStar][6];
                float revealHeight = starDims[1] * reveal;
                if (currentStar == 0) {
                    SpriteRenderer.drawSpriteNoFlip(R.drawable.star_left, leftX, sideY, starDims[0], revealHeight,
                            0.0F, 1.0F - reveal, 1.0F, 1.0F, 1.0F, 0.5F, 1.0F);
                }
                if (1 == starsEarned) {
                    SpriteRenderer.drawSpriteNoFlip(R.drawable.star_center, centerX, centerY, starDims[0],
                            revealHeight, 0.0F, 1.0F - reveal, 1.0F, 1.0F, 1.0F, 0.5F, 1.0F);
                }
                if (2 == starsEarned) {
                    SpriteRenderer.drawSpriteNoFlip(R.drawable.star_right, rightX, sideY, starDims[0], revealHeight,
                            0.0F, 1.0F - reveal, 1.0F, 1.0F, 1.0F, 0.5F, 1.0F);
                }
            }
        }
        float pointX = 0.0F;
        float pointY = 0.0F;
        // Draw the trail of the flying star, newest segment last
        for (int i2 = 6; i2 >= 0; i2--) {
            int flyingStar = starsEarned;
            if (flyingStar >= pendingStars) {
                break;
            }
            if (flyingStar < pendingStars) {
                // Each trail segment sits on the cubic Bezier of the flying star at that segment's
                // own progress.
                pointX = bezierPoint(0, i2, flyingStar);
                pointY = bezierPoint(1, i2, starsEarned);
            }
            float[][] progress = starProgress;
            int starIndex = starsEarned;
            // A segment grows from 0.5 to 1.4 times the star size by progress 0.6, then shrinks at
            // the same rate, reaching 0.8 times at arrival.
            if (progress[starIndex][i2] <= 0.6F) {
                trailSizes[0][i2] = starDims[0] * (progress[starIndex][i2] * 1.5F + 0.5F);
                trailSizes[1][i2] = starDims[1] * (progress[starIndex][i2] * 1.5F + 0.5F);
            } else {
                trailSizes[0][i2] = starDims[0] * (1.4F - (progress[starIndex][i2] - 0.6F) * 1.5F);
                trailSizes[1][i2] = starDims[1] * (1.4F - (progress[starIndex][i2] - 0.6F) * 1.5F);
            }
            // Once the tail segment passes 1, the star has landed and starsEarned moves to the
            // next one. Landing the last pending star starts the banner pulse.
            if (progress[starIndex][i2] > 1.0F) {
                animating = true;
                if (progress[starIndex][6] > 1.0F) {
                    if (starIndex == pendingStars - 1 && !pulseTween.isLooping()) {
                        pulseTween.restart(true);
                        starTween.restart(true);
                    }
                    starsEarned++;
                }
                int nextStar = starsEarned;
                // While the current star has any segment past 1 and more stars are pending, the
                // next star's three burst emitters emit.
                if (nextStar < pendingStars) {
                    starBursts[nextStar][0].emitDirected(0.0F, 480.0F, 20, 20, 10.0F, 10.0F, 10, 10,
                            ParticleSystem.ALL_DIRECTIONS, 2, 135261503, 1434391340, 1801816891);
                    starBursts[starsEarned][1].emitSpray(160.0F, 300.0F, 40, 40, 2.5F, 5.0F, 4,
                            ParticleSystem.HORIZONTAL, 921750175, 922673696, 923597217, 924520738);
                    starBursts[starsEarned][2].emitDirected(320.0F, 480.0F, 20, 20, 10.0F, 10.0F, 10, 10,
                            ParticleSystem.VERTICAL, 2, 1434391340, 1801816891, 135261503);
                }
            } else {
                // Segment 0 is drawn last with alpha 6/7, and the alpha drops by 1/7 per segment
                // to 0 for segment 6.
                if (starIndex == 0) {
                    SpriteRenderer.drawSpriteNoFlip(R.drawable.star_left, pointX, pointY, trailSizes[0][i2],
                            trailSizes[1][i2], 0.0F, 0.0F, 1.0F, 1.0F, 1.0F - (i2 + 1.0F) / 7, 0.5F, 1.0F);
                }
                if (1 == starsEarned) {
                    SpriteRenderer.drawSpriteNoFlip(R.drawable.star_center, pointX, pointY, trailSizes[0][i2],
                            trailSizes[1][i2], 0.0F, 0.0F, 1.0F, 1.0F, 1.0F - (i2 + 1.0F) / 7, 0.5F, 1.0F);
                }
                if (2 == starsEarned) {
                    SpriteRenderer.drawSpriteNoFlip(R.drawable.star_right, pointX, pointY, trailSizes[0][i2],
                            trailSizes[1][i2], 0.0F, 0.0F, 1.0F, 1.0F, 1.0F - (i2 + 1.0F) / 7, 0.5F, 1.0F);
                }
            }
            // Segment 0 always advances, and each later segment starts advancing once the one
            // before it reaches 0.13, which spaces out the trail.
            int advancingStar = starsEarned;
            if (advancingStar < 3) {
                starProgress[advancingStar][0] += step;
                for (int i3 = 0; i3 < 6; i3++) {
                    float[][] stepProgress = starProgress;
                    int stepStar = starsEarned;
                    if (stepProgress[stepStar][i3] >= 0.13F) {
                        stepProgress[stepStar][i3 + 1] += step;
                    }
                }
            }
        }
        int score = IGT_GameActivity.progress.getInt("scr", 0, false);
        if (score <= 0) {
            score = 0;
        }
        // The count-up is shown only in level mode 1, and the displayed value follows how far the
        // stars have flown.
        if (Board.levelMode == 1) {
            int shownStar = starsEarned;
            if (shownStar > 2) {
                shownStar = 2;
            }
            if (animating) {
                float[][] progress = starProgress;
                // displayedCount = score·(landed + tail progress)/pendingStars. For example, with
                // score 900, 3 pending stars, 1 landed and tail progress 0.5, 900 / (3/1.5) = 450.
                displayedCount = (int) (score / (pendingStars
                        / (shownStar + (!(progress[shownStar][6] > 1.0F) ? progress[shownStar][6] : fullScale))));
            }
            if (score >= 0 && displayedCount >= score) {
                displayedCount = score;
            } else if (score < 0 && displayedCount <= score) {
                displayedCount = score;
            } else if (GameScreen.isSoundEnabled()) {
                // Tick sound roughly every seventh of the count-up
                float tickStep = Math.abs(score) / 7.0F;
                // For example, with a score of 700, ticks play as the count reaches 0, 100, 200
                // and so on.
                float nextTick = countSoundTicks * tickStep;
                if (Math.abs(displayedCount) >= nextTick) {
                    SoundPlayer.play(R.raw.fruitcount_sud1);
                    countSoundTicks++;
                }
            }
            FontStyles.scoreDigits.drawDoubleRow(10, "" + displayedCount, AlertLayouts.levelUpBg.scaleX(160.0F),
                    alertRect[1] + alertRect[3] * 0.77F, AlertLayouts.levelUpBg.scaleWidth(300.0F),
                    AlertLayouts.levelUpBg.scaleHeight(200.0F), AlertLayouts.levelUpBg.scaleText(textScale), -7.0F,
                    Color.rgb(255, 255, 255), 255.0F, 0);
        }
        // Everything below runs only after the banner pulse ends, and only then does the method
        // report the result screen as done.
        if (pulseTween.isFinished()) {
            // Restarts the fade circle at most once per pending request, and only if fadeTween has
            // been created and is not already looping.
            if (hintShown && fadePending) {
                Tween fade = fadeTween;
                if (fade != null && !fade.isLooping()) {
                    fadePending = false;
                    fadeTween.restart(true);
                }
            }
            float extraWidth;
            float extraHeight;
            // Until tapped, the button breathes by up to 4 in width, with the height growing 28/70
            // as much so the 70:28 shape holds.
            if (!GameScreen.freeCoinsButton.tapped) {
                Tween bounce = rewardPulseTween;
                extraWidth = (float) Math.sin(
                        Math.toRadians(bounce.tweenByTypeRealtime(1700.0F, 1.0F, 0.0F, 180.0F, 1.0F, 30))) * 4.0F;
                extraHeight = 28.0F * extraWidth / 70.0F;
                if (bounce.isFinished()) {
                    bounce.resetState();
                }
            } else {
                extraHeight = 0.0F;
                extraWidth = 0.0F;
            }
            float[] buttonSize = SpriteRenderer.scaleToPixels(extraWidth + 70.0F, extraHeight + 28.0F);
            GameScreen.freeCoinsButton.placeFlipped(false, AlertLayouts.levelUpBg.scaleX(160.0F),
                    AlertLayouts.levelUpBg.scaleY(440.0F), buttonSize[0], buttonSize[1], 0.5F, 1.0F);
            // The button is enabled, updated and labelled with the coin reward only while a
            // rewarded ad is due; otherwise it is placed but disabled.
            if (!RewardedAdManager.isRewardDue()) {
                GameScreen.freeCoinsButton.setEnabled(false);
            } else if (RewardedAdManager.isRewardDue()) {
                GameScreen.freeCoinsButton.setEnabled(true);
                GameScreen.freeCoinsButton.update();
                TextRenderer rewardFont = FontStyles.rewardFont;
                String rewardText = "+" + GameFlags.rewardCoins;
                float[] bounds = GameScreen.freeCoinsButton.drawData;
                rewardFont.drawAndMeasure(10, rewardText, bounds[0] + bounds[2] * 0.505F, bounds[1] + bounds[3] * 0.5F,
                        bounds[2], bounds[3], AlertLayouts.levelUpBg.scaleText(0.35F), -6.0F, -1, 255.0F, 0);
            }
            return true;
        }
        return false;
    }

    /**
     * Animates the sad boy on the level-mode-2 menu. After each forward pass of the ping-pong
     * animation, a random roll can pause it, storing a resume time 1200 ms ahead in the
     * "boysadtimeingameover" setting. While paused, the still frame is shown. When the pause ends,
     * it either restarts the animation or waits another 1200 ms.
     */
    private static void drawBoySad(float x, float y, float width, float height) {
        if (boySadState == 7) {
            AnimatedSprite sprites = GameScreen.sprites;
            boolean playing = sprites.drawTextPingPong(1611566023, "", x, y, width, height, 0.5F, 1.0F, 4.0F, 6);
            boolean reversing = sprites.reversing;
            int roll;
            // A pass ends when drawTextPingPong returns false. A finished reverse pass only flips
            // direction, while a finished forward pass flips direction and rolls for a pause.
            if (reversing && !playing) {
                sprites.setReversing(false);
                roll = -1;
            } else if (!reversing && !playing) {
                sprites.setReversing(true);
                roll = Board.randomInt(2);
            } else {
                roll = -1;
            }
            if (roll == 1) {
                boySadState = -1;
                IGT_GameActivity.settings.setLong("boysadtimeingameover", System.currentTimeMillis() + 1200L, true);
            }
        } else if (System.currentTimeMillis() <= IGT_GameActivity.settings.getLong("boysadtimeingameover", 0L,
                false)) {
            SpriteRenderer.drawSpriteNoFlip(1611566023, x, y, width, height, 0.0F, 0.0F, 0.166F, 1.0F, 0.5F, 1.0F);
        }
        // The resume time is persisted in settings, so a pause set on an earlier game-over screen
        // is honoured here too.
        if (boySadState == -1 && System.currentTimeMillis() >= IGT_GameActivity.settings
                .getLong("boysadtimeingameover", 0L, false)) {
            SpriteRenderer.drawSpriteNoFlip(1611566023, x, y, width, height, 0.0F, 0.0F, 0.166F, 1.0F, 0.5F, 1.0F);
            if (Board.randomInt(2) == 1) {
                boySadState = 7;
                AnimatedSprite sprites = GameScreen.sprites;
                sprites.reset();
                sprites.setReversing(true);
            } else {
                IGT_GameActivity.settings.setLong("boysadtimeingameover", System.currentTimeMillis() + 1200L, true);
            }
        }
    }

    /**
     * Allocates the particle pools, all tweens used by update and startLevel, and the three star
     * paths. It must run before either of those methods, which dereference these objects without
     * checks.
     */
    public static void init(Context context) {
        fxParticles = new Particle[600];
        extraFxParticles = new Particle[100];
        for (int i1 = 0; i1 < 600; i1++) {
            fxParticles[i1] = new Particle();
            if (i1 < 100) {
                extraFxParticles[i1] = new Particle();
            }
        }
        dropTween = new Tween();
        spinTween = new Tween();
        spinTweenY = new Tween();
        angleTween = new Tween();
        radiusTween = new Tween();
        for (int i1 = 0; i1 < 3; i1++) {
            curves[i1] = new QuadPath();
        }
        QuadPath[] paths = curves;
        // Each path starts at (160, 300), and the three paths end at (96, 140), (160, 120) and
        // (224, 140), fanning left, up and right.
        paths[0].addCurve(160.0F, 300.0F, 140.0F, 220.0F, 96.0F, 140.0F, 400.0F);
        paths[1].addCurve(160.0F, 300.0F, 160.0F, 220.0F, 160.0F, 120.0F, 450.0F);
        paths[2].addCurve(160.0F, 300.0F, 180.0F, 220.0F, 224.0F, 140.0F, 400.0F);
        slideTween = new Tween();
        lifeTween = new Tween();
        fadeTween = new Tween();
    }

    /**
     * Draws the result menu: background, leaderboard panel at x, action buttons and the hand cue.
     * In level mode 1 it also draws the star banner and returns false while that banner is
     * unfinished; otherwise it returns true. The y argument is not read.
     */
    private static boolean drawMainMenu(float x, float y) {
        int buttonOffset;
        // The two side buttons sit this far from the centre. Mode 1 with a reward due uses 78 (82
        // and 238) instead of 70 (90 and 230), leaving room for the free coins button between
        // them.
        if (Board.levelMode == 1 && RewardedAdManager.isRewardDue()) {
            buttonOffset = 78;
        } else {
            buttonOffset = 70;
        }
        SpriteRenderer.drawSpriteNoFlip(R.drawable.bg_mainscreen, 160.0F, 240.0F, 320.0F, 480.0F,
                GameScreen.uMin, GameScreen.vMin, GameScreen.uMax, GameScreen.vMax, 1.0F,
                0.5F, 0.5F);
        SpriteRenderer.drawSpriteNoFlip(R.drawable.levelup_bg, 160.0F, 490.0F, 320.0F, 156.0F, 0.5F, 1.0F);
        Viewport board = AlertLayouts.leaderboardBg;
        float handX = 0.0F;
        board.setOffsetwithDimensions(x, 0.0F, 0.5F, 0.0F);
        Viewport boardBg = AlertLayouts.leaderboardBg;
        SpriteRenderer.drawSpriteNoFlip(boardBg.textureId, boardBg.x, boardBg.y, boardBg.width, boardBg.height, 0.5F,
                0.0F);
        // Sets the two touch areas of the leaderboard panel, the list and the level box, in
        // panel-relative units scaled to the panel's current position.
        LeaderboardScreen.topBounds.set(AlertLayouts.leaderboardBg.scaleX(7.0F),
                AlertLayouts.leaderboardBg.scaleY(50.0F), AlertLayouts.leaderboardBg.scaleX(200.0F),
                AlertLayouts.leaderboardBg.scaleY(207.0F));
        LeaderboardScreen.levelBounds.set(AlertLayouts.leaderboardBg.scaleX(212.0F),
                AlertLayouts.leaderboardBg.scaleY(50.0F), AlertLayouts.leaderboardBg.scaleX(297.0F),
                AlertLayouts.leaderboardBg.scaleY(207.0F));
        float handY;
        boolean showHand;
        // Level mode 1 shows a home button once the bonus is unlocked and a next-level button
        // otherwise. In the next-level case, the hand cue sits 60% across and 60% down that button
        // while "showhandinmainmenu" is true, which is its default.
        if (Board.levelMode == 1) {
            if (MapLevels.bonusUnlocked) {
                GameScreen.homeButton.placeAt(AlertLayouts.levelUpBg.scaleX(buttonOffset + 160),
                        AlertLayouts.levelUpBg.scaleY(440.0F), AlertLayouts.levelUpBg.scaleWidth(50.0F),
                        AlertLayouts.levelUpBg.scaleHeight(50.0F), 0.5F, 0.78F);
                GameScreen.homeButton.update();
                handY = 0.0F;
                showHand = false;
            } else {
                GameScreen.nextLevelButton.placeAt(AlertLayouts.levelUpBg.scaleX(buttonOffset + 160),
                        AlertLayouts.levelUpBg.scaleY(440.0F), AlertLayouts.levelUpBg.scaleWidth(50.0F),
                        AlertLayouts.levelUpBg.scaleHeight(50.0F), 0.5F, 0.78F);
                GameScreen.nextLevelButton.update();
                if (IGT_GameActivity.settings.getBoolean("showhandinmainmenu", true, false)) {
                    float[] bounds = GameScreen.nextLevelButton.drawData;
                    handX = bounds[0] + bounds[2] * 0.6F;
                    float top = bounds[1];
                    handY = bounds[3] * 0.6F + top;
                    showHand = true;
                } else {
                    handY = 0.0F;
                    showHand = false;
                }
            }
        } else {
            // Outside level mode 1, the sad boy is drawn at the centre slot between retry and
            // home.
            float[] boySize = SpriteRenderer.scaleToPixels(80.0F, 80.0F);
            drawBoySad(160.0F, 440.0F, boySize[0], boySize[1]);
            GameScreen.homeButton.placeAt(AlertLayouts.levelUpBg.scaleX(buttonOffset + 160),
                    AlertLayouts.levelUpBg.scaleY(440.0F), AlertLayouts.levelUpBg.scaleWidth(50.0F),
                    AlertLayouts.levelUpBg.scaleHeight(50.0F), 0.5F, 0.78F);
            GameScreen.homeButton.update();
            handY = 0.0F;
            showHand = false;
        }
        if (phase == 6) {
            IGT_GameActivity.progress.getInt("scr", 0, false);
        }
        GameScreen.retryButton.placeAt(AlertLayouts.levelUpBg.scaleX(160 - buttonOffset),
                AlertLayouts.levelUpBg.scaleY(440.0F), AlertLayouts.levelUpBg.scaleWidth(50.0F),
                AlertLayouts.levelUpBg.scaleHeight(50.0F), 0.5F, 0.78F);
        GameScreen.retryButton.update();
        // In level mode 2 the hand cue points at the retry button, 60% across and 60% down its
        // bounds.
        if (Board.levelMode == 2 && IGT_GameActivity.settings.getBoolean("showhandinmainmenu", true, false)) {
            float[] bounds = GameScreen.retryButton.drawData;
            float left = bounds[0];
            handX = bounds[2] * 0.6F + left;
            handY = bounds[1] + bounds[3] * 0.6F;
            showHand = true;
        }
        LeaderboardScreen.draw();
        // Plays the game-over sound for the level mode once after soundPlayed is set, then clears
        // the flag.
        if (GameScreen.isSoundEnabled() && soundPlayed) {
            soundPlayed = false;
            int levelMode = Board.levelMode;
            if (levelMode == 1) {
                SoundPlayer.play(R.raw.gameover_sud);
            } else if (levelMode == 2) {
                SoundPlayer.play(R.raw.gm_ovr_sud);
            }
        }
        // In mode 1, an unfinished banner makes this return false before the fade circle and hand
        // are drawn, so phase 4 keeps waiting.
        int levelMode = Board.levelMode;
        if (levelMode == 1) {
            if (!drawResultScreen(Board.starCount)) {
                return false;
            }
        } else if (levelMode == 2) {
            drawStarsPanel();
        }
        Tween fade = fadeTween;
        // The fade circle is centred on the hand position and needs hintShown; if no hand position
        // was set, handX and handY stay 0.
        if (fade != null && hintShown) {
            GameRenderer.drawFadeTransition(handX, handY, 80.0F, 80.0F, 0.5F, 0.5F,
                    fade.isLooping() ? fadeTween.tweenWithDuration(10.0F, 0.0F, 70.0F, 15.0F, 28)
                            : fadeTween.tweenWithDuration(10.0F, 70.0F, 0.0F, 15.0F, 28));
        }
        if (showHand) {
            GameMode.drawHandTap(R.drawable.hand_tap, true, handX, handY, 45.0F, 45.0F);
        }
        return true;
    }

    // Cubic Bezier coordinate (axis 0 = x, 1 = y) of a star's flight at the given trail step
    private static float bezierPoint(int axis, int step, int star) {
        // With t = progress, this computes (1−t)³·P0 + 3(1−t)²t·P1 + 3(1−t)t²·P2 + t³·P3. At t =
        // 0.5 the weights are 0.125, 0.375, 0.375 and 0.125.
        float[][] progress = starProgress;
        float inverseCubed = (1.0F - progress[star][step]) * (1.0F - progress[star][step])
                * (1.0F - progress[star][step]);
        float[] starts = startPoints;
        int index = star * 2 + axis;
        return inverseCubed * starts[index]
                + (1.0F - progress[star][step]) * 3.0F * (1.0F - progress[star][step]) * progress[star][step]
                        * controlPoints1[index]
                + (1.0F - progress[star][step]) * 3.0F * progress[star][step] * progress[star][step]
                        * controlPoints2[index]
                + progress[star][step] * progress[star][step] * progress[star][step] * endPoints[index];
    }

    /**
     * Marks all 600 pooled particles inactive without reallocating them; fxParticles must already
     * exist from init.
     */
    private static void resetParticles() {
        for (int i1 = 0; i1 < 600; i1++) {
            fxParticles[i1].active = false;
        }
    }

    /**
     * Starts the end-of-level sequence and picks the route. With spare extra lives, outside level
     * mode 2 and game mode 7, it goes to phase 0 for the glow. Otherwise it goes straight to phase
     * 4 with a fresh snapshot. Any active special power is switched off first.
     */
    public static void startLevel() {
        active = true;
        if (SplPowerManager.powerEnabled) {
            SplPowerManager.powerEnabled = false;
            Haptics.powerInfo = 100;
            SplPowerManager.popTween.resetState();
            StateHolder.bufferN.resetState();
            LuckyWheel.spinAnim.resetState();
        }
        boolean hasFallingCell;
        // Game mode 11 takes the glow route only if some cell is falling with fallStep between 0
        // and 7; every other mode counts as having one. The break leaves only the inner loop, and
        // the flag stays true once set.
        if (Board.gameMode == 11) {
            hasFallingCell = false;
            for (int i2 = 0; i2 < 9; i2++) {
                for (int i3 = 0; i3 < 9; i3++) {
                    SwipeGameState[][] cells = Board.cells;
                    if (cells[i2][i3].falling && cells[i2][i3].fallStep >= 0 && cells[i2][i3].fallStep <= 7) {
                        hasFallingCell = true;
                        break;
                    }
                }
            }
        } else {
            hasFallingCell = true;
        }
        if (Board.levelMode != 2 && Board.extraLives > 0 && (Board.gameMode != 11 || hasFallingCell)
                && Board.gameMode != 7) {
            // Resets the glow tweens so the flight starts again from its beginning on the next
            // update.
            phase = 0;
            angleTween.resetState();
            spinTween.resetState();
            spinTweenY.resetState();
            return;
        }
        // The direct route skips phase 3, so clearing resultsShown is what makes phase 4 render
        // the board snapshot.
        resultsShown = false;
        phase = 4;
        // A level-mode-1 result with no extra lives also parks TargetSequence, and in game mode 12
        // it clears any stars left from an earlier result.
        if (Board.levelMode == 1 && Board.extraLives <= 0) {
            TargetSequence.state = 2;
            TargetSequence.resetPosition();
            if (Board.gameMode == 12 && starsEarned != 0) {
                starsEarned = 0;
                for (int i2 = 0; i2 < starProgress.length; i2++) {
                    for (int i3 = 0; i3 < starProgress[i2].length; i3++) {
                        starProgress[i2][i3] = 0.0F;
                    }
                }
                pulseTween.resetState();
                hintTween.resetState();
            }
        }
        Board.boardTween.resetState();
        SplPowerManager.slideTween.resetState();
    }
}
