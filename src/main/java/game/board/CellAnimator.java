/*
 * Animates a 3x3 block of board cells centred on one cell. moveTo sets the block up, and update,
 * called once per frame, draws it and advances it until its fruit are removed and scored. reset
 * must run first, because it creates the sprite helper and tween that drawSelection, update and
 * moveTo all use. update runs two timed phases on shared fields: progress climbs to 1 while a
 * marker sprite grows, then slide steps through a two-row sprite sheet while the fruit swell,
 * shrink and tween away. Cell state lives in the static Board.cells grid, which every method reads
 * and writes directly.
 */
package game.board;

import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.FruitRegistry;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.R;

import app.board.FreezingLevels;
import app.board.MiningGame;
import app.board.SnowFallLevel;
import app.board.SpiderGame;
import app.board.WordManiaGame;

import app.coin.SoundPlayer;

import app.alerts.AnimatedSprite;
import app.alerts.Tween;

import app.coin.CoinBoard;

import app.render.SpriteRenderer;

public class CellAnimator 
{
	// {column offset, row offset, angle} for the cell itself and its eight neighbours
	private static final int[][] NEIGHBOR_OFFSETS = {
		{0, 0, 0},        
        {1, 1, 45},       
        {0, 1, 90},       
        {-1, 1, 135},     
        {-1, 0, 180},     
        {-1, -1, 225},    
        {0, -1, 270},     
        {1, -1, 315},     
        {1, 0, 360}       
    };

	/**
	 * Grid coordinates of the block's centre, set by moveTo; update adds NEIGHBOR_OFFSETS to them
	 * and skips anything outside 0..8.
	 */
	private int row;
	
	private int col;
	
	private AnimatedSprite effects;
	
	private Tween timer;
	
	/**
	 * Sheet frame position from 0 to 15; values below 8 pick the top row of the sheet, and 8 and
	 * up pick the bottom row and enable the shrink pass.
	 */
	private float slide;	
	
	/**
	 * Degrees from 0 to 180 that drive the swell-then-shrink of the fruit once slide reaches 8.
	 */
	private float angle = 0;
	
	/**
	 * First-phase progress from 0 to 1; update switches to the sheet animation once it reaches 1.
	 */
	private float progress;	
	
	/**
	 * Set by moveTo and cleared by update on the first frame that finds nothing left to animate.
	 */
	public boolean changed;
	
	/**
	 * False from reset until update completes an animation.
	 */
	public boolean ready = true;
	
	/**
	 * Draws the highlight either while a drag of under 13 units covers an occupied cell, or when
	 * the cell is neither occupied nor disabled; either way the cell type must be non-negative.
	 */
	public void drawSelection(int x, int y)
	{
		if(((InputState.dragging && Board.cells[x][y].occupied && InputState.dragDistance < 13) ||
				(!(Board.cells[x][y].occupied) && !(Board.cells[x][y].disabled))) && Board.cells[x][y].type >= 0)		
		{
			effects.drawAdvancing(211428528, true,  
				Board.cells[x][y].homeX + Board.cellWidth * 0.3f, 
				Board.cells[x][y].homeY + Board.cellHeight * 0.52f, 40, 40, 1f, 0.5f, 1f, 5);

		}	
	}
	
	/**
	 * The block centre is set by moveTo, not here; the fresh sprite and tween replace any earlier
	 * ones.
	 */
	public void reset(int col, int row)
	{
		ready = false;		
		effects = new AnimatedSprite(false);
		timer = new Tween();
		
	}
	
