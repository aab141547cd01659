package com.ralrozo.swipedgeo;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Random;

import app.achievements.MapRenderer;
import app.achievements.EndpointMap;
import app.alerts.Tween;
import app.board.BoardLogic;
import app.board.BringMeDownLevels;
import app.board.ButterflyMode;
import app.board.CatchTheFlagMode;
import app.board.Counter;
import app.board.FreezingLevels;
import app.board.GemLevelManager;
import app.board.MiningGame;
import app.board.ReducingCandyMode;
import app.board.RevealItMode;
import app.board.SnowFallLevel;
import app.board.SpiderGame;
import app.board.WordManiaGame;
import app.board.WorldOneTiles;
import app.coin.GameProgress;
import app.achievements.MapLevels;
import app.alerts.StarRating;
import game.board.InputState;
import game.board.LevelPowerManager;
import game.board.LevelUpScreen;
import game.board.SplPowerManager;
import game.board.Slot;
import app.board.TargetSequence;
import app.coin.FontStyles;
import app.coin.StateHolder;
import com.ralrozo.an.swipedgeo.GameScreen;

/**
 * The level in play: the 9x9 grid of cells and its geometry, the mode and level values the mode
 * managers read and write, and the classic board (mode 1) with the level flow around it.
 * Everything the modes share is static; the instance is the controller the renderer draws and
 * touches.
 */
public class Board {

    // ── Grids ────────────────────────────────────────────────────────────────
    public static final SwipeGameState[][] cells = newGrid();
    public static final SwipeGameState[][] grid = cells;
    public static final SwipeGameState[][] liveCells = cells;
    public static final SwipeGameState[][] tiles = cells;
    public static final SwipeGameState[][] nextGrid = cells;
    public static final SwipeGameState[][] powerCells = cells;
    public static final SwipeGameState[][] shadowCells = cells;
    public static final SwipeGameState[][] altGrid = cells;
    public static final SwipeGameState[][] spawnCells = cells;
    public static final SwipeGameState[][] prevGrid = cells;
    public static final SwipeGameState[][] overlayCells = cells;
    /** Working copy the goblin hands rotate while they search a move. */
    public static final SwipeGameState[][] scanCells = newGrid();
    /** Second grid the reducing mode keeps in step with the live one. */
    public static final SwipeGameState[][] backupCells = newGrid();
    /** Fruit ids of the current pattern, the same array as FruitRegistry.slotValues. */
    public static final int[] fruitSlots = FruitRegistry.slotValues;
    public static final int[] spawnSlots = fruitSlots, textureIds = fruitSlots;

    // ── Geometry (logical 320x480 units) ─────────────────────────────────────
    public static float cellWidth = 30, cellHeight = 30;
    public static float boardX = 25, boardY = 110;
    public static float iconWidth = 26, iconHeight = 26;
    public static float tileScale, tileScale2, tileBottom;
    public static float unitScale = 30, scaleX = 1, scaleY = 1;
    public static float cellCount = 81, letterTileCount = 9;
    public static float centerX = 160, gemSize = 26, baseRadius = 13;
    public static float cursorX, cursorY, dragSpeed = 1, dragAccel = 0.1f;
    public static float fadeRate = 0.05f, popScale = 1, popAlpha = 1;
    public static float launchVelX, launchVelY, coinChanceDivisor = 1, difficultyValue;
    public static float[] cellCoords = new float[4];
    public static final int[] columnRows = new int[9], columnTop = new int[9], columnBottom = new int[9];
    public static final int[] bottomRows = columnBottom;
    public static final int[] rowFirstColumn = new int[9], rowLastColumn = new int[9];
    public static final int[] leftEdges = columnBottom, rightEdges = columnTop;
    public static final int[] gemColors = new int[9];

    // ── Mode and level ───────────────────────────────────────────────────────
    public static int gameMode;
    public static int gameState, tutorialStep;
    public static int currentScale, baseScale, upperScale, levelGoal, difficulty;
    public static int layoutIndex, targetScore, targetValue, startTargetScore;
    public static int movesLeft, totalMoves, baseMoves = 5, extraMoves, extraLives, movesUsed, moveCounter;
    public static int hintCount, levelMode, countdown, idleTicks;
    public static int starCount, timeLimit, elapsedTime, cheerCount;
    public static int bonusCount, resultMode;
    public static int comboCount, bestCombo, swipeColor, pathCount;
    public static long lastBubbleTime, lastSoundTime;
    public static float lastSwipeX, lastSwipeY;
    /*
     * Read and never set, each default being what its readers mean:
     * difficultyValue: read only by LevelSetup.computeDifficultyScale, under applyModeScale, which nothing calls.
     * rewardClaimed: word mania claims no reward apart from its win, so a solved word gives levelMode 1 as in other modes.
     * specialActive: word mania has no special state, so powers arm and swipes play as in the other modes.
     * keepIce: snow fall's melting cell starts at ice step 1, which propagateMelt counts up to 3.
     * swapping: bring it down swaps no pieces, so its special pieces glow whenever the level is not paused.
     * showHints: word mania's tutorial marks no cell highlighted (monkey hints are mode 1's only).
     * cheerCount: nothing counts cheers; reveal it cheers on every swipe that opens 3 or more cells.
     * levelLoadPending: GameRenderer reads it into a local it never uses.
     * sheetOpen: no sheet exists that back must wait for, so back goes on to the level's pause.
     * hasIce: only gates the ice-break sound after a continue's snow drop; which ice it means is not shown.
     */
    public static boolean autoPlay, linkMode, animating, finished, finishing, paused, swapping;
    public static boolean specialActive, buttonsReady, quitToMenu, quitToMap, resumeMusic;
    public static boolean inGamePowerup, sheetOpen, inLevel;
    public static boolean skipNextAd, limitEnabled = true;
    public static boolean levelLoadPending, layoutPending, resetPending, gameEnded, hasWon, levelEnded;
    public static boolean pendingTouch, powerActivated, pendingSequence, sequencePending, needsReset, needsRedraw;
    public static boolean rewardClaimed, showHints, keepIce, hasIce, forceBasket;
    public static boolean soundEnabled = true, unleashH;
    /** Board layouts by 1-based index, each a "row-col-row-col..." list of playable cells. */
    public static final ArrayList<String> layouts = new ArrayList<>();
    public static final ArrayList<String> levelStrings = layouts;
    public static final Tween percentTween = new Tween();
    public static final Tween boardTween = new Tween();
    public static final Counter scoreCounter = new Counter();
    public static final Random random = new Random();

