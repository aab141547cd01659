package com.ralrozo.swipedgeo;

import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;

import java.util.ArrayList;

import app.achievements.MapRenderer;
import app.alerts.CharacterSprites;
import app.board.RegionFiller;
import app.board.TargetSequence;
import app.coin.FontStyles;
import app.coin.GameProgress;
import app.render.SpriteRenderer;
import game.board.SplPowerManager;

/**
 * The in-level tutorial and hint controller. The first level of each mode runs a short tutorial
 * (steps in modeIndex, scripted boards in the mode classes while enabled); the first levels with
 * boosters in stock run a booster challenge (101 Genie, 102 Hammer, 103 Knife) on cell (4,3).
 * While introActive or hintActive, GameRenderer draws it and hands it every touch.
 */
public class GameMode {
    public static boolean enabled;
    public static int modeIndex = -1;
    public static boolean started;
    public static boolean introActive;
    public static boolean hintActive;
    public static long hintStartTime;
    private static long tailStartTime;
    public static String tutorialText = "";
    public static String tutorialText2 = "";
    public static int[][] tutorialPath = new int[0][];
    public static final ArrayList<int[]> highlightPath = new ArrayList<int[]>();
    public static boolean monkeyHints;
    public static boolean challengeActive;
    public static boolean waitingTap;
    public static int challengeId;
    private static int challengeStep;
    /** Set nowhere: CharacterSprites.reset(), its only reader, is never called. */
    public static boolean customReset;
    private static int mode;
    private static final String[] BOOSTERS = {"Genie", "Hammer", "Knife"};

    /** Level start: clears every hint and decides whether this level runs its mode's tutorial. */
    public static void reset() {
        started = false;
        modeIndex = -1;
        introActive = hintActive = monkeyHints = challengeActive = waitingTap = false;
        TargetSequence.setActiveTarget(-1);   // a tutorial popup still running from the last level would show its hint here
        highlightPath.clear();
        String[] level = GameProgress.getPointsArray(MapRenderer.getSelectedMode(), true);
        mode = level.length > 3 ? Integer.parseInt(level[2]) : 0;
        enabled = mode > 0 && Integer.parseInt(level[3]) == 1 && !IGT_GameActivity.progress.getBoolean("tutorialDone" + mode, false, true);
        if (enabled) IGT_GameActivity.progress.setBoolean("tutorialDone" + mode, true, true);
    }

    /** Makes step i current; it shows at once when the level has started, else from start(). */
    public static void setMode(int i) {
        modeIndex = i;
        if (started) showStep();
    }

    /** Called once the level help has closed: shows the pending step or begins a booster challenge. */
    public static void start() {
        started = true;
        if (enabled && modeIndex >= 0) {
            showStep();
            return;
        }
        for (int id = 101; id <= 103 && modeIndex == -1 && GameRenderer.getScreenState() == 2; id++) {
            if (SplPowerManager.getPowerCount(id) > 0 && !IGT_GameActivity.progress.getBoolean("challengeDone" + id, false, true)) {
                challengeActive = introActive = true;
                challengeId = id;
                challengeStep = 0;
                tutorialText = "New booster: " + BOOSTERS[id - 101];
                tutorialText2 = "Tap its button below";
                return;
            }
        }
    }

    private static void showStep() {
        if (mode != 1) {
            if (modeIndex == 0) {
                RegionFiller.floodFromStart();
                showHint(regionCells(), "Swipe over the longest chain", "of similar fruits");
            }
            return;
        }
        switch (modeIndex) {
            case 0:
                RegionFiller.floodFromStart();
                tutorialPath = regionCells();
                tutorialText2 = "";
                TargetSequence.setActiveTarget(TargetSequence.TARGET_LETS_TRY);
                break;
            case 1:
                monkeyHints = true;
                TargetSequence.setActiveTarget(TargetSequence.TARGET_LETS_MONKEY);
                break;
            case 4:
                monkeyHints = false;
                TargetSequence.setActiveTarget(TargetSequence.TARGET_OVER_SAME);
                break;
        }
    }

    private static void showHint(int[][] cells, String title, String text) {
        highlightPath.clear();
        for (int[] cell : cells) highlightPath.add(cell);
        tutorialText = title;
        tutorialText2 = text;
        hintActive = true;
        hintStartTime = System.currentTimeMillis();
        resetLongestTails();
    }

