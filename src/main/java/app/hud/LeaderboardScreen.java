/*
 * Draws a leaderboard panel: two mode buttons, a header, a scrolling list of entries from one of
 * two cached lists chosen by mode, and an optional side board of per-level entries. All state is
 * static and shared, and init must run before draw, setMode or showLevel, because those read the
 * scrollers and tweens it creates. Each frame, draw places the buttons, then drawList updates the
 * main scroller, sets its limits from the list size, and either draws rows inside a scissor clip
 * through drawEntries or falls back to a status message. After that it draws the level board when
 * levelVisible is set. setMode and showLevel restart the highlight pulses and animate their
 * scroller so that later rows come into view.
 */
package app.hud;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;

import app.achievements.MapRenderer;
import app.achievements.ScrollController;
import app.alerts.AlertLayouts;
import app.alerts.Tween;
import app.easing.LinearMap;
import app.coin.FontStyles;
import app.coin.GameProgress;
import app.render.SpriteRenderer;

import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.R;

import font.text.FontText;

import java.util.List;

public class LeaderboardScreen
{
	/**
	 * Scrolls the main list; drawList and setMode read and move it, and its first row point plus
	 * 54 gives the y of the top row.
	 */
	public static ScrollController scoresScroller;
	public static ScrollController levelScroller;
	/**
	 * Selects the list source: 1 draws ProgressCache.pendingUploads gated by regionListVisible, 2
	 * draws pendingDownloads gated by worldListVisible, and any other value draws no list.
	 */
	public static int mode;
	public static boolean worldVisible = false,
						refreshPending = false;
	public static boolean levelVisible = false;
	
	
	/**
	 * meAnimation pulses the player's row in the main list, and levelAnimation does the same on
	 * the level board.
	 */
	public static Tween meAnimation,levelAnimation;
	/**
	 * When the flag for the current mode is false, drawList shows the status text instead of rows.
	 */
	private static boolean worldListVisible = false,
    regionListVisible = false;
	
	/**
	 * Drives the fading "Fetching Scores" text; fetchToggle picks whether it is fading in or out.
	 */
	private static Tween fetchAnimation;
	public static final RectF topBounds 		=	new RectF(0.0F,270.0F,218, 480),
		levelBounds		=	new RectF(225.0F,270.0F,320,480);
	/**
	 * Receives the last size that init's fitting loop tried.
	 */
	private static final float[] tmpPoint = {0.0F, 0.0F};
	/**
	 * A scratch rectangle shared by every scissor region in this class; it is reset before each
	 * use, so its initial values are never used for clipping.
	 */
	private static final RectF clipRect = new RectF(0.0F,282.0F, 220,195);
	/**
	 * Counts finished pulses of levelAnimation and is compared with maxAnimCount the same way
	 * meAnimCount is.
	 */
	public static int levelRank = 0;
	/**
	 * After each finished pulse meAnimCount rises; with maxAnimCount 2, restart gets true after
	 * the first pulse and false from the second on.
	 */
	public static int meAnimCount = 0,maxAnimCount=2;
	/**
	 * Keeps the size of the last non-null list, so if a list later becomes null the previous size
	 * still stands.
	 */
	private static int listSize = 0;
	private static boolean fetchToggle = true;
	
