/*
 * Tracks three special powers, ids 101, 102 and 103, whose stock and use counts live in the app
 * settings, and draws their slot bar and a purchase popup. Each frame, update advances swipe,
 * splash and knife effects, then sends any touch queued in Board.pendingTouch, with touchRow and
 * touchCol, to handleTouch. handleTouch branches on selectedPower: 101 starts a swipe from one
 * cell, 102 starts a splash at one cell, and 103 builds a knife path from down and move events.
 * All state is static and shared with the board, screen and effect classes. initPowers must run
 * before drawPowerInfo, or the lookup finds nothing and the popup is skipped.
 */
package game.board;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;

import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameHolder;
import com.ralrozo.swipedgeo.GameMode;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import com.ralrozo.swipedgeo.R;

import app.board.BoardLogic;
import app.board.GemLevelManager;
import app.board.ReducingCandyMode;

import app.coin.BoardLayout;
import app.coin.CoinBoard;
import app.coin.FontStyles;
import app.coin.Haptics;
import app.coin.SoundPlayer;
import app.coin.StateHolder;

import app.render.SpriteRenderer;

import app.alerts.AlertLayouts;
import app.alerts.Tween;
import app.alerts.Viewport;

import game.sprite.GameMenu;
import game.sprite.Sprite;

import app.easing.LinearMap;

import java.util.HashMap;
import java.util.Map;

public class SplPowerManager {

    /**
     * Each row is {power id, icon size}; the id keys the settings count shown in a slot, and the
     * size is the resting icon width and height and one end of the glow pulse.
     */
    public static final int[][] powerSlotKeys = {
            {101, 34}, {102, 34}, {103, 34}
    };
    /**
     * Indexed by slot 0 to 2, in the same order as powerSlotKeys, so index 0 pairs with id 101.
     */
    public static final int[] powerIcons = {
            R.drawable.genie, R.drawable.hammer, R.drawable.knife
    };
    public static final int[] powerGlowIcons = {
            R.drawable.genie_glow, R.drawable.hammer_glow, R.drawable.knife_glow
    };
    /**
     * Filled by initPowers; index 3 holds the id 100 placeholder with empty text.
     */
    static PowerInfo[] powers = new PowerInfo[4];
    /**
     * Set per slot to play the glow pulse; drawPowerIcons clears it when the return half of the
     * pulse finishes.
     */
    public static final boolean[] powerAnimating = new boolean[3];
    // 100 means no power is selected
    public static int selectedPower = 100;
    /**
     * Y of the last slot base drawn, which is slot 0 because slots are drawn from index 2 down.
     */
    public static float barY;
    /**
     * Reset to 0 when the hammer fires and compared with 3 and 15 in the knife branch.
     */
    public static int sliceCount;
    /**
     * Cell picked by the queued touch; update passes it with touchCol to handleTouch.
     */
    public static int touchRow;
    public static int touchCol;
    /**
     * Blocks a new genie or hammer activation while set; each of the three branches sets it when a
     * power starts.
     */
    public static boolean powerActive; //power being used
    public static boolean powerEnabled;
    /**
     * Drives the popup's grow-in value from 0 to 194.
     */
    public static final Tween popTween = new Tween();
    /**
     * Drives the slot bar's vertical offset between 120 and 0.
     */
    public static final Tween slideTween = new Tween();
    public static final Map<Integer, PowerInfo> powerInfos = new HashMap<Integer, PowerInfo>();

    /**
     * One flag per slot; each activation resets its own slot's flag to 0.
     */
    public static final int[] powerUsedFlags = {0, 0, 0};

    /**
     * Reads the stored count and writes back count minus amount with no clamp, so the value can go
     * below zero.
     */
    public static void consumePower(int power, int amount) {
        int current = getPowerCount(power);
        setPowerCount(power, current - amount);
    }

