/*
 * Draws the overlay shown before a level starts: a dimming tint, a background panel whose y moves
 * from -100 to 240, a badge with the mode name, a pulsing tap prompt, goal boxes for each mode and
 * two hint lines. setHintForLevel runs first; it picks the hint text for Board.gameMode and
 * restarts the tweens for the slide-in. startHelp then restarts them for the exit and sets
 * isActive, so the goal values fly along cubic Bézier curves out of their boxes while the overlay
 * fades. drawScreen is the per-frame entry point and calls drawHelp, which calls drawAlert and
 * then drawHints. All state is static and shared by these calls. When the exit fade finishes,
 * GameMode is started if it has not started yet.
 */
package app.selnovia;

import android.graphics.Color;

import com.ralrozo.an.swipedgeo.GameScreen;
import app.alerts.AlertLayouts;
import app.alerts.Tween;
import app.alerts.Viewport;
import app.board.BoardLogic;
import app.board.BringMeDownLevels;
import app.board.CatchTheFlagMode;
import app.board.Descriptor;
import app.board.GemLevelManager;
import app.board.MiningGame;
import app.board.RevealItMode;
import app.board.WordManiaGame;
import app.coin.BoardLayout;
import app.coin.FontStyles;
import app.easing.LinearMap;
import app.render.SpriteRenderer;
import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameHolder;
import com.ralrozo.swipedgeo.GameMode;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.swipedgeo.R;

public class SelnoViaScreen {

    /**
     * Drives the panel's y position during the slide-in and the fade during the exit. drawScreen
     * tells the two phases apart by its isLooping() state.
     */
    public static Tween leftSlideAnim = new Tween();
    /**
     * Supplies rightSlide, the curve parameter for the right-hand value, while isActive is set.
     */
    public static Tween rightSlideAnim = new Tween();
    /**
     * In spite of its name, this supplies leftSlide, the curve parameter for the left-hand value,
     * in drawHelp.
     */
    public static Tween blinkAnim = new Tween();

    /**
     * Set by setHintForLevel and cleared when the exit fade finishes in drawScreen. Nothing in
     * this class reads it.
     */
    public static boolean helpShown = false;
    /**
     * Gates the value flight in drawHelp. startHelp sets it; setHintForLevel and the end of the
     * exit clear it.
     */
    public static boolean isActive = false;

    /**
     * drawHints draws neither line unless both are non-empty. startHelp clears them, so the hints
     * show only between setHintForLevel and startHelp.
     */
    public static String hintLine1 = "";
    public static String hintLine2 = "";

    /**
     * pulseAnim and pulsePhase together make the tap prompt swing back and forth between two
     * sizes.
     */
    private static Tween pulseAnim = new Tween();
    private static boolean pulsePhase     = false;
    /**
     * Bézier t values for the left and right goal values. At 0 each value sits in its box; at 1 it
     * sits at the end of its curve.
     */
    private static float leftSlide        = 0f;
    private static float rightSlide       = 0f;

    // -------------------------------------------------------------------------
    // drawTapToContinue
    // -------------------------------------------------------------------------
    private static void drawTapToContinue() {
        float alpha;

        // Each phase tweens one way. When it finishes, the phase flips and the tween resets, so
        // the value runs 50→255, then 255→50, and repeats for as long as this is called each
        // frame.
        if (pulsePhase == true) {
            alpha = pulseAnim.tweenWithDuration(5.0f, 50.0f, 255.0f, 6.0f, 29);
            if (pulseAnim.isFinished() == true) {
                pulsePhase = false;
                pulseAnim.resetState();
            }
        } else {
            alpha = pulseAnim.tweenWithDuration(5.0f, 255.0f, 50.0f, 6.0f, 29);
            if (pulseAnim.isFinished() == true) {
                pulsePhase = true;
                pulseAnim.resetState();
            }
        }

        // The pulse value sets size, not opacity; the text is always drawn at 255. Example: alpha
        // 152.5 maps to scale 0.45, which maps to yPos -5.5.
        float scale = LinearMap.mapRange(50.0f, 255.0f, 0.4f, 0.5f, alpha);
        float yPos  = LinearMap.mapRange(0.4f, 0.5f, -5f, -6f, scale);
        FontStyles.carterRedLabel.drawAndMeasure(30, GameHolder.getContext().getString(R.string.txt_Game_TaptoCont), 160.0f, 350.0f, 250.0f, 100.0f, scale, yPos, Color.rgb(255, 255, 255), 255.0f, 0);
    }