	/**
	 * Builds both scrollers and the three tweens, zeroes the pulse counters, then hides both lists
	 * and the level board.
	 */
	public static void init(Context context)
	{

        scoresScroller = new ScrollController(2,context,(int)AlertLayouts.leaderboardBg.width, (int)AlertLayouts.leaderboardBg.height,37.0F,110.0F,0.0F,2);
		
		scoresScroller.setLimitsByCount(360,460,4,6);
        levelScroller = new ScrollController(3,context,(int)AlertLayouts.leaderboardBg.width, (int)AlertLayouts.leaderboardBg.height,58.0F,270.0F,0.0F,2);
		
		fetchAnimation = new Tween();
		levelAnimation = new Tween();
		meAnimation	= new Tween();
		meAnimCount = 0;
		levelRank = 0;
		
		// The loop body runs at least once; it stores the size it is testing before stepping down,
		// so on exit tmpPoint holds the largest size tried whose scaled width is at most 205.
		float textSize = 205.0F;
		float textH = 33.0F;
		float[] scaled;
		
		// step the 205x33 size down until its scaled width no longer exceeds 205
		do {
		  scaled = SpriteRenderer.scaleToPixels(textSize, textH);
		  tmpPoint[0] = textSize;
		  tmpPoint[1] = textH;
		  textSize -= 1;
		  // Keeps the 205:33 proportion; for example, textSize 170 gives round(27.37) = 27.
		  textH = Math.round(textSize * 33.0F / 205.0F);
		} while (scaled[0] > 205.0F);
		
		
       setWorldListVisible(false);
       setRegionListVisible(false);
        // With the second argument false, this only clears levelVisible and leaves the level
        // scroller untouched.
        showLevel(false,false,0);
	}
	
	/**
	 * When online, pulses the text opacity between 50 and 255 and reverses direction each time the
	 * tween finishes; when offline, it draws a fixed message at full opacity.
	 */
	private static void drawStatus()
	{
		if (SyncManager.isOnline()){
			
			float opacityAnimValue=0.0F;
			float bgF=0.0f;
			
			if (fetchToggle){
				opacityAnimValue = fetchAnimation.tweenWithDuration(5.0F, 50.0F, 255.0F, 6.0F, 29);
				
				if (fetchAnimation.isFinished()){
					// Flipping the toggle and resetting the tween makes the next frame start the
					// opposite fade, from 255 back down to 50.
					fetchToggle=false;
					fetchAnimation.resetState();
				}
				
			}else{
				opacityAnimValue = fetchAnimation.tweenWithDuration(5.0F, 255.0F, 50.0F, 6.0F, 29);
				
				if (fetchAnimation.isFinished()){
					fetchToggle=true;
					fetchAnimation.resetState();
				}
				
			}
			
			// Derives the text scale from the current opacity over the 50..255 range, between
			// scaleText(0.4) and scaleText(0.5), so size follows brightness.
			bgF = LinearMap.mapRange(50.0F, 255.0F, AlertLayouts.leaderboardBg.scaleText(0.4F),AlertLayouts.leaderboardBg.scaleText(0.5F) ,opacityAnimValue);
			
			FontStyles.carterRedLabel.drawAndMeasure(30,(String.format("") +
					"Fetching Scores"),
					AlertLayouts.leaderboardBg.scaleX(110.0F),AlertLayouts.leaderboardBg.scaleY(143.0F), AlertLayouts.leaderboardBg.scaleWidth(500.0F),
					AlertLayouts.leaderboardBg.scaleHeight(200.0F),bgF,-5.0F,Color.rgb(255, 255, 255),opacityAnimValue,0);
			
			
		}
		else
		{
			FontStyles.carterRedLabel.drawAndMeasure(30,(String.format("") +
					"No Internet Connection"),
					AlertLayouts.leaderboardBg.scaleX(110.0F),AlertLayouts.leaderboardBg.scaleY(143.0F), AlertLayouts.leaderboardBg.scaleWidth(500.0F),
					AlertLayouts.leaderboardBg.scaleHeight(200.0F),AlertLayouts.leaderboardBg.scaleText(0.4F),-6.0F,Color.rgb(255, 255, 255),255.0F,0);
			
		}
		
		
	}
	
