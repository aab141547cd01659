/*
 * Drives a swipe that collects every unblocked board cell holding one gem type. A trail head flies
 * from cell to cell and clears each one according to the game mode. For each cleared gem it queues
 * a pooled copy, which shrinks in place or, in mode 9, flies into the selected cell. All state is
 * static and shared between the entry points: beginSwipe places the head, markSelection counts the
 * cells to collect, stepMove moves and draws the head and clears cells, and updateEffects draws
 * sparkles, clones and sparks and closes the turn once they are gone. beginSwipe zeroes moveCount
 * and SplPowerManager.sliceCount, which markSelection then fills, so markSelection has to come
 * after it. stepMove clears animating when the head reaches its return point, and updateEffects
 * waits for that before calling reportScore and Board.resetLevel.
 */
package game.board;

import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.FruitRegistry;
import com.ralrozo.swipedgeo.GameHolder;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.R;

import app.board.BoardLogic;
import app.board.GemLevelManager;
import app.board.ReducingCandyMode;
import app.board.TargetSequence;
import app.board.WordManiaGame;

import java.util.ArrayList;

import app.coin.SoundPlayer;
import app.coin.FontStyles;

import app.alerts.Tween;
import app.alerts.Particle;

import app.render.SpriteRenderer;

/**
 * Instances are only the pooled clones held in pieces; every other field is class-wide, so only
 * one swipe can be in progress at a time.
 */
public class SwipeMover
{
    // ── Spark/particle system ──────────────────────────────────────────────────
    private static final Tween sparkTimer = new Tween();
    /**
     * Star particles, added 50 at a time when a mode-9 clone lands on the selected cell; they age
     * only in mode 9, and while any remain the mode-9 turn end is held back.
     */
    private static final ArrayList<Particle> sparks = new ArrayList<Particle>();
    /**
     * Scratch list reused on each updateEffects call: expired sparks are gathered here and removed
     * after the draw loop, so sparks is never changed while it is being indexed.
     */
    private static final ArrayList<Particle> expiredSparks = new ArrayList<Particle>();

    // ── Shared animation state ─────────────────────────────────────────────────
    private static int angle = 0;

    // ── Pooled clones animated after cells are cleared ────────────────────────
    public static final SwipeMover[] pieces = new SwipeMover[81];

    // Which slot in pieces[] is active next.
    public static int spriteCount = 0;

    // When set, clearing a cell in mode 3 also spawns a clone.
    public static boolean spawnEnabled = false;

    public static boolean paused = false;

    // True from beginSwipe until the trail has finished.
    public static boolean animating = false;

    // Set by markSelection; cleared when the trail finishes.
    public static boolean ready = false;

    // True once the trail has been sent back toward the fixed return point.
    private static boolean selecting = false;

    // The gem type currently being collected.
    public static int selectedValue;

    // How many cells are collected in the current selection.
    private static int moveCount = 0;

    // Grid coordinates of the selected cell that clones fly to (mode 9).
    public static int selRow;
    public static int selCol;

    // Grid coordinates of the cell currently being targeted.
    private static int targetRow;
    private static int targetCol;

    /**
     * Pixel centre of the current target, or the fixed return point (360, 240); posX and posY move
     * toward it.
     */
    private static int targetX = 0;
    private static int targetY = 0;
    /**
     * Pixel origin of the current segment, truncated to int; the head moves along the fixed
     * start-to-target line rather than re-aiming each call, and the overshoot tests compare
     * against this origin.
     */
    private static int startX;
    private static int startY;

    // Swipe trail tween state.
    private static float frame;
    /**
     * True once a segment has been completed and stepMove should search for the next target;
     * selectCell clears it, so the head keeps one target until it arrives.
     */
    private static boolean moving;
    /**
     * Current trail-head position in pixels, advanced by stepMove and copied into startX/startY
     * whenever a new segment begins.
     */
    private static float posX;
    private static float posY;
    /**
     * Index 0..7 into the eight-column head sprite strip, set by updateDirection.
     */
    private static float direction = 0;

    // ── Instance state (one per pooled clone) ─────────────────────────────────
    private float x;
    private float y;
    /**
     * Landing point of a mode-9 clone: the selected cell's draw position, copied when the clone is
     * spawned.
     */
    private float endX;
    private float endY;
    /**
     * Set to 5 on spawn and passed as the first argument to both tweens; zeroed when the clone
     * finishes.
     */
    private float scale;
    /**
     * Clone size, starting at Board.fadeRate; converted by SpriteRenderer.scaleToPixels in mode 9,
     * and tweened down to 0 in other modes.
     */
    private float spin;
    private int value;     // level value this clone carries over to the selected cell (mode 9)
    /**
     * moveX carries the horizontal mode-9 flight and moveY the vertical one, or the shrink in
     * other modes; both are reset when the clone finishes.
     */
    private final Tween moveX = new Tween();
    private final Tween moveY = new Tween();
    /**
     * Only alive clones below spriteCount are animated, and the turn end waits until none are
     * alive.
     */
    private boolean alive = false;