    // -------------------------------------------------------------------------
    // drawHelp
    // -------------------------------------------------------------------------
    public static void drawHelp(float[] bgBox, float alpha) {

        if (isActive == true) {
            // The curve parameters advance only while their tweens report looping. After that they
            // keep their last value.
            if (rightSlideAnim.isLooping() == true) {
                rightSlide = rightSlideAnim.tweenByType(1000.0f, 10, 0f, 1f, 5f, 29);
            }
            if (blinkAnim.isLooping() == true) {
                leftSlide = blinkAnim.tweenByType(1000.0f, 10, 0f, 1f, 5f, 29);
            }
            // Once both flights are done, t is pinned at 1.0 so both values stay at their curve
            // end points on every later frame.
            if (blinkAnim.isFinished() == true && rightSlideAnim.isFinished() == true) {
                blinkAnim.restart(false);
                rightSlideAnim.restart(false);
                rightSlide = 1.0f;
                leftSlide  = 1.0f;
            }
        }

        // Level 9 has a special target score
        int targetScore = (Board.gameMode == 9)
                ? BoardLogic.targetScore
                : Board.targetScore;

        // For mode 9 the target comes from BoardLogic instead of Board. Board.movesLeft fills the
        // slot drawn under the Taps title.
        drawAlert(bgBox, Board.gameMode, targetScore, Board.movesLeft,
                "", alpha, leftSlide, rightSlide);
        // Drawn after drawAlert, so the hints paint over the goal boxes.
        drawHints(bgBox);
    }

    // -------------------------------------------------------------------------
    // drawHints
    // -------------------------------------------------------------------------
    private static void drawHints(float[] bgBox) {
        // bgBox is read as left, top, width, height. Example: {0, 200, 320, 100} gives y1 275, y2
        // 288 and cx 160, with text up to 256 wide.
        float y1 = bgBox[1] + (bgBox[3] * 0.75f);
        float y2 = bgBox[1] + (bgBox[3] * 0.88f);
        float cx = bgBox[0] + (bgBox[2] * 0.5f);

        // A mode whose switch case sets no hint, or any state after startHelp, shows no hint
        // lines.
        if (hintLine1.isEmpty() == false && hintLine2.isEmpty() == false) {
            FontStyles.carterRedLabel.drawAndMeasure(40, hintLine1, cx, y1, bgBox[2] * 0.8f, 100.0f, 0.36f, -7.0f, Color.rgb(255, 255, 255), 255.0f, 0);
            FontStyles.carterRedLabel.drawAndMeasure(40, hintLine2, cx, y2, bgBox[2] * 0.8f, 100.0f, 0.36f, -7.0f, Color.rgb(255, 255, 255), 255.0f, 0);
        }
    }