    /**
     * Draws the buy popup for a power id from powerInfos; id 100 and unknown ids draw nothing.
     */
    public static void drawPowerInfo(int id) {
        PowerInfo info = powerInfos.get(Integer.valueOf(id));
        if (id == 100) {
            return;
        }
        if (info == null) {
            return;
        }
        // The pop value runs from 0 to 194 and is used as the frame width. It also maps linearly
        // to a height of 0 to 272, so at 97 the frame is 97 by 136.
        float popValue = popTween.tweenByTypeRealtime(750.0f, 5.0f, 0.0f, 194.0f, 3.0f, 1);
        float scaleY = LinearMap.interpolate(0.0f, 194.0f, 0.0f, 272.0f, popValue);
        LinearMap.interpolate(0.0f, 194.0f, 0.0f, 0.6f, popValue);
        LinearMap.interpolate(0.0f, 194.0f, 0.0f, 1.0f, popValue);

        Viewport vp = AlertLayouts.fbAlertLow;
        vp.placeFrame(true, 160.0f, 240.0f, popValue, scaleY, 0.5f, 0.5f);

        // The tint rises with the pop, from 0 at 0 to 100 at 194.
        float bgAlpha = LinearMap.interpolate(0.0f, 194.0f, 0.0f, 100.0f, popValue);
        GameRenderer.drawBlackTint(bgAlpha, 0.6f);
        SpriteRenderer.drawSpriteNoFlip(vp.textureId, vp.x, vp.y, vp.width, vp.height, 0.5f, 0.5f);

        float[] coinBar = SpriteRenderer.drawTexture(R.drawable.coin_bar, false, vp.xAt(9.0f), vp.yAt(8.0f), vp.widthOf(75.0f), vp.heightOf(24.0f), 0.0f, 0.0f);
        // The coin icon sits at 15% of the bar width and the plus button at 85%, both on the bar's
        // vertical middle less one unit.
        float coinIconOffset = coinBar[0] + coinBar[2] * 0.15f;
        float rowCenterY = coinBar[1] + coinBar[3] / 2.0f - 1.0f;
        SpriteRenderer.drawTexture(R.drawable.coin, false, coinIconOffset, rowCenterY, vp.widthOf(18.0f), vp.heightOf(18.0f), 0.5f, 0.5f);
        Sprite barSprite = GameScreen.plusButtons[1];
        barSprite.placeFlipped(false, coinBar[0] + coinBar[2] * 0.85f, rowCenterY, vp.widthOf(18.0f), vp.heightOf(18.0f), 0.5f, 0.5f);
        barSprite.update();

        int coins = CoinBoard.getGameCoins();
        float scoreOffset = coinBar[0] + coinBar[2] * 0.5f;
        FontStyles.scoreDigits.drawDoubleRow(10, "" + coins, scoreOffset, rowCenterY, coinBar[2] * 0.57f, coinBar[3] * 0.95f, vp.scaled(0.27f), -7.0f, Color.rgb(255, 255, 255), 255.0f, 0);

        Sprite gemBar = GameScreen.popupCloseButtons[3];
        gemBar.placeAt(vp.xAt(180.0f), vp.yAt(-3.0f), vp.widthOf(35.0f), vp.heightOf(30.0f), 1.0f, 0.0f);
        gemBar.update();

        // Uses the glow icon from PowerInfo, not the powerIcons array.
        SpriteRenderer.drawTexture(info.glowIcon, false, vp.xAt(90.0f), vp.yAt(56.0f), vp.widthOf(46.0f), vp.heightOf(46.0f), 0.5f, 0.5f);

        // One y position per buy row. The loop runs over Haptics.rowSprites, so that array must
        // have at most three entries to match rowYs and thresholds.
        int[] rowYs = {132, 175, 217};
        for (int row = 0; row < Haptics.rowSprites.length; row++) {
            float[] buyRow = SpriteRenderer.drawTexture(R.drawable.buy_bar, false, vp.xAt(90.0f), vp.yAt((float) rowYs[row]), vp.widthOf(154.0f), vp.heightOf(44.0f), 0.5f, 0.5f);
            float countX = buyRow[0] + buyRow[2] * 0.15f;
            float rowY = vp.yAt((float) rowYs[row]);
            float countW = vp.widthOf(75.0f);
            float countH = vp.heightOf(75.0f);
            float countSize = vp.scaled(0.55f);
            // Shows the pack size from column 0 of thresholds; for the Genie, row 1 reads "x3".
            FontStyles.carterMiniLabel.drawDoubleRow(5, "x" + info.thresholds[row][0], countX, rowY, countW, countH, countSize, -2.0f, -1, 255.0f, 2);

            Sprite rowSprite = Haptics.rowSprites[row];
            rowSprite.placeAt(buyRow[0] + buyRow[2] * 0.7f, buyRow[1] + buyRow[3] * 0.5f, vp.widthOf(70.0f), vp.heightOf(29.0f), 0.5f, 0.5f);
            rowSprite.update();
            float coinCenterX = rowSprite.drawData[0] + rowSprite.drawData[2] * 0.27f;
            float coinLabelX = rowSprite.drawData[0] + rowSprite.drawData[2] * 0.48f;
            // Scales the price text with the button's drawn width; at exactly 70 units wide this
            // is 0.38 scaled.
            float coinLabelSize = rowSprite.drawData[2] * vp.scaled(0.38f) / vp.widthOf(70.0f);
            float coinIconY = vp.yAt((float) rowYs[row]);
            float coinIconW = vp.widthOf(20.0f);
            float coinIconH = vp.heightOf(20.0f);
            SpriteRenderer.drawTexture(R.drawable.coin, false, coinCenterX, coinIconY, coinIconW, coinIconH, 0.5f, 0.5f);
            float coinLabelW = vp.widthOf(55.0f);
            float coinLabelH = vp.heightOf(55.0f);
            // Shows the coin price from column 1 of thresholds, so the Genie's rows read 50, 120
            // and 200.
            FontStyles.carterSymbols.drawDoubleRow(10, "" + info.thresholds[row][1], coinLabelX, vp.yAt((float) rowYs[row]), coinLabelW, coinLabelH, coinLabelSize, -6.0f, -1, 255.0f, 2);
        }

        float nameX = vp.xAt(90.0f);
        float nameY = vp.yAt(82.0f);
        float nameW = vp.widthOf(150.0f);
        float nameH = vp.heightOf(150.0f);
        float nameSize = vp.scaled(0.55f);
        FontStyles.wendyLabel.drawAndMeasure(10, info.name, nameX, nameY, nameW, nameH, nameSize, -5.0f, -1, 255.0f, 0);
        FontStyles.wendyShadowLabel.drawDoubleRow(30, info.description, vp.xAt(90.0f), vp.yAt(99.0f), vp.width, vp.height, vp.scaled(0.34f), -6.0f, -1, 255.0f, 0);
    }

