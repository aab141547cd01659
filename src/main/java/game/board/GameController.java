/*
 * Chooses a board cell by region analysis and drives two ball slots and a star animation on a 9x9
 * board. chooseMove counts colours, floods same-colour regions through each cell's eight
 * neighbours to find and mark the largest one, and then findBestMove scores every marked cell; the
 * results go into bestMove, with random or spawn-cell fallbacks. launchAll and launchBall place
 * balls on spawn cells and set phase 4 and winPending. update, run each frame, then steps the star
 * animator through its phases and starts drawBalls, which flies each locked ball from the star to
 * its cell. updateBalls moves busy balls along curves and places them again when their tween ends.
 * All state is static and shared with the Board.grid flags, and init must run before the slot
 * arrays are used.
 */
package game.board;

import android.graphics.Point;
import android.graphics.PointF;

import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.FruitRegistry;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.R;

import app.alerts.AnimatedSprite;
import app.alerts.AnimationPresets;
import app.alerts.SpriteAnimator;
import app.coin.BoardLayout;
import app.coin.SoundPlayer;
import app.render.SpriteRenderer;

import java.util.Arrays;

public class GameController {
   private static int regionSize = 0;
   /**
    * Running total shared by every countRegion recursion level; callers set it to zero before each
    * top-level call, or the previous region's count carries over.
    */
   private static int floodCount = 0;
   /**
    * First inRegion cell in row-major order; findBestMove seeds every trial flood from it, and
    * reset sets both to -1.
    */
   private static int startRow;
   private static int startCol;
   /**
    * Colour index 0..7 with the smallest non-zero cell count, lowest index on ties; -1 until
    * chooseMove finds one.
    */
   private static int rarestColor;
   /**
    * Split ratio of the current trial in findBestMove; bestScore keeps the highest so far, and
    * only a strictly higher ratio replaces the pick.
    */
   private static float fraction;
   private static float bestScore;
   /**
    * Incremented once per ball placed by launchAll or launchBall; reset zeroes it.
    */
   public static int launchCount;
   public static boolean animating;
   /**
    * While true, update calls drawBalls every frame; update sets it once winPending is seen, and
    * drawBalls clears it when no ball is locked.
    */
   public static boolean fading;
   public static boolean winPending;
   /**
    * Step of the star animation sequence handled by update; a value with no case, such as 0,
    * leaves the animator running with no new setup.
    */
   public static int phase;
   /**
    * [0],[1] hold the seed row and column of the largest region, [2] its size, [3],[4] the chosen
    * cell; the fallbacks set all five to one cell with size 1.
    */
   public static final int[] bestMove = new int[5];
   /**
    * Cells per colour 0..7; chooseMove sorts it ascending in place, so after that its indices no
    * longer name colours.
    */
   private static final int[] colorCounts = new int[8];
   /**
    * Unsorted copy of the per-colour counts, indexed by colour, used to map the smallest count
    * back to a colour.
    */
   private static int[] sortedCounts = new int[8];
   public static final Slot[] balls = new Slot[2];
   public static final AnimatedSprite[] trails = new AnimatedSprite[2];
   /**
    * Single strip sprite shared by both slots; placing either ball resets it, and updateBalls
    * reads its frame to decide whether the curves are drawn yet.
    */
   private static final AnimatedSprite trail = new AnimatedSprite(false);
   /**
    * Lets findBestMove record only the first inRegion cell it meets as the flood seed.
    */
   private static boolean scanStarted;

