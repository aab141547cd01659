/*
 * Runs the board's coins: spawnCoin randomly marks cells in the next grid with a coin and one of
 * three animation slots, and the draw methods paint each coin as a static or spinning frame.
 * collectCoin removes a cell's coin and launches a flying animation for its slot.
 * updateCoinAnimations then advances each flight every frame and credits a stored coin total when
 * one finishes. Totals are kept in IGT_GameActivity.settings under string keys. initCoinAnimations
 * must run before any draw, collect or update call, because the slot array holds nulls until then.
 */
package app.coin;

import app.achievements.Achievements;
import app.achievements.GiftGame;
import app.alerts.Tween;
import app.render.SpriteRenderer;
import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameHolder;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import com.ralrozo.swipedgeo.R;

public class CoinBoard {

    /**
     * Slots handed out since the last reset; spawning stops at 3, so at most three coins appear
     * per reset.
     */
    private static int slotCount;

    /**
     * True while a flight may be running; lets updateCoinAnimations return at once when idle.
     */
    public static boolean animating;

    public static final PointerState[] coinAnimations = new PointerState[3];

    public static void collectCoin(int i, int j) {
        // The cell's coinSlot must be 0 to 2 here; a cell already set to -1 would index outside
        // coinAnimations.
        Board.grid[i][j].hasCoin = false;
        int slot = Board.grid[i][j].coinSlot;

        // If that slot is already flying, the cell still loses its coin but no second flight
        // starts.
        if (!coinAnimations[slot].isActive) {
            coinAnimations[slot].isActive = true;
            coinAnimations[slot].progress = 0;
            coinAnimations[slot].startX = Board.grid[i][j].x;
            coinAnimations[slot].startY = Board.grid[i][j].y;
            GiftGame.rewardGiven = true;
        }


        // Reading the slot before clearing it to -1 is what links this cell to its flight.
        Board.grid[i][j].coinSlot = -1;
        if (GameScreen.isSoundEnabled()) {
            SoundPlayer.play(R.raw.swipe_spin_sud);
            SoundPlayer.play(R.raw.coin_sud);
        }

        animating = true;
    }

    public static void spendCoins(int num) {
        // Writes back the stored total minus num, with no lower bound applied in this method.
        int gameCoins = getGameCoins() - num;
        IGT_GameActivity.settings.setInt("gamecoins", gameCoins, true);
    }

    public static void drawCoinFrame(int i, int j) {
        // In mode 11 a cell that is being filled shows no coin at all.
        if (Board.gameMode == 11 && Board.grid[i][j].isBeingFilled)
            return;
        if (Board.grid[i][j].hasCoin) {
            int slot = Board.grid[i][j].coinSlot;
            // Cells that still carry a mode-specific counter show a static coin frame instead of the spinning one
            if (((Board.gameMode == 6 && Board.grid[i][j].iceLevel > 0) || (Board.gameMode == 5 && Board.grid[i][j].stack > 0) || (Board.gameMode == 7 && Board.grid[i][j].iceStage > 0)) && Board.grid[i][j].active || (Board.gameMode == 13 && Board.grid[i][j].state > 0)) {
                SpriteRenderer.drawFrameRotated(-1770283475, "coinframe.png", true, Board.grid[i][j].x - Board.cellWidth * 0.25f, Board.grid[i][j].y + Board.cellHeight * 0.28f, 12, 12, 0, 0, 0.125f, 1, 0.5f, 0.5f);
            } else {
                // The spinning frame uses fixed pixel offsets (-8, +9), while the static frame
                // above uses cell-relative offsets.
                coinAnimations[slot].coinSpinner.drawLabeledOnce(-1770283475, "coinframe.png", true, Board.grid[i][j].x - 8, Board.grid[i][j].y + 9, 12, 12, 0.5f, 0.5f, 8);
            }
        }
    }

    /**
     * Same choice of frame as drawCoinFrame, but drawn at the caller's position, with no mode 11
     * skip and cell-relative offsets in both branches.
     */
    public static void drawCoinFrameAt(int i, int j, float x, float y) {
        if (Board.grid[i][j].hasCoin) {
            int slot = Board.grid[i][j].coinSlot;
            if (((Board.gameMode == 6 && Board.grid[i][j].iceLevel > 0) || (Board.gameMode == 5 && Board.grid[i][j].stack > 0) || (Board.gameMode == 7 && Board.grid[i][j].iceStage > 0)) && Board.grid[i][j].active || (Board.gameMode == 13 && Board.grid[i][j].state > 0)) {
                SpriteRenderer.drawFrameRotated(-1770283475, "coinframe.png", true, x - Board.cellWidth * 0.25f, y + Board.cellHeight * 0.28f, 12, 12, 0, 0, 0.125f, 1, 0.5f, 0.5f);
            } else {
                coinAnimations[slot].coinSpinner.drawLabeledOnce(-1770283475, "coinframe.png", true, x - Board.cellWidth * 0.25f, y + Board.cellHeight * 0.28f, 12, 12, 0.5f, 0.5f, 8);
            }
        }
    }

