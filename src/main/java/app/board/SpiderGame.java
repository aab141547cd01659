package app.board;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.ralrozo.an.swipedgeo.GameScreen;
import app.achievements.LevelGenerator;
import app.achievements.LevelStats;
import app.achievements.MapRenderer;
import app.alerts.AnimatedSprite;
import app.alerts.Tween;
import app.coin.GameProgress;
import app.coin.SoundPlayer;
import app.render.SpriteRenderer;
import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameMode;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import com.ralrozo.swipedgeo.R;
import game.board.LevelPowerManager;
import game.board.LevelUpScreen;
import game.board.Slot;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

/**
 * All board, spider and animation state is static, so every SpiderGame instance works on one
 * shared board; the instance methods only allocate and load level data and reset a level.
 */
public class SpiderGame {
    /**
     * Used only by pickDirection; spawn points and jump targets are drawn with Board.randomInt
     * instead.
     */
    private static final Random random = new Random();
    private static final Paint paint = new Paint();
    /**
     * Holds 21 entries once init has run; loadLevels fills them in file order and levelToString
     * reads entry lev - 1 for a 1-based level.
     */
    public static LevelData[] levels;
    /**
     * True while a new spider flies along the placement curve in updateLine; it goes false, and
     * dropping goes true, on the frame the placement tween finishes.
     */
    public static boolean placing = false;
    /**
     * Set by tapCell when a spider is removed. While true, moveSpiders moves no spider;
     * animateSpawn sets it back to false on a frame where no cell is spawning and Board.animating
     * is false.
     */
    public static boolean changed = false;
    /**
     * Rewritten by every moveCells pass: true when at least one cell had a move in progress during
     * that pass. isIdle, and through it updateState, reads it.
     */
    public static boolean moving = false;
    private static Path path;
    /**
     * Column x of the last spider chosen by spawnSpider; the drop phase of updateLine draws there
     * and then copies it to positions[0][0], so the idle swing resumes from that column.
     */
    public static float lineX = 0.0f;
    /**
     * Set to -1 by spawnSpider and used as the y of the line sprite in the idle swing of
     * updateLine.
     */
    private static float lineY = 0.0f;
    /**
     * Centre of the tile picked by spawnSpider: the end point of the placement curve and the
     * position the spider is given when it lands.
     */
    private static float spawnX = 0.0f;
    private static float spawnY = 0.0f;
    /**
     * Tile that updateLine marks occupied and sets to state 1 when the placement tween ends; set
     * together with spawnX and spawnY.
     */
    private static int selectedRow = 0;
    private static int selectedCol = 0;
    public static boolean dropping = false;
    /**
     * maxGroup and groupSize keep the latest flood results of the two hasOpenRegion passes;
     * groupCount is the running total that floodCount and floodEmpty add to, so it must be zeroed
     * before each flood starts.
     */
    private static int maxGroup = 0;
    private static int groupSize = 0;
    private static int groupCount = 0;
    /**
     * Upper bound for the third spawn rule in moveSpiders. resetLevel sets it to 6, so that rule
     * can fire with 3, 4 or 5 spiders but not with 6 or more; before any resetLevel it is 0 and
     * that rule never fires.
     */
    private static int maxSpread = 0;
    /**
     * Direction of the idle swing in updateLine: true moves positions[0][0] right, false moves it
     * left.
     */
    private static boolean swingRight = false;
    /**
     * One SpiderCell per board tile, indexed [row][col] like Board.tiles. The constructor fills it
     * because SpiderCell is an inner class that needs an enclosing instance, so a SpiderGame must
     * be built before any static method reads a cell; each new instance replaces every cell.
     */
    public static final SpiderCell[][] cells = new SpiderCell[9][9];
    /**
     * Targets claimed during the current moveSpiders call, so that no two spiders choose the same
     * tile. It is cleared at the start of each call, and spawnSpider and pickDirection also skip
     * reserved tiles.
     */
    private static final boolean[][] reserved = new boolean[9][9];
    private static final LevelSetup levelLoader = new LevelSetup();
    /**
     * One tween serves both the placing and the dropping phase of updateLine, so each phase change
     * calls resetState before the next phase reads it.
     */
    private static final Tween tween = new Tween();
    /**
     * Draws the swinging spider in the idle phase of updateLine.
     */
    private static final AnimatedSprite spiderSprite = new AnimatedSprite(false);
    /**
     * Three curve points for placement: row 0 is the start, whose x is the swing position from
     * updateLine; row 1 is the middle point (160, 80) set by spawnSpider; row 2 is the centre of
     * the landing tile.
     */
    public static final float[][] positions = new float[3][2];