    /** The cells of RegionFiller's last flood, start cell first. */
    public static int[][] regionCells() {
        int[][] cells = new int[RegionFiller.region.size()][];
        for (int i = 0; i < cells.length; i++) {
            Point p = RegionFiller.region.get(i);
            cells[i] = new int[]{p.x, p.y};
        }
        return cells;
    }

    /** Restarts the hand's walk along the highlighted chain. */
    public static void resetLongestTails() {
        tailStartTime = System.currentTimeMillis();
    }

    /** The monkey hint is up: the next swipe over it ends the monkey part of the tutorial. */
    public static void showMonkeyHint() {
        modeIndex = 3;
    }

    /** The board settled after a tutorial swipe. */
    public static void advanceStage(int n) {
        if (modeIndex == 1 && !hintActive) modeIndex += n;
    }

    /** Booster challenge: +1 when the booster is armed or used (the second ends it), -1 when disarmed. */
    public static void advanceChallenge(int n) {
        if (!challengeActive) return;
        challengeStep = Math.max(0, challengeStep + n);
        waitingTap = challengeStep == 0;
        hintActive = false;
        if (challengeStep == 1) {
            showHint(new int[][]{{4, 3}}, challengeId == 103 ? "Slice 3 or more fruits" : "Tap the fruit", "with the " + BOOSTERS[challengeId - 101]);
        } else if (challengeStep >= 2) {
            challengeActive = false;
            IGT_GameActivity.progress.setBoolean("challengeDone" + challengeId, true, true);
        }
    }

    /** A failed try (a Knife cut of fewer than 3 slices): the booster must be armed again. */
    public static void resetChallenge() {
        if (challengeActive) advanceChallenge(-challengeStep);
    }

    public static void runCustomReset() {
        CharacterSprites.currentIndex = 0;
    }

    public void drawIntro() {
        GameRenderer.drawBlackTint(60.0f, 0.8f);
        FontStyles.grayLabel.drawAndMeasure(20, tutorialText, 160.0f, 220.0f, 300.0f, 360.0f, 0.4f, -5.0f, Color.rgb(248, 253, 27), 255.0f, 0);
        FontStyles.grayLabel.drawAndMeasure(40, tutorialText2, 160.0f, 250.0f, 300.0f, 360.0f, 0.35f, -5.0f, Color.WHITE, 255.0f, 0);
    }

    public void drawHint() {
        FontStyles.grayLabel.drawAndMeasure(20, tutorialText, 160.0f, 60.0f, 300.0f, 360.0f, 0.35f, -5.0f, Color.rgb(248, 253, 27), 255.0f, 0);
        FontStyles.grayLabel.drawAndMeasure(40, tutorialText2, 160.0f, 82.0f, 300.0f, 360.0f, 0.35f, -5.0f, Color.rgb(248, 253, 27), 255.0f, 0);
        if (!highlightPath.isEmpty()) {
            int[] cell = highlightPath.get((int) ((System.currentTimeMillis() - tailStartTime) / 400L % highlightPath.size()));
            drawHandTap(R.drawable.hand_tap, true, Board.columnX(cell[1]) + 12.0f, Board.rowToY(cell[0]) + 12.0f, 45.0f, 45.0f);
        }
    }

    /** The hand pointer, pressing down once a second. */
    public static void drawHandTap(int texture, boolean scale, float x, float y, float w, float h) {
        float press = 1.0f - 0.15f * (float) Math.abs(Math.sin(System.currentTimeMillis() % 1000L * Math.PI / 1000.0));
        SpriteRenderer.drawTexture(texture, scale, x, y, w * press, h * press, 0.5f, 0.5f);
    }

    /** A tap closes the intro; otherwise the touch plays on and its release ends the hint's step. */
    public void onTouch(float tx, float ty, MotionEvent event) {
        int action = event.getAction();
        if (introActive) {
            if (action == MotionEvent.ACTION_UP) {
                introActive = false;
                waitingTap = challengeActive;
            }
            return;
        }
        GameHolder.getGameActivity().glSurface.queueEvent(() -> GameRenderer.gameState.onBoardTouch(tx, ty, action));
        if (action != MotionEvent.ACTION_UP) {
            return;
        }
        if (challengeActive) return;
        hintActive = false;
        highlightPath.clear();
        if (mode != 1) {
            modeIndex = 1;
        } else {
            setMode(modeIndex + 1);
        }
    }
}