    /**
     * Per-frame step; the order matters, because effects advance before the queued touch is
     * applied and the knife trail is drawn after it.
     */
    public static void update() {
        if (SwipeMover.spawnEnabled) {
            SwipeMover.updateEffects();
            // Falling cells animate only while spawning is on.
            if (LevelPowerManager.cellsFalling) {
                LevelPowerManager.animateFallingCells();
            }
        }
        // A running swipe first marks its selection, then steps its move once ready is set.
        if (SwipeMover.animating && !SwipeMover.ready) {
            SwipeMover.markSelection();
        } else if (SwipeMover.animating && SwipeMover.ready) {
            SwipeMover.stepMove();
        }
        SplashEffects.updateSprays();
        SplashEffects.updateSplashes();
        // The touch is applied once and its flag cleared. LevelPowerManager.chainCount is passed
        // as the touch type.
        if (Board.pendingTouch) {
            handleTouch(touchRow, touchCol, LevelPowerManager.pointTemp, LevelPowerManager.chainCount);
            Board.pendingTouch = false;
        }
        if (KnifeTrail.active) {
            // Equal to: not mode 9, or mode 9 with no pending release. In mode 9 the trail stops
            // drawing once a release is pending.
            if (Board.gameMode != 9 || (Board.gameMode == 9 && !KnifeTrail.pending)) {
                KnifeTrail.drawTrail();
            }
        }
        if (SplashEffects.active) {
            SplashEffects.updateFrame();
        }
        if (SplashEffects.dropletsActive) {
            SplashEffects.updateDroplets();
        }
    }