    // -------------------------------------------------------------------------
    // drawScreen
    // -------------------------------------------------------------------------
    public static void drawScreen() {
        // 240 is the resting y. The exit branch leaves it there, so the panel fades in place
        // without moving.
        float yPos = 240.0f;
        float alpha;
        float bgAlpha;

        if (leftSlideAnim.isLooping() == true) {
            // Slide-in phase: the panel moves from y -100 to 240. Its position also sets the tint.
            // Example: yPos 70 maps to alpha 0.5, which gives tint 50.
            yPos = leftSlideAnim.tweenByType(1000.0f, 10, -100.0f, 240.0f, 8.0f, 1);
            alpha = LinearMap.mapRange(-100f, 240f, 0f, 1, yPos);
            // A yPos past 240 would map above 1. The clamp caps the tint at 100 and the label
            // alpha at 1.
            if (alpha > 1) alpha = 1;
            GameRenderer.drawBlackTint(100.0f * (alpha), 0.8f);
            // The panel stays fully opaque while it slides; only the badge and labels use alpha.
            bgAlpha = 1.0f;
        } else {
            // Exit phase: alpha runs from 1 down to 0 and fades the tint, panel, badge and labels
            // together.
            alpha = leftSlideAnim.tweenByType(1000.0f, 10, 1f, 0.0f, 10f, 28);
            GameRenderer.drawBlackTint(100.0f * (alpha), 0.8f);
            // On finish, the game is started only if it hasn't started yet. Both flags are
            // cleared, and the value tweens are restarted with false so drawHelp stops moving
            // them.
            if (leftSlideAnim.isFinished() == true) {
                if (GameMode.started == false) GameMode.start();
                helpShown = false;
                isActive  = false;
                blinkAnim.restart(false);
                rightSlideAnim.restart(false);
            }
            bgAlpha = alpha;
        }

        // The box this returns frames every later element. The 0.5, 0.5 anchor centres the panel
        // on (160, yPos).
        float[] bgBox = app.render.SpriteRenderer.drawTexture(
                R.drawable.selnovia_bg, false,
                160.0f, yPos,
                320.0f, 100.0f,
                bgAlpha, 0.5f, 0.5f
        );

        // This range keeps GameScreen.modeNames and modeScales indexed within the modes handled
        // here. Other modes get no badge.
        if (Board.gameMode >= 1 && Board.gameMode <= 13) {
            float badgeW = 160.0f;
            float badgeH = 72.0f;
            // The badge size is given in layout units and converted with scaleToPixels before
            // drawing.
            float[] pixSize = app.render.SpriteRenderer.scaleToPixels(badgeW, badgeH);
            // The badge is centred on the panel's top edge, bgBox[1], with a 0.7 vertical anchor.
            float[] badgeBox = app.render.SpriteRenderer.drawTexture(
                    R.drawable.play_badge, false,
                    160.0f, bgBox[1],
                    pixSize[0], pixSize[1],
                    alpha, 0.5f, 0.7f
            );
            // The mode name sits at 55% of the badge height and is drawn 0.1 smaller than that
            // mode's modeScales entry.
            FontStyles.wendyBlank.drawDoubleRow(20,  "" + GameScreen.modeNames[Board.gameMode] , 160.0f, badgeBox[1] + (badgeBox[3] * 0.55f), badgeBox[2], badgeBox[3], GameScreen.modeScales[Board.gameMode] - 0.1f, -7.0f, Color.WHITE, alpha * 255.0f, 0);
        }
        // The tap prompt appears only during the slide-in, not during the exit fade.
        if (leftSlideAnim.isLooping() == true) drawTapToContinue();
        // drawHelp gets the same alpha as the badge, so the goal boxes fade with it during the
        // exit.
        drawHelp(bgBox, alpha);
    }