    // ── Update ─────────────────────────────────────────────────────────────────

    // Moves the swipe trail toward the next target on the board.
    // Also detects when no valid cells remain and triggers turn cleanup.
    public static void stepMove()
    {
        // Frame-time delta scaled by 5.2/20 = 0.26 to give pixels per call; a delta of 16 moves
        // the head about 4.16 pixels.
        float elapsed = (GameRenderer.currentFrameTime - GameRenderer.previousFrameTime) / 20.0f * 5.2f;

        // When actively collecting, keep advancing to the nearest valid cell.
        if (moving)
        {
            // Runs only after a segment is done: it picks the next cell and re-aims. If no
            // matching cell is found, the target stays where it was.
            findNearestCell();
            updateDirection();
        }

        // Vector to the target before this step, used to detect overshooting.
        float toTargetX = targetX - posX;
        float toTargetY = targetY - posY;
        // Length of the whole segment rather than the part that remains, so every call moves the
        // same fraction along the start-to-target direction.
        float totalDist   = (float) Math.sqrt((startX - targetX) * (startX - targetX) + (startY - targetY) * (startY - targetY));

        // Clamped to 1 so a zero-length segment (start equal to target) does not divide by zero;
        // the step is then zero.
        float denom = totalDist >= 1 ? totalDist : 1;

        // Per-frame displacement vector (position along line × elapsed speed).
        float frameStepX = (targetX - startX) / denom * elapsed;
        // Unit direction times elapsed: from (100,100) to (400,500) the length is 500, so with
        // elapsed 4.16 the step is (2.496, 3.328).
        float frameStepY = (targetY - startY) / denom * elapsed;

        posX += frameStepX;
        posY += frameStepY;

        // Snap to target when we've reached or passed it.
        if (startX < targetX) { if (posX > targetX) { posX = targetX; posY = targetY; } }
        else                  { if (posX < targetX) { posX = targetX; posY = targetY; } }

        // Y is tested separately so a near-vertical segment, whose X barely changes, still snaps
        // once Y passes the target; the else branches also catch a start already level with the
        // target on that axis.
        if (startY < targetY) { if (posY > targetY) { posX = targetX; posY = targetY; } }
        else                  { if (posY < targetY) { posX = targetX; posY = targetY; } }

        // Built from the vector to the target taken before this step, so a result of zero or less
        // means the head was already at or past the target when the call began.
        float revDist = dot(toTargetX, toTargetY, (targetX - startX), (targetY - startY));

        // When we reach the target cell, finalize this segment.
        if (revDist <= 0 || (posX == targetX && posY == targetY))
        {
            // Register path for falling-block logic if needed.
            if (Board.cells[targetRow][targetCol].pathIndex != -1)
                LevelPowerManager.markFalling(targetRow, targetCol);

            // Reset the shrink animation for a cell that still holds a gem.
            if (Board.cells[targetRow][targetCol].type >= 0)
                Board.cells[targetRow][targetCol].shrinkAmount = 0;

            // Mode 3: fill the tile and, if it held a gem, clear it (spawning a clone when enabled).
            if (Board.gameMode == 3)
            {
                GemLevelManager.fillTile(targetRow, targetCol);

                // The type is read again after fillTile, so whatever fillTile leaves in the cell
                // decides whether it is cleared and cloned.
                if (Board.cells[targetRow][targetCol].type >= 0)
                {
                    if (spawnEnabled)
                    {
                        // Takes the next pool slot. The 81 slots match one per cell of the 9×9
                        // board; a cell adds a clone only while its type is non-negative, and the
                        // type is set to -1 here.
                        SwipeMover proj = pieces[spriteCount];
                        proj.x = Board.cells[targetRow][targetCol].drawX;
                        proj.y = Board.cells[targetRow][targetCol].drawY;
                        proj.scale = 5;
                        proj.alive = true;
                        proj.spin = Board.fadeRate;
                        spriteCount++;
                    }

                    Board.cells[targetRow][targetCol].type = -1;
                }
            }

            // Mode 9: send a clone flying to the selected cell, carrying its level.
            if (Board.cells[targetRow][targetCol].type >= 0 && Board.gameMode == 9)
            {
                // The selected cell is the merge point, so in mode 9 the head passes over it
                // without clearing it.
                if (selRow != targetRow || selCol != targetCol)
                {
                    // Create a clone of the touched gem that flies toward the selected cell.
                    Board.cells[targetRow][targetCol].type = -1;
                    SwipeMover proj = pieces[spriteCount];
                    proj.x = Board.cells[targetRow][targetCol].drawX;
                    proj.y = Board.cells[targetRow][targetCol].drawY;
                    proj.endX = Board.cells[selRow][selCol].drawX;
                    proj.endY = Board.cells[selRow][selCol].drawY;
                    proj.scale = 5;
                    proj.alive = true;
                    proj.spin = Board.fadeRate;
                    // The clone carries the touched cell's level, and updateEffects adds it to the
                    // selected cell when the clone lands: levels 2 and 3 flowing into a selected
                    // cell at 4 leave it at 9.
                    pieces[spriteCount].value = Board.cells[targetRow][targetCol].level;

                    // Reward one coin if one was collected at this cell.
                    if (Board.cells[targetRow][targetCol].hasCoin)
                    {
                        app.coin.CoinBoard.collectCoin(targetRow, targetCol);
                        GameScreen.setRewardType(1, 1);
                    }

                    spriteCount++;
                }
            }

            // Other modes: clear gem types 0..7, queue a clone and collect any coin.
            if (Board.gameMode != 9 && Board.gameMode != 3)
            {
                // Only types 0..7 are cleared and cloned here; other non-negative types stay on
                // the board but are still finished below.
                if (Board.cells[targetRow][targetCol].type >= 0 &&
                    Board.cells[targetRow][targetCol].type <= 7)
                {
                    Board.cells[targetRow][targetCol].type = -1;
                    pieces[spriteCount].x = Board.cells[targetRow][targetCol].drawX;
                    pieces[spriteCount].y = Board.cells[targetRow][targetCol].drawY;
                    pieces[spriteCount].scale = 5;
                    pieces[spriteCount].alive = true;
                    pieces[spriteCount].spin = Board.fadeRate;
                    spriteCount++;

                    if (Board.cells[targetRow][targetCol].hasCoin)
                    {
                        app.coin.CoinBoard.collectCoin(targetRow, targetCol);
                        GameScreen.setRewardType(1, 1);
                    }
                }
            }

            // Finish a cell the first time the trail reaches it.
            if (!Board.cells[targetRow][targetCol].removing)
            {
                // The removing flag lets this block run once per cell per swipe, even if the head
                // stays on the same target and the arrival code runs again; the flag is cleared
                // for all cells at turn end.
                if (Board.gameMode != 3 && Board.gameMode != 9)
                {
                    // Mode 6: play the ice-break sound on ice cells.
                    if (Board.gameMode == 6 && Board.cells[targetRow][targetCol].iceLevel > 0 && GameScreen.isSoundEnabled())
                    {
                        SoundPlayer.stop(R.raw.ice_break_sud);
                        SoundPlayer.play(R.raw.ice_break_sud, true);
                    }
                    LevelPowerManager.activateCell(targetRow, targetCol);
                }

                // Drops the cell's path links and starts its pop glow from the board-wide pop
                // values; settled later makes updateEffects draw the sparkle once the cell is
                // empty.
                Board.cells[targetRow][targetCol].clearStep = 1;
                Board.cells[targetRow][targetCol].pathIndex = -1;
                Board.cells[targetRow][targetCol].tailIndex = -1;
                Board.cells[targetRow][targetCol].glowScale = Board.popScale;
                Board.cells[targetRow][targetCol].glowAlpha = Board.popAlpha;

                Board.cells[targetRow][targetCol].settled = true;
                Board.cells[targetRow][targetCol].removing = true;
                // Counts down from the total that markSelection set; sliceCount is not lowered
                // here.
                moveCount--;
            }

            // Lets the next call search for a new target, starting from this cell.
            moving = true;
        }

        // ── Draw the frame-animated swipe-follow sprite ────────────────────────
        if (frame < 16)
        {
            // Maps frame to one cell of a 4×4 sprite sheet: frame 9.5 truncates to 9, which is in
            // the third row (>= 8), so u runs 0.25..0.5 and v runs 0.5..0.75.
            float tx1 = (int)frame / 4f, ty1 = 0;
            float tx2 = (int)frame / 4f + 1 / 4f, ty2 = 1 / 4f;

            if (frame >= 4)  { tx1 = ((int)frame - 4f) / 4f;  ty1 = 1/4f;  tx2 = tx1 + (1f/4f); ty2 = 2/4f; }
            if (frame >= 8)  { tx1 = ((int)frame - 8f) / 4f;  ty1 = 2/4f;  tx2 = tx1 + (1f/4f); ty2 = 3/4f; }
            if (frame >= 12) { tx1 = ((int)frame - 12f) / 4f; ty1 = 3/4f;  tx2 = tx1 + (1f/4f); ty2 = 4/4f; }

            SpriteRenderer.drawTexture(626263864, true, posX, posY, 50, 50, tx1, ty1, tx2, ty2, .5f, .5f);
            // Advances 0.3 per call and wraps once it reaches 14, so frame stays between 0 and 14;
            // updateEffects reads the same value for its sparkles without advancing it.
            frame += .3f;
            if (frame >= 14) frame = 0;
        }

        // Draw the swipe-head indicator pointing in the current direction.
        int dirIdx = (int)direction;
        // Each direction owns one eighth of the strip (direction 3 uses u 0.375..0.5), and the
        // sprite is also rotated by angle + 90.
        float uCellW = dirIdx / 8f;
        SpriteRenderer.drawTextureRotated(-1522974889, angle + 90, true, posX, posY,
            50, 50, uCellW, 0, uCellW + 1.0f / 8, 1, 1, .5f, .3f);

        // ── Check if any valid cells remain ───────────────────────────────────
        int remaining = 0;
        // Counts the cells still holding the collected type; in mode 9 the selected cell is left
        // out because the head never clears it.
        for (int row = 0; row < 9; row++)
        {
            for (int col = 0; col < 9; col++)
            {
                if (Board.gameMode == 9 && (row != selRow || col != selCol))
                    if (Board.cells[row][col].type == selectedValue && !Board.cells[row][col].blocked) remaining++;

                if (Board.gameMode != 9)
                    if (Board.cells[row][col].type == selectedValue && !Board.cells[row][col].blocked) remaining++;
            }
        }

        // No valid cells left: finish the turn if the trail was already returning, otherwise send it back.
        if (remaining == 0)
        {
            // selecting together with moving means the head has reached the return point, since
            // arrival sets moving, so the turn ends in this same call; otherwise the head is first
            // sent to that point.
            if (selecting && moving)
            {
                if (Board.needsReset)
                {
                    // When a reset is pending, TargetSequence is switched to its play target and
                    // paused, and the flag is cleared so this happens only once.
                    TargetSequence.setActiveTarget(TargetSequence.TARGET_PLAY);
                    TargetSequence.sequencePaused = true;
                    Board.needsReset = false;
                }

                // Clearing animating is what allows updateEffects to run its turn-end block once
                // no clones remain alive.
                ready = false;
                animating = false;
                moving = false;

                // Clear the removing flag on all cells.
                for (int row = 0; row < 9; row++)
                {
                    for (int col = 0; col < 9; col++)
                    {
                        // Each flagged cell is unflagged once; in mode 11 onCandyTapped runs for
                        // every such cell, and any pending drop is cancelled.
                        if (Board.cells[row][col].removing)
                        {
                            Board.cells[row][col].removing = false;
                            if (Board.gameMode == 11) ReducingCandyMode.onCandyTapped(row, col);
                            if (Board.cells[row][col].pendingDrop >= 0) Board.cells[row][col].pendingDrop = -1;
                        }
                    }
                }

                // Show the bonus popup when a multiplier is pending.
                if (ReducingCandyMode.bonusFillCount > 0)
                {
                    ReducingCandyMode.showBonusBubble = true;
                    // The bubble is placed at the stored bonus candy cell.
                    ReducingCandyMode.setBonusPosition(ReducingCandyMode.bonusCandyRow, ReducingCandyMode.bonusCandyCol);
                }

                // In mode 3 with no clones spawned, sliceCount is reported at the moment the head
                // returns.
                if (Board.gameMode == 3 && !spawnEnabled)
                    GameHolder.getBoard().reportScore(SplPowerManager.sliceCount);
            }
            else
            {
                // Head from the current position toward the fixed point (360, 240).
                startX = (int) posX;
                // Re-aims from the current position: from (200,400) the vector is (160,-160),
                // atan2 gives -45°, and the result is normalised to 315.
                startY = (int) posY;
                targetX = 360;
                targetY = 240;
                angle = (int) Math.toDegrees(Math.atan2((float) (targetY - startY), (float) (targetX - startX)));
                if (angle < 0) angle = 360 + angle;
                selecting = true;
                // moving stays false on the way back, so findNearestCell does not run, and the
                // next arrival ends the turn.
                moving = false;
                updateDirection();
                moveCount = 0;
            }
        }
    }