    public static void updateCoinAnimations() {
        if (!animating)
            return;
        boolean allAnimationCompleted = true;
        for (int counter = 0; counter < 3; counter++) {
            if (coinAnimations[counter].isActive) {
                float x = Tween.linear(coinAnimations[counter].progress, coinAnimations[counter].startX, 135, 7);
                float y = Tween.linear(coinAnimations[counter].progress, coinAnimations[counter].startY, 40, 7);
                float s = Tween.linear(coinAnimations[counter].progress, 25, 5, 7);
                SpriteRenderer.drawTexture(R.drawable.coin, true, x, y, s, s, 0.5f, 0.5f);
                // Progress grows by the frame delta / 100, so a delta of 16 adds 0.16 and the
                // 7-unit span takes about 44 frames.
                coinAnimations[counter].progress += (GameRenderer.getFrameDelta() / 100f);
                // The coin has reached the counter: credit it and free the slot
                if (coinAnimations[counter].progress > 7) {
                    coinAnimations[counter].progress = 0;
                    coinAnimations[counter].isActive = false;
                    addGameCoins(1);
                    StateHolder.coinDisplay.resetState();
                    StateHolder.coinIndicator.restart(true);

                    // The board-coin count grows only while this achievement is still locked.
                    if (!Achievements.isUnlocked(GameHolder.getContext().getString(R.string.achievement_200_coins_collector))) {
                        addBoardCoins(1);
                    }
                }
                // A coin that lands this frame still counts as unfinished, so animating clears on
                // the next call that finds no active slot.
                allAnimationCompleted = false;
            }
        }
        if (allAnimationCompleted) {
            animating = false;
        }
    }

    public static void spawnCoin(int i, int j) {
        int probability;
        if (Board.gameMode == 6 || Board.gameMode == 7 || Board.gameMode == 12 || Board.gameMode==2) {
            probability = 2;
        } else {
            // The percent chance truncates 100 / divisor, so a divisor of 8 gives 12.5, which
            // becomes 12, and a roll below 12 out of 100 spawns a coin.
            probability = (int) ((1f / Board.coinChanceDivisor) * 100);
        }

        if (Board.nextRandom() % 100 < probability) {
            if (slotCount < 3) {
                Board.nextGrid[i][j].hasCoin = true;
                Board.nextGrid[i][j].coinSlot = slotCount;

                // Mode 11 also writes to the current grid, so the coin appears without waiting for
                // the next grid.
                if (Board.gameMode == 11) {
                    Board.grid[i][j].hasCoin = true;
                    Board.grid[i][j].coinSlot = slotCount;
                }

                // Slot numbers only increase, so slots 0, 1 and 2 are each given out once until
                // reset.
                slotCount++;
            }
        }
    }

    public static int getGameCoins() {
        return IGT_GameActivity.settings.getInt("gamecoins", 0, false);
    }

    public static int getCollectedBoardCoins() {
        return IGT_GameActivity.settings.getInt("collectedboardcoin", 0, false);
    }

    private static void addBoardCoins(int num) {
        int coinsCollectedInBoard = getCollectedBoardCoins() + num;
        IGT_GameActivity.settings.setInt("collectedboardcoin", coinsCollectedInBoard, true);
    }

    public static void addGameCoins(int num) {
        int gameCoins = getGameCoins() + num;
        IGT_GameActivity.settings.setInt("gamecoins", gameCoins, true);
    }

    public static void initCoinAnimations() {
        for (int counter = 0; counter < 3; counter++) {
            // Replaces all three slot states, so any flight in progress is dropped.
            coinAnimations[counter] = new PointerState();
        }
    }

    public static void reset() {
        // Only the counter and the flag are cleared; the slot states and the cells' coin fields
        // are left unchanged.
        slotCount = 0;
        animating = false;
    }

    public static void setGameCoins(int num) {
        IGT_GameActivity.settings.setInt("gamecoins", num, true);
    }
}