    // -------------------------------------------------------------------------
    // drawAlert  one big switch per level
    // -------------------------------------------------------------------------
    private static void drawAlert(float[] bgBox, int levelIndex, int targetValue, int tapCount,
                                  String unused, float alpha, float leftBezierT, float rightBezierT) {

        // The box centres sit at 27% and 73% of the panel width and 40% of its height. Example:
        // left 0, width 320 gives x 86.4 and 233.6.
        float leftBoxX  = bgBox[0] + (bgBox[2] * 0.27f);
        float rightBoxX = bgBox[0] + (bgBox[2] * 0.73f);
        float alertY    = bgBox[1] + (bgBox[3] * 0.4f);

        // Zero boxes are the default. For mode 12 rightBox stays all zeros, so the right-hand
        // coordinates below come out near 0; case 12 never draws with them.
        float[] leftBox  = {0, 0, 0, 0};
        float[] rightBox = {0, 0, 0, 0};

        // Mode 3 uses wider boxes (125 instead of 110) than the other two-box modes. Mode 12 draws
        // a single box at the panel centre.
        if (levelIndex == 3) {
            leftBox  = app.render.SpriteRenderer.drawTexture(R.drawable.gamestarting_alert_box, false, leftBoxX,  alertY, 125, 45, alpha, 0.5f, 0.5f);
            rightBox = app.render.SpriteRenderer.drawTexture(R.drawable.gamestarting_alert_box, false, rightBoxX, alertY, 125, 45, alpha, 0.5f, 0.5f);
        } else if (levelIndex == 12) {
            leftBox = app.render.SpriteRenderer.drawTexture(R.drawable.gamestarting_alert_box, false, bgBox[0] + (bgBox[2] * 0.5f), alertY, 110, 45, alpha, 0.5f, 0.5f);
        } else {
            leftBox  = app.render.SpriteRenderer.drawTexture(R.drawable.gamestarting_alert_box, false, leftBoxX,  alertY, 110, 45, alpha, 0.5f, 0.5f);
            rightBox = app.render.SpriteRenderer.drawTexture(R.drawable.gamestarting_alert_box, false, rightBoxX, alertY, 110, 45, alpha, 0.5f, 0.5f);
        }

        // In each box, the title sits at 30% of the box height and the value at 66%.
        float rTitleX = rightBox[0] + (rightBox[2] * 0.5f);
        float rTitleY = rightBox[1] + (rightBox[3] * 0.3f);
        float rValX   = rightBox[0] + (rightBox[2] * 0.5f);
        float rValY   = rightBox[1] + (rightBox[3] * 0.66f);

        float lTitleX = leftBox[0]  + (leftBox[2]  * 0.5f);
        float lTitleY = leftBox[1]  + (leftBox[3]  * 0.3f);
        float lValX   = leftBox[0]  + (leftBox[2]  * 0.5f);
        float lValY   = leftBox[1]  + (leftBox[3]  * 0.66f);

        if (levelIndex == 10) {
            // Mode 10 puts its value at the vertical middle of the left box, where case 10 starts
            // its image.
            lValY = leftBox[1] + (leftBox[3] * 0.5f);
        }

        // The right value curves from its box through (160,160) and (160,100) to (19,19). Example:
        // with a start of (233.6, 240) and t 0.5, x = 0.125·233.6 + 0.75·160 + 0.125·19 ≈ 151.6.
        float[] rCoord = cubicBezier(rightBezierT, rValX, rValY, 160.0f, 160.0f, 160.0f, 100.0f, 19.0f, 19.0f);
        float rBezX = rCoord[0];
        float rBezY = rCoord[1];

        float lBezX;
        float lBezY;
        // The level 9 target ends at x 160 and at 40% of BoardLayout.boardHeight, rather than near the
        // top.
        if (levelIndex == 9) {
            float[] lCoord = cubicBezier(leftBezierT, lValX, lValY, 160.0f, 160.0f, 160.0f, 100.0f, 160.0f, BoardLayout.boardHeight * 0.5f * 0.8f);
            lBezX = lCoord[0];
            lBezY = lCoord[1];
        } else {
            // Every mode except 9 sends the left value to (125,18).
            float[] lCoord = cubicBezier(leftBezierT, lValX, lValY, 160.0f, 160.0f, 160.0f, 100.0f, 125.0f, 18.0f);
            lBezX = lCoord[0];
            lBezY = lCoord[1];
        }

        // ---- level-specific drawing ------------------------------------------
        switch (levelIndex) {

            // These four modes show a numeric target on the left and the moves left on the right.
            case 1: case 9: case 11: case 13:
                FontStyles.carterAlphabet.drawAndMeasure(10, GameHolder.getContext().getString(R.string.txt_Alert_Target), lTitleX, lTitleY, leftBox[2], leftBox[3] * 0.5f, 0.35f, -6f, Color.rgb(248, 253, 27), 255.0f * alpha, 0);
                FontStyles.wendyBlank.drawDoubleRow(10, "" + targetValue, lBezX, lBezY, leftBox[2], leftBox[3] * 0.5f, 0.42f, -6f, -1, 255.0f * alpha, 0);
                FontStyles.carterAlphabet.drawAndMeasure(10, GameHolder.getContext().getString(R.string.txt_Alert_Taps), rTitleX, rTitleY, rightBox[2], rightBox[3] * 0.5f, 0.35f, -6f, Color.rgb(248, 253, 27), 255.0f * alpha, 0);
                FontStyles.wendyBlank.drawDoubleRow(10, "" + tapCount, rBezX, rBezY, rightBox[2], rightBox[3] * 0.5f, 0.42f, -6f, -1, 255.0f * alpha, 0);
                break;

            case 2:
                // The lh/rh names are swapped: lh positions come from the right box and rh from
                // the left. Target is drawn in the left box and Life in the right, both at 25%
                // height, higher than the other modes' 30%.
                float lhTitleX = rightBox[0] + (rightBox[2] * 0.5f);
                float lhTitleY = rightBox[1] + (rightBox[3] * 0.25f);
                float rhTitleX = leftBox[0]  + (leftBox[2]  * 0.5f);
                float rhTitleY = leftBox[1]  + (leftBox[3]  * 0.25f);

                FontStyles.carterAlphabet.drawAndMeasure(10, GameHolder.getContext().getString(R.string.txt_Alert_Target), rhTitleX, rhTitleY, leftBox[2], leftBox[3] * 0.5f, 0.35f, -6f, Color.rgb(248, 253, 27), 255.0f * alpha, 0);
                FontStyles.wendyBlank.drawDoubleRow(10, "" + targetValue, lBezX, lBezY, leftBox[2], leftBox[3] * 0.5f, 0.42f, -6f, -1, 255.0f * alpha, 0);
                FontStyles.carterAlphabet.drawAndMeasure(10, GameHolder.getContext().getString(R.string.txt_Alert_Life), lhTitleX, lhTitleY, rightBox[2], rightBox[3] * 0.5f, 0.35f, -6f, Color.rgb(248, 253, 27), 255.0f * alpha, 0);
                // In place of a move count, mode 2 flies an icon with the literal number 3 over it
                // along the right-hand curve.
                app.render.SpriteRenderer.drawTexture(1719040866, true, rBezX, rBezY, 24.0f, 24.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.5f, 0.5f);
                FontStyles.grayLabel.drawAndMeasure(5, "" + 3, rBezX, rBezY, 30f, 30f, 0.5f, -5f, 0xffffff00, 255.0f * alpha, 0);
                break;

            case 3:
                FontStyles.carterAlphabet.drawAndMeasure(10, GameHolder.getContext().getString(R.string.txt_Alert_Collect), lTitleX, lTitleY, leftBox[2], leftBox[3] * 0.5f, 0.35f, -6f, Color.rgb(248, 253, 27), 255.0f * alpha, 0);
                FontStyles.carterAlphabet.drawAndMeasure(10, GameHolder.getContext().getString(R.string.txt_Alert_Taps), rTitleX, rTitleY, rightBox[2], rightBox[3] * 0.5f, 0.35f, -6f, Color.rgb(248, 253, 27), 255.0f * alpha, 0);
                FontStyles.wendyBlank.drawDoubleRow(10, "" + tapCount, rBezX, rBezY, rightBox[2], rightBox[3] * 0.5f, 0.42f, -6f, -1, 255.0f * alpha, 0);

                // Room for three slots only, so GemLevelManager.gemCount must not exceed 3. With
                // one slot the gap is 0 and the slot sits at lBezX.
                float[] gemGemX = {0, 0, 0};
                // The slots are spaced out from lBezX. Example: lBezX 100 with three gems gives x
                // 62, 97 and 132; with two gems, 85 and 125.
                int gemPosX = (int) lBezX;
                int gemGap  = 0;
                if (GemLevelManager.gemCount == 2) { gemPosX = (int)(lBezX - 15f); gemGap = 40; }
                else if (GemLevelManager.gemCount == 3) { gemPosX = (int)(lBezX - 38.0f); gemGap = 35; }
                for (int i = 0; i < GemLevelManager.gemCount; i++) {
                    gemGemX[i] = gemPosX + i * gemGap;
                }
                GemLevelManager.drawGemsAt(gemGemX, (int)lBezY);
                break;

            case 4:
                FontStyles.carterAlphabet.drawAndMeasure(10, GameHolder.getContext().getString(R.string.txt_Alert_Collect), lTitleX, lTitleY, leftBox[2], leftBox[3] * 0.5f, 0.35f, -6f, Color.rgb(248, 253, 27), 255.0f * alpha, 0);
                // An empty current word leaves the Collect box with no value.
                if (WordManiaGame.currentWord.isEmpty() == false) {
                    FontStyles.wendyBlank.drawDoubleRow(10, "" + WordManiaGame.currentWord, lBezX, lBezY, leftBox[2], leftBox[3] * 0.5f, 0.42f, -6f, -1, 255.0f * alpha, 0);
                }
                FontStyles.carterAlphabet.drawAndMeasure(10, GameHolder.getContext().getString(R.string.txt_Alert_Taps), rTitleX, rTitleY, rightBox[2], rightBox[3] * 0.5f, 0.35f, -6f, Color.rgb(248, 253, 27), 255.0f * alpha, 0);
                FontStyles.wendyBlank.drawDoubleRow(10, "" + tapCount, rBezX, rBezY, rightBox[2], rightBox[3] * 0.5f, 0.42f, -6f, -1, 255.0f * alpha, 0);
                break;

            case 5:
                FontStyles.carterAlphabet.drawAndMeasure(10, GameHolder.getContext().getString(R.string.txt_Alert_Target), lTitleX, lTitleY, leftBox[2], leftBox[3] * 0.5f, 0.35f, -6f, Color.rgb(248, 253, 27), 255.0f * alpha, 0);
                // Mode 5's count is drawn in carterAlphabet at value scale 0.42, not with
                // drawDoubleRow like the other values.
                FontStyles.carterAlphabet.drawAndMeasure(10, "" + MiningGame.activeTileCount, lBezX, lBezY, leftBox[2], leftBox[3] * 0.5f, 0.42f, -6f, -1, 255.0f * alpha, 0);
                FontStyles.carterAlphabet.drawAndMeasure(10, GameHolder.getContext().getString(R.string.txt_Alert_Taps), rTitleX, rTitleY, rightBox[2], rightBox[3] * 0.5f, 0.35f, -6f, Color.rgb(248, 253, 27), 255.0f * alpha, 0);
                FontStyles.wendyBlank.drawDoubleRow(10, "" + tapCount, rBezX, rBezY, rightBox[2], rightBox[3] * 0.5f, 0.42f, -6f, -1, 255.0f * alpha, 0);
                break;

            case 6: case 7: {
                // This second curve starts from the point already on the first curve, and both
                // share t. At t 0 both sit at the box value. At t 1 the first reaches (125,18) and
                // this one ends at (138,18).
                float[] altCoord = cubicBezier(leftBezierT, lBezX, lBezY, 160.0f, 160.0f, 160.0f, 100.0f, 138.0f, 18.0f);
                float l2X = altCoord[0];
                float l2Y = altCoord[1];
                FontStyles.carterAlphabet.drawAndMeasure(10, GameHolder.getContext().getString(R.string.txt_Alert_Target), lTitleX, lTitleY, leftBox[2], leftBox[3] * 0.5f, 0.35f, -6f, Color.rgb(248, 253, 27), 255.0f * alpha, 0);
                FontStyles.wendyBlank.drawDoubleRow(10, "" + targetValue, l2X, l2Y, leftBox[2], leftBox[3] * 0.5f, 0.42f, -6f, -1, 255.0f * alpha, 0);
                FontStyles.carterAlphabet.drawAndMeasure(10, GameHolder.getContext().getString(R.string.txt_Alert_Taps), rTitleX, rTitleY, rightBox[2], rightBox[3] * 0.5f, 0.35f, -6f, Color.rgb(248, 253, 27), 255.0f * alpha, 0);
                FontStyles.wendyBlank.drawDoubleRow(10, "" + tapCount, rBezX, rBezY, rightBox[2], rightBox[3] * 0.5f, 0.42f, -6f, -1, 255.0f * alpha, 0);
            } break;

            case 8:
                FontStyles.carterAlphabet.drawAndMeasure(10, GameHolder.getContext().getString(R.string.txt_Alert_Collect), lTitleX, lTitleY, leftBox[2], leftBox[3] * 0.5f, 0.35f, -6f, Color.rgb(248, 253, 27), 255.0f * alpha, 0);
                FontStyles.carterAlphabet.drawAndMeasure(10, GameHolder.getContext().getString(R.string.txt_Alert_Taps), rTitleX, rTitleY, rightBox[2], rightBox[3] * 0.5f, 0.35f, -6f, Color.rgb(248, 253, 27), 255.0f * alpha, 0);
                FontStyles.wendyBlank.drawDoubleRow(10, "" + tapCount, rBezX, rBezY, rightBox[2], rightBox[3] * 0.5f, 0.42f, -6f, -1, 255.0f * alpha, 0);
                float[] ticksTicksX = {0, 0, 0};
                int ticksPosX = (int) lBezX;
                int ticksGap  = 0;
                // Same spacing scheme as the gems, with tighter gaps. Example: lBezX 100 with
                // three slots gives 70, 100 and 130; with two, 85 and 123.
                if (BringMeDownLevels.slotCount == 2) { ticksPosX = (int)(lBezX - 15f); ticksGap = 38; }
                else if (BringMeDownLevels.slotCount == 3) { ticksPosX = (int)(lBezX - 30.0f); ticksGap = 30; }
                for (int i = 0; i < BringMeDownLevels.slotCount; i++) {
                    ticksTicksX[i] = ticksPosX + i * ticksGap;
                }
                BringMeDownLevels.drawTicksAt(ticksTicksX, (int)lBezY);
                break;

            case 10: {
                // Mode 10 has no target text. Its image rides a second curve from the first
                // curve's point and ends at (160,60).
                float[] altCoord = cubicBezier(leftBezierT, lBezX, lBezY, 160.0f, 160.0f, 160.0f, 100.0f, 160.0f, 60.0f);
                float lX = altCoord[0];
                float lY = altCoord[1];
                FontStyles.carterAlphabet.drawAndMeasure(10, GameHolder.getContext().getString(R.string.txt_Alert_Taps), rTitleX, rTitleY, rightBox[2], rightBox[3] * 0.5f, 0.35f, -6f, Color.rgb(248, 253, 27), 255.0f * alpha, 0);
                FontStyles.wendyBlank.drawDoubleRow(10, "" + tapCount, rBezX, rBezY, rightBox[2], rightBox[3] * 0.5f, 0.42f, -6f, -1, 255.0f * alpha, 0);
                float imgScl = 0.7f;
                // The image for the current RevealItMode.modeIndex. A null entry leaves only the
                // Taps box drawn.
                Descriptor desc = RevealItMode.revealImages.get(RevealItMode.modeIndex);
                if (desc != null) {
                    float imgW;
                    float imgH;
                    Viewport layout;
                    // shrink the image until it fits into the alert area
                    do {
                        // The do-while runs at least once, so the scale is at most 0.65. It then
                        // drops in 0.05 steps until both sides fit 23% of squareAlertTall.
                        // Example: level 200 against a 69 limit stops at about 0.30 (width 60).
                        imgScl -= 0.05f;
                        // desc.level and desc.value serve as the image's base width and height,
                        // and desc.code as its texture id.
                        imgW = desc.level * imgScl;
                        imgH = desc.value * imgScl;
                        layout = AlertLayouts.squareAlertTall;
                    } while (imgW > layout.width * 0.23f || imgH > layout.height * 0.23f);
                    app.render.SpriteRenderer.drawTexture(desc.code, true, lX, lY, imgW, imgH, alpha, 0.5f, 0.5f);
                }
            } break;

            case 12: {
                // The single mode 12 value rides a second curve ending at (80,18), left of the
                // other modes' end points.
                float[] altCoord = cubicBezier(leftBezierT, lBezX, lBezY, 160.0f, 160.0f, 160.0f, 100.0f, 80.0f, 18.0f);
                float aX = altCoord[0];
                float aY = altCoord[1];
                FontStyles.carterAlphabet.drawAndMeasure(10, GameHolder.getContext().getString(R.string.txt_Alert_Capture), lTitleX, lTitleY, leftBox[2], leftBox[3] * 0.5f, 0.35f, -6f, Color.rgb(248, 253, 27), 255.0f * alpha, 0);
                // Shows the capture goal as text. Example: a winThreshold of 5 reads "5 Tiles".
                FontStyles.wendyBlank.drawDoubleRow(10, CatchTheFlagMode.winThreshold + " Tiles", aX, aY, leftBox[2], leftBox[3] * 0.5f, 0.42f, -6f, -1, 255.0f * alpha, 0);
            } break;

            // Modes with no case here still get the empty boxes drawn above, with no titles or
            // values.
            default:
                // no alert for unknown levels
                break;
        }
    }