   // Counts the same-coloured cells connected to (row, col), marking each one as visited
   private static int countRegion(int row, int col) {
      int upperRow = row - 1;
      byte lowerOffset = -1;
      // These row checks keep the walk inside the grid; on the top and bottom rows the missing
      // neighbour row is skipped.
      if(upperRow >= 0 && upperRow < 9) {
         for(int offset = -1; offset <= 1; ++offset) {
            int neighbourCol = col + offset;
            if(neighbourCol >= 0 && neighbourCol < 9 && Board.grid[upperRow][neighbourCol].type == Board.grid[row][col].type && Board.grid[upperRow][neighbourCol].active && !Board.grid[upperRow][neighbourCol].visited && !Board.grid[upperRow][neighbourCol].hasSlot) {
               Board.grid[upperRow][neighbourCol].visited = true;
               ++floodCount;
               countRegion(upperRow, neighbourCol);
            }
         }
      }

      // Offset 0 here is the cell itself, so an unvisited seed counts itself on its first call.
      if(row >= 0 && row < 9) {
         for(int offset = -1; offset <= 1; ++offset) {
            int neighbourCol = col + offset;
            if(neighbourCol >= 0 && neighbourCol < 9 && Board.grid[row][neighbourCol].type == Board.grid[row][col].type && Board.grid[row][neighbourCol].active && !Board.grid[row][neighbourCol].visited && !Board.grid[row][neighbourCol].hasSlot) {
               Board.grid[row][neighbourCol].visited = true;
               ++floodCount;
               countRegion(row, neighbourCol);
            }
         }
      }

      int lowerRow = row + 1;
      if(lowerRow >= 0 && lowerRow < 9) {
         while(lowerOffset <= 1) {
            int neighbourCol = col + lowerOffset;
            if(neighbourCol >= 0 && neighbourCol < 9 && Board.grid[lowerRow][neighbourCol].type == Board.grid[row][col].type && Board.grid[lowerRow][neighbourCol].active && !Board.grid[lowerRow][neighbourCol].visited && !Board.grid[lowerRow][neighbourCol].hasSlot) {
               Board.grid[lowerRow][neighbourCol].visited = true;
               ++floodCount;
               countRegion(lowerRow, neighbourCol);
            }

            ++lowerOffset;
         }
      }

      return floodCount;
   }

   /**
    * Relies on chooseMove having set bestMove[2] and the inRegion marks. Each marked cell is
    * treated as visited, the region is flooded from its first cell, and balance is the count or,
    * once the count reaches half of bestMove[2] by integer division, the remainder. In a region of
    * 10, a count of 7 gives 3/10 = 0.3 and a count of 4 gives 0.4, so the cell leaving 4 reachable
    * wins. The pick stays at (0,0) if no ratio beats 0.
    */
   private static void findBestMove() {
      scanStarted = false;
      bestScore = 0.0F;
      bestMove[3] = 0;
      bestMove[4] = 0;

      // Visited flags left by chooseMove's region scan are cleared so the trial floods can reach
      // every cell.
      for(int row = 0; row < 9; ++row) {
         for(int col = 0; col < 9; ++col) {
            Board.grid[row][col].visited = false;
         }
      }

      for(int row = 0; row < 9; ++row) {
         for(int col = 0; col < 9; ++col) {
            if(Board.grid[row][col].inRegion) {
               if(!scanStarted) {
                  startRow = row;
                  startCol = col;
                  scanStarted = true;
               }

               floodCount = 0;
               // Marking the trial cell first stops the flood passing through it, so count is the
               // part of the region still reachable from startRow, startCol.
               Board.grid[row][col].visited = true;
               int count = countRegion(startRow, startCol);
               int balance = count;
               if(count >= bestMove[2] / 2) {
                  balance = bestMove[2] - count;
               }

               fraction = (float)balance / (float)bestMove[2];
               if(bestScore < fraction) {
                  bestMove[3] = row;
                  bestMove[4] = col;
                  bestScore = fraction;
               }

               // Clearing after each trial keeps one trial's marks from cutting off the next.
               for(int clearRow = 0; clearRow < 9; ++clearRow) {
                  for(int clearCol = 0; clearCol < 9; ++clearCol) {
                     Board.grid[clearRow][clearCol].visited = false;
                  }
               }

               fraction = 0.0F;
            }
         }
      }

      // The best split is rejected when it lands on the rarest colour or on a blocked, slotted or
      // frozen cell, and a replacement is sought.
      if(Board.grid[bestMove[3]][bestMove[4]].type == rarestColor || Board.grid[bestMove[3]][bestMove[4]].blocked || Board.grid[bestMove[3]][bestMove[4]].hasSlot || Board.grid[bestMove[3]][bestMove[4]].frozen) {
         int attempts = 0;
         int pickRow;
         int pickCol;

         // try random cells first
         do {
            // The loop stops at the first active, unfrozen, unslotted, unblocked cell that is not
            // of the rarest colour; the hundredth draw ends it whether or not that cell qualifies.
            pickRow = Board.nextRandom() % 9;
            pickCol = Board.nextRandom() % 9;
            if(++attempts >= 100) {
               break;
            }
         } while(!Board.grid[pickRow][pickCol].active || Board.grid[pickRow][pickCol].frozen || Board.grid[pickRow][pickCol].hasSlot || Board.grid[pickRow][pickCol].blocked || Board.grid[pickRow][pickCol].type == rarestColor);

         if(attempts >= 100) {
            // fall back to scanning; the first usable cell of each row replaces the previous pick
            for(int row = 0; row < 9; ++row) {
               for(int col = 0; col < 9; ++col) {
                  // This scan does not exclude the rarest colour; if no cell qualifies, the last
                  // random draw stays as the pick.
                  if(Board.grid[row][col].active && !Board.grid[row][col].frozen && !Board.grid[row][col].hasSlot && !Board.grid[row][col].blocked && Board.grid[row][col].type >= 0 && Board.grid[row][col].type < 8) {
                     pickRow = row;
                     pickCol = col;
                     break;
                  }
               }
            }
         }

         // The pick is used only if its type is non-negative and it is active and unvisited;
         // otherwise bestMove keeps the rejected split cell.
         if(Board.grid[pickRow][pickCol].type >= 0 && Board.grid[pickRow][pickCol].active && !Board.grid[pickRow][pickCol].visited) {
            bestMove[0] = pickRow;
            bestMove[1] = pickCol;
            bestMove[2] = 1;
            bestMove[3] = pickRow;
            bestMove[4] = pickCol;
         }
      }

   }