	private static void drawList()
	{
		// Updating first means the row point read below reflects this frame's scroll.
		scoresScroller.updateScroll();
		
	
		switch (mode)
		{
		
		case 1:
			List<FriendEntry> entries = ProgressCache.pendingUploads;
			int count;
			int c;
			if (entries != null)
			{
				listSize = entries.size();
				c = listSize;
				// Caps visible rows at 5, so the list scrolls by 34 units per extra row; 8 entries
				// give a limit of -(8-5)*34 = -102, and 5 or fewer give 0 (no scrolling).
				if (c < 5) {
					count = c; 
				} else {
					count = 5;
				}
				scoresScroller.setVerticalLimits(-((c - count) * 34), 0);
			}
			
			if (listSize > 0  && regionListVisible) {
				// The 54 offset matches the clip top at scaleY(54), so row 0 starts at the clip
				// edge when unscrolled.
				float yy = scoresScroller.getRowPoint(0).y + 54.0F;
				// The mode 1 clip is 6 units shorter (174) than the mode 2 clip (180).
				clipRect.set(AlertLayouts.leaderboardBg.scaleX(5.0F),AlertLayouts.leaderboardBg.scaleY(54.0F), AlertLayouts.leaderboardBg.scaleWidth(320.0F),AlertLayouts.leaderboardBg.scaleHeight(180.0F-6));
				SpriteRenderer.setScissor(clipRect.left, clipRect.top, clipRect.right, clipRect.bottom);
				drawEntries(yy, entries, false);
				SpriteRenderer.disableScissor();
			}
			else{
				// Shown whenever the list is empty or hidden, so the player sees fetch or
				// connection status instead of a blank panel.
				drawStatus();
			}
			
			
			break;
		
		
		case 2:
			entries = ProgressCache.pendingDownloads;
			if (entries != null)
			{
				listSize = entries.size();
				c = listSize;
				if (c < 5) {
					count = c; 
				} else {
					count = 5;
				}
				scoresScroller.setVerticalLimits(-((c - count) * 34), 0);
			}
			
			if (entries != null && listSize > 0  && worldListVisible) {
				float yy = scoresScroller.getRowPoint(0).y + 54.0F;
				clipRect.set(AlertLayouts.leaderboardBg.scaleX(5.0F),AlertLayouts.leaderboardBg.scaleY(54.0F), AlertLayouts.leaderboardBg.scaleWidth(320.0F),AlertLayouts.leaderboardBg.scaleHeight(180.0F));
				SpriteRenderer.setScissor(clipRect.left, clipRect.top, clipRect.right, clipRect.bottom);
				drawEntries(yy, entries, true);
				SpriteRenderer.disableScissor();
			}
			else{
				drawStatus();
			}
			
			
			break;
		}
		
	}
	
	public static void draw()
	{
		// Both buttons are placed and updated every frame before anything else, so they respond
		// even while the list is loading.
		GameScreen.regionButton.placeSprite(AlertLayouts.leaderboardBg.scaleX(54.0F), AlertLayouts.leaderboardBg.scaleY(25.0F), AlertLayouts.leaderboardBg.scaleWidth(97.0F), AlertLayouts.leaderboardBg.scaleHeight(50.0F), 0.5F, 0.5F, true);
		GameScreen.regionButton.update();
	    GameScreen.worldButton.placeSprite(AlertLayouts.leaderboardBg.scaleX(163.0F), AlertLayouts.leaderboardBg.scaleY(25.0F), AlertLayouts.leaderboardBg.scaleWidth(97.0F), AlertLayouts.leaderboardBg.scaleHeight(50.0F),  0.5F, 0.5F, true);
	    GameScreen.worldButton.update();
		
		// The header shows btn_region only in mode 1; every other mode value shows btn_world.
		if (mode == 1)
		{
			SpriteRenderer.drawTexture(R.drawable.btn_region, false, AlertLayouts.leaderboardBg.scaleX(110.0F), AlertLayouts.leaderboardBg.scaleY(25.0F), AlertLayouts.leaderboardBg.scaleWidth(213.0F), AlertLayouts.leaderboardBg.scaleHeight(53.0F),0.5F, 0.5F);
		}
		else{
			SpriteRenderer.drawTexture(R.drawable.btn_world, false, AlertLayouts.leaderboardBg.scaleX(110.0F), AlertLayouts.leaderboardBg.scaleY(25.0F), AlertLayouts.leaderboardBg.scaleWidth(213.0F), AlertLayouts.leaderboardBg.scaleHeight(53.0F),0.5F, 0.5F);
		}

		// The level board is drawn after the list, so it appears over it.
		drawList();
		
		if (levelVisible)
			drawLevelBoard();
	
	}
	
