/*
 * Computes screen-dependent board sizes into static fields that Board and WallPainter read.
 * initBoard must run first. It creates the six Cell records and sets the board rect's vertical
 * bounds. It then finds a starting tile size at which nine tiles fit, and has layoutCell grow a
 * layout for each grid size from 9 down to 4. applyCellSettings copies one record into Board and
 * WallPainter; before initBoard the records are null, so it throws a NullPointerException. The
 * three compute methods each shrink a fixed-ratio box until its pixel size fits a limit.
 */
package app.coin;

import android.graphics.RectF;

import app.render.SpriteRenderer;
import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.IGT_GameActivity;

public class BoardLayout {

	/**
	 * One grid size's layout from layoutCell: bounds of a nine-tile square, sizes in reference
	 * units (scaledDistance fields), and logical X/Y sizes for the base tile, icon (0.875×), wall
	 * scale (1.09×) and wall shift (1.088×).
	 */
	class Cell {
		float left;
		float top;
		float right;
		float bottom;
		
		float scaledDistance;
		float scaledDistance2;
		float scaledDistance3;
		
		float offsetX;
		float offsetY;
		
		float offsetX2;
		float offsetY2;
		
		float scaleX3;
		float scaleY3;
		
		float offsetX4;
		float offsetY4;

		public Cell() {}
	}
	
	
	public static int boardWidth, boardHeight, scaledWidth;
	public static float fitWidth, fitHeight;
	public static float spacingX, spacingY;
	public static float bodyMargin, bodyWidth, bodyHeight;
	public static RectF board = new RectF();
	
	public static float aspectRatio = (float)0.86;
	public static float scaleY=0f;
	public static float scaleX=0f;
	/**
	 * Slot i holds the layout for a grid of 9 - i tiles; every slot is null until initBoard fills
	 * it.
	 */
	public static Cell[] cells = new Cell[6];
	
	public static void applyCellSettings(int level) {
		// Level n reads the slot built for multiplier n (9→0, 8→1, 7→2, 6→3); any other level
		// falls back to slot 2, the seven-tile layout.
		switch (level) {
		case 6:
			Board.cellWidth = cells[3].offsetX;
			Board.cellHeight = cells[3].offsetY;
			Board.tileScale = cells[3].scaledDistance;
			
			Board.iconWidth = cells[3].offsetX2;
			Board.iconHeight = cells[3].offsetY2;
			Board.tileScale2 = cells[3].scaledDistance2;

			WallPainter.wallScaleX = cells[3].scaleX3;
			WallPainter.wallScaleY = cells[3].scaleY3;
			WallPainter.wallScale = cells[3].scaledDistance3;
			
			WallPainter.wallOffsetX = cells[3].offsetX4;
			WallPainter.wallOffsetY = cells[3].offsetY4;
			
			Board.boardY = cells[3].top;
			Board.tileBottom = cells[3].bottom;
			Board.boardX = cells[3].left;
			
			break;
		case 7:
			Board.cellWidth = cells[2].offsetX;
			Board.cellHeight = cells[2].offsetY;
			Board.tileScale = cells[2].scaledDistance;
			
			Board.iconWidth = cells[2].offsetX2;
			Board.iconHeight = cells[2].offsetY2;
			Board.tileScale2 = cells[2].scaledDistance2;

			WallPainter.wallScaleX = cells[2].scaleX3;
			WallPainter.wallScaleY = cells[2].scaleY3;
			WallPainter.wallScale = cells[2].scaledDistance3;
			
			WallPainter.wallOffsetX = cells[2].offsetX4;
			WallPainter.wallOffsetY = cells[2].offsetY4;
			
			Board.boardY = cells[2].top;
			Board.tileBottom = cells[2].bottom;
			Board.boardX = cells[2].left;
			
			break;
		case 8:
			Board.cellWidth = cells[1].offsetX;
			Board.cellHeight = cells[1].offsetY;
			Board.tileScale = cells[1].scaledDistance;
			
			Board.iconWidth = cells[1].offsetX2;
			Board.iconHeight = cells[1].offsetY2;
			Board.tileScale2 = cells[1].scaledDistance2;

			WallPainter.wallScaleX = cells[1].scaleX3;
			WallPainter.wallScaleY = cells[1].scaleY3;
			WallPainter.wallScale = cells[1].scaledDistance3;
			
			WallPainter.wallOffsetX = cells[1].offsetX4;
			WallPainter.wallOffsetY = cells[1].offsetY4;
			
			Board.boardY = cells[1].top;
			Board.tileBottom = cells[1].bottom;
			Board.boardX = cells[1].left;
			
			break;
		case 9:
			Board.cellWidth = cells[0].offsetX;
			Board.cellHeight = cells[0].offsetY;
			Board.tileScale = cells[0].scaledDistance;
			
			Board.iconWidth = cells[0].offsetX2;
			Board.iconHeight = cells[0].offsetY2;
			Board.tileScale2 = cells[0].scaledDistance2;

			WallPainter.wallScaleX = cells[0].scaleX3;
			WallPainter.wallScaleY = cells[0].scaleY3;
			WallPainter.wallScale = cells[0].scaledDistance3;
			
			WallPainter.wallOffsetX = cells[0].offsetX4;
			WallPainter.wallOffsetY = cells[0].offsetY4;
			
			Board.boardY = cells[0].top;
			Board.tileBottom = cells[0].bottom;
			Board.boardX = cells[0].left;
		
			break;
		default:
			Board.cellWidth = cells[2].offsetX;
			Board.cellHeight = cells[2].offsetY;
			Board.tileScale = cells[2].scaledDistance;
			
			Board.iconWidth = cells[2].offsetX2;
			Board.iconHeight = cells[2].offsetY2;
			Board.tileScale2 = cells[2].scaledDistance2;

			WallPainter.wallScaleX = cells[2].scaleX3;
			WallPainter.wallScaleY = cells[2].scaleY3;
			WallPainter.wallScale = cells[2].scaledDistance3;
			
			WallPainter.wallOffsetX = cells[2].offsetX4;
			WallPainter.wallOffsetY = cells[2].offsetY4;
			
			Board.boardY = cells[2].top;
			Board.tileBottom = cells[2].bottom;
			Board.boardX = cells[2].left;
			
			break;
		}
	}
	