    // ── State management ───────────────────────────────────────────────────────

    // Marks all cells containing the selected gem value as part of this new turn.
    public static void markSelection()
    {
        // With no type chosen yet, the type is taken from an unblocked cell already flagged
        // removing, and that cell is unflagged so it is counted below. The scan is row-major, so
        // the last such cell decides the type.
        if (selectedValue < 0)
        {
            for (int row = 0; row < 9; row++)
            {
                for (int col = 0; col < 9; col++)
                {
                    if (Board.cells[row][col].type >= 0 && Board.cells[row][col].removing && !Board.cells[row][col].blocked)
                    {
                        selectedValue = Board.cells[row][col].type;
                        Board.cells[row][col].removing = false;
                        Board.cells[row][col].settled = false;
                    }
                }
            }
        }

        for (int row = 0; row < 9; row++)
        {
            for (int col = 0; col < 9; col++)
            {
                // Counts each unblocked, unsettled cell of the type, clears selected so
                // findNearestCell can target it, and sets its home to the cell's top-left corner
                // from the board origin and cell size.
                if (Board.cells[row][col].type == selectedValue &&
                    !Board.cells[row][col].settled && !Board.cells[row][col].blocked)
                {
                    moveCount++;
                    Board.cells[row][col].selected = false;
                    Board.cells[row][col].homeX = Board.boardX + Board.cellWidth * col;
                    Board.cells[row][col].homeY = Board.boardY + Board.cellHeight * row;
                }
            }
        }

        // sliceCount starts as the number of cells to collect; arrivals in stepMove lower
        // moveCount but leave sliceCount as it is.
        SplPowerManager.sliceCount = moveCount;
        ready = true;
        // Makes the next stepMove search for the first target.
        moving = true;
    }