   /**
    * Counts colours, finds the rarest one, and on a roll below 7 floods every region, marks the
    * largest and calls findBestMove. On other rolls, or when the chosen cell is unusable, it falls
    * back to a spawn cell.
    */
   public static void chooseMove() {
      regionSize = 0;
      rarestColor = -1;

      for(int index = 0; index < 5; ++index) {
         bestMove[index] = 0;
      }

      for(int index = 0; index < 8; ++index) {
         colorCounts[index] = 0;
         sortedCounts[index] = 0;
      }

      for(int row = 0; row < 9; ++row) {
         for(int col = 0; col < 9; ++col) {
            // Both marks are cleared because countRegion and markRegion treat a set flag as
            // already taken.
            Board.grid[row][col].visited = false;
            Board.grid[row][col].inRegion = false;

            // Types outside 0..7 are not counted.
            for(int color = 0; color < 8; ++color) {
               if(Board.grid[row][col].type == color) {
                  ++colorCounts[color];
               }
            }
         }
      }

      sortedCounts = Arrays.copyOf(colorCounts, colorCounts.length);
      Arrays.sort(colorCounts);

      // the rarest colour is the first one whose count equals the smallest non-zero count
      for(int color = 0; color < sortedCounts.length; ++color) {
         byte first = 0;

         // Example: counts 5,0,3,3 for colours 0..3 sort to 0,3,3,5, so the smallest non-zero
         // count is 3, and colour 2 is chosen because it comes before colour 3.
         while(colorCounts[first] == 0) {
            ++first;
         }

         if(colorCounts[first] == sortedCounts[color]) {
            rarestColor = color;
            break;
         }
      }

      // Other rolls skip the region search and reach the spawn fallback with bestMove still all
      // zero.
      int roll = Board.nextRandom() % 10;
      if(roll < 7) {
         for(int row = 0; row < 9; ++row) {
            for(int col = 0; col < 9; ++col) {
               // Visited is not cleared between seeds, so each region is flooded once from its
               // first cell in row-major order and its other cells are skipped; zeroing floodCount
               // makes each call return only that region's size.
               if(Board.grid[row][col].type >= 0 && Board.grid[row][col].active && !Board.grid[row][col].visited) {
                  floodCount = 0;
                  regionSize = countRegion(row, col);
                  // Only a strictly larger region replaces the best, so the first one found wins
                  // ties; the inRegion marks are wiped and redrawn so only one region stays
                  // marked.
                  if(bestMove[2] < regionSize) {
                     for(int clearRow = 0; clearRow < 9; ++clearRow) {
                        for(int clearCol = 0; clearCol < 9; ++clearCol) {
                           Board.grid[clearRow][clearCol].inRegion = false;
                        }
                     }

                     markRegion(row, col);
                     bestMove[0] = row;
                     bestMove[1] = col;
                     bestMove[2] = regionSize;
                  }
               }
            }
         }

         findBestMove();
      }

      // The spawn fallback also replaces picks whose type is above 7, that have a countdown or a
      // slot, or that are special in game mode 4.
      if(roll >= 7 || Board.grid[bestMove[3]][bestMove[4]].type > 7 || Board.grid[bestMove[3]][bestMove[4]].countdown > 0 || Board.grid[bestMove[3]][bestMove[4]].hasSlot || Board.gameMode == 4 && Board.grid[bestMove[3]][bestMove[4]].special) {
         Point spawn = Slot.pickSpawnCell();
         int x = spawn.x;
         int y = spawn.y;
         // The spawn point's x is used as the row and y as the column; the fallback applies only
         // if that cell holds a colour 0..7 and is active and unvisited.
         if(Board.grid[x][y].type >= 0 && Board.grid[x][y].type <= 7 && Board.grid[x][y].active && !Board.grid[x][y].visited) {
            bestMove[0] = x;
            bestMove[1] = y;
            bestMove[2] = 1;
            bestMove[3] = x;
            bestMove[4] = y;
         }
      }

   }