	public void update()
	{
		// Time since the previous frame; every rate below scales with it.
		float dt = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;
		boolean finished = true;
		
		// At 0.002 per unit, progress reaches 1 after 500 units of frame time, for example about
		// 31 frames of 16.
		progress += (0.002f * dt);
		float height = Board.iconWidth;
		float base = Board.iconHeight;			
		
		boolean swapTypeNew = false;		
		
		// The first pass draws each occupied fruit of types 0 to 7 in the block, plus the overlays
		// of the current game mode; any such cell keeps the animation unfinished.
		for(int k = 0; k < 9; k++)
		{
			int x = col + NEIGHBOR_OFFSETS[k][0];		
			int y = row + NEIGHBOR_OFFSETS[k][1];

			if(x >= 0 && x <= 8 && y >= 0 && y <= 8 && Board.cells[x][y].occupied &&
			        Board.cells[x][y].type >= 0 && Board.cells[x][y].type <= 7)
			{


				if(Board.cells[x][y].visible && !Board.cells[x][y].cleared)
				{
					if(Board.gameMode == 8 &&
							Board.cells[x][y].type >= 8 && Board.cells[x][y].type <= 12 && Board.cells[x][y].visible)
					{
						FruitRegistry.buildFruitVertices(Board.cells[x][y].type, Board.cells[x][y].homeX, Board.cells[x][y].homeY, Board.iconWidth, Board.iconHeight);
	
					} else if(Board.cells[x][y].type >= 0 && Board.cells[x][y].type <= 7 && slide <= 7)
					{
						// The fruit is skipped only when game mode 3 has the cell locked.
						if(!(Board.gameMode == 3 && Board.cells[x][y].locked) || Board.gameMode != 3)				
							FruitRegistry.buildFruitVertices(Board.cells[x][y].type, Board.cells[x][y].posX, Board.cells[x][y].posY, height, base);	
						
						// Records that fruit were drawn at full size this frame, which keeps the
						// shrink pass below from running in the same frame.
						swapTypeNew = true;
					}	

					if(Board.gameMode == 13)
					{
						SpiderGame.drawMesh(x, y);

						if(SpiderGame.cells[x][y].occupied)
							SpiderGame.drawCell(x, y);
					}

					if(Board.gameMode == 7 && Board.cells[x][y].iced && Board.cells[x][y].visible)
						FreezingLevels.drawCell(x, y);

					if(Board.gameMode == 5)
						MiningGame.drawMiningTile(x, y);
					
					CoinBoard.drawCoinFrame(x, y);
					
					if(Board.gameMode == 6)
						SnowFallLevel.drawCube(x, y);												
					
					if(Board.cells[x][y].pendingPower == 1)
	            	{
	            		effects.drawAdvancing(211428528, true,
	                       	    Board.cells[x][y].homeX + 12, Board.cells[x][y].homeY + Board.cellHeight / 2f + 2.0f,
	                       	    40, 40, 1, 0.5f, 1, 10.0f);					
	            	}
				}

				finished = false;

			}

			// Word-mania cells of type 13 are drawn here even though the pass above only handles
			// types up to 7.
			if(x >= 0 && x <= 8 && y >= 0 && y <= 8 && Board.cells[x][y].occupied && Board.gameMode == 4 &&
					Board.cells[x][y].visible)
				if(Board.cells[x][y].type == 13)
					WordManiaGame.drawCell(x, y, Board.cells[x][y].stepA.symbol, Board.cells[x][y].stepA.count);	
		}
		
		if(progress < 1)
		{			
			float radiusX = Board.cellWidth * 0.300f;

			// Reach comes from the tween that moveTo restarts; reach 0 gives an x offset of
			// radiusX and a size of 36, and reach 34 gives an offset of 0 and a size of 70, so the
			// marker grows while shifting left.
			float reach = timer.tweenByTypeRealtime(300.0f, 1, 0, 34, 1f, 11);

			float[] params = new float[10];
	        params[0] = Board.cells[col][row].homeX + radiusX - (reach / 34f) * radiusX;
	        params[1] = Board.cells[col][row].homeY + Board.cellHeight * 0.52f;
	     	params[2] = params[3] = reach + 36;
	     	
	     	params[4] = 0;
	     	params[5] = 0;
	     	params[6] = 0.125f;
	     	params[7] = 0.5f;			     	
	     	
	     	params[8] = 0.5f;
	     	params[9] = 1f;

	        SpriteRenderer.drawTexture(211428528, true, params);	        
			
			finished = false;
			
		}else
		{
			// Clamped so that later frames stay in this branch.
			progress = 1;
			
			// slide advances 8 frames per 700 units of frame time, so going from 0 to 15 takes
			// about 1312 units.
			float step = dt / 700.0f;
			
			float increment = step * 8.0f;			
			
			float a,b;
									
			
			// Each frame is 1/8 of the sheet wide and half of it tall. For example, slide 3.4
			// gives round(2.9) = 3, so u runs from 0.375 to 0.5 in the top half, and slide 10.2
			// gives round(2.2) = 2, so u runs from 0.25 to 0.375 in the bottom half.
			if(slide >= 0 && slide < 8)
			{
				b = Math.round(slide - 0.5f) / 8.0f;
				a = 0 / 2.0f;
			}else if(slide >= 8 && slide < 16)
			{
				b = Math.round(slide - 8) / 8.0f;
				a = 1 / 2.0f;
			}else
			{				
				a = b = 0;				
			}		
			
			float[] params = new float[11];
			
	        params[0] = Board.cells[col][row].homeX + Board.cellWidth * 0.1560f;
	        params[1] = Board.cells[col][row].homeY + Board.cellHeight / 2f + 4.7999997f;
	        params[2] = params[3] = 80;
	        params[4] = b;
	        params[5] = a;
	        params[6] = b + 0.125f;
	        
	        params[7] = a + 0.5f;
	        
	        params[8] = 1f;
	        params[9] = 0.5f;
	        params[10] = 1f;
	        
	        SpriteRenderer.drawTexture(261903341, true, params);
			
			// The animation can finish only once slide is held at 15.
			if((slide = increment + slide) >= 15)
			{
				slide = 15;
			} else
				finished = false;
					
		}

        
		if((int)slide >= 8 && !swapTypeNew)
		{
			// At 0.9 degrees per unit, angle reaches 180 after 200 units.
			angle += (dt * 0.9f);
			
			if(angle >= 180)
				angle = 180;
			
			// Up to 90 degrees the fruit swell by at most 3 units. Past 90 they scale by
			// sin(angle), for example to half size at 150, and the floor set below is a quarter of
			// the icon size.
			if(angle <= 90)
			{
				base += ((float)Math.sin(Math.toRadians(angle))) * 3.0f;
				height += ((float)Math.sin(Math.toRadians(angle))) * 3.0f;				
			} else
			{
				base *= (float)Math.sin(Math.toRadians(angle));		
				height *= (float)Math.sin(Math.toRadians(angle));	
			}
			
			if(height <= (Board.iconWidth * 0.250f))
				height = Board.iconWidth * 0.250f;
			if(base <= (Board.iconHeight * 0.250f))
				base = Board.iconHeight * 0.250f;
			
			boolean broke = false;
			
			for(int k = 0; k < 9; k++)
			{
				int x = col + NEIGHBOR_OFFSETS[k][0];		
				int y = row + NEIGHBOR_OFFSETS[k][1];						
				
				if(x >= 0 && x <= 8 && y >= 0 && y <= 8 && Board.cells[x][y].occupied &&
				        Board.cells[x][y].type >= 0 && Board.cells[x][y].type <= 7)
				{										
					float drawHeight = height;
					float drawBase = base;
					
					// Each fruit's two tweens move it over 400 units, with homeY plus 0.625 of a
					// cell height and startY as the y endpoints, and homeX and startX as the x
					// endpoints.
					Board.cells[x][y].posY = Board.cells[x][y].tweens[0].tweenByTypeRealtime(400, 1,
			                Board.cells[x][y].homeY + Board.cellHeight * 0.625f, Board.cells[x][y].startY, 1,
			                19);

			        Board.cells[x][y].posX = Board.cells[x][y].tweens[1].tweenByTypeRealtime(400, 1,
			                Board.cells[x][y].homeX, Board.cells[x][y].startX, 1, 19);					
					
					// Cleared, frozen or broken cells, and spider cells past stage 0, are passed
					// to activateCell on every frame of this pass; in game mode 6 an iced one also
					// queues the ice-break sound.
					if(Board.cells[x][y].cleared || (Board.gameMode == 13 && Board.cells[x][y].stage > 0) ||
							Board.cells[x][y].frozen || Board.cells[x][y].broken)
					{
						if(Board.gameMode == 6 && Board.cells[x][y].iceLevel > 0)
						{
							broke = true;
						}
						
						if(Board.cells[x][y].cleared)
						{
							// Forcing both tweens finished makes a cleared cell get removed
							// further down in this same iteration.
							Board.cells[x][y].tweens[0].elapsed = 1.0f;
							Board.cells[x][y].tweens[1].elapsed = 1.0f;	
							
							Board.cells[x][y].tweens[0].finished = true;
							Board.cells[x][y].tweens[1].finished = true;
							
							// drawHeight and drawBase belong to this cell only, so zeroing them here
							// leaves every cell visited after this one at the shared size.
							drawHeight = 0;
							drawBase = 0;
						}
						
						LevelPowerManager.activateCell(x, y);			
					}					
					
					if(Board.cells[x][y].visible && Board.cells[x][y].type >= 0 && Board.cells[x][y].type <= 7 && !Board.cells[x][y].cleared)
					{
						if(!(Board.gameMode == 3 && Board.cells[x][y].locked) || Board.gameMode != 3)				
							FruitRegistry.buildFruitVertices(Board.cells[x][y].type, Board.cells[x][y].posX, Board.cells[x][y].posY, drawHeight, drawBase);	
					}
					
					if(Board.cells[x][y].tweens[0].isFinished() && Board.cells[x][y].tweens[1].isFinished())
					{
						// The scored flag lets a pending power of 1 fire at most once per cell,
						// while pendingScore goes up in either branch.
						if(!Board.cells[x][y].scored)
						{
							if(Board.cells[x][y].pendingPower == 1)
								LevelPowerManager.triggerPower(Board.cells[x][y].pendingPower, x, y);							
							
							LevelPowerManager.pendingScore++;
							Board.cells[x][y].scored = true;
						}else
						{
							LevelPowerManager.pendingScore++;							
						}

						// Emptying the cell drops it out of both passes on later frames.
						Board.cells[x][y].type = -1;
						Board.cells[x][y].occupied = false;
						
						if(Board.gameMode == 3 && Board.cells[x][y].locked)
							Board.cells[x][y].locked = false;	
					}
					
					finished = false;
				}	
			}			
			
			// The sound plays at most once per frame, however many iced cells broke.
			if(broke && Board.soundEnabled && Board.gameMode == 6 && GameScreen.isSoundEnabled())
			{
				SoundPlayer.load(R.raw.ice_break_sud);					
				SoundPlayer.play(R.raw.ice_break_sud, true);
			}
		}
		
		// finished stays true only when progress is 1, slide is 15 and no occupied fruit remains
		// in the block.
		if(finished)
		{
			changed = false;
			ready = true;
		}
	}
		