	/**
	 * Shrinks the width from 210 by one per pass, keeping the height at a third of it (180 gives
	 * 60), until the pixels fit 260×90. There is no pass limit, so the loop ends only on a fit.
	 */
	public void computeSpacing(){
		float w=0;
		float h=0;
		float[] tmp;
		for(int i=0; ; i++){
			float width=210-i;
			float height = width*70/210;
			tmp= SpriteRenderer.scaleToPixels(width, height);
			w=tmp[0];
			h=tmp[1];
			if(!(w>260 || h>90)) break;
		}
		
		BoardLayout.spacingX=(float)(w/3);
		BoardLayout.spacingY=(float)h;
		
	}
	
	public void initBoard(){
		for(int i=0; i<6; i++){
			cells[i] = new Cell();
		}
		float [] tmp;
		tmp = SpriteRenderer.screenToCanvas(640,256); 
		
		// A canvas width of 800 gives w = 320, so scaledWidth is 320, scaleX and scaleY are 1.25,
		// and boardHeight is clamped to 280; a width of 500 gives 200, which is raised to 238.
		float w = tmp[0] * 256f / 640f;
		BoardLayout.scaledWidth = (int) w;
		if (w > 210+70) {
			w = 210+70;
		} else if (w < 210+28) {
			w=210+28;
		}
		BoardLayout.boardHeight = (int) w;
		BoardLayout.boardWidth = (int)tmp[0];
		
		
		BoardLayout.scaleY =(float) BoardLayout.scaledWidth/256f;
		BoardLayout.scaleX =(float) BoardLayout.boardWidth/640f;
		
		// Only top and bottom are set here, so board.height() is ready for the fit loop; a
		// boardHeight of 280 puts the top at 150.
		board.top = ((float)boardHeight)/2f+10f;
		
		float h=SpriteRenderer.scaleY(45);
		board.bottom = (450)-h;
				    
		float gRefTileSize = (float)Math.sqrt(332800);   
		// size is the screen diagonal. Dividing by gRefTileSize maps reference units to screen
		// distance, and multiplying back by gRefTileSize / size recovers them, as tileScale does.
		float size = (float)Math.sqrt(
				IGT_GameActivity.screenWidth*IGT_GameActivity.screenWidth +
				IGT_GameActivity.screenHeight*IGT_GameActivity.screenHeight
				);
		float scaledDistancePerTile = 0.0f;
		
	
		// Initial tile size guess based on reference size
		for (int i = 0; i < 10; i++) {
			// Tries 32, 30, ..., 14 reference units, so Board.tileScale equals 32 - 2i; cell sizes
			// are truncated to int before the nine-tile fit test.
			scaledDistancePerTile = ((float) (32 - i*2) / gRefTileSize) * size;
			float tileWidth = SpriteRenderer.toLogicalX(scaledDistancePerTile);
			float tileHeight = SpriteRenderer.toLogicalY(scaledDistancePerTile);
			Board.cellWidth = (int) tileWidth;
			Board.cellHeight = (int) tileHeight;
			Board.tileScale = (gRefTileSize*scaledDistancePerTile)/size;
			
			// if it does not fit then scale it a bit more and retry
			float totalTileWidth = Board.cellWidth*9f;
			float totalTileHeight = Board.cellHeight*9f;
			
			if(totalTileWidth<=(210+70) && totalTileHeight<=board.height()){
				// Centres the span on x = 160, and layoutCell centres every record on this centre.
				// If no try fits, left and right are never set, and Board keeps the smallest try.
				board.left=160-(totalTileWidth)*0.5f;
				board.right=160+(totalTileWidth)*0.5f;
				break;
			}
			
			
		}
		
		// Must follow the fit loop, because layoutCell grows from the Board.tileScale that loop
		// left.
		for (int i = 0;i<6;i++){
			layoutCell(9 - i, i, gRefTileSize, size);
		}
	}
	