   /**
    * A launch sets phase 4, which waits for state 11 at a rounded value of 16, then moves through
    * phase 3 to 0. drawBalls later sets phase 5, which waits for state 13 at 12, then moves
    * through phase 2 to 0. Phase 1 leads to 6, which waits for x to reach 240 before phase 4.
    */
   public static void update() {
      SpriteAnimator animator;
      switch(phase) {
      case 1:
         animator = AnimationPresets.starAnim;
         animator.setState(12, 2, 10, 240);
         animator.startFrame(12);
         animator.setFrameTarget(529414699, 1, 16, true, 1, 16.0F, false, false);
         phase = 6;
         animator.setPosition(200.0F, 0.9F * (BoardLayout.boardHeight * 0.5F));
         break;
      case 2:
         animator = AnimationPresets.starAnim;
         animator.setState(11, 3, 240, 240);
         animator.startFrame(529414699);
         animator.setFrameTarget(529414699, 1, 16, true, -1, 10.0F, false, true);
         phase = 0;
         break;
      case 3:
         animator = AnimationPresets.starAnim;
         animator.setState(13, 3, 240, 240);
         animator.startFrame(-1322626977);
         animator.setFrameTarget(-1322626977, 5, 12, true, -1, 10.0F, false, true);
         phase = 0;
         break;
      case 4:
         animator = AnimationPresets.starAnim;
         // Waiting cases leave phase unchanged until their condition holds, so the check repeats
         // every frame.
         if(animator.getRoundedValue() >= 16 && animator.getState() == 11) {
            animator.setState(13, 3, 240, 240);
            animator.startFrame(-1322626977);
            animator.setFrameTarget(-1322626977, 1, 4, false, 0, 10.0F, false, true);
            phase = 3;
         }
         break;
      case 5:
         animator = AnimationPresets.starAnim;
         if(animator.getRoundedValue() >= 12 && animator.getState() == 13) {
            animator.setState(13, 3, 240, 240);
            animator.startFrame(-1322626977);
            animator.setFrameTarget(-1322626977, 13, 16, false, 0, 10.0F, false, true);
            phase = 2;
         }
         break;
      case 6:
         animator = AnimationPresets.starAnim;
         if(animator.getCurrentX() >= 240.0F) {
            animator.setState(11, 3, 240, 240);
            animator.setFrameTarget(529414699, 1, 16, false, -1, 20.0F, false, false);
            phase = 4;
         }
      }

      animator = AnimationPresets.starAnim;
      // The animator is updated every frame whatever the phase, so the waiting cases see it
      // progress.
      animator.update(false);
      // Clearing winPending makes this fire once per launch; the sound plays only when it is
      // enabled.
      if(animator.getState() == 13 && animator.getRoundedValue() >= 11 && winPending) {
         winPending = false;
         fading = true;
         if(GameScreen.isSoundEnabled()) {
            SoundPlayer.play(R.raw.furballjump_sud, true);
         }
      }

      if(fading) {
         drawBalls();
      }

   }