    // -------------------------------------------------------------------------
    // cubicBezier
    // -------------------------------------------------------------------------
    private static float[] cubicBezier(float t,
                                       float x0, float y0,
                                       float x1, float y1,
                                       float x2, float y2,
                                       float x3, float y3) {
        // Only the upper bound is clamped, so a tween overshooting past 1 holds the point at (x3,
        // y3). Callers start t at 0.
        if (t > 1) t = 1;
        float[] pos = {0.0f, 0.0f};

        // Bernstein weights for a cubic curve, which always sum to 1. Example: t 0.5 gives 0.125,
        // 0.375, 0.375 and 0.125; t 0 returns (x0,y0) and t 1 returns (x3,y3).
        float u    = 1.0f - t;
        float uuu  = u * u * u;
        float uut3 = 3.0f * u * u * t;
        float utt3 = 3.0f * u * t * t;
        float ttt  = t * t * t;

        pos[0] = uuu * x0 + uut3 * x1 + utt3 * x2 + ttt * x3;
        pos[1] = uuu * y0 + uut3 * y1 + utt3 * y2 + ttt * y3;

        return pos;
    }

    // -------------------------------------------------------------------------
    // startHelp
    // -------------------------------------------------------------------------
    public static void startHelp() {
        // Starts the exit. Meant to follow setHintForLevel, it flips all three tweens to the
        // opposite restart flags and sets isActive so drawHelp moves the values. It also clears
        // the hints, so drawHints stops drawing them.
        leftSlideAnim.restart(false);
        rightSlideAnim.restart(true);
        blinkAnim.restart(true);
        isActive   = true;
        hintLine1  = "";
        hintLine2  = "";
        leftSlide  = 0.0f;
        rightSlide = 0.0f;
    }