    // ── Coordinate helpers ─────────────────────────────────────────────────────

    private static void updateDirection()
    {
        // Map (posX, posY, targetX, targetY) relative position to one of 8 swipe directions.
        if (posX < targetX && posY < targetY) direction = 5;
        // Neighbouring indices are 45° apart: 0 means the target has smaller x, 2 smaller y, 4
        // larger x, 6 larger y, and odd values lie between. With the head exactly on the target no
        // case matches, and direction is left unchanged.
        if (posX < targetX && posY == targetY) direction = 4;
        if (posX < targetX && posY > targetY) direction = 3;
        if (posX > targetX && posY < targetY) direction = 7;
        if (posX > targetX && posY == targetY) direction = 0;
        if (posX > targetX && posY > targetY) direction = 1;
        if (posX == targetX && posY > targetY) direction = 2;
        if (posX == targetX && posY < targetY) direction = 6;
    }

    /**
     * Searches in a fixed order rather than by distance. For each dist 0..8 it tries off 0..8,
     * checking the column at ±dist, the row at ±off and the four (±dist, ±off) corners, and takes
     * the first unselected, unblocked match. With dist 0 the corners lie on the base row, so the
     * whole base row is tried first: from (4,4), with matches at (5,4) and (4,8), it picks (4,8).
     */
    private static void findNearestCell()
    {
        // Search outward from the current pixel position for the nearest unselected cell
        // holding the selected value.
        int baseRow = (int)((posY - Board.boardY) / (int) Board.cellHeight);
        // Dividing by cell sizes truncated to int gives the cell under the head; inBounds guards
        // every lookup, so out-of-board indices are skipped. If nothing matches, no target
        // changes.
        int baseCol = (int)((posX - Board.boardX) / (int) Board.cellWidth);

        for (int dist = 0; dist < 9; dist++)
        {
            for (int off = 0; off < 9; off++)
            {
                // Check four perpendicular lines (N, S, E, W) each direction.
                if (Board.inBounds(baseRow + dist, baseCol))
                    if (Board.cells[baseRow + dist][baseCol].type == selectedValue &&
                        !Board.cells[baseRow + dist][baseCol].selected && !Board.cells[baseRow + dist][baseCol].blocked)
                    { selectCell(baseRow + dist, baseCol); return; }

                if (Board.inBounds(baseRow - dist, baseCol))
                    if (Board.cells[baseRow - dist][baseCol].type == selectedValue &&
                        !Board.cells[baseRow - dist][baseCol].selected && !Board.cells[baseRow - dist][baseCol].blocked)
                    { selectCell(baseRow - dist, baseCol); return; }

                if (Board.inBounds(baseRow, baseCol + off))
                    if (Board.cells[baseRow][baseCol + off].type == selectedValue &&
                        !Board.cells[baseRow][baseCol + off].selected && !Board.cells[baseRow][baseCol + off].blocked)
                    { selectCell(baseRow, baseCol + off); return; }

                if (Board.inBounds(baseRow, baseCol - off))
                    if (Board.cells[baseRow][baseCol - off].type == selectedValue &&
                        !Board.cells[baseRow][baseCol - off].selected && !Board.cells[baseRow][baseCol - off].blocked)
                    { selectCell(baseRow, baseCol - off); return; }

                // Four corner diagonals.
                if (Board.inBounds(baseRow + dist, baseCol + off))
                    if (Board.cells[baseRow + dist][baseCol + off].type == selectedValue &&
                        !Board.cells[baseRow + dist][baseCol + off].selected && !Board.cells[baseRow + dist][baseCol + off].blocked)
                    { selectCell(baseRow + dist, baseCol + off); return; }

                if (Board.inBounds(baseRow + dist, baseCol - off))
                    if (Board.cells[baseRow + dist][baseCol - off].type == selectedValue &&
                        !Board.cells[baseRow + dist][baseCol - off].selected && !Board.cells[baseRow + dist][baseCol - off].blocked)
                    { selectCell(baseRow + dist, baseCol - off); return; }

                if (Board.inBounds(baseRow - dist, baseCol + off))
                    if (Board.cells[baseRow - dist][baseCol + off].type == selectedValue &&
                        !Board.cells[baseRow - dist][baseCol + off].selected && !Board.cells[baseRow - dist][baseCol + off].blocked)
                    { selectCell(baseRow - dist, baseCol + off); return; }

                if (Board.inBounds(baseRow - dist, baseCol - off))
                    if (Board.cells[baseRow - dist][baseCol - off].type == selectedValue &&
                        !Board.cells[baseRow - dist][baseCol - off].selected && !Board.cells[baseRow - dist][baseCol - off].blocked)
                    { selectCell(baseRow - dist, baseCol - off); return; }
            }
        }
    }