   /**
    * For each busy slot, the ball is held at curveA's start while the shared trail is at frame 4
    * or below; after that the cell's fruit is drawn along curveB and the ball along curveA. When
    * fxA[0] finishes, the cell's fruit type is copied to gridRow, gridCol and the ball is placed
    * again on the same cell with that pair as the previous cell, which clears busy.
    */
   public static void updateBalls() {
      PointF curvePoint = new PointF();

      for(int slot = 0; slot < 2; ++slot) {
         if(balls[slot].busy) {
            int row = balls[slot].cellRow;
            int col = balls[slot].cellCol;
            AnimatedSprite sprite = trail;
            PointF ballPoint;
            if(sprite.getFrame() <= 4.0F) {
               ballPoint = Slot.bezierPoint(Slot.curveA, 0.0F);
            } else {
               // Both progress values come from tweens over 0..100 that placeBall restarts; the
               // cell tween drives the fruit and fxA[0] drives the ball.
               float progress = Board.grid[row][col].cellTweens[0].tweenWithDuration(4.0F, 0.0F, 100.0F, 4.0F, 28);
               curvePoint = Slot.bezierPoint(Slot.curveB, progress);
               FruitRegistry.buildFruitVertices(Board.grid[row][col].type, curvePoint.x, curvePoint.y, Board.cellWidth, Board.cellHeight);
               progress = balls[slot].fxA[0].tweenWithDuration(4.0F, 0.0F, 100.0F, 4.0F, 28);
               ballPoint = Slot.bezierPoint(Slot.curveA, progress);
               SpriteRenderer.drawTexture(-17804794, true, ballPoint.x, ballPoint.y, 32.0F, 32.0F, 0.0F, 0.0F, 0.125F, 1.0F, 0.5F, 0.5F);
            }

            sprite.drawStripMirror(-17804794, true, ballPoint.x, ballPoint.y, 32.0F, 32.0F, 8.0F, 8);
            if(balls[slot].fxA[0].isFinished()) {
               Board.grid[balls[slot].gridRow][balls[slot].gridCol].type = Board.grid[row][col].type;
               placeBall(slot, balls[slot].cellRow, balls[slot].cellCol, balls[slot].gridRow, balls[slot].gridCol);
               // Placing one ball again clears the other active ball's placed flag.
               if(slot == 0 && balls[1].active) {
                  balls[1].placed = false;
               } else if(slot == 1 && balls[0].active) {
                  balls[0].placed = false;
               }
            }
         }
      }

   }

   /**
    * Places every inactive slot on a spawn cell, locks it for drawBalls and sets winPending; phase
    * goes to 4 only if a slot launched, so with both slots active nothing changes.
    */
   public static void launchAll() {
      boolean launched = false;

      for(int slot = 0; slot < 2; ++slot) {
         if(!balls[slot].active) {
            Point spawn = Slot.pickSpawnCell();
            ++launchCount;
            // Restarting fxB lets drawBalls fly the ball in from the star; fading is cleared so
            // the fly-in waits for the trigger in update.
            balls[slot].fxB[0].restart(false);
            balls[slot].fxB[1].restart(false);
            balls[slot].locked = true;
            fading = false;
            balls[slot].timer = -1;
            // -1 means no previous cell, so placeBall frees nothing.
            placeBall(slot, spawn.x, spawn.y, -1, -1);
            winPending = true;
            launched = true;
         }
      }

      if(launched) {
         phase = 4;
      }

   }

   /**
    * Single-slot form of launchAll that leaves timer untouched; an active slot is left alone and
    * phase is not changed.
    */
   public static void launchBall(int slot) {
      boolean launched = true;
      if(!balls[slot].active) {
         // placed is cleared unless the other slot is active but not yet placed, in which case it
         // keeps its value.
         if(slot == 0) {
            if(balls[1].active && balls[1].placed) {
               balls[slot].placed = false;
            } else if(!balls[1].active) {
               balls[slot].placed = false;
            }
         } else if(slot == 1) {
            if(balls[0].active && balls[0].placed) {
               balls[slot].placed = false;
            } else if(!balls[0].active) {
               balls[slot].placed = false;
            }
         }

         Point spawn = Slot.pickSpawnCell();
         ++launchCount;
         balls[slot].fxB[0].restart(false);
         balls[slot].fxB[1].restart(false);
         balls[slot].locked = true;
         fading = false;
         placeBall(slot, spawn.x, spawn.y, -1, -1);
         winPending = true;
      } else {
         launched = false;
      }

      if(launched) {
         phase = 4;
      }

   }

   /**
    * Must run before the other methods, since they dereference entries of balls.
    */
   public static void init() {
      for(int slot = 0; slot < 2; ++slot) {
         balls[slot] = new Slot();
         trails[slot] = new AnimatedSprite(false);
      }

   }

   /**
    * Clears the search and launch counters; slots, phase, fading and winPending keep their values.
    */
   static void reset() {
      animating = false;
      launchCount = 0;
      regionSize = 0;
      floodCount = 0;
      startCol = startRow = -1;
      rarestColor = -1;
      fraction = 0.0F;
      bestScore = 0.0F;
   }