    /**
     * Draws the pause button and the three power slots with their icons, counts and plus buttons,
     * all pushed down by a sliding offset.
     */
    public static void drawPowerIcons(boolean show) {
        // 120 keeps the bar below the screen, 0 shows it fully
        float offset = 120f;

        // When showing, the offset slides from 120 to 0 and locks at 0 when the tween ends. After
        // the level ends it stays at 120, so the bar remains hidden.
        if (show) {
            if (!Board.levelEnded) {
                offset = slideTween.tweenWithDuration(7, 120f, 0f, 5f, 1);
                if (slideTween.isFinished()) offset = 0f;
            }
        } else {
            // When hiding, the offset follows 0 to 120 while the tween runs and falls back to the
            // default 120 once it finishes.
            float hideOffset = slideTween.tweenWithDuration(7, 0f, 120f, 5f, 0);
            if (!slideTween.isFinished()) {
                offset = hideOffset;
            }
        }

        float[] numPause = SpriteRenderer.scaleToPixels(20f, 20f);
        GameMenu.pauseButton.placeAt(numPause[0], 480f - numPause[1] + offset, 35f, 35f, 0.5f, 0.5f);
        GameMenu.pauseButton.update();

        int slotIndex = 2;
        int slotPos = 0;

        // Lays slots out right to left: index 2 at x 315, index 1 at 315 minus 0.9 spacing, and
        // index 0 at 315 minus 1.8 spacing.
        while (slotIndex >= 0) {
            float[] slotPos3 = SpriteRenderer.drawTexture(R.drawable.power_base, false, 315f - slotPos * (BoardLayout.spacingX * 0.9f), 490f + offset, BoardLayout.spacingX, BoardLayout.spacingY, 0f, 0f, 1f, 1f, 1f, 1f);

            barY = slotPos3[1];
            float iconX = slotPos3[0] + slotPos3[2] * 0.49f;
            float iconY = slotPos3[1] + slotPos3[3] * 0.67f;

            GameScreen.powerButtons[slotIndex].placeSprite(iconX, iconY, 50, 50, 0.5f, 1f, true);

            float iconScale;

            float iconAlpha;

            // A disabled button is drawn at 30% alpha, an enabled one at full.
            if (!GameScreen.powerButtons[slotIndex].isEnabled()) {
                iconAlpha = 0.3f; //full alpha when enabled, 30% otherwise
            } else {
                iconAlpha = 1.0f;
            }
            if (powerAnimating[slotIndex]) {
                // A glow pulse has two halves, from size 34 up to 50 and then from 50 back to 34.
                // The flag is cleared only when the second half finishes, and the plain icon
                // returns.
                if (!StateHolder.slotArray[slotIndex].isLooping()) {
                    iconScale = StateHolder.slotArray[slotIndex].tweenWithDuration(5, powerSlotKeys[slotIndex][1], 50, 3, 4);
                } else {
                    iconScale = StateHolder.slotArray[slotIndex].tweenWithDuration(5, 50, powerSlotKeys[slotIndex][1], 3, 4);
                    if (StateHolder.slotArray[slotIndex].isFinished()) {
                        powerAnimating[slotIndex] = false;
                    }
                }
                SpriteRenderer.drawTexture(powerGlowIcons[slotIndex], true,
                        GameScreen.powerButtons[slotIndex].x,
                        GameScreen.powerButtons[slotIndex].y,
                        iconScale, iconScale,
                        iconAlpha, 0.5f, 1f);
            } else {
                SpriteRenderer.drawTexture(powerIcons[slotIndex], true,
                        GameScreen.powerButtons[slotIndex].x,
                        GameScreen.powerButtons[slotIndex].y,
                        powerSlotKeys[slotIndex][1],
                        powerSlotKeys[slotIndex][1],
                        iconAlpha, 0.5f, 1f);
            }

            float countX = slotPos3[0] + slotPos3[2] * 0.3f;
            float countY = slotPos3[1] + slotPos3[3] * 0.65f;

            GameScreen.powerPlusButtons[slotIndex].placeAt(slotPos3[0] + slotPos3[2] * 0.75f, slotPos3[1] + slotPos3[3] * 0.7f, 18f, 18f, 0.5f, 0.5f);
            GameScreen.powerPlusButtons[slotIndex].update();

            // The count shown is read from settings on every frame through the slot's power id.
            int powerCount = getPowerCount(powerSlotKeys[slotIndex][0]);
            FontStyles.alfaBlank.drawAndMeasure(5, "" + powerCount, countX, countY, slotPos3[2], slotPos3[3], 0.32f, -5f, -1, 255f, 0);
            --slotIndex;
            ++slotPos;
        }
    }

    /**
     * Counts are stored per power under "SplPowerCount" plus the id and default to 0.
     */
    public static int getPowerCount(int type) {
        return IGT_GameActivity.settings.getInt("SplPowerCount" + type, 0, false);
    }

    public static int getSelectedPower() {
        return selectedPower;
    }

    /**
     * Capped at 2 on read, so getTotalUsedCount returns at most 6.
     */
    public static int getPowerUsedCount(int type) {
        int value = IGT_GameActivity.settings.getInt("SplPowerUsedCount" + type, 0, false);
        if (value > 2) value = 2;
        return value;
    }