    /**
     * Aims the head at a cell's centre, starts the new segment from the current position and marks
     * the cell selected so later searches skip it; moving = false holds this target until stepMove
     * reaches it.
     */
    private static void selectCell(int row, int col)
    {
        targetX = (int)(Board.boardX + col * Board.cellWidth + Board.cellWidth / 2);
        targetY = (int)(Board.boardY + row * Board.cellHeight + Board.cellHeight / 2);
        startX = (int) posX;
        startY = (int) posY;
        targetRow = row;
        targetCol = col;

        angle = (int)Math.toDegrees(Math.atan2((float)(targetY - startY), (float)(targetX - startX)));
        // atan2 yields -180..180 degrees, so negative results get 360 added to keep angle in
        // 0..359 for the rotated head sprite.
        if (angle < 0) angle = 360 + angle;

        Board.cells[row][col].selected = true;
        moving = false;
    }

    // ── Rendering ──────────────────────────────────────────────────────────────

    public static void updateEffects()
    {
        // Raw frame-time delta, unlike the scaled speed in stepMove; it drives the sparkle shrink
        // and the mode-9 clone fade.
        float elapsed = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;

        // ── Sparkle animation on cleared cells ────────────────────────────────
        if (frame < 16)
        {
            // Uses stepMove's frame without advancing it, so the sparkle frames follow the trail
            // animation.
            float tx1 = (int)frame / 4f, ty1 = 0;
            float tx2 = (int)frame / 4f + 1 / 4f, ty2 = 1 / 4f;

            if (frame >= 4)  { tx1 = ((int)frame - 4f) / 4f;  ty1 = 1/4f;  tx2 = tx1 + (1f/4f); ty2 = 2/4f; }
            if (frame >= 8)  { tx1 = ((int)frame - 8f) / 4f;  ty1 = 2/4f;  tx2 = tx1 + (1f/4f); ty2 = 3/4f; }
            if (frame >= 12) { tx1 = ((int)frame - 12f) / 4f; ty1 = 3/4f;  tx2 = tx1 + (1f/4f); ty2 = 4/4f; }

            for (int row = 0; row < 9; row++)
            {
                for (int col = 0; col < 9; col++)
                {
                    // Sparkle overlay for settled empty cells.
                    if (Board.cells[row][col].settled && Board.cells[row][col].type < 0 &&
                        Board.cells[row][col].glowScale >= 0)
                    {
                        // Zeroing glowScale keeps the condition true (0 >= 0) on later calls, so
                        // the sparkle goes on shrinking; the home point drifts half a pixel per
                        // call.
                        Board.cells[row][col].glowScale = 0;
                        Board.cells[row][col].glowAlpha = 0;
                        Board.cells[row][col].homeX = Board.cells[row][col].homeX + .5f;
                        Board.cells[row][col].homeY = Board.cells[row][col].homeY + .5f;
                        // Grows by 0.02 per unit of elapsed: a delta of 16 adds 0.32, so the
                        // 64-pixel sprite reaches the cap of 40, and stops being drawn, after
                        // about 125 calls.
                        Board.cells[row][col].shrinkAmount += .020f * elapsed;

                        if (Board.cells[row][col].shrinkAmount >= 40)
                            Board.cells[row][col].shrinkAmount = 40;
                        else
                            SpriteRenderer.drawTexture(626263864, true,
                                Board.cells[row][col].drawX, Board.cells[row][col].drawY,
                                64 - Board.cells[row][col].shrinkAmount,
                                64 - Board.cells[row][col].shrinkAmount,
                                tx1, ty1, tx2, ty2, .7f, .5f, .5f);

                        // The coin frame is drawn even after the sparkle has reached its cap.
                        app.coin.CoinBoard.drawCoinFrame(row, col);
                    }

                    // Mode 4: special settled cells of gem type 13 get a splash and an overlay.
                    if (Board.gameMode == 4 && Board.cells[row][col].settled &&
                        Board.cells[row][col].type == 13 && Board.cells[row][col].isSpecial)
                    {
                        SpriteRenderer.drawTexture(626263864, true,
                            Board.cells[row][col].drawX, Board.cells[row][col].drawY,
                            64 - Board.cells[row][col].shrinkAmount,
                            64 - Board.cells[row][col].shrinkAmount,
                            tx1, ty1, tx2, ty2, .5f, .5f);

                        WordManiaGame.drawCell(row, col,
                            Board.cells[row][col].stepA.symbol, Board.cells[row][col].stepA.count);
                    }
                }
            }
        }

        // ── Decay and draw star particle sparks ───────────────────────────────
        expiredSparks.clear();
        // Sparks move and age only in mode 9, where they are created; an expired spark is still
        // drawn on this call and removed after the loop.
        for (int s = 0; s < sparks.size(); s++)
        {
            Particle spark = sparks.get(s);
            if (Board.gameMode == 9)
            {
                // Each call removes 1/30 from spin and 1/6 from size and moves the spark by a
                // thirtieth of its speed, so every whole unit of spin lasts 30 calls.
                spark.spin  -= 0.033333335f;
                spark.size  -= 0.16666667f;
                spark.posX  += spark.speedX / 30.0f;
                spark.posY  += spark.speedY / 30.0f;
            }
            if (spark.spin <= 0) expiredSparks.add(sparks.get(s));
            float[] positions = {spark.posX, spark.posY, spark.size, spark.size, .5f, .5f};
            SpriteRenderer.drawTexture(896163559, true, positions);
        }
        sparks.removeAll(expiredSparks);

        // The result is added to the selected gem's pop scale and alpha below; the timer restarts
        // whenever a clone lands.
        float progress = sparkTimer.tweenWithDuration(1, -15, 0, 1, 1);

        // Mode 9: draw the selected gem and its level.
        if (Board.gameMode == 9)
        {
            FruitRegistry.buildFruitVertices(selectedValue,
                Board.cells[selRow][selCol].drawX, Board.cells[selRow][selCol].drawY,
                Board.popScale + progress, Board.popAlpha + progress);

            FontStyles.scoreDigits.drawAndMeasure(5, "" + Board.cells[selRow][selCol].level,
                Board.cells[selRow][selCol].drawX, Board.cells[selRow][selCol].drawY,
                Board.cellWidth, Board.cellHeight, .3f, -4, -1, 255.0f, 0);
        }

        // ── Animate flying clones ─────────────────────────────────────────────
        int activeCount = 0;
        // activeCount becomes 1 for any clone alive when its turn in the loop begins, even one
        // that finishes in it, so the turn end runs on a later call, after every clone has been
        // marked dead.
        for (int s = 0; s < spriteCount; s++)
        {
            if (!pieces[s].alive) continue;

            // Mode 9: fly toward the selected cell while shrinking.
            if (Board.gameMode == 9)
            {
                // Fades by fadeRate/5000 per unit of elapsed while the two tweens carry the clone
                // from its start to the selected cell.
                pieces[s].spin -= (Board.fadeRate / 5000.0f) * elapsed;
                float cloneX = pieces[s].moveX.tweenWithDuration(pieces[s].scale, pieces[s].x, pieces[s].endX, 5, 0);
                float cloneY = pieces[s].moveY.tweenWithDuration(pieces[s].scale, pieces[s].y, pieces[s].endY, 5, 0);
                float[] dims = SpriteRenderer.scaleToPixels(pieces[s].spin, pieces[s].spin);
                FruitRegistry.buildFruitVertices(selectedValue, cloneX, cloneY, dims[0], dims[1]);
                // While the swipe is still running, the selected cell's level is drawn again over
                // the flying clones.
                if (animating)
                {
                    FontStyles.scoreDigits.drawAndMeasure(5, "" + Board.cells[selRow][selCol].level,
                        Board.cells[selRow][selCol].drawX, Board.cells[selRow][selCol].drawY,
                        Board.cellWidth, Board.cellHeight, .3f, -4, -1, 255.0f, 0);
                }
            }
            else
            {
                // Other modes: shrink in place.
                float fadeScale = pieces[s].moveY.tweenWithDuration(pieces[s].scale, pieces[s].spin, 0, 5, 0);
                // Outside mode 9 only moveY is used, tweening the size from spin down to 0 at the
                // clone's start position.
                float[] dims = SpriteRenderer.scaleToPixels(fadeScale, fadeScale);
                FruitRegistry.buildFruitVertices(selectedValue, pieces[s].x, pieces[s].y, dims[0], dims[1]);
            }

            // Mode 9 needs both tweens finished; other modes need only moveY, the one tween they
            // use.
            boolean clonesDone = (Board.gameMode != 9 || pieces[s].moveX.isFinished()) && pieces[s].moveY.isFinished();

            if (clonesDone)
            {
                if (Board.gameMode == 9)
                {
                    // Spawn radial sparks from the merge cell.
                    for (int i = 0; i < 50; i++)
                    {
                        int sparkAngle = Board.randomInt(360);
                        int sparkSpeed = Board.randomInt(15) + 10;
                        // The angle becomes a unit vector, scaled by the speed to give the spark's
                        // velocity, which the spark loop applies at one thirtieth per call.
                        float cosA = (float)Math.cos(Math.toRadians(sparkAngle));
                        float sinA = (float)Math.sin(Math.toRadians(sparkAngle));
                        int sparkLife = Board.randomInt(5) + 8;

                        sparks.add(new Particle(
                            Board.cells[selRow][selCol].drawX,
                            Board.cells[selRow][selCol].drawY,
                            cosA * sparkSpeed, sinA * sparkSpeed,
                            sparkLife, 1.0f));
                    }
                }

                pieces[s].alive = false;
                pieces[s].scale = 0;

                if (Board.gameMode == 9)
                {
                    // The clone's carried level is added to the selected cell and then cleared, so
                    // the slot adds nothing if it is reused.
                    Board.cells[selRow][selCol].level += pieces[s].value;
                    pieces[s].value = 0;
                }

                pieces[s].moveX.resetState();
                pieces[s].moveY.resetState();
                // Restarts the pop pulse of the selected gem on every landing.
                sparkTimer.resetState();
            }
            activeCount = 1;
        }

        // When all clones have landed and no sparks remain, fire the turn-end logic.
        if (activeCount <= 0 && !animating && (Board.gameMode != 9 || sparks.size() <= 0))
        {
            // Needs no live clones, animating cleared by stepMove's return, and in mode 9 no
            // sparks left; a single-cell collection in mode 9 then scores nothing.
            if (Board.gameMode == 9 && SplPowerManager.sliceCount <= 1)
                SplPowerManager.sliceCount = 0;

            if (Board.gameMode != 12)
                GameHolder.getBoard().reportScore(SplPowerManager.sliceCount);

            // Resets the shared turn state: the pool restarts at slot 0, and selectedValue -1
            // makes the next markSelection take its type from a cell flagged removing.
            spawnEnabled = false;
            sparks.clear();
            spriteCount = 0;
            selectedValue = -1;
            Board.resetLevel();

            // Runs only in mode 9, after the level reset.
            if (Board.gameMode == 9) BoardLogic.selectBestCell();

            if (SplPowerManager.sliceCount > 0 && Board.gameMode == 10)
                SplPowerManager.sliceCount = 0;

            SplPowerManager.touchRow = -1;
            SplPowerManager.touchCol = -1;
        }
    }