	public void moveTo(int type, int col, int row)
	{
		if(Board.gameMode == 6 && Board.cells[col][row].iceLevel > 0 && GameScreen.isSoundEnabled())
		{
			SoundPlayer.load(R.raw.ice_break_sud);					
			SoundPlayer.play(R.raw.ice_break_sud, true);
		}
		
		LevelPowerManager.activateCell(col, row);			
		
		this.angle = 0;
		
		// homeX is taken from row and homeY from col; both are used only for the startX and startY
		// values below.
		float homeX = Board.columnX(row);
		float homeY = Board.rowToY(col);
		
		this.slide = 0;	
		this.progress = 0;
		
		// Sets up each in-range cell of the 3x3 block; in game mode 4, cells with types above 7
		// are skipped.
		for(int x = (col - 1); x <= (col + 1); x++)
			for(int y = (row - 1); y <= (row + 1); y++)
				if(x >= 0 && x <= 8 && y >= 0 && y <= 8 && (Board.gameMode != 4 || Board.cells[x][y].type <= 7))
				{
					// Outside game mode 13, every in-range cell that is not cleared, frozen or
					// broken is activated.
					if(!(Board.cells[x][y].cleared) && !(Board.cells[x][y].frozen) &&
		            Board.gameMode != 13 && !Board.cells[x][y].broken)
					{
						LevelPowerManager.activateCell(x, y);
					}
					// Only empty fruit cells whose stepA symbol is a space are filled; marking
					// them occupied is what makes update animate them.
					if(!(Board.gameMode == 8 && Board.cells[x][y].type >= 8 && Board.cells[x][y].type <= 12)  &&
							Board.cells[x][y].stepA.symbol == ' ' && !Board.cells[x][y].occupied && Board.cells[x][y].type >= 0 && Board.cells[x][y].type <= 7)
					{								
						Board.cells[x][y].previousType = Board.cells[x][y].type;
						Board.cells[x][y].swapped = false;
						Board.cells[x][y].flagged = false;
						Board.cells[x][y].occupied = true;									
						
						// The positions are assigned after resetCell, so they are the values the
						// cell carries into update.
						Board.resetCell(x, y, Board.cells);
						
						// posX uses the cell's y index and posY its x index, placing the fruit at
						// the centre of its grid square.
						Board.cells[x][y].posX = Board.boardX + y * Board.cellWidth + Board.cellWidth / 2f;
						Board.cells[x][y].posY = Board.boardY + x * Board.cellHeight + Board.cellHeight / 2f;
						
						// The start point sits 3 units right of homeX and 41 units above the
						// vertical middle of the home cell.
						Board.cells[x][y].startX = homeX + 3;
						Board.cells[x][y].startY = homeY + Board.cellHeight / 2f + -41;
						
						Board.cells[x][y].tweens[0].resetState();
						Board.cells[x][y].tweens[1].resetState();		
					}
				}
		
		// Restarting the timer restarts the marker growth in update's first phase.
		this.timer.resetState();		
		
		this.col = col;
		this.row = row;
		// changed shows that an animation is set up; ready is not touched here.
		this.changed = true;
	}	
}