    public static int getTotalUsedCount() {
        int total = getPowerUsedCount(101) + getPowerUsedCount(102) + getPowerUsedCount(103);
        return total;
    }

    public static void addPower(int type, int count) {
        int currentCount = SplPowerManager.getPowerCount(type);
        int updatedCount = currentCount + count;
        SplPowerManager.setPowerCount(type, updatedCount);
    }

    /**
     * Each threshold row is {pack size, coin price}. Id 100 gets a placeholder entry with empty
     * text and zero prices.
     */
    public static void initPowers() {
        int[][] thresholds1 = {{1, 50}, {3, 120}, {5, 200}};
        int[][] thresholds2 = {{1, 75}, {3, 200}, {5, 300}};
        int[][] thresholds3 = {{1, 100}, {3, 250}, {5, 400}};
        int[][] thresholds4 = {{1, 0}, {3, 0}, {5, 0}};

        powers[0] = new PowerInfo(101, R.drawable.genie_glow, thresholds1, "Genie", "Matched Fruits");
        powers[1] = new PowerInfo(102, R.drawable.hammer_glow, thresholds2, "Hammer", "Smash Fruits");
        powers[2] = new PowerInfo(103, R.drawable.knife_glow, thresholds3, "Knife", "Slice and Dice Fruits!");
        powers[3] = new PowerInfo(100, R.drawable.knife_glow, thresholds4, "", "");

        powerInfos.put(Integer.valueOf(101), powers[0]);
        powerInfos.put(Integer.valueOf(102), powers[1]);
        powerInfos.put(Integer.valueOf(103), powers[2]);
        powerInfos.put(Integer.valueOf(100), powers[3]);
    }