    // ── Swipe initiation ───────────────────────────────────────────────────────

    // Places the trail head at the given cell and resets the selection state.
    public static void beginSwipe(int row, int col)
    {
        // Call before markSelection, since this zeroes sliceCount and moveCount, which
        // markSelection then sets. The target pixel is not set here; markSelection's moving = true
        // makes the first stepMove search for one.
        Board.cells[row][col].pathIndex = -1;
        direction = 0;
        SplPowerManager.sliceCount = 0;
        animating = true;

        posX = Board.boardX + col * Board.cellWidth + Board.cellWidth / 2;
        // The head starts at the centre of the touched cell.
        posY = Board.boardY + row * Board.cellHeight + Board.cellHeight / 2;

        if (animating)
        {
            direction = 0;
            // targetRow and targetCol point at the start cell, so the arrival code indexes a valid
            // cell before the first search.
            targetRow = row;
            targetCol = col;
            ready = false;
            selecting = false;
            moveCount = 0;
        }
    }

    // 2D dot product; a non-positive result means the target was passed.
    private static float dot(float px1, float py1, float px2, float py2)
    {
        // With the head at (150,150) on a segment from (100,100) to (200,100), the vector to the
        // target (50,-50) dotted with (100,0) gives 5000, still short; at (210,100) the result is
        // -1000.
        return px1 * px2 + py1 * py2;
    }
}