	/**
	 * Draws rows 34 units apart from startY, using e.lastSeen as the shown rank. last_id tracks
	 * the expected next rank, starting at 1.
	 */
	public static void drawEntries(float startY, List<FriendEntry> list, boolean world)
	{
		
		String label;

		float y;
		float animValue=0.0f;
		float [] value=null;
		
		long last_id=1;
		
		int nColor=Color.rgb(255, 255, 255);

		int c = 0;
		int s=0,t=0;
		 
		while (c < list.size()) {
			
			// s adds 10 units to every row after the gap marker.
			y = startY + (c * 34 + s);
			
			FriendEntry e = list.get(c);
			
			// gap marker, drawn once before the first entry whose rank breaks the sequence
			if (e.lastSeen!=last_id && t==0) {
				SpriteRenderer.drawTexture(R.drawable.dot, false, AlertLayouts.leaderboardBg.scaleX(110), AlertLayouts.leaderboardBg.scaleY(y+3), AlertLayouts.leaderboardBg.scaleWidth(5),AlertLayouts.leaderboardBg.scaleHeight(5), 0.5F, 0.5F);
				
				SpriteRenderer.drawTexture(R.drawable.dot, false, AlertLayouts.leaderboardBg.scaleX(110), AlertLayouts.leaderboardBg.scaleY(y+9), AlertLayouts.leaderboardBg.scaleWidth(5),AlertLayouts.leaderboardBg.scaleHeight(5), 0.5F, 0.5F);
				
				last_id=e.lastSeen;
				s=10;
				t=1;
				// The continue leaves c unchanged, so the same entry is drawn on the next pass, 10
				// units lower; t stops the marker from repeating. Example: ranks 1, 2, 3, 57 put
				// the dots at startY+102 and rank 57 at startY+112.
				continue;
			}
			
			
			animValue=1.0F;

			// y is in unscaled layout units; rows outside 7..250 are skipped but still advance
			// last_id, so the gap test stays in step with the ranks.
			if (y<7 || y>250){
				
				c++;
				last_id++;
				continue;
			}
			
			// The player's row is found by comparing the user id with the entry key; animValue is
			// passed to the row texture and scales every text alpha in the row.
			if (GameProgress.getUserId().equals(e.key)) {
					
					if (meAnimation.isLooping()){
						animValue = LinearMap.mapRangePiecewise(0, 50, 100, 1.0f, 0.0f, 1.0f, meAnimation.tweenByTypeRealtime(1000, 12, 0, 100, 9, 29));
						if (meAnimation.isFinished()){
							meAnimCount++;
							meAnimation.restart(meAnimCount<maxAnimCount);
							
						}
					
					}
					nColor=Color.rgb(251, 235, 45);
					
					// The returned array is used as a box: later positions are value[0]+value[2]*f
					// across and value[1]+value[3]*f down.
					value = SpriteRenderer.drawTexture(R.drawable.bg_leader_me, false, AlertLayouts.leaderboardBg.scaleX(110.0F), AlertLayouts.leaderboardBg.scaleY(y), AlertLayouts.leaderboardBg.scaleWidth(196.0F), AlertLayouts.leaderboardBg.scaleHeight(36.0F),animValue, 0.5F, 0.0F);
					FontStyles.carterAlphabet.drawAndMeasure(10, "Me", value[0] + value[2] * 0.28F, value[1] + value[3] * 0.50F, AlertLayouts.leaderboardBg.scaleWidth(160.0F) * 0.4F, value[3] * 0.9F, AlertLayouts.leaderboardBg.scaleText(.4F),-7.0F,Color.rgb(251, 235, 45),255*animValue, 2);
			}
			else{
				
				nColor=Color.rgb(255, 255, 255);
				
				label = e.label;
				value =SpriteRenderer.drawTexture(R.drawable.bg_leader_friends, false, AlertLayouts.leaderboardBg.scaleX(110.0F), AlertLayouts.leaderboardBg.scaleY(y), AlertLayouts.leaderboardBg.scaleWidth(196.0F), AlertLayouts.leaderboardBg.scaleHeight(36.0F), 1.0f, 0.5F, 0.0F);
				// Labels made only of ASCII letters, digits and whitespace, including the empty
				// string, use the bitmap label style; any other character sends the label through
				// FontText with carterPaint.
				if (label.matches("^[a-zA-Z0-9\\s]*$"))
				{

					FontStyles.carterRedLabel.drawAndMeasure(10,"" + label, value[0] + value[2] * 0.28F, value[1] + value[3] * 0.50F, AlertLayouts.leaderboardBg.scaleWidth(160.0F) * 0.38F, value[3] * 0.9F, AlertLayouts.leaderboardBg.scaleText(.4F),-7.0F,Color.rgb(255, 255, 255),255,2);
					
				}
				else
				{
					FontText.drawText("" + label, 
							value[0] + value[2] * 0.28F, 
							value[1] + value[3] * 0.50F, value[2] * 0.42F, value[3], AlertLayouts.leaderboardBg.scaleText(.4F), 
							0.0F, -1, 2, 
							FontStyles.carterPaint, 
							1);
							
				}

			}
			
			
			// Ranks 1 to 3 get medal sprites, ranks above 99 get a "# n" text with no badge at a
			// smaller 0.35 scale, and every other rank, including 0 or below, gets a circle.
			if (e.lastSeen == 1) {
				SpriteRenderer.drawSpriteNoFlip(R.drawable.gold, value[0] + value[2] * 0.12f,value[1] + value[3] * 0.50F, AlertLayouts.leaderboardBg.scaleWidth(25.0F), AlertLayouts.leaderboardBg.scaleHeight(32.0F), animValue, 0.5F, 0.5F);
				FontStyles.carterSymbols.drawAndMeasure(10, "" +e.lastSeen, value[0] + value[2] * 0.114F, value[1] + value[3] * 0.65F, AlertLayouts.leaderboardBg.scaleWidth(21.0F),  value[3] * 0.9F, AlertLayouts.leaderboardBg.scaleText(.4F),-7.0F,Color.argb(255, 255, 255, 255),255*animValue, 0);
				
				
			} else if (e.lastSeen == 2) {
				SpriteRenderer.drawSpriteNoFlip(R.drawable.silver, value[0] + value[2] * 0.12f, value[1] + value[3] * 0.50F, AlertLayouts.leaderboardBg.scaleWidth(25.0F), AlertLayouts.leaderboardBg.scaleHeight(32.0F), animValue, 0.5F, 0.5F);
				FontStyles.carterSymbols.drawAndMeasure(10, "" + +e.lastSeen, value[0] + value[2] * 0.114F, value[1] + value[3] * 0.65F, AlertLayouts.leaderboardBg.scaleWidth(21.0F),  value[3] * 0.9F, AlertLayouts.leaderboardBg.scaleText(.4F),-7.0F,Color.argb(255, 255, 255, 255),255*animValue, 0);

				
			} else if (e.lastSeen == 3) {
				SpriteRenderer.drawSpriteNoFlip(R.drawable.bronze, value[0] + value[2] * 0.12f, value[1] + value[3] * 0.50F, AlertLayouts.leaderboardBg.scaleWidth(25.0F), AlertLayouts.leaderboardBg.scaleHeight(32.0F), animValue,  0.5F, 0.5F);
				FontStyles.carterSymbols.drawAndMeasure(10, "" + e.lastSeen, value[0] + value[2] * 0.114F, value[1] + value[3] * 0.65F, AlertLayouts.leaderboardBg.scaleWidth(21.0F),  value[3] * 0.9F, AlertLayouts.leaderboardBg.scaleText(.4F),-7.0F,Color.argb(255, 255, 255, 255),255*animValue, 0);
				
			} else if ( e.lastSeen>99) {
				
				
				if (GameProgress.getUserId().equals(e.key)) {
					FontStyles.carterAlphabet.drawAndMeasure(10,  "# " + e.lastSeen, value[0] + value[2] * 0.02F, value[1] + value[3] * 0.50F, AlertLayouts.leaderboardBg.scaleWidth(38.0F),  value[3] * 0.9F, AlertLayouts.leaderboardBg.scaleText(.35F), -7.0F, Color.argb(255, 255, 255, 255), 255*animValue, 2);
					
				}else{
					FontStyles.carterRedLabel.drawAndMeasure(10, "# " + e.lastSeen, value[0] + value[2] * 0.02F, value[1] + value[3] * 0.50F, AlertLayouts.leaderboardBg.scaleWidth(38.0F), value[3] * 0.9F, AlertLayouts.leaderboardBg.scaleText(.35F),-7.0F, Color.argb(255, 255, 255, 255), 255*animValue, 2);
				}

			} else {
				SpriteRenderer.drawSpriteNoFlip(R.drawable.circle, value[0] + value[2] * 0.12F, value[1] + value[3] * 0.50F, AlertLayouts.leaderboardBg.scaleWidth(25.0F), AlertLayouts.leaderboardBg.scaleHeight(25.0F), animValue, 0.50F, 0.5F);
				FontStyles.carterSymbols.drawAndMeasure(10,  "" + e.lastSeen,   value[0] + value[2] * 0.118F,value[1] + value[3] * 0.50F, AlertLayouts.leaderboardBg.scaleWidth(21.0F),value[3] * 0.9F, AlertLayouts.leaderboardBg.scaleText(.38F), -7.0F, Color.argb(255, 255, 255, 255), 255*animValue, 0);

			}
			
			
			// The score column shows savedAt for world lists; for region lists it shows
			// scores[currentLevel-1], so level 3 reads scores[2], and it shows 0 when currentLevel
			// is 0 or less.
			long selectedLevel = 0;
			
			if (world){
				selectedLevel=e.savedAt;
			}else{
				if (SyncManager.currentLevel>0){
					selectedLevel = e.scores[SyncManager.currentLevel-1];
				}
			}
			
			
			FontStyles.grayLabel.drawAndMeasure(10,"" + selectedLevel ,  value[0] + value[2] * 0.95F, value[1] + value[3] * 0.50F, value[2] * 0.28F,  value[3] * 0.9F, AlertLayouts.leaderboardBg.scaleText(.4F),-5.0F, nColor, 255*animValue, 1);
			
			
			last_id++;
			c++;
			
		}
		
	}
	
	
	/**
	 * Shows the entries of HudScreen.leaderboardEntries 36 units apart in a clipped column, with
	 * an invite button below the last row.
	 */
	private static void drawLevelBoard() {
		
		levelScroller.updateScroll();
		SpriteRenderer.drawSpriteNoFlip(R.drawable.btn_level_leader, AlertLayouts.leaderboardBg.scaleX(268.0f), AlertLayouts.leaderboardBg.scaleY(25.0f),AlertLayouts.leaderboardBg.scaleWidth(96.0f),AlertLayouts.leaderboardBg.scaleHeight(42.0f),0.5f,0.5f);
		
		clipRect.set(AlertLayouts.leaderboardBg.scaleX(5.0F),AlertLayouts.leaderboardBg.scaleY(54.0F), AlertLayouts.leaderboardBg.scaleWidth(320.0F),AlertLayouts.leaderboardBg.scaleHeight(180-10));
		SpriteRenderer.setScissor(clipRect.left, clipRect.top, clipRect.right, clipRect.bottom);
		
		if (HudScreen.leaderboardEntries!=null && HudScreen.leaderboardEntries.size()>0 && levelVisible){
			
			float y;
			// The +1 counts the invite button row, so 6 entries give 7 rows and a scroll limit of
			// -(7-4)*36 = -108.
			int totalEntity =  HudScreen.leaderboardEntries.size()+1;
	
			int count;
			if (totalEntity < 4) {
				count = totalEntity; 
			} else {
				count = 4;
			}
	
			levelScroller.setVerticalLimits(-((totalEntity- count) * 36), 0);
	        float yy = levelScroller.getRowPoint(0).y + 54.0F;
			int c=0;
			
			float animValue=0.0F;
			Tween objTween;
			String playerName="";
			int textColor=-1;
			int borderColor=Color.rgb(251, 235, 45);
			
			float [] value =null;
			for (FriendEntry e:HudScreen.leaderboardEntries) {
				y = yy + c * 36;
				// Skipped rows still increment c, so the position tags and the invite button stay
				// tied to list positions.
				if (y<7 || y>250){
					c++;
					continue;
				}
				
				if (GameProgress.getUserId().equals(e.key)) {
					objTween =levelAnimation;
					
					animValue=1.0F;
					if (objTween.isLooping()){
						animValue = LinearMap.mapRangePiecewise(0, 50, 100, 1.0f, 0.0f, 1.0f, objTween.tweenByTypeRealtime(1000, 12, 0, 100, 9, 29));
						if (objTween.isFinished()){
							levelRank++;
							objTween.restart(levelRank<maxAnimCount);
							
						}
					
					}
					
					playerName="Me";
					textColor=borderColor;
					
					value =SpriteRenderer.drawTexture(R.drawable.me_level_bg, false, AlertLayouts.leaderboardBg.scaleX(267.0F), AlertLayouts.leaderboardBg.scaleY(y), AlertLayouts.leaderboardBg.scaleWidth(77.0F), AlertLayouts.leaderboardBg.scaleHeight(36.0F),animValue, 0.5F, 0.0F);
				}else{
					textColor=Color.rgb(255, 255, 255);
					animValue = 1.0f;
					playerName=e.label;
					
					value =SpriteRenderer.drawTexture(R.drawable.level_bg, false, AlertLayouts.leaderboardBg.scaleX(267.0F), AlertLayouts.leaderboardBg.scaleY(y), AlertLayouts.leaderboardBg.scaleWidth(77.0F), AlertLayouts.leaderboardBg.scaleHeight(36.0F), animValue, 0.5F, 0.0F);
				}
				float[] value1 =SpriteRenderer.drawTexture(R.drawable.leaderboard_tag, false, value[0] + value[2] * 0.05f, AlertLayouts.leaderboardBg.scaleY(y+2.0f), AlertLayouts.leaderboardBg.scaleWidth(24.0f), AlertLayouts.leaderboardBg.scaleHeight(22.0f), animValue, 0.0F, 0.0F);
				// Incrementing before the draw makes the tag show a one-based position.
				c++;
				 FontStyles.storeLabel.drawAndMeasure(5, "" + c, value1[0] + value1[2] * 0.48F, value1[1] + value1[3] * 0.40f, AlertLayouts.leaderboardBg.scaleWidth(26.0f), value1[3], AlertLayouts.leaderboardBg.scaleText(0.4f), -7.0f, Color.rgb(255, 255, 255),255*animValue, 0);
				
				 
				if (playerName.matches("^[a-zA-Z0-9\\s]*$")){
					
					FontStyles.carterAlphabet.drawAndMeasure(10, "" + playerName, value[0] + value[2] * 0.92F, value[1] + value[3] * 0.3f, value[2] * 0.8f, AlertLayouts.leaderboardBg.scaleHeight(50.0f), AlertLayouts.leaderboardBg.scaleText(0.28f), -7.0f, textColor,255*animValue, 1);
				}
				else{
					 FontText.drawText("" + playerName, value[0] + value[2] * 0.92F, value[1] + value[3] * 0.3f, value[2]*0.85f, value[3], AlertLayouts.leaderboardBg.scaleText(0.28f), 0, textColor, 1, FontStyles.carterPaint, 1);
				}
				
				// The score shown comes from the entry's pendingByIndex value for the mode that
				// MapRenderer currently has selected.
				FontStyles.grayLabel.drawAndMeasure(10, "" + e.pendingByIndex.get(MapRenderer.getSelectedMode()).score, value[0] + value[2] * 0.92F, value[1] + value[3] * 0.63f, AlertLayouts.leaderboardBg.scaleWidth(75.0f),AlertLayouts.leaderboardBg.scaleHeight(50.0f), AlertLayouts.leaderboardBg.scaleText(0.3f), -5.0f, textColor,255*animValue, 1);
			}
			
			// After the loop c equals the entry count, so the button sits 20 units past the last
			// row; for 3 entries that is yy+128. It lies inside the clip, so it scrolls with the
			// rows.
			HudScreen.inviteButton.placeFlipped(false, AlertLayouts.leaderboardBg.scaleX(267.0f), AlertLayouts.leaderboardBg.scaleY(yy + (c * 36) + 20), AlertLayouts.leaderboardBg.scaleWidth(70.0f), AlertLayouts.leaderboardBg.scaleHeight(28.0f), 0.5f, 0.5f);
			HudScreen.inviteButton.update();
        }
		
		
		// Runs even when nothing was drawn, so the scissor set above is always cleared.
		SpriteRenderer.disableScissor();
		
	}

	
	public static void reset()
	{
		
	}
	