    // -------------------------------------------------------------------------
    // setHintForLevel
    // -------------------------------------------------------------------------
    public static void setHintForLevel() {
        // Starts the slide-in. Both values return to t 0 inside their boxes, and isActive is
        // cleared so they stay there until startHelp.
        leftSlide  = 0.0f;
        rightSlide = 0.0f;
        isActive   = false;
        helpShown  = true;

        leftSlideAnim.restart(true);
        rightSlideAnim.restart(false);
        blinkAnim.restart(false);

        // Hint text for the current mode. An unlisted mode keeps whatever the hint lines held
        // before, and startHelp empties them.
        switch (Board.gameMode) {
            case 1:  hintLine1 = "Swipe over similar fruits";    hintLine2 = "to achieve target";         break;
            case 2:  hintLine1 = "Avoid bee climbing up";        hintLine2 = "to bite Tom";               break;
            case 3:  hintLine1 = "Swipe and collect";            hintLine2 = "target fruits";             break;
            case 4:  hintLine1 = "Collect the letters";          hintLine2 = "to form target word";       break;
            case 5:  hintLine1 = "Swipe similer fruits to";      hintLine2 = "clear hidden fruits";       break;
            case 6:  hintLine1 = "Clear the snow before";        hintLine2 = "it covers the board";       break;
            case 7:  hintLine1 = "Swipe and break ice";          hintLine2 = "to achieve target";         break;
            case 8:  hintLine1 = "Bring down the food items";    hintLine2 = "to collect them";           break;
            case 9:  hintLine1 = "Stack similar fruits to";      hintLine2 = "achieve the target";        break;
            case 10: hintLine1 = "Swipe similer fruits to";      hintLine2 = "reveal hidden objects";     break;
            case 11: hintLine1 = "Tackle fruit reduction by";    hintLine2 = "collecting X multipliers";  break;
            case 12: hintLine1 = "Compete with rotato";          hintLine2 = "and conquer board";         break;
            case 13: hintLine1 = "Avoid spiders from conquering";hintLine2 = "your board";                break;
            default: break;
        }
    }
}