    /**
     * Must run before any other member touches cells; resetLevel later clears the cells but does
     * not create them.
     */
    public SpiderGame() {
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                cells[r][c] = new SpiderCell();
            }
        }
    }

    /**
     * Only a tile with state 1 or more is cleared, through Board.clearCell, and set back to 0; a
     * state 0 tile is left alone. If a spider stands there it is removed at once and its removal
     * animation starts from effect 0, which animateSpawn then plays.
     */
    public static void tapCell(int row, int col) {
        if (Board.tiles[row][col].state >= 1) {
            Board.clearCell(row, col);
            Board.tiles[row][col].state = 0;
            if (cells[row][col].occupied) {
                cells[row][col].occupied = false;
                cells[row][col].spawning = true;
                changed = true;
                cells[row][col].effect = 0.0f;
                if (GameScreen.isSoundEnabled()) {
                    SoundPlayer.play(R.raw.spider_squeek_sud);
                }
            }
        }
    }

    /**
     * Chooses a free tile for a new spider and starts the placement flight; the spider is marked
     * occupied only when updateLine finishes the flight, not here. A free tile is not reserved,
     * not occupied, state 0 and active; with no free tile nothing happens.
     */
    public static void spawnSpider() {
        // With GameMode.enabled the target is fixed at row 5, column 2 and three tiles of row 1
        // are preset, so the placement is the same every time.
        if (GameMode.enabled) {
            placing = true;
            tween.resetState();
            lineX = Board.columnX(2);
            lineY = -1.0f;
            spawnX = lineX;
            spawnY = Board.rowToY(5);
            selectedRow = 5;
            selectedCol = 2;
            positions[1][0] = 160.0f;
            positions[1][1] = 80.0f;
            positions[2][0] = spawnX;
            positions[2][1] = spawnY;
            // Tiles (1,1) and (1,3) become state 1 and (1,6) becomes state 2, the same states that
            // moveCells and markTrapped write.
            Board.tiles[1][1].state = 1;
            Board.tiles[1][3].state = 1;
            Board.tiles[1][6].state = 2;
            return;
        }
        // The first pass counts free tiles and the second walks them again in the same row-major
        // order up to the pick-th one, so each free tile has the same chance whenever
        // Board.randomInt(count) is uniform.
        int count = 0;
        int r;
        int c;
        for (r = 0; r < 9; r++) {
            for (c = 0; c < 9; c++) {
                if (!reserved[r][c] && !cells[r][c].occupied && Board.tiles[r][c].state == 0 && Board.tiles[r][c].active) {
                    count++;
                }
            }
        }
        if (count >= 1) {
            // pick is a 1-based rank among the free tiles. Example: with free tiles (0,3), (2,5)
            // and (4,1), pick 2 selects (2,5).
            int pick = 1 + Board.randomInt(count);
            if (GameMode.enabled) {
                pick = 24;
            }
            int idx = 0;
            boolean done = false;
            for (int r2 = 0; r2 < 9 && !done; r2++) {
                for (int c2 = 0; c2 < 9; c2++) {
                    if (!reserved[r2][c2] && !cells[r2][c2].occupied && Board.tiles[r2][c2].state == 0 && Board.tiles[r2][c2].active) {
                        idx++;
                    }
                    // Reached on the free tile whose rank equals pick; the break below and done
                    // stop both loops, so later tiles are not checked.
                    if (idx == pick) {
                        if (GameScreen.isSoundEnabled()) {
                            SoundPlayer.play(R.raw.spider_squeek_sud);
                        }
                        placing = true;
                        tween.resetState();
                        lineX = Board.columnX(c2);
                        lineY = -1.0f;
                        spawnX = lineX;
                        spawnY = Board.rowToY(r2);
                        selectedRow = r2;
                        selectedCol = c2;
                        // Every placement curve shares this fixed middle point, whatever the
                        // landing tile.
                        positions[1][0] = 160.0f;
                        positions[1][1] = 80.0f;
                        positions[2][0] = spawnX;
                        positions[2][1] = spawnY;
                        done = true;
                    }
                    if (idx == pick) {
                        break;
                    }
                }
            }
        }
    }

    // A web whose neighbours offer no free active tile becomes a trap.
    private static void markTrapped() {
        for (int r2 = 0; r2 < 9; r2++) {
            for (int c2 = 0; c2 < 9; c2++) {
                if (Board.tiles[r2][c2].state == 1) {
                    boolean trapped = true;
                    // The 3 by 3 scan includes the web tile itself, which is state 1 and so never
                    // free. Off-board cells are skipped, so a corner web becomes a trap once its 3
                    // on-board neighbours are taken.
                    for (int dr = -1; dr <= 1; dr++) {
                        int rr = r2 + dr;
                        for (int dc = -1; dc <= 1; dc++) {
                            int cc = c2 + dc;
                            if (rr >= 0 && rr < 9 && cc >= 0 && cc < 9) {
                                boolean free = Board.tiles[rr][cc].state == 0 && Board.tiles[rr][cc].active;
                                if (free) {
                                    trapped = false;
                                    break;
                                }
                            }
                        }
                        if (!trapped) {
                            break;
                        }
                    }
                    if (trapped) {
                        Board.tiles[r2][c2].state = 2;
                        // Tiles of type -1 become traps without a markFalling call.
                        if (Board.tiles[r2][c2].type != -1) {
                            LevelPowerManager.markFalling(r2, c2);
                        }
                    }
                }
            }
        }
    }

    /**
     * One turn of spider behaviour. Each spider on an active tile gets a random direction from
     * pickDirection and, if its target is still free, starts moving there; moveCells animates the
     * move and updates occupancy later. The spider count and the number of state 1 or 2 tiles then
     * decide whether spawnSpider runs, and markTrapped runs last.
     */
    public static void moveSpiders() {
        int i;
        int j;
        // countActive also snaps each counted spider to its tile centre and resets its tweens
        // before any move is planned.
        int count = countActive();
        for (i = 0; i < 9; i++) {
            for (j = 0; j < 9; j++) {
                reserved[i][j] = false;
            }
        }
        boolean moved = false;
        // Nothing moves while tapCell's changed flag is set or when no spider stands on an active
        // tile; the spawn rules below still run in both cases.
        if (!changed && count > 0) {
            for (int r1 = 0; r1 < 9; r1++) {
                for (int c2 = 0; c2 < 9; c2++) {
                    if (cells[r1][c2].occupied) {
                        // pickDirection returns 0 to 7 for a free neighbour, or -1. In GameMode
                        // every spider is sent up-right (2) instead, and if that tile is not free
                        // the spider stays put this turn.
                        int dir = pickDirection(r1, c2);
                        if (GameMode.enabled) {
                            cells[r1][c2].direction = 2;
                            dir = 2;
                        } else {
                            cells[r1][c2].direction = dir;
                        }
                        // Directions: 0 up-left, 1 up, 2 up-right, 3 left, 4 right, 5 down-left, 6
                        // down, 7 down-right; any other value falls to default, a jump to a random
                        // free tile. Each case rechecks its target because GameMode can force a
                        // direction that pickDirection did not test.
                        switch (dir) {
                            case 0:
                                if (r1 - 1 >= 0 &&
                                        c2 - 1 >= 0 &&
                                        !cells[r1-1][c2-1].occupied &&
                                        Board.tiles[r1-1][c2-1].state == 0 &&
                                        Board.tiles[r1-1][c2-1].active &&
                                        !reserved[r1-1][c2-1])
                                {
                                    // Claiming the target in reserved before later spiders in the
                                    // scan are planned keeps two spiders off one tile; occupied
                                    // cannot do this because it changes only when moveCells
                                    // finishes a move.
                                    reserved[r1-1][c2-1] = true;
                                    cells[r1][c2].turnAngle = 0f;
                                    cells[r1][c2].turning = true;
                                    cells[r1][c2].targetX = Board.tiles[r1-1][c2-1].posX;
                                    cells[r1][c2].targetY = Board.tiles[r1-1][c2-1].posY;
                                    cells[r1][c2].moving = true;
                                    moved = true;
                                }
                                break;

                            case 1:
                                if (r1 - 1 >= 0 &&
                                        !cells[r1-1][c2].occupied &&
                                        Board.tiles[r1-1][c2].state == 0 &&
                                        Board.tiles[r1-1][c2].active &&
                                        !reserved[r1-1][c2])
                                {
                                    reserved[r1-1][c2] = true;
                                    cells[r1][c2].turnAngle = 0f;
                                    cells[r1][c2].turning = true;
                                    cells[r1][c2].targetX = Board.tiles[r1-1][c2].posX;
                                    cells[r1][c2].targetY = Board.tiles[r1-1][c2].posY;
                                    cells[r1][c2].moving = true;
                                    moved = true;
                                }
                                break;

                            case 2:
                                if (r1 - 1 >= 0 &&
                                        c2 + 1 < 9 &&
                                        !cells[r1-1][c2+1].occupied &&
                                        Board.tiles[r1-1][c2+1].state == 0 &&
                                        Board.tiles[r1-1][c2+1].active &&
                                        !reserved[r1-1][c2+1])
                                {
                                    reserved[r1-1][c2+1] = true;
                                    cells[r1][c2].turnAngle = 0f;
                                    cells[r1][c2].turning = true;
                                    cells[r1][c2].targetX = Board.tiles[r1-1][c2+1].posX;
                                    cells[r1][c2].targetY = Board.tiles[r1-1][c2+1].posY;
                                    cells[r1][c2].moving = true;
                                    moved = true;
                                }
                                break;

                            case 3:
                                if (c2 - 1 >= 0 &&
                                        !cells[r1][c2-1].occupied &&
                                        Board.tiles[r1][c2-1].state == 0 &&
                                        Board.tiles[r1][c2-1].active &&
                                        !reserved[r1][c2-1])
                                {
                                    reserved[r1][c2-1] = true;
                                    cells[r1][c2].turnAngle = 0f;
                                    cells[r1][c2].turning = true;
                                    cells[r1][c2].targetX = Board.tiles[r1][c2-1].posX;
                                    cells[r1][c2].targetY = Board.tiles[r1][c2-1].posY;
                                    cells[r1][c2].moving = true;
                                    moved = true;
                                }
                                break;

                            case 4:
                                if (c2 + 1 < 9 &&
                                        !cells[r1][c2+1].occupied &&
                                        Board.tiles[r1][c2+1].state == 0 &&
                                        Board.tiles[r1][c2+1].active &&
                                        !reserved[r1][c2+1])
                                {
                                    reserved[r1][c2+1] = true;
                                    cells[r1][c2].turnAngle = 0f;
                                    cells[r1][c2].turning = true;
                                    cells[r1][c2].targetX = Board.tiles[r1][c2+1].posX;
                                    cells[r1][c2].targetY = Board.tiles[r1][c2+1].posY;
                                    cells[r1][c2].moving = true;
                                    moved = true;
                                }
                                break;

                            case 5:
                                if (r1 + 1 < 9 &&
                                        c2 - 1 >= 0 &&
                                        !cells[r1+1][c2-1].occupied &&
                                        Board.tiles[r1+1][c2-1].state == 0 &&
                                        Board.tiles[r1+1][c2-1].active &&
                                        !reserved[r1+1][c2-1])
                                {
                                    reserved[r1+1][c2-1] = true;
                                    cells[r1][c2].turnAngle = 0f;
                                    cells[r1][c2].turning = true;
                                    cells[r1][c2].targetX = Board.tiles[r1+1][c2-1].posX;
                                    cells[r1][c2].targetY = Board.tiles[r1+1][c2-1].posY;
                                    cells[r1][c2].moving = true;
                                    moved = true;
                                }
                                break;

                            case 6:
                                if (r1 + 1 < 9 &&
                                        !cells[r1+1][c2].occupied &&
                                        Board.tiles[r1+1][c2].state == 0 &&
                                        Board.tiles[r1+1][c2].active &&
                                        !reserved[r1+1][c2])
                                {
                                    reserved[r1+1][c2] = true;
                                    cells[r1][c2].turnAngle = 0f;
                                    cells[r1][c2].turning = true;
                                    cells[r1][c2].targetX = Board.tiles[r1+1][c2].posX;
                                    cells[r1][c2].targetY = Board.tiles[r1+1][c2].posY;
                                    cells[r1][c2].moving = true;
                                    moved = true;
                                }
                                break;

                            case 7:
                                if (r1 + 1 < 9 &&
                                        c2 + 1 < 9 &&
                                        !cells[r1+1][c2+1].occupied &&
                                        Board.tiles[r1+1][c2+1].state == 0 &&
                                        Board.tiles[r1+1][c2+1].active &&
                                        !reserved[r1+1][c2+1])
                                {
                                    reserved[r1+1][c2+1] = true;
                                    cells[r1][c2].turnAngle = 0f;
                                    cells[r1][c2].turning = true;
                                    cells[r1][c2].targetX = Board.tiles[r1+1][c2+1].posX;
                                    cells[r1][c2].targetY = Board.tiles[r1+1][c2+1].posY;
                                    cells[r1][c2].moving = true;
                                    moved = true;
                                }
                                break;

                            default:
                            {
                                // No free neighbour: jump to a random free tile.
                                int candidateCount = 0;
                                for (int tr = 0; tr < 9; tr++) {
                                    for (int tc = 0; tc < 9; tc++) {
                                        if (Board.tiles[tr][tc].state == 0 &&
                                                !reserved[tr][tc] &&
                                                !cells[tr][tc].occupied &&
                                                Board.tiles[tr][tc].active)
                                        {
                                            candidateCount++;
                                        }
                                    }
                                }
                                if (candidateCount > 0) {
                                    // Same counting pick as in spawnSpider, but over free tiles
                                    // anywhere on the board, so a spider that found no neighbour
                                    // can land far from where it stood.
                                    int pick = 1 + Board.randomInt(candidateCount);
                                    int counter = 0;
                                    for (int tr = 0; tr < 9; tr++) {
                                        for (int tc = 0; tc < 9; tc++) {
                                            if (Board.tiles[tr][tc].state == 0 &&
                                                    !reserved[tr][tc] &&
                                                    !cells[tr][tc].occupied &&
                                                    Board.tiles[tr][tc].active)
                                            {
                                                counter++;
                                            }
                                            if (counter == pick) {
                                                cells[r1][c2].turning = true;
                                                cells[r1][c2].turnAngle = 0.0f;
                                                cells[r1][c2].targetX = Board.tiles[tr][tc].posX;
                                                cells[r1][c2].targetY = Board.tiles[tr][tc].posY;
                                                cells[r1][c2].moving = true;
                                                reserved[tr][tc] = true;
                                                moved = true;
                                                break;
                                            }
                                        }
                                        if (counter == pick) {
                                            break;
                                        }
                                    }
                                }
                                break;
                            }
                        }

                        // deltaX and deltaY are the full distance that moveCells splits into
                        // per-frame steps; they are written even when no move was set up, but
                        // moveCells reads them only for moving cells.
                        cells[r1][c2].deltaX = cells[r1][c2].targetX - cells[r1][c2].posX;
                        cells[r1][c2].deltaY = cells[r1][c2].targetY - cells[r1][c2].posY;
                    }
                }
            }
        }
        // emptyReserved counts active tiles with state 1 or 2, the webbed area that drives the
        // spawn rules below.
        int emptyReserved = 0;
        for (j = 0; j < 9; j++) {
            for (int c = 0; c < 9; c++) {
                if (Board.tiles[j][c].active && Board.tiles[j][c].state >= 1) {
                    emptyReserved++;
                }
            }
        }
        // Moves and placements change occupied only later, in moveCells and updateLine, so this
        // count still reflects the board as it was before this turn's moves.
        count = countActive();
        // Outside mode 78, spawnSpider is called whenever no spider is counted; mode 78 gets no
        // automatic spawns from any of the three rules.
        if (count <= 0 && MapRenderer.getSelectedMode() != 78) {
            spawnSpider();
        }
        // With 1 or 2 spiders a new one comes when half the webbed tiles reaches the count: 2
        // spiders and 5 webbed tiles give 5 / 2 = 2 and 2 - 2 = 0, so spawnSpider runs; 3 webbed
        // tiles give 1 and it does not.
        if (count >= 1 && count < 3) {
            if (emptyReserved / 2 - count >= 0 && MapRenderer.getSelectedMode() != 78) {
                spawnSpider();
            }
        }
        // With 3 up to maxSpread - 1 spiders the divisor is 4: 4 spiders need at least 16 webbed
        // tiles, since 15 / 4 = 3 is below 4.
        if (count >= 3 && count < maxSpread && emptyReserved / 4 - count >= 0 && MapRenderer.getSelectedMode() != 78) {
            spawnSpider();
        }
        // Runs after spawning, so in GameMode the tiles preset by spawnSpider are checked in the
        // same call.
        markTrapped();
        // One sound covers all moves started this turn, and it plays only if at least one spider
        // got a target.
        if (moved && GameScreen.isSoundEnabled()) {
            SoundPlayer.play(R.raw.spider_squeek_sud);
        }
    }

    /**
     * Reports whether the board still offers play. It first checks whether any free (state 0)
     * active tile of type 0 or more joins an 8-connected same-type group of at least 2 free tiles.
     * Failing that, it checks whether any tile with state 0 or 1 and no spider starts a same-type
     * group of at least 3 such tiles. Both passes clear and then set the visited flags of
     * Board.tiles, so callers see those flags changed.
     */
    public static boolean hasOpenRegion() {
        int i;
        int j;
        maxGroup = 0;
        groupSize = 0;
        for (i = 0; i < 9; i++) {
            for (j = 0; j < 9; j++) {
                Board.tiles[i][j].visited = false;
            }
        }
        // Each tile is flooded at most once because the flood marks every tile it reaches, and a
        // new flood starts only on an unvisited tile.
        for (i = 0; i < 9; i++) {
            for (j = 0; j < 9; j++) {
                if (Board.tiles[i][j].type >= 0 && Board.tiles[i][j].active && !Board.tiles[i][j].visited && Board.tiles[i][j].state == 0) {
                    groupCount = 0;
                    groupSize = floodEmpty(i, j);
                }
                // groupSize keeps the size of the latest flood, so this check after a tile that
                // started no flood still sees that flood's result, and the scan stops as soon as
                // any group has 2 or more tiles.
                if (groupSize >= 2) {
                    break;
                }
            }
            if (groupSize >= 2) {
                break;
            }
        }
        if (groupSize >= 2) {
            return true;
        }
        for (i = 0; i < 9; i++) {
            for (j = 0; j < 9; j++) {
                Board.tiles[i][j].visited = false;
            }
        }
        for (i = 0; i < 9; i++) {
            for (j = 0; j < 9; j++) {
                // Only the start tile must be free of a spider; tiles reached by floodCount may
                // hold spiders, since it checks state only.
                if (Board.tiles[i][j].type >= 0 && Board.tiles[i][j].active && !Board.tiles[i][j].visited && Board.tiles[i][j].state <= 1 && !cells[i][j].occupied) {
                    groupCount = 0;
                    maxGroup = floodCount(i, j);
                }
                if (maxGroup >= 3) {
                    break;
                }
            }
            if (maxGroup >= 3) {
                break;
            }
        }
        if (maxGroup >= 3) {
            return true;
        }
        return false;
    }

    /**
     * Counts spiders that stand on active tiles. For each one it stores the row and column, moves
     * posX and posY to the tile centre and resets both tweens, which cancels any idle fidget
     * offset; spiders on inactive tiles are neither counted nor touched.
     */
    private static int countActive() {
        int count = 0;
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                if (cells[r][c].occupied && Board.tiles[r][c].active) {
                    cells[r][c].row = r;
                    cells[r][c].col = c;
                    // Tile centre: with cellWidth 40 and boardX 20, column 3 gives 3 * 40 + 20 +
                    // 20 = 160.
                    cells[r][c].posX = (((float) c) * Board.cellWidth) + Board.boardX + (Board.cellWidth / 2.0f);
                    cells[r][c].posY = (((float) r) * Board.cellHeight) + Board.boardY + (Board.cellHeight / 2.0f);
                    cells[r][c].tweenX.resetState();
                    cells[r][c].tweenY.resetState();
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Passes mode 13 and five fields of the level string to the target panel: 23 (target score),
     * 24 (moves), 16 (powerType), 13 (slotEnabled) and 14 (slotMode), by the index layout
     * described in loadLevels.
     */
    public static void startGame(LevelStats stats, String[] parts) {
        GameScreen.drawTargetPanel(13, Integer.parseInt(parts[23]), Integer.parseInt(parts[24]), Integer.parseInt(parts[16]), Integer.parseInt(parts[13]), Integer.parseInt(parts[14]), null);
    }

    /**
     * Draws, through drawCell, every occupied spider that is not mid-move at its tile centre; a
     * locked tile, or in GameMode a hidden tile, hides its spider.
     */
    public static void drawIdle() {
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                if (!cells[r][c].moving && cells[r][c].occupied && !Board.tiles[r][c].locked && (!GameMode.enabled || !Board.tiles[r][c].hidden)) {
                    drawCell(r, c);
                }
            }
        }
    }

    /**
     * Draws each moving spider while its turn pulse runs: turnAngle climbs from 0 to 180, the
     * sprite grows and shrinks with the sine of that angle, and then turning ends.
     */
    public static void drawTurning() {
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                if (cells[r][c].moving && cells[r][c].turning) {
                    float deltaTime = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;
                    // Jumps (direction outside 0 to 7) pulse at half speed. At 0.36 per frame-time
                    // unit a step move reaches 180 after 500 units and a jump after 1000, matching
                    // the 500 divisor and the 1000-long tween that moveCells uses.
                    if (cells[r][c].direction < 0 || cells[r][c].direction >= 8) {
                        cells[r][c].turnAngle += deltaTime * 0.18f;
                    } else {
                        cells[r][c].turnAngle += deltaTime * 0.36f;
                    }
                    if( cells[r][c].turnAngle >= 180.0f )
                    {
                        cells[r][c].turnAngle = 180f;
                        cells[r][c].turning = false;
                    }
                    float spriteX = cells[r][c].posX;
                    float spriteY = cells[r][c].posY;
                    // Size is 24 plus up to 10: a turnAngle of 90 gives 34, and 0 or 180 gives 24.
                    float size = (float) (Math.sin(Math.toRadians((double) cells[r][c].turnAngle)) * 10.0) + 24f;
                    // beginCameraFrame rotates the drawing by the spider's angle around its
                    // position, and restoreDefaultView follows each call so that later sprites are
                    // drawn unrotated.
                    SpriteRenderer.beginCameraFrame(cells[r][c].angle, spriteX, spriteY, 0.0f, 0.0f, 0.0f, 1.0f);
                    SpriteRenderer.drawFrameRotated(-1770283475, "spider_static.png", true, spriteX, spriteY, size, (float) (Math.sin(Math.toRadians((double) cells[r][c].turnAngle)) * 10.0) + 24f, 0.0f, 0f, 0.16f, 1f, 0.5f, 0.5f);
                    SpriteRenderer.restoreDefaultView();
                }
            }
        }
    }

    /**
     * Plays the removal animation for cells that tapCell marked spawning. effect runs from 0 to 1
     * while the sprite bounces in size at the tile centre; then two 800-long tweens carry it one
     * cell width right and down to y 500 at a fixed size of 30, after which spawning ends. The
     * cell is already unoccupied during all of this.
     */
    public static void animateSpawn() {
        float spriteX;
        float deltaTime = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;
        float animSpeed = (deltaTime / 1000.0f) * 4.0f;
        float bounceSpeed = deltaTime * 0.001f;
        new PointF();
        // Despite its name, hasSpawning stays true only when no cell is spawning; any spawning
        // cell sets it false.
        boolean hasSpawning = true;
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                if (cells[r][c].spawning) {
                    float spriteY;
                    // effect grows by deltaTime * 0.001, so this phase lasts about 1000 frame-time
                    // units; a 16-unit frame adds 0.016.
                    if (cells[r][c].effect <= 1.0f) {
                        cells[r][c].effect += bounceSpeed;
                        spriteX = (((float) c) * Board.cellWidth) + Board.boardX + (Board.cellWidth / 2.0f);
                        spriteY = (((float) r) * Board.cellHeight) + Board.boardY + (Board.cellHeight / 2.0f);
                        // Size comes from Tween.easeOutBounce over effect with 0 and 40, plus 10,
                        // and is used for both width and height.
                        float easedWidth = Tween.easeOutBounce(cells[r][c].effect, 0.0f, 40f, 1.0f) + 10f;
                        SpriteRenderer.drawFrameRotated(-1770283475, "spider_static.png", true, spriteX, spriteY, easedWidth, easedWidth, 0.0f, 0.0f, 0.16f, 1.0f, 1.0f, 0.5f, 0.5f);
                    } else if (cells[r][c].effect > 1.0f) {
                        // In this branch spriteY holds the column centre x and spriteY2 holds the
                        // row centre y.
                        spriteY = (((float) c) * Board.cellWidth) + Board.boardX + (Board.cellWidth / 2.0f);
                        float spriteY2 = (((float) r) * Board.cellHeight) + Board.boardY + (Board.cellHeight / 2.0f);
                        cells[r][c].animX = cells[r][c].tweenX.tweenByTypeRealtime(800.0f, 1.0f, spriteY, spriteY + Board.cellWidth, 1.0f, 0);
                        // The fall ends at y 500 whatever the row, while x moves one cell width
                        // right; effect keeps growing here but decides nothing, because only the
                        // tweens end this phase.
                        cells[r][c].animY = cells[r][c].tweenY.tweenByTypeRealtime(800.0f, 1.0f, spriteY2, 500f, 1.0f, 0);
                        cells[r][c].effect += animSpeed;
                        SpriteRenderer.drawFrameRotated(-1770283475, "spider_static.png", true, cells[r][c].animX, cells[r][c].animY, 30f, 30f, 0.0f, 0.0f, 0.16f, 1.0f, 1.0f, 0.5f, 0.5f);
                        // Both tweens are reset so that countActive and any later removal start
                        // from a clean tween state.
                        if (cells[r][c].tweenX.isFinished() && cells[r][c].tweenY.isFinished()) {
                            cells[r][c].spawning = false;
                            cells[r][c].tweenX.resetState();
                            cells[r][c].tweenY.resetState();
                        }
                    }
                    hasSpawning = false;
                }
            }
        }
        // changed clears only when nothing is spawning and Board.animating is false, which lets
        // the next moveSpiders move spiders again.
        if (hasSpawning && !Board.animating) {
            changed = false;
        }
    }

    /**
     * Per-frame driver of the spider line. placing flies a spider along the curve, dropping plays
     * the drop that follows, and otherwise the line swings between x 80 and 240. Nothing is drawn
     * or updated once Board.finished is set.
     */
    public static void updateLine() {
        float deltaTime = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;
        if (Board.finished) {
            return;
        }
        float newY;
        if (placing) {
            // progress goes from 0 to 1 over 1000 frame-time units using tween type 11.
            float progress = tween.tweenByTypeRealtime(1000.0f, 1.0f, 0.0f, 1.0f, 1.0f, 11);
            PointF pt = new PointF();
            // On the finishing frame the spider takes its tile (occupied, state 1, landing centre
            // as position) and the drop phase starts with a fresh tween; the sprite is still drawn
            // once more below at this frame's progress.
            if (tween.isFinished()) {
                cells[selectedRow][selectedCol].occupied = true;
                Board.tiles[selectedRow][selectedCol].state = 1;
                placing = false;
                cells[selectedRow][selectedCol].posX = spawnX;
                cells[selectedRow][selectedCol].posY = spawnY;
                dropping = true;
                tween.resetState();
            }
            pt = Board.curvePoint(progress, positions[0][0], positions[0][1], positions[1][0], positions[1][1], positions[2][0], positions[2][1]);
            // The sprite grows from 24 to 54 at progress 0.5 and shrinks back to 24 at 1.
            float size = 24f + (((float) Math.sin(Math.toRadians((double) (progress * 180.0f)))) * 30f);
            SpriteRenderer.drawFrameRotated(-1770283475, "spider_static.png", true, pt.x, pt.y, size, size, 0.0f, 0.0f, 0.166f, 1.0f, 0.5f, 0.5f);
        } else if (dropping) {
            // Texture 1187524911 is the line image registered in loadTextures; it is drawn at
            // lineX with newY taken from the tween.
            newY = tween.tweenWithDuration(1.0f, -1.0f, 100.0f, 0.5f, 30);
            SpriteRenderer.drawSpriteNoFlip(1187524911, lineX, newY, 0.5f, newY, 0.0f, 0.0f, 0.5f, 1.0f, 0.5f, 1f);
            SpriteRenderer.drawFrameRotated(-1770283475, "spider_static.png", true, lineX, newY, 24f, 24f, 0.0f, 0.0f, 0.16f, 1.0f, 0.5f, 0.5f);
            // When the drop tween ends, the swing restarts from lineX.
            if (tween.isFinished()) {
                positions[0][0] = lineX;
                dropping = false;
            }
        } else {
            // The bounds are checked before the step, so x can pass 240, or go below 80, by one
            // step before it reverses.
            if (positions[0][0] > 240f) {
                swingRight = false;
            }
            if (positions[0][0] < 80f) {
                swingRight = true;
            }
            if (swingRight) {
                // The speed is 100 per 2000 frame-time units, or 0.05 per unit, so a 16-unit frame
                // moves 0.8.
                positions[0][0] += (deltaTime / 2000.0f) * 100.0f;
            } else {
                positions[0][0] -= (deltaTime / 2000.0f) * 100.0f;
            }
            SpriteRenderer.drawSpriteNoFlip(1187524911, positions[0][0], lineY, 0.5f, 100f, 0.0f, 0.0f, 0.5f, 1.0f);
            spiderSprite.drawLabeledFixed(-1770283475, "spider_static.png", positions[0][0], positions[0][1], 24f, 24f, 4f, 6);
        }
    }

    /**
     * Advances every cell with moving set toward its target. On arrival it hands the spider to the
     * destination cell: occupied moves over, the destination tile becomes state 1, and the source
     * cell resets to angle 180 with its walk state cleared. The tile the spider left keeps its
     * state, so each path leaves webs behind it.
     */
    public static void moveCells() {
        float deltaTime = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;
        moving = false;
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                if (cells[r][c].moving) {
                    moving = true;
                    // Step moves cover deltaX and deltaY in 500 frame-time units: a deltaX of -40
                    // and a 16-unit frame give a step of -1.28, about 31 frames.
                    float StepX = cells[r][c].deltaX / 500.0f * deltaTime;
                    float StepY = cells[r][c].deltaY / 500.0f * deltaTime;
                    // The angle per direction matches animateCell: 0 up, 45 up-right, 90 right,
                    // 135 down-right, 180 down, 225 down-left, 270 left and 315 up-left.
                    switch (cells[r][c].direction) {
                        case 0:
                            cells[r][c].angle = 225 + 90;
                            cells[r][c].posX += StepX;
                            cells[r][c].posY += StepY;
                            // Arrival is tested by the sign of each axis for the direction, so an
                            // overshoot on the last frame still counts as arrived and is snapped
                            // back to the target.
                            if (cells[r][c].posX <= cells[r][c].targetX && cells[r][c].posY <= cells[r][c].targetY) {
                                // The destination cell gets the angle and target position before
                                // occupied moves over, so drawIdle and animateCell draw it in
                                // place from the next frame.
                                cells[r - 1][c - 1].angle = 225 + 90;
                                cells[r - 1][c - 1].posX = cells[r][c].targetX;
                                cells[r - 1][c - 1].posY = cells[r][c].targetY;
                                cells[r][c].posX = cells[r][c].targetX;
                                cells[r][c].posY = cells[r][c].targetY;
                                cells[r][c].occupied = false;
                                cells[r - 1][c - 1].occupied = true;
                                // The tile is indexed through the row and col that countActive
                                // stored, which equal r and c because moveSpiders called
                                // countActive before planning.
                                Board.tiles[cells[r][c].row - 1][cells[r][c].col - 1].state = 1;
                                cells[r][c].moving = false;
                                // Cells are scanned in row-major order; a destination later in the
                                // scan is occupied but not moving, so the same spider is not
                                // advanced twice in one pass.
                                cells[r][c].angle = 90 + 90;
                                cells[r][c].walkTime = 0f;
                                cells[r][c].frame = 0f;
                                cells[r][c].velY = 0f;
                                cells[r][c].velX = 0f;
                                break;
                            }
                            break;
                        case 1:
                            cells[r][c].angle = 0;
                            cells[r][c].posY += StepY;
                            if (cells[r][c].posY <= cells[r][c].targetY) {
                                cells[r - 1][c].angle = 0;
                                cells[r - 1][c].posX = cells[r][c].targetX;
                                cells[r - 1][c].posY = cells[r][c].targetY;
                                cells[r][c].posY = cells[r][c].targetY;
                                cells[r][c].occupied = false;
                                cells[r - 1][c].occupied = true;
                                Board.tiles[cells[r][c].row - 1][cells[r][c].col].state = 1;
                                cells[r][c].moving = false;
                                cells[r][c].angle = 90 + 90;
                                cells[r][c].walkTime = 0f;
                                cells[r][c].frame = 0f;
                                cells[r][c].velY = 0f;
                                cells[r][c].velX = 0f;
                                break;
                            }
                            break;
                        case 2:
                            cells[r][c].angle = 45;
                            cells[r][c].posX += StepX;
                            cells[r][c].posY += StepY;
                            if (cells[r][c].posX >= cells[r][c].targetX && cells[r][c].posY <= cells[r][c].targetY) {
                                cells[r - 1][c + 1].angle = 45;
                                cells[r - 1][c + 1].posX = cells[r][c].targetX;
                                cells[r - 1][c + 1].posY = cells[r][c].targetY;
                                cells[r][c].posX = cells[r][c].targetX;
                                cells[r][c].posY = cells[r][c].targetY;
                                cells[r][c].occupied = false;
                                cells[r - 1][c + 1].occupied = true;
                                Board.tiles[cells[r][c].row - 1][cells[r][c].col + 1].state = 1;
                                cells[r][c].moving = false;
                                cells[r][c].angle = 90 + 90;
                                cells[r][c].walkTime = 0f;
                                cells[r][c].frame = 0f;
                                cells[r][c].velY = 0f;
                                cells[r][c].velX = 0f;
                                break;
                            }
                            break;
                        case 3:
                            cells[r][c].angle = 270;
                            cells[r][c].posX += StepX;
                            if (cells[r][c].posX <= cells[r][c].targetX) {
                                cells[r][c - 1].angle = 270;
                                cells[r][c - 1].posX = cells[r][c].targetX;
                                cells[r][c - 1].posY = cells[r][c].targetY;
                                cells[r][c].posX = cells[r][c].targetX;
                                cells[r][c].posY = cells[r][c].targetY;
                                cells[r][c].occupied = false;
                                cells[r][c - 1].occupied = true;
                                Board.tiles[cells[r][c].row][cells[r][c].col - 1].state = 1;
                                cells[r][c].moving = false;
                                cells[r][c].angle = 90 + 90;
                                cells[r][c].walkTime = 0f;
                                cells[r][c].frame = 0f;
                                cells[r][c].velY = 0f;
                                cells[r][c].velX = 0f;
                                break;
                            }
                            break;
                        case 4:
                            cells[r][c].angle = 90;
                            cells[r][c].posX += StepX;
                            if (cells[r][c].posX >= cells[r][c].targetX) {
                                cells[r][c + 1].angle = 90;
                                cells[r][c + 1].posX = cells[r][c].targetX;
                                cells[r][c + 1].posY = cells[r][c].targetY;
                                cells[r][c].posX = cells[r][c].targetX;
                                cells[r][c].posY = cells[r][c].targetY;
                                cells[r][c].occupied = false;
                                cells[r][c + 1].occupied = true;
                                Board.tiles[cells[r][c].row][cells[r][c].col + 1].state = 1;
                                cells[r][c].moving = false;
                                cells[r][c].angle = 90 + 90;
                                cells[r][c].walkTime = 0f;
                                cells[r][c].frame = 0f;
                                cells[r][c].velY = 0f;
                                cells[r][c].velX = 0f;
                                break;
                            }
                            break;
                        case 5:
                            cells[r][c].angle = 225;
                            cells[r][c].posX += StepX;
                            cells[r][c].posY += StepY;
                            if (cells[r][c].posX <= cells[r][c].targetX && cells[r][c].posY >= cells[r][c].targetY) {
                                cells[r][c].angle = 225 + 90;
                                cells[r + 1][c - 1].angle = 225;
                                cells[r + 1][c - 1].posX = cells[r][c].targetX;
                                cells[r + 1][c - 1].posY = cells[r][c].targetY;
                                cells[r][c].posX = cells[r][c].targetX;
                                cells[r][c].posY = cells[r][c].targetY;
                                cells[r][c].occupied = false;
                                cells[r + 1][c - 1].occupied = true;
                                Board.tiles[cells[r][c].row + 1][cells[r][c].col - 1].state = 1;
                                cells[r][c].moving = false;
                                cells[r][c].angle = 90 + 90;
                                cells[r][c].walkTime = 0f;
                                cells[r][c].frame = 0f;
                                cells[r][c].velY = 0f;
                                cells[r][c].velX = 0f;
                                break;
                            }
                            break;
                        case 6:
                            cells[r][c].angle = 180;
                            cells[r][c].posY += StepY;
                            if (cells[r][c].posY >= cells[r][c].targetY) {
                                cells[r + 1][c].angle = 180;
                                cells[r + 1][c].posX = cells[r][c].targetX;
                                cells[r + 1][c].posY = cells[r][c].targetY;
                                cells[r][c].posX = cells[r][c].targetX;
                                cells[r][c].posY = cells[r][c].targetY;
                                cells[r][c].occupied = false;
                                cells[r + 1][c].occupied = true;
                                Board.tiles[cells[r][c].row + 1][cells[r][c].col].state = 1;
                                cells[r][c].moving = false;
                                cells[r][c].angle = 90 + 90;
                                cells[r][c].walkTime = 0f;
                                cells[r][c].frame = 0f;
                                cells[r][c].velY = 0f;
                                cells[r][c].velX = 0f;
                                break;
                            }
                            break;
                        case 7:
                            cells[r][c].angle = 135;
                            cells[r][c].posX += StepX;
                            cells[r][c].posY += StepY;
                            if (cells[r][c].posX >= cells[r][c].targetX && cells[r][c].posY >= cells[r][c].targetY) {
                                cells[r + 1][c + 1].angle = 135;
                                cells[r + 1][c + 1].posX = cells[r][c].targetX;
                                cells[r + 1][c + 1].posY = cells[r][c].targetY;
                                cells[r][c].posX = cells[r][c].targetX;
                                cells[r][c].posY = cells[r][c].targetY;
                                cells[r][c].occupied = false;
                                cells[r + 1][c + 1].occupied = true;
                                Board.tiles[cells[r][c].row + 1][cells[r][c].col + 1].state = 1;
                                cells[r][c].moving = false;
                                cells[r][c].angle = 90 + 90;
                                cells[r][c].walkTime = 0f;
                                cells[r][c].frame = 0f;
                                cells[r][c].velY = 0f;
                                cells[r][c].velX = 0f;
                                break;
                            }
                            break;
                        // Jump, used when direction is -1: both tweens run for 1000 frame-time
                        // units with type 30 from the source tile centre to the target, and the
                        // angle points toward the target.
                        default:
                            float tempX = Board.columnX(c);
                            float tempY = Board.rowToY(r);
                            cells[r][c].posX = cells[r][c].tweenX.tweenByTypeRealtime(1000.0f, 1.0f, tempX, cells[r][c].targetX, 1.0f, 30);
                            cells[r][c].posY = cells[r][c].tweenY.tweenByTypeRealtime(1000.0f, 1.0f, tempY, cells[r][c].targetY, 1.0f, 30);
                            // atan2 converted to degrees (57.29577951308232 per radian) plus 90
                            // gives 0 for straight up and 90 for straight right, as in the step
                            // cases. Up-left gives -135 + 90 = -45, because Java's % keeps the
                            // sign, which is the same rotation as 315.
                            cells[r][c].angle = ((int) (Math.atan2((double) (cells[r][c].targetY - tempY), (double) (cells[r][c].targetX - Board.columnX(c))) * 57.29577951308232d)) + 90;
                            cells[r][c].angle %= 360;
                            if (cells[r][c].tweenX.isFinished() && cells[r][c].tweenY.isFinished()) {
                                // The target column and row are recovered by truncating the
                                // offset: boardX 20, cellWidth 40 and targetX 160 give (160 - 20)
                                // / 40 = 3.5, so column 3.
                                int toCol = (int) ((cells[r][c].targetX - Board.boardX) / Board.cellWidth);
                                int toRow = (int) ((cells[r][c].targetY - Board.boardY) / Board.cellHeight);
                                cells[toRow][toCol].posX = cells[r][c].targetX;
                                cells[toRow][toCol].posY = cells[r][c].targetY;
                                cells[r][c].posX = cells[r][c].targetX;
                                cells[r][c].posY = cells[r][c].targetY;
                                cells[r][c].occupied = false;
                                cells[toRow][toCol].occupied = true;
                                Board.tiles[toRow][toCol].state = 1;
                                cells[r][c].moving = false;
                                cells[r][c].angle = 90 + 90;
                                cells[r][c].walkTime = 0f;
                                cells[r][c].frame = 0f;
                                cells[r][c].velY = 0f;
                                cells[r][c].velX = 0f;
                                break;
                            }
                            break;
                    }
                }

            }
        }
    }

    /**
     * Draws a resting spider at its tile centre, rotated by its angle, except during LevelUpScreen
     * phase 3 or later, when it is drawn unrotated.
     */
    public static void drawCell(int r, int c) {
        float spriteX = (((float) c) * Board.cellWidth) + Board.boardX + (Board.cellWidth / 2.0f);
        float spriteY = (((float) r) * Board.cellHeight) + Board.boardY + (Board.cellHeight / 2.0f);
        if (LevelUpScreen.active && LevelUpScreen.phase >= 3) {
            SpriteRenderer.drawFrameRotated(-1770283475, "spider_static.png", true, spriteX, spriteY, 24f, 24f, 0.0f, 0.0f, 0.16f, 1.0f, 0.5f, 0.5f);
            return;
        }
        SpriteRenderer.beginCameraFrame(cells[r][c].angle, spriteX, spriteY, 0.0f, 0.0f, 0.0f, 1.0f);
        SpriteRenderer.drawFrameRotated(-1770283475, "spider_static.png", true, spriteX, spriteY, 24f, 24f, 0.0f, 0.0f, 0.16f, 1.0f, 0.5f, 0.5f);
        SpriteRenderer.restoreDefaultView();
    }

    /**
     * Idle fidget for a resting spider. It drifts by the sine of walkTime, with velY on x and velX
     * on y, stays within 10 of its tile centre, and takes a texture frame from a six-frame strip.
     * Each time walkTime reaches 4 it chooses a new drift and facing; moving or unoccupied cells
     * are skipped.
     */
    public static void animateCell(int r, int c) {
        float deltaTime = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;
        if (!cells[r][c].moving && cells[r][c].occupied) {
            // walkTime gains 0.002 per frame-time unit, so reaching 4 takes 2000 units.
            cells[r][c].walkTime += deltaTime * 0.002f;
            cells[r][c].posX = (float) (cells[r][c].posX + Math.sin((double) cells[r][c].walkTime) * cells[r][c].velY);
            cells[r][c].posY = (float) (cells[r][c].posY + Math.sin((double) cells[r][c].walkTime) * cells[r][c].velX);
            // Clamping: with columnX(c) at 160, x stays between 150 and 170.
            if (cells[r][c].posX >= Board.columnX(c) + 10.0f) {
                cells[r][c].posX = Board.columnX(c) + 10.0f;
            }
            if (cells[r][c].posX <= Board.columnX(c) - 10.0f) {
                cells[r][c].posX = Board.columnX(c) - 10.0f;
            }
            if (cells[r][c].posY >= Board.rowToY(r) + 10.0f) {
                cells[r][c].posY = Board.rowToY(r) + 10.0f;
            }
            if (cells[r][c].posY <= Board.rowToY(r) - 10.0f) {
                cells[r][c].posY = Board.rowToY(r) - 10.0f;
            }
            // frame is the whole part of walkTime, and the u window starts at frame / 6 and is 1/6
            // wide, so frame 2 samples 2/6 to 3/6 of the texture.
            cells[r][c].frame = (float) Math.floor((double) cells[r][c].walkTime);
            if (cells[r][c].frame < 5f) {
                cells[r][c].vMin = 0.0f;
                cells[r][c].vMax = 1.0f;
                cells[r][c].uMin = cells[r][c].frame / 6.0f;
                cells[r][c].uMax = cells[r][c].uMin + (1.0f / 6.0f);
            }
            // Once frame reaches 4 the cycle restarts and a new drift is chosen; the window set
            // above for frame 4 is still the one drawn this frame.
            if (cells[r][c].frame >= 4.0f) {
                cells[r][c].frame = 0.0f;
                cells[r][c].walkTime = 0.0f;
                // Each of dx and dy is 1 + Board.randomInt(3) - 2, and Math.ceil leaves these
                // whole numbers unchanged.
                float dx = (float) Math.ceil((double) ((1 + Board.randomInt(3)) - 2));
                float dy = (float) Math.ceil((double) ((1 + Board.randomInt(3)) - 2));
                // Facing follows the drift: negative dy is up, positive dy down, negative dx left
                // and positive dx right, so dx 1 with dy -1 faces 45. With no drift the spider
                // faces up (0).
                if (dx == 0f && dy == 0f) {
                    cells[r][c].angle = 0;
                }
                if (dx == 0f && dy < 0f) {
                    cells[r][c].angle = 0;
                }
                if (dx == 0f && dy > 0f) {
                    cells[r][c].angle = 180;
                }
                if (dx < 0f && dy == 0f) {
                    cells[r][c].angle = 270;
                }
                if (dx < 0f && dy < 0f) {
                    cells[r][c].angle = 315;
                }
                if (dx < 0f && dy > 0f) {
                    cells[r][c].angle = 225;
                }
                if (dx > 0f && dy > 0f) {
                    cells[r][c].angle = 135;
                }
                if (dx > 0f && dy == 0f) {
                    cells[r][c].angle = 90;
                }
                if (dx > 0f && dy < 0f) {
                    cells[r][c].angle = 45;
                }
                // velY stores dx and drives x, while velX stores dy and drives y, matching their
                // use above.
                cells[r][c].velY = dx;
                cells[r][c].velX = dy;
            }
            float spriteX = cells[r][c].posX;
            float spriteY = cells[r][c].posY;
            SpriteRenderer.beginCameraFrame(cells[r][c].angle, spriteX, spriteY, 0.0f, 0.0f, 0.0f, 1.0f);
            SpriteRenderer.drawFrameRotated(-1770283475, "spider_static.png", true, spriteX, spriteY, 24f, 24f, cells[r][c].uMin, cells[r][c].vMin, cells[r][c].uMax, cells[r][c].vMax, 0.5f, 0.5f);
            SpriteRenderer.restoreDefaultView();
        }
    }

    /**
     * Runs animateCell on every active tile; animateCell itself skips cells without a resting
     * spider.
     */
    public static void drawAll() {
        long currTime = GameRenderer.currentFrameTime;
        long prevTime = GameRenderer.previousFrameTime;
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                if (Board.tiles[r][c].active) {
                    animateCell(r, c);
                }
            }
        }
    }

    /**
     * Draws webs and traps, skipping locked tiles and, in GameMode, hidden tiles.
     */
    public static void drawMeshes() {
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                if (!Board.tiles[r][c].locked && (!GameMode.enabled || (GameMode.enabled && !Board.tiles[r][c].hidden))) {
                    drawMesh(r, c);
                }
            }
        }
    }

    /**
     * State 1 uses the left half of the mesh texture (u 0 to 0.5) and state 2 the right half;
     * inactive tiles and state 0 draw nothing.
     */
    public static void drawMesh(int r, int c) {
        if (Board.tiles[r][c].state == 1 && Board.tiles[r][c].active) {
            SpriteRenderer.drawFrameRotated(-1770283475, "spider_mesh6_2f.png", false, Board.tiles[r][c].posX, Board.tiles[r][c].posY, Board.cellWidth, Board.cellHeight, 0.0f, 0.0f, 0.5f, 1.0f, 0.5f, 0.5f);
        }
        if (Board.tiles[r][c].state == 2 && Board.tiles[r][c].active) {
            SpriteRenderer.drawFrameRotated(-1770283475, "spider_mesh6_2f.png", false, Board.tiles[r][c].posX, Board.tiles[r][c].posY, Board.cellWidth, Board.cellHeight, 0.5f, 0.0f, 1.0f, 1.0f, 0.5f, 0.5f);
        }
    }

    /**
     * Depth-first count of the 8-connected group of active tiles that share the start tile's type
     * and have state 0 or 1. The 3 by 3 loop includes the start tile, so the start marks and
     * counts itself first: a lone tile returns 1 and two touching tiles return 2. Results build up
     * in groupCount, which the caller zeroes, and the recursion can go as deep as 81 calls.
     */
    private static int floodCount(int row, int col) {
        int i;
        int r3 = row - 1;
        if (r3 >= 0 && r3 < 9) {
            for (i = -1; i <= 1; i++) {
                int c3 = col + i;
                if (c3 >= 0 && c3 < 9 && Board.tiles[r3][c3].type == Board.tiles[row][col].type && Board.tiles[r3][c3].active && !Board.tiles[r3][c3].visited && Board.tiles[r3][c3].state <= 1) {
                    Board.tiles[r3][c3].visited = true;
                    groupCount++;
                    floodCount(r3, c3);
                }
            }
        }
        r3 = row;
        if (r3 >= 0 && r3 < 9) {
            for (i = -1; i <= 1; i++) {
                int c3b = col + i;
                if (c3b >= 0 && c3b < 9 && Board.tiles[r3][c3b].type == Board.tiles[row][col].type && Board.tiles[r3][c3b].active && !Board.tiles[r3][c3b].visited && Board.tiles[r3][c3b].state <= 1) {
                    Board.tiles[r3][c3b].visited = true;
                    groupCount++;
                    floodCount(r3, c3b);
                }
            }
        }
        r3 = row + 1;
        if (r3 >= 0 && r3 < 9) {
            for (i = -1; i <= 1; i++) {
                int c3c = col + i;
                if (c3c >= 0 && c3c < 9 && Board.tiles[r3][c3c].type == Board.tiles[row][col].type && Board.tiles[r3][c3c].active && !Board.tiles[r3][c3c].visited && Board.tiles[r3][c3c].state <= 1) {
                    Board.tiles[r3][c3c].visited = true;
                    groupCount++;
                    floodCount(r3, c3c);
                }
            }
        }
        return groupCount;
    }

    /**
     * Same walk as floodCount, but only over tiles with state 0; it serves the first pass of
     * hasOpenRegion.
     */
    private static int floodEmpty(int row, int col) {
        int i;
        int r3 = row - 1;
        if (r3 >= 0 && r3 < 9) {
            for (i = -1; i <= 1; i++) {
                int c3 = col + i;
                if (c3 >= 0 && c3 < 9 && Board.tiles[r3][c3].type == Board.tiles[row][col].type && Board.tiles[r3][c3].active && !Board.tiles[r3][c3].visited && Board.tiles[r3][c3].state == 0) {
                    Board.tiles[r3][c3].visited = true;
                    groupCount++;
                    floodEmpty(r3, c3);
                }
            }
        }
        r3 = row;
        if (r3 >= 0 && r3 < 9) {
            for (i = -1; i <= 1; i++) {
                int c3b = col + i;
                if (c3b >= 0 && c3b < 9 && Board.tiles[r3][c3b].type == Board.tiles[row][col].type && Board.tiles[r3][c3b].active && !Board.tiles[r3][c3b].visited && Board.tiles[r3][c3b].state == 0) {
                    Board.tiles[r3][c3b].visited = true;
                    groupCount++;
                    floodEmpty(r3, c3b);
                }
            }
        }
        r3 = row + 1;
        if (r3 >= 0 && r3 < 9) {
            for (i = -1; i <= 1; i++) {
                int c3c = col + i;
                if (c3c >= 0 && c3c < 9 && Board.tiles[r3][c3c].type == Board.tiles[row][col].type && Board.tiles[r3][c3c].active && !Board.tiles[r3][c3c].visited && Board.tiles[r3][c3c].state == 0) {
                    Board.tiles[r3][c3c].visited = true;
                    groupCount++;
                    floodEmpty(r3, c3c);
                }
            }
        }
        return groupCount;
    }

    /**
     * Tries up to 20 random directions and returns the first whose neighbour is on the board,
     * unoccupied, state 0, active and not reserved, or returns -1. A free neighbour can still be
     * missed: with one free neighbour out of 8, the chance that all 20 tries fail is (7/8)^20,
     * about 0.07, and moveSpiders then makes the spider jump.
     */
    private static int pickDirection(int row, int col) {
        int attempts = 0;
        do {
            int dir = random.nextInt(8);
            switch (dir) {
                case 0:
                    if (row - 1 >= 0 && col - 1 >= 0 && !cells[row - 1][col - 1].occupied && Board.tiles[row - 1][col - 1].state == 0 && Board.tiles[row - 1][col - 1].active && !reserved[row - 1][col - 1]) {
                        return 0;
                    }
                    break;
                case 1:
                    if (row - 1 >= 0 && !cells[row - 1][col].occupied && Board.tiles[row - 1][col].state == 0 && Board.tiles[row - 1][col].active && !reserved[row - 1][col]) {
                        return 1;
                    }
                    break;
                case 2:
                    if (row - 1 >= 0 && col + 1 < 9 && !cells[row - 1][col + 1].occupied && Board.tiles[row - 1][col + 1].state == 0 && Board.tiles[row - 1][col + 1].active && !reserved[row - 1][col + 1]) {
                        return 2;
                    }
                    break;
                case 3:
                    if (col - 1 >= 0 && !cells[row][col - 1].occupied && Board.tiles[row][col - 1].state == 0 && Board.tiles[row][col - 1].active && !reserved[row][col - 1]) {
                        return 3;
                    }
                    break;
                case 4:
                    if (col + 1 < 9 && !cells[row][col + 1].occupied && Board.tiles[row][col + 1].state == 0 && Board.tiles[row][col + 1].active && !reserved[row][col + 1]) {
                        return 4;
                    }
                    break;
                case 5:
                    if (row + 1 < 9 && col - 1 >= 0 && !cells[row + 1][col - 1].occupied && Board.tiles[row + 1][col - 1].state == 0 && Board.tiles[row + 1][col - 1].active && !reserved[row + 1][col - 1]) {
                        return 5;
                    }
                    break;
                case 6:
                    if (row + 1 < 9 && !cells[row + 1][col].occupied && Board.tiles[row + 1][col].state == 0 && Board.tiles[row + 1][col].active && !reserved[row + 1][col]) {
                        return 6;
                    }
                    break;
                case 7:
                    if (row + 1 < 9 && col + 1 < 9 && !cells[row + 1][col + 1].occupied && Board.tiles[row + 1][col + 1].state == 0 && Board.tiles[row + 1][col + 1].active && !reserved[row + 1][col + 1]) {
                        return 7;
                    }
                    break;
            }
        } while (++attempts < 20);
        return -1;
    }

    public static boolean isOccupied(int r, int c) {
        return cells[r][c].occupied;
    }

    /**
     * True when no spider is being placed and no move was in progress on the last moveCells pass;
     * a running drop does not count.
     */
    private static boolean isIdle() {
        return !placing && !moving;
    }

    /**
     * Clears tiles row by row: every active tile in a row goes through tapCell, and after each row
     * the number of rows that had an active tile is compared with count. Example: count 2 with
     * rows 0 and 1 empty and rows 2 and 3 active taps rows 2 and 3. With count 0 it returns after
     * the first row only if that row has no active tile; otherwise it taps every row.
     */
    public static void tapFirstGroups(int count) {
        int startedGroups = 0;
        for (int r = 0; r < 9; r++) {
            boolean tapped = false;
            for (int c = 0; c < 9; c++) {
                if (Board.tiles[r][c].active) {
                    if (!tapped) {
                        startedGroups++;
                        tapped = true;
                    }
                    tapCell(r, c);
                }
            }
            if (startedGroups == count) {
                return;
            }
        }
    }

    /**
     * Reads Spider.txt from the assets. Each line that is not blank and does not start with // is
     * split on ~ into the next LevelData, taking fields 0 to 13 always and field 14 only when
     * slotEnabled is 1. levels must already be allocated. Any exception, such as a short line or
     * more lines than the 21 entries, is printed and ends reading, and later entries keep their
     * earlier values.
     */
    public void loadLevels(Context context) {
        String[] sa;
        AssetManager am = context.getAssets();
        try {
            InputStream is = am.open("Game/Mode_LevelFiles/Spider.txt");
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(isr);
            int intCount = 0;
            String line;
            do {
                line = reader.readLine();
                if (line != null && !line.startsWith("//") && line.trim().length() != 0) {
                    sa = line.split("~");
                    // The file order is levelId, rows, powerType, six values, flagB, flagF,
                    // valueI, flagK, slotEnabled and then slotMode.
                    levels[intCount].levelId = Integer.parseInt(sa[0]);
                    levels[intCount].rows = Integer.parseInt(sa[1]);
                    levels[intCount].powerType = Integer.parseInt(sa[2]);
                    levels[intCount].values[0] = Integer.parseInt(sa[3]);
                    levels[intCount].values[1] = Integer.parseInt(sa[4]);
                    levels[intCount].values[2] = Integer.parseInt(sa[5]);
                    levels[intCount].values[3] = Integer.parseInt(sa[6]);
                    levels[intCount].values[4] = Integer.parseInt(sa[7]);
                    levels[intCount].values[5] = Integer.parseInt(sa[8]);
                    levels[intCount].flagB = Integer.parseInt(sa[9]);
                    levels[intCount].flagF = Integer.parseInt(sa[10]);
                    levels[intCount].valueI = Integer.parseInt(sa[11]);
                    levels[intCount].flagK = Integer.parseInt(sa[12]);
                    levels[intCount].slotEnabled = Integer.parseInt(sa[13]);
                    if (levels[intCount].slotEnabled == 1) {
                        levels[intCount].slotMode = Integer.parseInt(sa[14]);
                    }
                    // levelNumber keeps a copy of levelId; levelToString writes levelNumber, not levelId.
                    levels[intCount].levelNumber = levels[intCount].levelId;
                    intCount++;
                }
            } while (line != null);
            is.close();
            isr.close();
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println(e.toString());
        }
        // The default level strings are written only once; the DefModes13 flag stored through
        // progress keeps later calls from writing them again.
        if (!IGT_GameActivity.progress.getBoolean("DefModes13", false, false)) {
            int lev = 0;
            // lev is raised before the check, so the body runs for lev 1 to 21, one string per
            // LevelData entry.
            while (true) {
                lev++;
                if (lev >= 22) {
                    break;
                }
                // Each default string is 13 fixed fields (indexes 0 to 12) followed by the 17
                // fields from levelToString. So index 13 is slotEnabled, 14 slotMode, 15 rows,
                // 16 powerType, 17 to 22 values, 23 flagB, 24 flagF, 25 valueI, 26 flagK, 27 levelNumber,
                // 28 valueL and 29 valueM. resetLevel, startGame and buildLevelString read parts
                // by these indexes.
                String sLevel = "" + "0" + "~" + "0" + "~" + "13" + "~" + lev + "~";
                sLevel = sLevel + "false" + "~" + "false" + "~" + "false" + "~";
                sLevel = sLevel + "0" + "~" + "0" + "~" + "false" + "~";
                sLevel = sLevel + "-1" + "~" + "-1" + "~" + "0" + "~";
                sLevel = sLevel + levelToString(0, lev);
                // The same string is stored as both the pre-generated and the default points for
                // mode 13 and level lev; commitPointsAlt runs once after all 21 levels.
                GameProgress.setPreGenPoints(13, lev, sLevel, false);
                GameProgress.setDefaultLevelPoints(13, lev, sLevel, false);
            }
            IGT_GameActivity.progress.setBoolean("DefModes13", true, true);
            GameProgress.commitPointsAlt();
        }
    }

    /**
     * Prepares the selected level. It loads the level's stored string, whose indexes are laid out
     * as described in loadLevels, and resets the placement and move flags and GameMode. It copies
     * moves, layout, target score and power type into Board and LevelPowerManager, starts Slot
     * when field 13 is 1, and empties every cell and tile state; the turning, direction and walk
     * fields of the cells are left as they were.
     */
    public void resetLevel() {
        int i;
        int j;
        int lev = MapRenderer.getSelectedMode();
        // The selected mode value also serves as the level key for the stored points.
        String[] parts = GameProgress.getPointsArray(lev, true);
        levelLoader.loadLevel(lev, parts);
        Paint paint = SpiderGame.paint;
        paint.setColor(-1);
        paint.setStrokeWidth(1.0f);
        placing = false;
        changed = false;
        moving = false;
        dropping = false;
        // modeIndex stays -1 unless GameMode is still enabled after GameMode.reset, in which case
        // mode 0 is set.
        GameMode.modeIndex = -1;
        GameMode.reset();
        if (GameMode.enabled) {
            GameMode.modeIndex = 0;
            GameMode.setMode(0);
        }
        // Moves come from field 24 (flagF) and the target score from field 23 (flagB); movesLeft
        // starts equal to the total.
        Board.totalMoves = Integer.parseInt(parts[24]);
        Board.movesLeft = Board.totalMoves;
        Board.layoutIndex = Integer.parseInt(parts[15]);
        Board.targetValue = LevelTable.getTarget(Board.currentScale);
        Board.targetScore = Integer.parseInt(parts[23]);
        LevelPowerManager.powerType = Integer.parseInt(parts[16]);
        maxSpread = 6;
        Board.startTargetScore = Board.targetScore;
        Slot.mode = -1;
        Slot.running = false;
        if (Integer.parseInt(parts[13]) == 1) {
            Slot.running = true;
            Slot.mode = Integer.parseInt(parts[14]);
            Slot.setLevel(Integer.parseInt(parts[13]), Integer.parseInt(parts[14]));
        }
        // Angle 180 is the same facing that moveCells gives a spider after each arrival.
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                cells[r][c].posX = 0.0f;
                cells[r][c].posY = 0.0f;
                cells[r][c].targetX = 0.0f;
                cells[r][c].targetY = 0.0f;
                cells[r][c].angle = 180;
                cells[r][c].moving = false;
                cells[r][c].spawning = false;
                cells[r][c].effect = 0.0f;
            }
        }
        // Every tile state goes back to 0, wiping all webs and traps, and no cell stays occupied.
        for (i = 0; i < 9; i++) {
            for (j = 0; j < 9; j++) {
                Board.tiles[i][j].state = 0;
                cells[i][j].occupied = false;
            }
        }
    }

    /**
     * Checks for a win and for a loss on each call. A win (levelMode 1) needs hintCount above 0,
     * the stored score under scr at or above targetScore, everything idle and no powers pending;
     * otherwise levelMode goes back to 0, as long as hintCount is above 0.
     */
    public void updateState() {
        if (Board.hintCount > 0) {
            if (IGT_GameActivity.progress.getInt("scr", 0, false) >= Board.targetScore && Board.isIdle() && !LevelPowerManager.powersPending && isIdle()) {
                Board.levelMode = 1;
            } else {
                Board.levelMode = 0;
            }
        }
        // resultState 2 is set, and hintCount zeroed, when the budget is used up, no open region
        // remains or Board.hasGroupOfSize(2) fails. This only happens while the score is below
        // target, moves remain and nothing is in motion.
        if (Board.movesLeft <= 0 || !hasOpenRegion() || !Board.hasGroupOfSize(2)) {
            if (IGT_GameActivity.progress.getInt("scr", 0, false) < Board.targetScore && Board.isIdle() && isIdle()) {
                Board.hintCount = 0;
                Board.levelMode = 2;
            }
        }
    }

    /**
     * Builds a level string for mode from the default points of mode 13 and drops their 13 prefix
     * fields. Field 23 is replaced by field 26 capped at the target score plus (difficulty + 1) *
     * 1000, and field 24 by the moves scaled in the same ratio. entry.starScore gets the new moves
     * and entry.maxScore the capped score, the same roles levelToString gives flagF and flagB.
     */
    public String buildLevelString(int mode, LevelStats entry) {
        String lsp = "";
        String[] parts = GameProgress.getDefaultLevelPoints(13, mode);
        boolean useBonusMode = false;
        if (Integer.parseInt(parts[13]) >= 1) {
            useBonusMode = true;
        }
        int bonusMode = Integer.parseInt(parts[14]);
        entry.hasBonus = useBonusMode;
        entry.bonusLevel = bonusMode;
        int targetMoves = Integer.parseInt(parts[24]);
        int targetScore = Integer.parseInt(parts[23]);
        int highScoreEntry = Integer.parseInt(parts[26]);
        // Example: targetScore 2000, targetMoves 20, field 26 at 5000 and difficulty 1 give a cap
        // of 4000, so highScoreEntry becomes 4000 and newMoves = round(4000 / 2000 * 20) = 40.
        int scoreCap = ((LevelGenerator.difficulty + 1) * 1000) + targetScore;
        if (scoreCap < highScoreEntry) {
            highScoreEntry = scoreCap;
        }
        // This is float division: a targetScore of 0 gives infinity, or NaN when field 26 is also
        // 0, which Math.round turns into Integer.MAX_VALUE or 0.
        int newMoves = Math.round((float) highScoreEntry / targetScore * targetMoves);
        entry.starScore = newMoves;
        entry.maxScore = highScoreEntry;
        entry.moves = 0;
        entry.bonusCount = 0;
        entry.extraMoves = 0;
        StringBuilder sb = new StringBuilder();
        // Output field k is parts[13 + k], and only the last field has no trailing ~.
        for (int i = 13; i < parts.length; i++) {
            if (i < parts.length - 1) {
                if (i == 24) {
                    sb.append(lsp).append(newMoves).append("~");
                } else if (i == 23) {
                    sb.append(lsp).append(highScoreEntry).append("~");
                } else {
                    sb.append(lsp).append(parts[i]).append("~");
                }
            } else {
                sb.append(lsp).append(parts[i]);
            }
        }
        return sb.toString();
    }

    /**
     * lev is 1-based and must be 1 to 21. The 17 fields come in the order slotEnabled, slotMode,
     * rows, powerType, values[0..5], flagB, flagF, valueI, flagK, levelNumber, valueL, valueM, which
     * differs from the file order. When mode is not 0, that mode's stats entry is reset, with
     * flagF as starScore and flagB as maxScore.
     */
    public String levelToString(int mode, int lev) {
        String str = this.levels[lev - 1].slotEnabled + "~" + this.levels[lev - 1].slotMode + "~" + this.levels[lev - 1].rows + "~";
        str = str + this.levels[lev - 1].powerType + "~" + this.levels[lev - 1].values[0] + "~" + this.levels[lev - 1].values[1] + "~";
        str = str + this.levels[lev - 1].values[2] + "~" + this.levels[lev - 1].values[3] + "~" + this.levels[lev - 1].values[4] + "~";
        str = str + this.levels[lev - 1].values[5] + "~" + this.levels[lev - 1].flagB + "~" + this.levels[lev - 1].flagF + "~";
        str = str + this.levels[lev - 1].valueI + "~" + this.levels[lev - 1].flagK + "~" + this.levels[lev - 1].levelNumber + "~";
        str = str + this.levels[lev - 1].valueL + "~" + this.levels[lev - 1].valueM;
        if (mode != 0) {
            LevelStats entry = GameProgress.getEntry(mode);
            entry.starScore = this.levels[lev - 1].flagF;
            entry.maxScore = this.levels[lev - 1].flagB;
            entry.moves = 0;
            entry.bonusCount = 0;
            entry.extraMoves = 0;
            GameProgress.putLevel(mode, entry);
        }
        return str;
    }

    /**
     * Builds a Path from (0, 40) to (0, 200), allocates 21 empty LevelData entries and then loads
     * them, so levels is ready before loadLevels writes into it and before levelToString reads it.
     */
    public void init(Context context) {
        path = new Path();
        path.moveTo(0.0f, 40.0f);
        path.lineTo(0.0f, 200.0f);
        levels = new LevelData[21];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = new LevelData();
        }
        loadLevels(context);
    }

    /**
     * Registers line.png under id 1187524911, the id that updateLine draws the spider line with.
     */
    public void loadTextures(Context context) {
        SpriteRenderer.loadTextureFromAsset(context, 1187524911, "Game/GameTextures/line.png", false);
    }

    /**
     * Spider state for one tile. occupied says a spider stands here, row and col are cached by
     * countActive, posX and posY are the drawn position, and targetX, targetY, deltaX and deltaY
     * describe a move planned by moveSpiders.
     */
    public class SpiderCell {
        public boolean occupied;
        public int row;
        public int col;
        public float posX;
        public float posY;
        /**
         * Fall position computed by animateSpawn during the second removal phase.
         */
        public float animX;
        public float animY;
        public float frame;
        /**
         * Texture window that animateCell picks from the six-frame strip.
         */
        float uMin;
        float vMin;
        /**
         * Hold the drift chosen in animateCell; velX drives y and velY drives x.
         */
        float velX;
        float vMax;
        float uMax;
        float velY;
        public boolean moving = false;
        public float targetX = 0.0f;
        public float deltaX = 0.0f;
        public float deltaY = 0.0f;
        public float targetY = 0.0f;
        /**
         * Facing in degrees, 0 up and turning clockwise: 90 right, 180 down, 270 left.
         */
        public int angle = 0;
        /**
         * 0 to 7 for a step move and -1 for a jump to any free tile; set by moveSpiders.
         */
        public int direction = -1;
        public boolean turning = false;
        /**
         * Runs from 0 to 180 while turning, and drawTurning's size pulse follows its sine.
         */
        public float turnAngle = 0.0f;
        public boolean spawning = false;
        /**
         * From 0 to 1 it drives the bounce phase of animateSpawn; above 1 the fall phase runs.
         */
        public float effect = 0.0f;
        public float walkTime = 0.0f;
        /**
         * Used for the fall in animateSpawn and the jump in moveCells; countActive resets both at
         * each turn.
         */
        final Tween tweenX = new Tween();
        final Tween tweenY = new Tween();

    }

}