	/**
	 * Takes the first of widths 215 down to 196 (height 182/215 of width) whose pixels are under
	 * 214×209, centring it in 214: a width of 200 gives bodyMargin 7. If nothing fits, the fields
	 * keep their earlier values.
	 */
	public void computeBodyLayout(){
		float[] tmp;
		float w=0;
		float h=0;
		SpriteRenderer.screenToCanvas(320,267); 		
		for(int i=0; i<20; i++){
			float width=215-i;
			float height = width*182/215;
			tmp= SpriteRenderer.scaleToPixels(width, height);
			if (tmp[0] < 214 && tmp[1] < 209) {
				w = tmp[0];
				h = tmp[1];
				bodyWidth = w;
				bodyHeight = h;
				bodyMargin = (214f - w)/2f;
				break;
			}
		}
	}
	
	/**
	 * Stops at the first of widths 264 down to 185 whose pixels fit 265×140. The fields are
	 * written on each pass, so if nothing fits they hold the width-185 try.
	 */
	public void computeFitSize(){
		float[] tmp;
		for(int i=0; i<80; i++){
			float width=264-i;
			float height = width*140/264;
			tmp= SpriteRenderer.scaleToPixels(width, height);
			fitWidth = tmp[0];
			fitHeight = tmp[1];
			if(!(fitWidth>265 || fitHeight>140)) break;
		}
	}
	
	/**
	 * multiplier is the tile count that must fit each way. level picks the slot and widens the
	 * side margin w0: level 2 gives w0 = 30 and a width limit of 260.
	 */
	public void layoutCell(int multiplier, int level, float gRefTileSize, float size) {
		float tileWidth = 0;
		float tileHeight = 0;
		float w0 = 20 + level*5;
		float baseScale = Board.tileScale;
		float scaledDistancePerTile = 0;
		
		float distance2 = 0;
		float distance3 = 0;
		float distance4 = 0;
		
		// Grow the tile until the board no longer fits
		for (int i = 0; tileWidth * multiplier <= 320 - 2*w0 && tileHeight * multiplier <= board.height(); i++) {
			// Steps by 0.25 from baseScale. The test runs before each pass with sizes starting at
			// 0, so one pass always runs, and the kept values are those of the first size that
			// fails the test. Distance 20 gives 17.5, 21.8 and 21.76 for the other three sizes.
			float distance = i*0.25f + baseScale;
			distance2 = distance*0.875f;
			distance3 = 0.09f*distance + distance;
			distance4 = 0.088f*distance + distance;
			scaledDistancePerTile = distance / gRefTileSize * size;
			
			// Screen widths and heights
			
			tileWidth = SpriteRenderer.toLogicalX(scaledDistancePerTile);
			tileHeight = SpriteRenderer.toLogicalY(scaledDistancePerTile);
			
		}
		//base tile
		cells[level].scaledDistance = scaledDistancePerTile * gRefTileSize / size;
		cells[level].offsetX =  SpriteRenderer.toLogicalX(scaledDistancePerTile);
		cells[level].offsetY =  SpriteRenderer.toLogicalY(scaledDistancePerTile);
		
		float scaledDistancePerTile2 = distance2 / gRefTileSize * size;
		cells[level].scaledDistance2 = scaledDistancePerTile2 * gRefTileSize / size;
		cells[level].offsetX2 =  SpriteRenderer.toLogicalX(scaledDistancePerTile2);
		cells[level].offsetY2 =  SpriteRenderer.toLogicalY(scaledDistancePerTile2);
			
		
		//wall tile(scale)
		float scaledDistancePerTile3 = distance3 / gRefTileSize * size;
		cells[level].scaledDistance3 = scaledDistancePerTile3 * gRefTileSize / size;
		cells[level].scaleX3 =  SpriteRenderer.toLogicalX(scaledDistancePerTile3);
		cells[level].scaleY3 =  SpriteRenderer.toLogicalY(scaledDistancePerTile3);
		
		//wall tile(shift)
		float scaledDistancePerTile4 = distance4 / gRefTileSize * size;
		cells[level].offsetX4 =  SpriteRenderer.toLogicalX(scaledDistancePerTile4);
		cells[level].offsetY4 =  SpriteRenderer.toLogicalY(scaledDistancePerTile4);
		
		// The bounds span nine tiles of the grown size, whatever multiplier is.
		cells[level].left = board.centerX()-cells[level].offsetX*9*0.5f; 
		cells[level].right = board.centerX()+cells[level].offsetX*9*0.5f;
		cells[level].top = board.centerY()-cells[level].offsetY*9*0.5f; 
		cells[level].bottom = board.centerY()+cells[level].offsetY*9*0.5f; 
	}
}