    // ── The 13 mode managers, in mode-id order ───────────────────────────────
    public static WorldOneTiles worldOneTiles;
    public static ButterflyMode butterfly;
    public static GemLevelManager gemLevels;
    public static WordManiaGame wordMania;
    public static MiningGame mining;
    public static SnowFallLevel snowFall;
    public static FreezingLevels freezing;
    public static BringMeDownLevels bringMeDown;
    public static BoardLogic boardLogic;
    public static RevealItMode revealIt;
    public static ReducingCandyMode reducingCandy;
    public static CatchTheFlagMode catchTheFlag;
    public static SpiderGame spider;

    /** The cells of the swipe in progress, in order. */
    static final ArrayList<Point> path = new ArrayList<>();
    static int transition;
    static boolean menuOpen, playingFlag;
    static float speed = 1, downX, downY;
    static final app.board.LevelSetup classicLoader = new app.board.LevelSetup();
    Context context;
    boolean specialEntry;

    static {
        // Layout 1 is the full 9x9 board.
        StringBuilder full = new StringBuilder();
        for (int i = 0; i < 81; i++) full.append(i == 0 ? "" : "-").append(i / 9).append('-').append(i % 9);
        layouts.add(full.toString());
    }

    private static SwipeGameState[][] newGrid() {
        SwipeGameState[][] g = new SwipeGameState[9][9];
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++) {
                g[r][c] = new SwipeGameState();
                g[r][c].reset();
            }
        return g;
    }

    // ── Coordinates ──────────────────────────────────────────────────────────
    public static float columnX(int col) {
        return boardX + col * cellWidth + cellWidth / 2;
    }

    public static float rowToY(int row) {
        return boardY + row * cellHeight + cellHeight / 2;
    }

    public static int columnAt(float x) {
        return (int) Math.floor((x - boardX) / cellWidth);
    }

    public static int rowAt(float y) {
        return (int) Math.floor((y - boardY) / cellHeight);
    }

    public static boolean inBounds(int row, int col) {
        return row >= 0 && row < 9 && col >= 0 && col < 9;
    }

    // ── Random ───────────────────────────────────────────────────────────────
    public static int randomInt(int n) {
        return random.nextInt(n);
    }

    public static int randomInt(int n, int range) {
        return random.nextInt(range) % n;
    }

    public static int nextRandom() {
        return random.nextInt(Integer.MAX_VALUE);
    }

    // ── Curves ───────────────────────────────────────────────────────────────
    public static PointF curvePoint(float t, float x0, float y0, float cx, float cy, float x1, float y1) {
        float u = 1 - t;
        return new PointF(u * u * x0 + 2 * u * t * cx + t * t * x1, u * u * y0 + 2 * u * t * cy + t * t * y1);
    }

    public static PointF cubicBezier(float t, float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3) {
        float u = 1 - t;
        float a = u * u * u, b = 3 * u * u * t, c = 3 * u * t * t, d = t * t * t;
        return new PointF(a * x0 + b * x1 + c * x2 + d * x3, a * y0 + b * y1 + c * y2 + d * y3);
    }

    public static PointF polarPoint(float x, float y, float radius, int angle) {
        double rad = Math.toRadians(angle);
        return new PointF(x + (float) (radius * Math.cos(rad)), y + (float) (radius * Math.sin(rad)));
    }

    /** A point thrown from (startX, startY) towards x at distance 0..180, rising height above the line. */
    public static PointF computeArc(float distance, float x, float startY, float dy, float startX, float height, float lift) {
        float t = Math.min(1f, distance / 180f);
        float arc = (float) Math.sin(Math.PI * t) * height * (1 + lift);
        return new PointF(startX + (x - startX) * t, startY + dy * t - arc);
    }

    /** De Casteljau point at weight on the control points; a single point stays put. */
    public static PointF getPathPoint(float weight, ArrayList<PointF> points, boolean single) {
        if (single || points.size() == 1) return new PointF(points.get(0).x, points.get(0).y);
        float[] xs = new float[points.size()], ys = new float[points.size()];
        for (int i = 0; i < xs.length; i++) { xs[i] = points.get(i).x; ys[i] = points.get(i).y; }
        for (int n = xs.length - 1; n > 0; n--)
            for (int i = 0; i < n; i++) {
                xs[i] += (xs[i + 1] - xs[i]) * weight;
                ys[i] += (ys[i + 1] - ys[i]) * weight;
            }
        return new PointF(xs[0], ys[0]);
    }

    public static Point cellPoint(int i) {
        return path.get(i);
    }

    // ── Board state queries ──────────────────────────────────────────────────
    /** No swipe, fall or clear is running on the board. */
    public static boolean isIdle() {
        if (!path.isEmpty()) return false;
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++)
                if (cells[r][c].active && Math.abs(cells[r][c].posY - rowToY(r)) > 0.5f) return false;
        return true;
    }

    /** A group of at least size touching like fruits exists on the board. */
    public static boolean hasGroupOfSize(int size) {
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++)
                cells[r][c].visited = false;
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++) {
                if (!cells[r][c].active || cells[r][c].visited || cells[r][c].type < 0) continue;
                TileFiller.reset();
                cells[r][c].visited = true;
                TileFiller.fillRegion(r, c, cells[r][c].type);
                if (TileFiller.fillCount + 1 >= size) return true;
            }
        return false;
    }

    public static boolean isRemovable(int row, int col) {
        return inBounds(row, col) && cells[row][col].active && !cells[row][col].locked;
    }

    public static int getSubMode() {
        return hintCount;
    }

    /** The board state: 2 while playing, 4, 5 and 7 while a popup is over the board, 0 once ended. */
    public static int getPopupState() {
        return hintCount;
    }

    public static int getLevelPhase() {
        return transition;
    }

    public static boolean canPlay() {
        return !menuOpen && playingFlag;
    }

    public static boolean acceptsInput() {
        return playingFlag && path.isEmpty();
    }

    public static boolean isInGame() {
        return GameRenderer.getScreenState() == 2;
    }

    // ── Level setup ──────────────────────────────────────────────────────────
    /**
     * Lays the board out for the level: the playable cells, the per-column and per-row edges and
     * the eight fruit kinds in a shuffled order (the ninth entry is the first bonus slot).
     */
    public static void resetBoard() {
        layoutPending = false;
        String[] layout = layouts.get(Math.max(1, Math.min(layouts.size(), layoutIndex)) - 1).split("-");
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++) {
                resetCell(r, c, cells);
                cells[r][c].active = cells[r][c].playable = cells[r][c].selectable = cells[r][c].enabled = cells[r][c].selected = cells[r][c].settled = cells[r][c].removing = false;
                cells[r][c].pendingPower = -1;
            }
        for (int i = 0; i < 9; i++) {
            columnTop[i] = rowFirstColumn[i] = 9;
            columnBottom[i] = columnRows[i] = rowLastColumn[i] = -1;
            gemColors[i] = i;
        }
        for (int i = 0; i + 1 < layout.length; i += 2) {
            int r = Integer.parseInt(layout[i]), c = Integer.parseInt(layout[i + 1]);
            cells[r][c].active = cells[r][c].playable = cells[r][c].selectable = cells[r][c].enabled = true;
            columnTop[c] = Math.min(columnTop[c], r);
            columnBottom[c] = columnRows[c] = Math.max(columnBottom[c], r);
            rowFirstColumn[r] = Math.min(rowFirstColumn[r], c);
            rowLastColumn[r] = Math.max(rowLastColumn[r], c);
        }
        // Mode 9 keeps kinds 0 to n-1 in order: its orbit panel has one orb for each of them.
        for (int i = 7; i > 0 && gameMode != 9; i--) {
            int j = random.nextInt(i + 1);
            int t = gemColors[i];
            gemColors[i] = gemColors[j];
            gemColors[j] = t;
        }
    }

    /** Puts one cell back at its home position, settled; a cell a power has selected stays selected. */
    public static void resetCell(int row, int col, SwipeGameState[][] grid) {
        SwipeGameState cell = grid[row][col];
        cell.active = true;
        cell.visited = false;
        cell.locked = false;
        cell.posX = cell.drawX = cell.targetX = cell.x = cell.screenX = cell.centerX = cell.cellX = columnX(col);
        cell.posY = cell.drawY = cell.targetY = cell.y = cell.screenY = cell.centerY = cell.cellY = rowToY(row);
    }

    /**
     * The board changed: visit marks are cleared and the scan grid the goblin hands search on
     * takes the live kinds again.
     */
    public static void refreshCells() {
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++) {
                cells[r][c].visited = false;
                scanCells[r][c].active = cells[r][c].active;
                scanCells[r][c].type = cells[r][c].type;
                scanCells[r][c].hasSlot = cells[r][c].hasSlot;
            }
    }

    public static void applyReset() {
        resetPending = false;
        resetBoard();
    }

    public static void clearMarked() {
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++)
                cells[r][c].selected = cells[r][c].visited = false;
    }

    public static void clearCell(int row, int col) {
        cells[row][col].active = false;
        cells[row][col].type = -1;
    }

    public static void clearIce(int row, int col) {
        cells[row][col].iced = false;
        cells[row][col].iceStage = 0;
        cells[row][col].freezeLevel = 0;
    }

    public static void activateCell(int row, int col) {
        cells[row][col].active = true;
    }

    public static void onTileHit(int row, int col) {
        if (inBounds(row, col) && cells[row][col].hits > 0) cells[row][col].hits--;
    }

    /** A cleared cell's own step in word mania (its hidden letter shows) and freezing (ice thaws). */
    public static void applyTapAt(int row, int col) {
        if (gameMode == 4) WordManiaGame.revealCell(row, col);
        else if (gameMode == 7) FreezingLevels.thawNeighbors(row, col);
    }

    public static void onCellCleared() {
        pathCount = path.size();
    }

    public static void startSwipe(ArrayList<Point> points) {
        path.clear();
        path.addAll(points);
        pathCount = path.size();
        finishSwipe(2);
    }

    public static void spawnEffect(int resId, int type, float x, float y, float from, float to) {
        app.alerts.FruitParticles.spawn(resId, type, x, y);
    }

    public static void spawnEffect(int id, String asset, float x, float y, float from, float to) {
        app.render.SpriteRenderer.loadTextureFromAsset(GameHolder.getContext(), id, asset, false);
        app.alerts.FruitParticles.spawn(id, 0, x, y);
    }

    public static void setHintIndex(int index) {
        hintCount = index;
    }

    public static void triggerEvent(int event) {
        levelMode = event == 7 ? 2 : levelMode;
    }

    public static void checkState() {
        if (movesLeft <= 0 && isIdle()) levelMode = 2;
    }

    public static void saveProgress() {
        IGT_GameActivity.progress.setInt("mvs", movesLeft, true);
    }

    public static void finishFill() {
        refreshCells();
    }

    /** Lets the fruits above each gap fall into it, without a refill. */
    public static void startGravity() {
        collapse(false);
    }

    public static void onLevelWon() {
        levelMode = 1;
        finishing = true;
    }

    public static void restartLevel() {
        resetBoard();
        fill();
    }

    public static void resetLevel() {
        path.clear();
        clearMarked();
    }

    /** Catch the flag: each cell's owner colour, drawn under its fruit (in play and in the result's snapshot). */
    public static void resetTiles() {
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++) CatchTheFlagMode.drawCell(r, c);
    }

    public static void applyPattern(int pattern) {
        FruitRegistry.selectPattern(pattern, 0);
    }

    /** Stops the falls and draws the resting fruit: the result screen's snapshot of the board. */
    public static void setSpeed(float s) {
        speed = s;
        drawFruits();
    }

    /** The result screen is done: the level is left for the map. */
    public static void handleLevelEnd() {
        Context c = GameHolder.getContext();
        switch (gameMode) {
            case 3: gemLevels.unload(c); break;
            case 4: wordMania.unload(c); break;
            case 7: freezing.release(c); break;
            case 8: bringMeDown.releaseResources(c); break;
        }
        LevelUpScreen.active = false;
        playingFlag = false;
        inLevel = false;
        path.clear();
        GameRenderer.setScreenState(1);
    }

    /** Loads the textures the modes draw with (on the GL thread, during loading). */
    public static void loadModeTextures(Context c) {
        butterfly.loadTextures(c);
        boardLogic.loadTextures(c);
        reducingCandy.loadTextures(c);
        spider.loadTextures(c);
        catchTheFlag.preloadImages(c);
        revealIt.preloadTextures(c);
        snowFall.loadParticleTexture(c);
        SplPowerManager.preloadAssets(c);
    }

    public static void showLevel(int levelNum) {
        currentScale = levelNum;
    }

    public static void setGameState(int state) {
        gameState = state;
    }

    public static void setTransition(int t) {
        transition = t;
    }

    public static void setMenuOpen(boolean open) {
        menuOpen = open;
    }

    /** Resumes or stops play; resuming after a continue hands over the moves it granted. */
    public static void setPlaying(boolean playing) {
        playingFlag = playing;
        if (playing) {
            gameEnded = levelEnded = false;
            levelMode = 0;
            movesLeft += extraMoves;
            extraMoves = 0;
        }
    }

    public static void setPowerUiVisible(boolean visible) {
        powerActivated = visible;
    }

    /** The board state once the curtain has opened on the level (2, playing); state 0 is a retry: the selected level starts again. */
    public static void begin(int state) {
        playingFlag = state != 0;
        if (state == 0) GameRenderer.gameState.loadWorld(EndpointMap.worldIndex);
    }

    public static void resetRound() {
        path.clear();
        clearMarked();
        idleTicks = 0;
    }

    /** Draws the privacy prompt over the main menu, sliding in with badgeTimer: the policy button and OK. */
    public static void showPrivacyPrompt() {
        app.alerts.Viewport a = app.alerts.AlertLayouts.rateItAlertMini;
        float y = com.ralrozo.an.swipedgeo.GameScreen.badgeTimer.tweenWithDuration(5, a.height / 2f + 480, 240, 3, 1);
        GameRenderer.drawTint(100, 0.6f);
        a.setPosition(160, y, 0.5f, 0.5f);
        app.render.SpriteRenderer.drawTexture(a.textureId, false, new float[]{a.toScreenX(a.baseWidth * 0.5f), a.toScreenY(a.baseHeight * 0.5f), a.width, a.height, 0.5f, 0.5f});
        com.ralrozo.an.swipedgeo.GameScreen.privacyButton.placeAt(a.toScreenX(70), a.toScreenY(100), a.scaleWidth(72), a.scaleHeight(30), 0.5f, 0.5f);
        com.ralrozo.an.swipedgeo.GameScreen.privacyButton.update();
        com.ralrozo.an.swipedgeo.GameScreen.okButton.placeAt(a.toScreenX(170), a.toScreenY(100), a.scaleWidth(72), a.scaleHeight(30), 0.5f, 0.5f);
        com.ralrozo.an.swipedgeo.GameScreen.okButton.update();
    }

    // ── Classic board ────────────────────────────────────────────────────────
    /** Gives every empty cell a fruit of one of the level's kinds. */
    static void fill() {
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++)
                if (cells[r][c].playable && (!cells[r][c].active || cells[r][c].type < 0)) {
                    cells[r][c].active = true;
                    cells[r][c].type = gemColors[random.nextInt(kinds())];
                    cells[r][c].stepA.set(' ', 0, false);    // a new fruit shows no letter
                    if (gameMode == 8) BringMeDownLevels.autoPlace(r, c);    // a new cell may take a food piece
                }
    }

    /** Drops the fruits above each hole down and, with refill, fills the top from above the board. */
    static void collapse(boolean refill) {
        for (int c = 0; c < 9; c++) {
            int dest = 8;
            for (int r = 8; r >= 0; r--) {
                SwipeGameState cell = cells[r][c];
                if (!cell.playable || !cell.active || cell.type < 0) continue;
                while (!cells[dest][c].playable) dest--;
                if (dest != r) {
                    SwipeGameState d = cells[dest][c];
                    d.active = true;
                    d.settled = d.selected = false;    // a fruit that falls in is new to the Genie's trail
                    d.type = cell.type;
                    WordManiaGame.copyCell(cell, d);    // a word mania letter falls with its cell
                    cell.stepA.set(' ', 0, false);
                    d.posY = d.drawY = cell.posY;
                    cell.type = -1;
                    cell.active = gameMode == 11;    // reducing's empty cells stay in play: its fruit slides and is thrown into them
                }
                dest--;
            }
            int drop = 1;
            for (int r = dest; r >= 0 && refill; r--) {
                SwipeGameState cell = cells[r][c];
                if (!cell.playable) continue;
                cell.active = true;
                cell.settled = cell.selected = false;
                cell.type = gemColors[random.nextInt(kinds())];
                cell.stepA.set(' ', 0, false);
                if (gameMode == 8) BringMeDownLevels.autoPlace(r, c);
                cell.posY = cell.drawY = boardY - drop++ * cellHeight;
            }
        }
    }

    /** The number of fruit kinds in play: the level's count, three to eight. */
    static int kinds() {
        return Math.max(3, Math.min(8, targetValue));
    }

    /** Clears the swiped chain when it holds at least min like fruits and uses one move. */
    static void finishSwipe(int min) {
        int n = path.size();
        if (n >= min) {
            if (gameMode == 11) ReducingCandyMode.scoreMatches();
            // Mode 9 merges the chain into its last cell instead of clearing it.
            if (gameMode == 9) BoardLogic.beginSelection(n);
            else for (Point p : path) {
                SwipeGameState cell = cells[p.x][p.y];
                if (cell.pendingPower > 0) LevelPowerManager.triggerPower(cell.pendingPower, p.x, p.y);
                Slot.removeCell(p.x, p.y);
                LevelPowerManager.activateCell(p.x, p.y);
                if (gameMode == 2) ButterflyMode.markBlockedAbove(p.x, p.y);    // climbers from here up the column keep their row this move
                if (cell.type == 13) continue;    // a letter shown under the fruit keeps the cell
                if (cell.type >= 0) spawnEffect(R.drawable.fruit_slice, cell.type, cell.posX, cell.posY, 0, 1);
                cell.active = gameMode == 11;
                cell.type = -1;
                cell.counted = false;
                cell.selected = false;
            }
            addPoints(n * n * 10);
            comboCount = n;
            if (n > bestCombo) bestCombo = n;
            movesLeft--;
            movesUsed++;
            if (gameMode == 10) RevealItMode.revealCells();
            if (gameMode != 9) collapse(gameMode != 11);
            if (gameMode == 13) SpiderGame.moveSpiders();
            if (gameMode == 6) SnowFallLevel.propagateMelt();    // the snow grows one step a move
            if (gameMode == 7) FreezingLevels.updateIce();    // and so does the ice
            if (gameMode == 2) {
                ButterflyMode.updatePieces();
                ButterflyMode.clearBlocked();
            }
            if (gameMode == 4 && !WordManiaGame.allWordsSolved()) {
                if (WordManiaGame.tickTimers()) collapse(true);    // collected letters leave holes
                WordManiaGame.fillBoard();
            }
            if (gameMode == 8) BringMeDownLevels.tryRelease();
            if (gameMode == 12) CatchTheFlagMode.awaitingTurnEnd = CatchTheFlagMode.needsRecount = true;
            if (gameMode == 11) {
                ReducingCandyMode.updateCandies();
                ReducingCandyMode.refillQueued = true;
            }
            if (Slot.running) {
                Slot.tickTimers();
                Slot.incrementMoves();
                Slot.setPaused(true);
            }
            // A chain of 10 or more summons the level's power onto its last cell.
            if (n >= 10 && LevelPowerManager.powerType > 0) {
                LevelPowerManager.tapRow = path.get(n - 1).x;
                LevelPowerManager.tapCol = path.get(n - 1).y;
                LevelPowerManager.startPowerAnimation();
            }
        }
        for (Point p : path) cells[p.x][p.y].selected = false;
        path.clear();
        pathCount = 0;
    }

    static void addPoints(int points) {
        int score = IGT_GameActivity.progress.getInt("scr", 0, false) + points;
        IGT_GameActivity.progress.setInt("scr", score, true);
    }

    /** Win once the goal is reached and the board has settled, lose when the moves run out. */
    static void checkClassic() {
        if (hintCount <= 0 || !isIdle()) return;
        int score = IGT_GameActivity.progress.getInt("scr", 0, false);
        if (score >= targetScore) {
            levelMode = 1;
            hintCount = 0;
        } else if (movesLeft <= 0 || !hasGroupOfSize(2)) {
            levelMode = 2;
            hintCount = 0;
        }
    }

    /** Starts the classic level of the selected map point from its level string. */
    static void startClassic(String[] level) {
        GameMode.modeIndex = -1;
        GameMode.reset();
        if (GameMode.enabled) {
            GameMode.modeIndex = 0;
            GameMode.setMode(0);
        }
        targetScore = Integer.parseInt(level[23]);
        movesLeft = totalMoves = Integer.parseInt(level[24]);
        layoutIndex = Integer.parseInt(level[15]);
        LevelPowerManager.powerType = Integer.parseInt(level[16]);
        Slot.setLevel(Integer.parseInt(level[13]), Integer.parseInt(level[14]));
        targetValue = app.board.LevelTable.getTarget(currentScale);
        resetBoard();
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++)
                cells[r][c].type = -1;
        fill();
        while (!hasGroupOfSize(2)) {
            for (int r = 0; r < 9; r++)
                for (int c = 0; c < 9; c++)
                    cells[r][c].type = -1;
            fill();
        }
    }

    // ── Instance: the level controller ───────────────────────────────────────
    public void attachContext(Context c) {
        context = c;
    }

    public void setSpecialEntry(boolean special) {
        specialEntry = special;
    }

    /**
     * Starts the level of the selected map point: its level string gives the mode ([2]); the
     * mode's manager starts it, and the classic board is started here. The board state is 2
     * (playing) until the level's check ends it.
     */
    public void loadWorld(int world) {
        int point = MapRenderer.getSelectedMode();
        String[] level = GameProgress.getPointsArray(point, true);
        gameMode = level.length > 2 ? Integer.parseInt(level[2]) : 1;
        FruitRegistry.selectPattern(level.length > 3 ? Integer.parseInt(level[3]) : 0, 0);
        IGT_GameActivity.progress.setInt("scr", 0, true);
        levelMode = 0;
        extraMoves = extraLives = movesUsed = bestCombo = movesLeft = totalMoves = 0;
        gameEnded = hasWon = finishing = levelEnded = false;
        gameState = 0;    // playing: the result state (2) TargetSequence set at the last level's end is over
        LevelUpScreen.active = false;
        path.clear();
        speed = 1;
        inLevel = true;
        playingFlag = true;
        game.sprite.GameMenu.pauseButton.setEnabled(true);    // in a level the corner button is pause (the map disables it for settings)
        for (int i = 0; i < GameScreen.powerButtons.length; i++) {    // and the boosters are on (a completed reveal it turns them off)
            GameScreen.powerButtons[i].setEnabled(true);
            GameScreen.powerPlusButtons[i].setEnabled(true);
        }
        switch (gameMode) {
            case 2: butterfly.reset(); ButterflyMode.computeColumnCaps(); break;
            case 3: gemLevels.startLevel(); break;
            case 4: wordMania.loadLevel(); break;
            case 5: mining.startLevel(); break;
            case 6: snowFall.startLevel(); break;
            case 7: freezing.resetBoard(); break;
            case 8: BringMeDownLevels.pickRandomValues(point); bringMeDown.startLevel(); break;
            case 9: boardLogic.startLevel(); break;
            case 10: revealIt.startLevel(); break;
            case 11: reducingCandy.resetLevel(); break;
            case 12: catchTheFlag.startNewGame(); break;
            case 13: spider.resetLevel(); break;
            default:
                classicLoader.loadLevel(point, level);
                startClassic(level);
                break;
        }
        if (gameMode == 5 || gameMode == 6 || gameMode == 13) resetBoard();
        // The board of modes 2 to 13 takes new fruit, not the last level's.
        for (int r = 0; r < 9 && gameMode > 1; r++)
            for (int c = 0; c < 9; c++) cells[r][c].type = -1;
        if (gameMode > 1) fill();
        // Snow fall: every fruit cell takes snow, which builds up from the board's bottom row
        // (currentRow); a ready cube in its top row (activeRow) loses the level.
        if (gameMode == 6) {
            SnowFallLevel.activeRow = 8;
            SnowFallLevel.currentRow = 0;
            for (int c = 0; c < 9; c++) {
                SnowFallLevel.activeRow = Math.min(SnowFallLevel.activeRow, columnTop[c]);
                SnowFallLevel.currentRow = Math.max(SnowFallLevel.currentRow, columnBottom[c]);
                for (int r = 0; r < 9; r++) cells[r][c].filled = cells[r][c].playable;
            }
        }
        Slot.resetAll();
        if (Slot.running) Slot.changeMode(Slot.mode);
        LevelPowerManager.resetPools();
        LevelPowerManager.preloadAssets(GameHolder.getContext());
        hintCount = 2;
        app.selnovia.SelnoViaScreen.setHintForLevel();
    }

    /** Runs the mode's win/lose check; a result ends the level and opens the result screen. */
    void updateStatus() {
        switch (gameMode) {
            case 2: butterfly.checkProgress(); break;
            case 3: gemLevels.checkResult(); break;
            case 4: wordMania.updateState(); break;
            case 5: MiningGame.countActiveTiles(); mining.updateGameState(); break;
            case 6: snowFall.updateModeState(); break;
            case 7: freezing.updateState(); break;
            case 8: bringMeDown.checkWin(); break;
            case 9: boardLogic.updateHintState(); break;
            case 10: revealIt.updateState(); break;
            case 11: reducingCandy.checkGameOver(); break;
            case 12: catchTheFlag.checkWinCondition(); break;
            case 13: spider.updateState(); break;
            default: checkClassic(); break;
        }
        // A loss first opens the continue offer (board state 5); giving up there ends the level.
        if (levelMode == 2 && !levelEnded) {
            hintCount = 5;
            playingFlag = false;
            StateHolder.continueTween.restart(true);
        } else if (levelMode != 0 && !levelEnded) endLevel();
    }

    /** Ends the level with its result: stars and progress saved, the result screen opened. */
    void endLevel() {
        levelEnded = true;
        boolean won = levelMode == 1;
        extraLives = won ? Math.max(0, movesLeft) : 0;
        timeLimit = totalMoves;
        elapsedTime = totalMoves - movesLeft;
        StarRating.updateStars();
        if (won) {
            TargetSequence.beginTargetSequence();
        } else {
            starCount = 0;
            TargetSequence.showLevelFailed();
        }
        MapLevels.completeLevel(MapRenderer.getSelectedMode(), won);
        LevelUpScreen.startLevel();
        // Board state 4 (a win) or 7 (a loss): the result screen's buttons take the touches.
        hintCount = won ? 4 : 7;
    }

    /**
     * Draws the mode's board for one frame: the board's resting fruit, then the mode's ice, snow,
     * tiles, webs, pieces and counts over it; mode 10's picture lies under the fruit.
     */
    void drawMode() {
        if (gameMode == 12) resetTiles();
        if (gameMode != 10) drawFruits();
        switch (gameMode) {
            case 2: ButterflyMode.updateAndDraw(); app.alerts.BeeManager.update(); butterfly.drawFrame(); break;
            case 3: GemLevelManager.updateFlights(); GemLevelManager.drawTileCounts(); break;
            case 4: WordManiaGame.drawCells(); WordManiaGame.updateFlyingLetters(); WordManiaGame.drawFlyingLetters(); break;
            case 5: MiningGame.updateTileAnimation(); MiningGame.drawIdleTiles(); MiningGame.drawGemAnimations(); break;
            case 6: SnowFallLevel.drawAllCubes(); SnowFallLevel.updateAndDrawSnow(); break;
            case 7: FreezingLevels.updateFreezing(); FreezingLevels.drawIceCubes(); FreezingLevels.drawWaterDrops(); break;
            case 8: BringMeDownLevels.updateSlots(); BringMeDownLevels.drawGlows(); break;
            case 9:
                boolean merging = BoardLogic.selecting;
                BoardLogic.updateTiles();
                // The merge is over: the merged cell is back in play and the emptied cells take new fruit.
                if (merging && !BoardLogic.selecting) {
                    cells[LevelPowerManager.tapRow][LevelPowerManager.tapCol].active = true;
                    fill();
                }
                // The flyers are the Knife's; its move ends there.
                if (game.board.KnifeTrail.active) BoardLogic.updateFlyers();
                BoardLogic.drawOrbitPanel(); BoardLogic.drawTileCounts();
                if (BoardLogic.highlightActive) BoardLogic.drawSpinner();
                if (BoardLogic.animating) BoardLogic.animateSwap();
                break;
            case 10:
                RevealItMode.drawBoard(); RevealItMode.updateReveal(); drawFruits(); RevealItMode.animatePieces(); RevealItMode.updateRevealPopups(); RevealItMode.updateSparkles(); RevealItMode.drawPercent();
                RevealItMode.openReveal();
                if (RevealItMode.soundPlayed) RevealItMode.updateCompletion();
                break;
            case 11: ReducingCandyMode.drawAllCells(); ReducingCandyMode.drawMonkeyMachine(); ReducingCandyMode.updateMonkeyFill(); ReducingCandyMode.drawBonusBubble(); ReducingCandyMode.cleanBonusCandy(); break;
            case 12: CatchTheFlagMode.updateAndDraw(); CatchTheFlagMode.updateFlipAnimations(); CatchTheFlagMode.drawBlueBar(); CatchTheFlagMode.drawRedBar();
                // The turn passes once a swipe is over; on red's turn the solver swipes for it once the ladder's hops have ended.
                CatchTheFlagMode.checkTurn();
                if (CatchTheFlagMode.turn == 2 && CatchTheFlagMode.turnSwapPending && isIdle() && !CatchTheFlagMode.isAnimating()) {
                    app.board.SwipeSolver.reset();    // its groups and their cells' marks are the last turn's
                    app.board.SwipeSolver.autoSwipe();
                    CatchTheFlagMode.turnSwapPending = false;
                }
                break;
            case 13: SpiderGame.drawAll(); SpiderGame.moveCells(); SpiderGame.drawTurning(); SpiderGame.updateLine(); break;
        }
    }

    /**
     * The resting fruit of every mode. Pieces in flight (a merge, a hand, a basket drop) are drawn
     * by whoever moves them, and mode 8's food by its glow.
     */
    static void drawFruits() {
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++) {
                SwipeGameState cell = cells[r][c];
                if (cell.active && cell.type >= 0 && !cell.moving && !cell.isDropTarget && !cell.isSliding && (gameMode != 8 || cell.type < 8))
                    FruitRegistry.drawFruit(cell.type, cell.posX, cell.posY,
                            cell.selected ? iconWidth * 1.15f : iconWidth,
                            cell.selected ? iconHeight * 1.15f : iconHeight, 1f);
            }
    }

    /** Draws the level in play, advances falling fruits and then the level state or result screen. */
    public void draw() {
        float step = cellHeight * 0.25f * speed;
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++) {
                SwipeGameState cell = cells[r][c];
                float y = rowToY(r);
                if (cell.posY < y) cell.posY = Math.min(y, cell.posY + step);
                // An iced cell's drawY is its water drop's, which FreezingLevels moves.
                if (!cell.iced) cell.drawY = cell.posY;
            }
        drawMode();
        // Mode 9 spins its merges in drawMode; the other modes spin a level power's landing cell.
        if (gameMode != 9) BoardLogic.drawSpinner();
        LevelPowerManager.tick();
        LevelPowerManager.updatePowers();
        LevelPowerManager.drawPowerEffect();
        SplPowerManager.update();
        // A booster's turn ends once its effect is over: the board takes swipes again.
        if (SplPowerManager.powerActive && !game.board.SwipeMover.animating && !game.board.SplashEffects.active
                && !game.board.KnifeTrail.active) {
            SplPowerManager.powerActive = false;
            SplPowerManager.setSelectedPower(100);
        }
        TargetSequence.advanceTarget();
        if (Slot.running) {
            // The enemy pieces on their cells, drawn after the fruit as the other board passes do.
            Slot.updateGridPieces();
            // The enemy's own animator: the furball's star (kind 1), the alien (kind 2), the dragon (kind 3).
            if (Slot.mode == 1) game.board.GameController.update();
            if (Slot.mode == 2) game.board.SwipeBoard.update();
            if (Slot.mode == 3) { game.board.IceFloodAnimator.updateAnimation(); game.board.IceFloodAnimator.advanceState(); }
            // The alien's (or dragon's) turn, begun with bufferU looping, is over once its drop
            // (or regrow) has stopped that loop.
            if (!StateHolder.bufferU.isLooping()) game.board.SwipeBoard.active = game.board.IceFloodAnimator.paused = false;
            Slot.drawSlotEffects();
            Slot.drawOverlays();
            // The next enemy turn waits for the last one to end: the two hands share Slot.selectedIndex.
            if (Slot.paused && isIdle() && !Slot.isBusy()) {
                Slot.updateTurn();
                Slot.setPaused(false);
            }
        }
        // Cells a level power or booster cleared are refilled once it is over (mode 9 fills after its merges, mode 11 never).
        if (gameMode != 9 && gameMode != 11 && !LevelPowerManager.powersPending && !SplPowerManager.powerActive) collapse(true);
        LevelUpScreen.drawScoreGlow();    // the moves left at a win, which the level end's blade then spends
        if (LevelUpScreen.active) LevelUpScreen.update();
        else if (playingFlag) updateStatus();
        else if (hintCount == 5) drawContinueOffer();
    }

    /**
     * The continue offer slides in over the board: three coin offers, a video for free swipes and
     * "end game". Its buttons are handled by GameScreen; once "end game" has slid it out, the loss ends the level.
     */
    void drawContinueOffer() {
        Tween t = StateHolder.continueTween;
        float dy = t.isLooping() ? t.tweenWithDuration(10, 480, 0, 5, 1) : t.tweenWithDuration(10, 0, 480, 5, 0);
        GameRenderer.drawTint(100, 0.6f);
        for (int i = 0; i < 3; i++) {
            GameScreen.kiwiButtons[i].placeAt(i * 80 + 80, 290 + dy, 56, 26, 0.5f, 0.5f);
            GameScreen.kiwiButtons[i].update();
            float[] b = GameScreen.kiwiButtons[i].drawData;
            FontStyles.rewardFont.drawAndMeasure(10, "" + (50 + 25 * i), b[0] + b[2] * 0.5f, b[1] + b[3] * 0.5f, b[2], b[3], 0.35f, -6, -1, 255, 0);
        }
        GameScreen.freeSwipesButton.placeAt(160, 336 + dy, 72, 36, 0.5f, 0.5f);
        GameScreen.freeSwipesButton.update();
        GameScreen.endGameButton.placeAt(160, 384 + dy, 72, 36, 0.5f, 0.5f);
        GameScreen.endGameButton.update();
        if (!t.isLooping() && t.isFinished()) endLevel();
    }

    /** The quit prompt of pause's Home (quitToMenu) or Retry (quitToMap) and of back; it slides in with pauseAlert, GameScreen handles Yes and No. */
    public static void drawQuitPrompt() {
        float dy = StateHolder.pauseAlert.tweenWithDuration(10, 480, 0, 5, 1);
        GameRenderer.drawBlackTint(100, 0.6f);
        app.render.SpriteRenderer.drawTexture(R.drawable.alert_simple, false, 160, 270 + dy, 240, 130, 0.5f, 0.5f);
        FontStyles.wendyBlank.drawDoubleRow(20, "Quit the level?", 160, 245 + dy, 200, 40, 0.4f, -6, android.graphics.Color.WHITE, 255, 0);
        GameScreen.quitYesButton.placeAt(100, 300 + dy, 60, 30, 0.5f, 0.5f);
        GameScreen.quitYesButton.update();
        GameScreen.quitNoButton.placeAt(220, 300 + dy, 60, 30, 0.5f, 0.5f);
        GameScreen.quitNoButton.update();
    }

    /** Swipes a chain of touching like fruits: down starts it, move extends or backs it up, up ends it. */
    public void onBoardTouch(float x, float y, int action) {
        if (!playingFlag || levelEnded || hintCount != 2) return;
        // A level whose moves are spent takes no more swipes; bee and catch the flag count no moves.
        if (movesLeft <= 0 && gameMode != 2 && gameMode != 12) return;
        // Mode 9 takes no touch while a merge, its swirl or the stack's flight runs, or once the target is reached.
        if (gameMode == 9 && (BoardLogic.animating || BoardLogic.selecting || BoardLogic.targetReached || BoardLogic.highlightActive)) return;
        int row = rowAt(y), col = columnAt(x);
        if (action == MotionEvent.ACTION_DOWN) {
            downX = x;
            downY = y;
        }
        InputState.dragging = action != MotionEvent.ACTION_UP;
        InputState.dragDistance = (float) Math.hypot(x - downX, y - downY);
        SplPowerManager.touchRow = inBounds(row, col) ? row : -1;
        SplPowerManager.touchCol = inBounds(row, col) ? col : -1;
        if (SplPowerManager.selectedPower > 100) {
            // A booster is selected: the touch is handed to it on the next update.
            LevelPowerManager.pointTemp.set(x, y);
            LevelPowerManager.chainCount = action;
            pendingTouch = true;
            return;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                path.clear();
                // Mode 8's food pieces (types 8 to 12) are brought down, never swiped; nor are word mania's letters (13).
                if (inBounds(row, col) && cells[row][col].active && cells[row][col].type >= 0 && cells[row][col].type != 13 && (gameMode != 8 || cells[row][col].type < 8)) {
                    path.add(new Point(row, col));
                    cells[row][col].selected = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (path.isEmpty() || !inBounds(row, col)) break;
                Point last = path.get(path.size() - 1);
                if (last.x == row && last.y == col) break;
                if (path.size() > 1 && path.get(path.size() - 2).equals(row, col)) {
                    cells[last.x][last.y].selected = false;
                    path.remove(path.size() - 1);
                } else if (Math.abs(last.x - row) <= 1 && Math.abs(last.y - col) <= 1
                        && !cells[row][col].selected && cells[row][col].active
                        && cells[row][col].type == cells[last.x][last.y].type) {
                    path.add(new Point(row, col));
                    cells[row][col].selected = true;
                }
                pathCount = path.size();
                break;
            case MotionEvent.ACTION_UP:
                lastSwipeX = x;
                lastSwipeY = y;
                finishSwipe(2);
                break;
        }
    }

    /** Touches outside the grid: the cursor the level's buttons and power trails follow. */
    public void onControlsTouch(float x, float y, int action) {
        cursorX = x;
        cursorY = y;
    }

    // ── Score ────────────────────────────────────────────────────────────────
    /** Scores a knife's cut: its slices add to the score. */
    public void setScore(int slices) {
        reportScore(slices);
    }

    public void reportScore(int slices) {
        addPoints(slices * 10);
    }

    public void addScore(int points, int times) {
        addPoints(points * times);
    }

    public void markCell(float x, float y) {
        int row = rowAt(y), col = columnAt(x);
        if (inBounds(row, col)) cells[row][col].selected = true;
    }

    public void showPopupAt(float x, float y) {
        lastSwipeX = x;
        lastSwipeY = y;
    }
}