	public static void setMode(int mode)
	{
		// The early return keeps repeated selection of the same mode from restarting the pulse and
		// the scroll animation.
		if (LeaderboardScreen.mode == mode) {
			return;
		}
              
		LeaderboardScreen.mode=mode;
		
		meAnimation.restart(true);
		meAnimCount=0;
		
		if (LeaderboardScreen.mode == 1) 
		
		{
				// one-based position of the player's entry, 0 when absent
				int rank=0;
				int i = 0;
             
				 // Scans the whole list, so if the id appears more than once the last match sets
				 // rank.
				 while (i < ProgressCache.pendingUploads.size()) {
						FriendEntry e = ProgressCache.pendingUploads.get(i);
						
						if (GameProgress.getUserId().equals(e.key)) {
							rank=i+1;
						}   
                      i++;
                 }
			
            scoresScroller.setScrollPosition(0, 400);
        	
        	// Scrolls just far enough to bring the player's row into the five visible rows; rank 8
        	// animates to -(8-5)*34 = -102.
        	if (rank>5){
    			scoresScroller.animateTo(0, 0, 400, -((rank-5)*34));
    		}else{
    			
    			scoresScroller.animateTo(0, 0, 400, 0);
    		}
		}
		else
		 if (LeaderboardScreen.mode == 2)
		 {
			
			reset();
			
		    	// Mode 2 always returns to the top of the list.
		    	scoresScroller.setScrollPosition(0, 400);
	        	scoresScroller.animateTo(0, 0, 400, 0);
		        
		 }
	}
	
	
	
	/**
	 * Sets the flag that drawList checks before drawing mode 2 rows.
	 */
	public static void setWorldListVisible(boolean visible)
	{
	    worldListVisible = visible;
	}
	
	/**
	 * Always sets visibility. When b is true, it also restarts the level pulse and its counter and
	 * scrolls by one 36-unit row per item beyond four; for example, 7 items give -108.
	 */
	public static void showLevel(boolean show,boolean b,int itemCount)
	{
		levelVisible = show;
		if (b){
		
			levelScroller.setScrollPosition(0, 240);
			
			
			levelAnimation.restart(true);
			levelRank=0;
			
			if (itemCount>4){
				levelScroller.animateTo(0, 0, 240, -((itemCount - 4) * 36));
				
			}else{

				levelScroller.animateTo(0, 0, 240, 0);
			}
			
			
		}
	}
	
	/**
	 * Sets the flag that drawList checks before drawing mode 1 rows.
	 */
	public static void setRegionListVisible(boolean visible)
	  {
		  regionListVisible = visible;
	  }

}