    /**
     * Each texture is registered under the numeric id or resource it is given.
     */
    public static void preloadAssets(Context context) {
        SpriteRenderer.loadTextureFromAsset(context, 635491391, "Game/SplPowers/knife_anim.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 486993211, "Game/GameTextures/glow_2.png", false);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.knife_cut_32x32);
        SpriteRenderer.loadTextureFromAsset(context, -640023607, "Game/SplPowers/genie_static.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 626263864, "Game/SplPowers/scatteringstars.png", false);
        SpriteRenderer.loadTextureFromAsset(context, -1498771680, "Game/SplPowers/hammer_anim.webp", false);
    }

    // touchType: 0 = down, 1 = up, 2 = move
    private static void handleTouch(int row, int col, PointF point, int touchType) {
        // Set only in mode 3 when the touched cell's type matches a gem type; it then stops the
        // genie from turning spawning on.
        boolean sameType = false;

        // In mode 4 any power ignores an in-bounds cell whose type is above 7, except type 13.
        if (Board.inBounds(row, col) && Board.gameMode == 4 && Board.cells[row][col].type > 7 && Board.cells[row][col].type != 13) {
            return;
        }

        switch (selectedPower) {
            case 101:
                // The genie fires only on a down touch on a selectable cell of type 0 to 7 while
                // no power is active.
                if (row != -1 && col != -1) {
                    if (touchType == 0 && Board.cells[row][col].selectable && !powerActive &&
                            Board.cells[row][col].type >= 0 && Board.cells[row][col].type < 8) {
                        if (GameMode.challengeActive && GameMode.challengeId == 101) {
                            // During the genie challenge, only cell row 4, column 3 is accepted.
                            if (row != 4 || col != 3) return;
                        }
                        if (GameMode.challengeActive) GameMode.advanceChallenge(1);
                        StateHolder.slotArray[0].restart(true);
                        powerUsedFlags[0] = 0;
                        // A cell holding a pending power is marked to fall before the swipe
                        // starts.
                        if (Board.cells[row][col].pendingPower != -1) {
                            LevelPowerManager.markFalling(row, col);
                        }
                        SwipeMover.selectedValue = Board.cells[row][col].type;
                        Board.cells[row][col].consumed = true;
                        SwipeMover.spriteCount = 0;
                        if (Board.cells[row][col].hasCoin) {
                            CoinBoard.collectCoin(row, col);
                            GameScreen.setRewardType(1, 1);
                        }
                        if (Board.gameMode == 10) LevelPowerManager.pendingCount = 0;
                        SwipeMover.selRow = row;
                        SwipeMover.selCol = col;
                        // Clears the reducing-candy tallies so the new swipe starts counting from
                        // zero; the knife branch does the same.
                        ReducingCandyMode.bonusFillCount = 0;
                        ReducingCandyMode.fillCount = 0;
                        ReducingCandyMode.highest = 0;
                        ReducingCandyMode.highestIndex = -1;
                        SwipeMover.beginSwipe(SwipeMover.selRow, SwipeMover.selCol);
                        consumePower(101, 1);
                        // Guarded at 2, so the stored used count never passes the read cap.
                        if (getPowerUsedCount(101) < 2) incrementPowerUsed(101);
                        powerActive = true;
                        Board.powerActivated = true;
                        Slot.tickTimers();
                        Slot.incrementMoves();
                        SwipeMover.paused = false;
                        if (Board.gameMode == 3) {
                            for (int i = 0; i < GemLevelManager.gemCount; i++) {
                                if (Board.cells[row][col].type == GemLevelManager.gems[i][0]) {
                                    SwipeMover.paused = true;
                                    sameType = true;
                                    break;
                                }
                            }
                        }
                        // Equal to: not both mode 3 and a gem match. Spawning turns on in every
                        // other case.
                        if (Board.gameMode != 3 || (Board.gameMode == 3 && !sameType)) {
                            SwipeMover.spawnEnabled = true;
                        }
                        if (GameScreen.isSoundEnabled()) {
                            SoundPlayer.play(R.raw.genie_sud, true);
                        }
                        GameHolder.getBoard().markCell(Board.cells[row][col].screenX, Board.cells[row][col].screenY);
                    }
                }
                break;

            case 102:
                if ((row != -1) && (col != -1) && touchType == 0 && Board.cells[row][col].selectable && !powerActive) {
                    // Passes when there is no challenge, when the challenge is not the hammer one,
                    // or when the cell is row 4, column 3.
                    if (!GameMode.challengeActive || GameMode.challengeId != 102 || row == 4 && col == 3) {
                        // In mode 11, a cell of type -1 cannot be hammered.
                        if (Board.gameMode != 11 || Board.cells[row][col].type != -1) {
                            if (GameMode.challengeActive) GameMode.advanceChallenge(1);
                            StateHolder.slotArray[1].restart(true);
                            powerUsedFlags[1] = 0;
                            // Each hammer use starts the slice tally again from 0.
                            sliceCount = 0;
                            SplashEffects.startEffectAt(row, col);
                            powerActive = true;
                            Board.powerActivated = true;
                            Slot.tickTimers();
                            Slot.incrementMoves();
                            GameHolder.getBoard().markCell(Board.cells[row][col].screenX, Board.cells[row][col].screenY);
                        }
                    }
                }
                break;

            case 103:
                // The raw touch point is stored for every knife event, including up events.
                Board.lastSwipeX = point.x;
                Board.lastSwipeY = point.y;

                // Up events finish the cut; any type other than 0, 1 or 2 leaves the switch
                // without effect.
                if (touchType != 0 && touchType != 2) {
                    if (touchType == 1) {
                        KnifeTrail.pending = true;
                        if (Board.gameMode != 9 && KnifeTrail.active) {
                            // Outside mode 9, a cut of fewer than 3 slices resets the challenge;
                            // this call does not check challengeActive. A knife challenge with 3
                            // or more slices consumes one knife and advances.
                            if (sliceCount < 3) GameMode.resetChallenge();
                            if (GameMode.challengeActive && GameMode.challengeId == 103 && sliceCount >= 3) {
                                consumePower(103, 1);
                                GameMode.advanceChallenge(1);
                            }
                            KnifeTrail.commitMoves();
                        }
                        // In mode 9 the cut is committed on release only while idleTicks is 0.
                        if (Board.gameMode == 9 && KnifeTrail.active && BoardLogic.idleTicks == 0) {
                            KnifeTrail.commitMoves();
                        }
                    }
                    break;
                }
                // In mode 9, down and move events are ignored while a release is pending and a
                // combo is running.
                if (Board.gameMode == 9 && KnifeTrail.pending && BoardLogic.comboActive) {
                    return;
                }
                if (Board.inBounds(row, col) && Board.cells[row][col].selectable &&
                        Board.gameMode == 6 && Board.cells[row][col].iceLevel > 0 && GameScreen.isSoundEnabled()) {
                    SoundPlayer.play(R.raw.ice_break_sud, true);
                }
                // A new cut starts only on a selectable cell of type 0 to 7 when no trail is
                // active. The path begins as a zero-length segment at the touch point.
                if (!KnifeTrail.active && Board.inBounds(row, col) && Board.cells[row][col].selectable &&
                        Board.cells[row][col].type >= 0 && Board.cells[row][col].type < 8 &&
                        Board.cells[row][col].type != 13) {
                    ReducingCandyMode.bonusFillCount = 0;
                    ReducingCandyMode.fillCount = 0;
                    ReducingCandyMode.highest = 0;
                    ReducingCandyMode.highestIndex = -1;
                    KnifeTrail.reset();
                    KnifeTrail.active = true;
                    KnifeTrail.path.reset();
                    KnifeTrail.path.moveTo(point.x, point.y);
                    KnifeTrail.path.lineTo(point.x, point.y);
                    KnifeTrail.pathMeasure.setPath(KnifeTrail.path, false);
                    powerActive = true;
                    Board.powerActivated = true;
                    Slot.tickTimers();
                    Slot.incrementMoves();
                    if (KnifeTrail.cutCell(row, col)) {
                        // Equal to: not an active knife challenge. During that challenge the knife
                        // is charged only at the end, once 3 or more slices are made.
                        if (GameMode.challengeId != 103 ||
                                (!GameMode.challengeActive && GameMode.challengeId == 103)) {
                            consumePower(103, 1);
                        }
                    }
                    StateHolder.slotArray[2].restart(true);
                    powerUsedFlags[2] = 0;
                    GameHolder.getBoard().markCell(Board.cells[row][col].screenX, Board.cells[row][col].screenY);
                    KnifeTrail.pending = false;
                }
                if (KnifeTrail.active) {
                    // keep extending the cut while time, length and slice limits allow
                    if (System.currentTimeMillis() - KnifeTrail.startTime < 3750L &&
                            KnifeTrail.pathMeasure.getLength() < 400.0F && (Board.gameMode != 9 && sliceCount < 15 || Board.gameMode == 9 && BoardLogic.idleTicks < 15)) {
                        KnifeTrail.cutCell(row, col);
                        KnifeTrail.path.lineTo(point.x, point.y);
                        KnifeTrail.pathMeasure.setPath(KnifeTrail.path, false);
                        break;
                    }
                    // Outside mode 9, reaching a limit ends the cut at once, with the same
                    // challenge rules as a release. In mode 9 the trail stays active until the
                    // release.
                    if (Board.gameMode != 9) {
                        if (GameMode.challengeActive && sliceCount >= 3) {
                            GameMode.advanceChallenge(1);
                            if (GameMode.challengeId == 103) {
                                consumePower(103, 1);
                            }
                        } else if (GameMode.challengeActive && sliceCount < 3) {
                            GameMode.resetChallenge();
                        }
                        KnifeTrail.commitMoves();
                        return;
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Writes with the third argument true, while reads pass false.
     */
    private static void setPowerCount(int power, int count) {
        IGT_GameActivity.settings.setInt("SplPowerCount" + power, count, true);
    }

    /**
     * Only a change from no power (100) to a power restarts bufferN and shows the power UI;
     * switching directly between powers skips both. Choosing 100 resets bufferN.
     */
    public static void setSelectedPower(int power) {
        if (power != 100) {
            if (selectedPower == 100) {
                StateHolder.bufferN.restart(true);
                Board.setPowerUiVisible(true);
            }
        } else {
            StateHolder.bufferN.resetState();
        }
        selectedPower = power;
    }

    /**
     * Builds on the capped value, so a stored count of 5 reads as 2 and is rewritten as 3.
     */
    public static void incrementPowerUsed(int power) {
        int current = getPowerUsedCount(power) + 1;
        IGT_GameActivity.settings.setInt("SplPowerUsedCount" + power, current, true);
    }

    /**
     * Holds the popup data for one power; thresholds has three rows of {pack size, coin price},
     * drawn one row per buy bar.
     */
    public static class PowerInfo {
        public final int powerId;
        public final int glowIcon;
        public int[][] thresholds;
        final String name;
        final String description;

        public PowerInfo(int powerId, int glowIcon, int[][] thresholds, String name, String description) {
            this.powerId = powerId;
            this.glowIcon = glowIcon;
            this.thresholds = thresholds;
            this.name = name;
            this.description = description;
        }
    }
}