   /**
    * Marks the slot active and not busy and flags the cell with the slot index. A given previous
    * cell is freed and receives the new cell's power; in game mode 9 the new cell's power is set
    * to 1 after that copy. The cell and ball tweens restart and the shared trail resets for both
    * slots.
    */
   private static void placeBall(int slot, int row, int col, int previousRow, int previousCol) {
      balls[slot].busy = false;
      balls[slot].active = true;
      balls[slot].cellRow = row;
      balls[slot].cellCol = col;
      balls[slot].gridRow = previousRow;
      balls[slot].gridCol = previousCol;
      Board.grid[row][col].hasSlot = true;
      Board.grid[row][col].slotIndex = slot;
      if(previousRow != -1 && previousCol != -1) {
         Board.grid[previousRow][previousCol].hasSlot = false;
         Board.grid[previousRow][previousCol].slotIndex = -1;
         Board.grid[previousRow][previousCol].power = Board.grid[row][col].power;
      }

      if(Board.gameMode == 9) {
         Board.grid[row][col].power = 1;
      }

      animating = false;
      Board.grid[row][col].cellTweens[0].restart(false);
      Board.grid[row][col].cellTweens[1].restart(false);
      balls[slot].fxA[0].restart(false);
      balls[slot].fxA[1].restart(false);
      trail.reset();
   }

   // Marks the same-coloured cells connected to (row, col) as part of the region
   private static void markRegion(int row, int col) {
      int upperRow = row - 1;
      byte lowerOffset = -1;
      if(upperRow >= 0 && upperRow < 9) {
         for(int offset = -1; offset <= 1; ++offset) {
            int neighbourCol = col + offset;
            if(neighbourCol >= 0 && neighbourCol < 9 && Board.grid[upperRow][neighbourCol].type == Board.grid[row][col].type && Board.grid[upperRow][neighbourCol].active && !Board.grid[upperRow][neighbourCol].inRegion && !Board.grid[upperRow][neighbourCol].hasSlot) {
               Board.grid[upperRow][neighbourCol].inRegion = true;
               markRegion(upperRow, neighbourCol);
            }
         }
      }

      if(row >= 0 && row < 9) {
         for(int offset = -1; offset <= 1; ++offset) {
            int neighbourCol = col + offset;
            if(neighbourCol >= 0 && neighbourCol < 9 && Board.grid[row][neighbourCol].type == Board.grid[row][col].type && Board.grid[row][neighbourCol].active && !Board.grid[row][neighbourCol].inRegion && !Board.grid[row][neighbourCol].hasSlot) {
               Board.grid[row][neighbourCol].inRegion = true;
               markRegion(row, neighbourCol);
            }
         }
      }

      int lowerRow = row + 1;
      if(lowerRow >= 0 && lowerRow < 9) {
         while(lowerOffset <= 1) {
            int neighbourCol = col + lowerOffset;
            if(neighbourCol >= 0 && neighbourCol < 9 && Board.grid[lowerRow][neighbourCol].type == Board.grid[row][col].type && Board.grid[lowerRow][neighbourCol].active && !Board.grid[lowerRow][neighbourCol].inRegion && !Board.grid[lowerRow][neighbourCol].hasSlot) {
               Board.grid[lowerRow][neighbourCol].inRegion = true;
               markRegion(lowerRow, neighbourCol);
            }

            ++lowerOffset;
         }
      }

   }

   /**
    * Tweens each locked ball from the star animator's current position to the coordinates of its
    * cell from Board.columnX and Board.rowToY, and unlocks it once both axes finish. A ball still
    * counts as not done on the frame it unlocks, so phase 5 is set one frame after the last
    * arrival.
    */
   private static void drawBalls() {
      SpriteAnimator animator = AnimationPresets.starAnim;
      float startX = animator.getCurrentX();
      float startY = animator.getCurrentY();
      boolean allDone = true;

      for(int slot = 0; slot < 2; ++slot) {
         if(balls[slot].locked) {
            float targetX = Board.columnX(balls[slot].cellCol);
            float targetY = Board.rowToY(balls[slot].cellRow);
            SpriteRenderer.drawTexture(529414699, true, balls[slot].fxB[0].tweenByTypeRealtime(500.0F, 10.0F, startX, targetX, 10.0F, 30), balls[slot].fxB[1].tweenByTypeRealtime(500.0F, 10.0F, startY, targetY, 10.0F, 30), 32.0F, 32.0F, 0.0F, 0.0F, 0.125F, 0.5F, 0.5F, 0.5F);
            if(balls[slot].fxB[0].isFinished() && balls[slot].fxB[1].isFinished()) {
               balls[slot].locked = false;
            }

            allDone = false;
         }
      }

      if(allDone) {
         fading = false;
         phase = 5;
      }

   }
}
