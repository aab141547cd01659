/*
 * Builds and runs an in-game offer panel. The constructor checks a saved six-hour deadline to set
 * the static showAlert flag, picks one of four layouts (alertType 0 to 3), replaces the shared
 * AlertLayouts.reserveAlert and StateHolder.alertTween, and wires sprite buttons. Those buttons
 * spend coins, start in-app purchases or call Haptics routines. draw() renders one frame: it moves
 * the panel along the tween, tints the screen, and re-places and updates every button of the
 * chosen type in the panel's coordinates. handleTouch() forwards events to those same buttons only
 * once the tween has finished and no Haptics dialog is open.
 */
package app.alert;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;

import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameHolder;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import com.ralrozo.swipedgeo.LifeManager;
import com.ralrozo.swipedgeo.R;

import app.achievements.GiftGame;
import app.achievements.LuckyWheel;

import app.alerts.AlertLayouts;
import app.alerts.Tween;
import app.alerts.Viewport;

import app.easing.LinearMap;

import app.coin.CoinBoard;
import app.coin.FontStyles;
import app.coin.FriendsScreen;
import app.coin.Haptics;
import app.coin.SoundPlayer;
import app.coin.StateHolder;

import app.hud.HudScreen;
import app.render.SpriteRenderer;

import font.text.FontText;

import game.sprite.Sprite;
import game.sprite.SpriteListener;

public class AlertScreen {
	/**
	 * Static, so it is shared by every instance. The constructor sets it when the deadline has
	 * passed, and draw() clears it once the closing tween finishes.
	 */
	public static boolean showAlert = false;
	/**
	 * Used as both the start x and the x offset of the scroll that the store button starts.
	 * Nothing in this class changes it from 0.
	 */
	public int scrollOffset =0;
	/**
	 * Reference y for the buttons' first placement in the constructor, e.g. life buttons at 335 -
	 * 81 = 254. draw() later re-places them inside the panel.
	 */
	public int baseY = 335;
	public Sprite addFriendsButton,storeButton,comboBuyButton,closeButton;
	/**
	 * Three buttons per array. Index i is also the pack index that the listeners select by
	 * switching on getType().
	 */
	public Sprite[] lifeButtons;
	public Sprite[] coinButtons;
	/**
	 * 0 is the friends layout, 1 is lives for coins, 2 is coin packs and 3 is the combo product.
	 * Only the constructor assigns it, and draw, handleTouch and the store listener all switch on
	 * it.
	 */
	public int alertType=0;
	
	/**
	 * Decides visibility, chooses the layout, replaces the shared viewport and tween, then creates
	 * every button and attaches its listener.
	 */
	public AlertScreen(Context c){
		
		long gameCompleteAlertTimer=0;
		long nextAlertTimeInterval;
		// 1000*60*60*6 = 21,600,000 ms. This fits in an int before it is widened to long.
		nextAlertTimeInterval=1000*60*60*6; //6 hours
		// Reads the stored deadline under "fb_connect_show_alert". The value passed with the key
		// is now plus six hours.
		gameCompleteAlertTimer = IGT_GameActivity.settings.getLong("fb_connect_show_alert", System.currentTimeMillis()+nextAlertTimeInterval,true);
		
		// Deadline reached: show the alert and store a new deadline six hours past now, so this
		// check cannot pass again until that time.
		if(gameCompleteAlertTimer <= System.currentTimeMillis()){
			showAlert = true;
			IGT_GameActivity.settings.setLong("fb_connect_show_alert", System.currentTimeMillis()+nextAlertTimeInterval,true);
		}else{
			showAlert = false;
		}
		// The same draw is reused for the friends check below, and a second draw is made only if
		// that check fails.
		int randomNumber = Board.randomInt(100);
		boolean loggedIn = IGT_GameActivity.settings.getBoolean("fb_connect", false, false);
		
		// The friends layout needs a multiple of 4 while the "fb_connect" setting is false, e.g. a
		// draw of 24 gives type 0. When logged in, the offers are always chosen.
		if((randomNumber%4)==0 && !loggedIn){
			//ShowFacebook
			alertType=0;
		}else{
			// Second draw: e.g. 85 gives 1 (lives), 60 gives 2 (coin packs), and 50 or below gives
			// 3 (combo).
			randomNumber = Board.randomInt(100);
			if(randomNumber>80){
				alertType=1;
			}else if(randomNumber>50){
				alertType=2;
			}else{
				alertType=3;
			}
		}
		//Alert 1 lives for coins
		//Alert 2 coin packs
		//Alert 3 Combo product
		switch(getAlertType()){
			case 0:
				AlertLayouts.reserveAlert = new Viewport(R.drawable.fb_alert,280,210,160, 240 ,280,210,320,300);
				break;
			case 1:
			case 2:
			case 3:
				AlertLayouts.reserveAlert = new Viewport(R.drawable.fb_alert,280,175,160, 240 ,280,175,300,300);
				break;
		}
		
		// A new tween is created and restarted with true on every construction. draw() follows it
		// through its isLooping() branch until the close button restarts it with false.
		StateHolder.alertTween = new Tween();
		StateHolder.alertTween.restart(true);
				
		//Alert Create
		lifeButtons  = new Sprite[3];
		coinButtons  = new Sprite[3];
		
		// Placed at 160,265 for now. draw() moves it into the panel each frame for type 0.
		addFriendsButton = new Sprite(R.drawable.btn_add_friends,0, 0);
		addFriendsButton.placeAt(160, 265,100,34, 0.5f,0.5f);
		addFriendsButton.setEnabled(true);
		addFriendsButton.setListener(new SpriteListener(){
			@Override
			public void onSpriteTapped(Sprite sprite) {
				if(GameScreen.isSoundEnabled()==true){
					SoundPlayer.play(R.raw.button_sud);
				}
				// handleTouch stops passing events to this button while
				// FriendsScreen.sharePanelShown is true.
				FriendsScreen.openSharePanelAsync();
			}});
		
		// Its listener is attached near the end of the constructor, because it switches on the
		// layout type chosen above.
		storeButton = new Sprite(R.drawable.btn_store_link,0, 0);
		storeButton.placeAt(160, 240,80,32, 0.5f,0.5f);
		storeButton.setEnabled(true);
		
		
		// First positions are x = i*92 + 68 (68, 160, 252). For type 1, draw() overwrites them
		// every frame.
		for(int i=0;i<lifeButtons.length;i++){
			lifeButtons[i] = new Sprite(R.drawable.btn_inapp_buy,i, 0);
			lifeButtons[i].placeAt((i*92)+68, (baseY-81),55,23, 0.5f,0.5f);
			lifeButtons[i].setEnabled(true);
		}
		
		// x = i*85 + 75 gives 75, 160, 245. For type 2, draw() re-places them.
		for(int i=0;i<coinButtons.length;i++){
			coinButtons[i] = new Sprite(R.drawable.btn_inapp_buy,i, 0);
			coinButtons[i].placeAt((i*85)+75, (baseY-71),55,23, 0.5f,0.5f);
			coinButtons[i].setEnabled(true);
		}
		comboBuyButton = new Sprite(R.drawable.btn_inapp_buy,0, 0);
		comboBuyButton.placeAt(160, (baseY-63),55,23, 0.5f,0.5f);
		comboBuyButton.setEnabled(true);
		// Buys "igt.30dayscombo" only when billingSource exists; otherwise the tap only plays the
		// sound.
		comboBuyButton.setListener(new SpriteListener(){
			
			@Override
			public void onSpriteTapped(Sprite sprite) {
				if(GameScreen.isSoundEnabled()==true){
					SoundPlayer.play(R.raw.button_sud);
				}
				if(GameHolder.getGameActivity().billingSource !=null){
					GameHolder.getGameActivity().billingSource.purchase(GameHolder.getActivity(),"igt.30dayscombo");
				}
			}
			
		});
		
		// Tapping close only restarts the tween with false. draw() then takes its non-looping
		// branch and clears showAlert once the tween reports finished.
		closeButton = new Sprite(R.drawable.btn_close,0, 3);
		closeButton.placeAt(288, 9,32,32, 0.5f,0.5f);
		closeButton.setEnabled(true);
		closeButton.setListener(new SpriteListener(){
			@Override
			public void onSpriteTapped(Sprite sprite) {
				if(GameScreen.isSoundEnabled()==true){
					SoundPlayer.play(R.raw.button_sud);
				}
				StateHolder.alertTween.restart(false);
			}});
		
		// All three life buttons share the same listener body, which switches on the tapped
		// sprite's getType(). Each button was built with its index i as the second constructor
		// argument.
		for(Sprite b :lifeButtons){
			b.setListener(new SpriteListener(){

				@Override
				public void onSpriteTapped(Sprite sprite) {
					
					if(GameScreen.isSoundEnabled()==true){
						SoundPlayer.play(R.raw.button_sud);
					}
					// Coins are read once before the switch. Column 1 of Haptics.lifePacks[k] is
					// compared against the coins and then spent, while column 0 is used as the
					// reward amount.
					int currentCoins = CoinBoard.getGameCoins();
					// The reward curve starts 10 px left of the button's x.
					int x= (int) sprite.x-10;
					int y= (int) sprite.y;
					LifeManager.getLives();
					
					switch(sprite.getType()){
						case 0:
							// Not enough coins, e.g. 150 against a cost of 200: nothing is spent.
							// Instead the scroll starts and Haptics opens on tab 1 with its items
							// staggered.
							if(currentCoins<Haptics.lifePacks[0][1]){
								Haptics.scrollX = 160;
								GameRenderer.flingScroller.startScroll((int)Haptics.scrollX, 620, (int)Haptics.scrollX, -494, 500);
								Haptics.open();
								Haptics.selectedTab=1;
								for(int i=0;i<Haptics.itemTweens.length;i++){
									Haptics.itemTweens[i].resetState();
									// Item i appears 1000 + 100*i ms from now, e.g. item 0 after
									// 1.0 s and item 3 after 1.3 s.
									Haptics.itemShowTimes[i]=System.currentTimeMillis()+1000+(100*i);
								}
							}else{
								// Enough coins: spend the cost, set the reward to the pack amount,
								// reset GiftGame.rewardGiven, and start LuckyWheel with five slots
								// whose progress is zeroed below.
								CoinBoard.spendCoins(Haptics.lifePacks[0][1]);
								GameScreen.setRewardType(2,Haptics.lifePacks[0][0]);
								LuckyWheel.setRewardType(1);
								LuckyWheel.active=true;
								LuckyWheel.slotCount=5;
								GameScreen.rewardAmount = Haptics.lifePacks[0][0];
								GiftGame.rewardGiven=false;
								GiftGame.giftType=501;
								// The curve starts at (x, y-40) and its second point is (x+50,
								// y+50) for packs 0 and 1. Pack 2 uses x-50 instead.
								LuckyWheel.setCurve(x, y-40, x+50, y+50, 160,50,135,35);
								for(int i=0;i<5;i++){
									LuckyWheel.slotProgress[i]=0;
								}
							}
							  break;
						case 2:
								// Same steps as pack 0 but with row 2 of lifePacks.
								if(currentCoins<Haptics.lifePacks[2][1]){
									Haptics.scrollX = 160;
									GameRenderer.flingScroller.startScroll((int)Haptics.scrollX, 620, (int)Haptics.scrollX, -494, 500);
									Haptics.open();
									Haptics.selectedTab=1;
									for(int i=0;i<Haptics.itemTweens.length;i++){
										Haptics.itemTweens[i].resetState();
										Haptics.itemShowTimes[i]=System.currentTimeMillis()+1000+(100*i);
									}
								}else{
									CoinBoard.spendCoins(Haptics.lifePacks[2][1]);
									GameScreen.setRewardType(2,Haptics.lifePacks[2][0]);
									LuckyWheel.setRewardType(1);
									LuckyWheel.active=true;
									LuckyWheel.slotCount=5;
									GameScreen.rewardAmount = Haptics.lifePacks[2][0];
									GiftGame.rewardGiven=false;
									GiftGame.giftType=501;
									// The only other difference from pack 0: the second point is
									// x-50, not x+50.
									LuckyWheel.setCurve(x, y-40, x-50, y+50, 160,50,135,35);
									for(int i=0;i<5;i++){
										LuckyWheel.slotProgress[i]=0;
									}
								}
						  break;
						// This is the last case, so leaving the switch needs no break. Any other
						// type value does nothing after the sound.
						case 1:
							if(currentCoins<Haptics.lifePacks[1][1]){
								Haptics.scrollX = 160;
								GameRenderer.flingScroller.startScroll((int)Haptics.scrollX, 620, (int)Haptics.scrollX, -494, 500);
								Haptics.open();
								Haptics.selectedTab=1;
								for(int i=0;i<Haptics.itemTweens.length;i++){
									Haptics.itemTweens[i].resetState();
									Haptics.itemShowTimes[i]=System.currentTimeMillis()+1000+(100*i);
								}
							}else{
								CoinBoard.spendCoins(Haptics.lifePacks[1][1]);
								GameScreen.setRewardType(2,Haptics.lifePacks[1][0]);
								LuckyWheel.setRewardType(1);
								LuckyWheel.active=true;
								LuckyWheel.slotCount=5;
								GameScreen.rewardAmount = Haptics.lifePacks[1][0];
								GiftGame.rewardGiven=false;
								GiftGame.giftType=501;
								LuckyWheel.setCurve(x, y-40, x+50, y+50, 160,50,135,35);
								for(int i=0;i<5;i++){
									LuckyWheel.slotProgress[i]=0;
								}
							}
					
					}
				}
				
			});
		}
		
		
		
		// Coin buttons only start purchases: index 0 buys "igt.500coins", 1 buys "igt.1250coins"
		// and 2 buys "igt.2000coins", matching buyCoinIndentifiers in draw(). Without
		// billingSource, the tap does nothing past the sound.
		for(Sprite b : coinButtons){
			b.setListener(new SpriteListener(){

				@Override
				public void onSpriteTapped(Sprite sprite) {
					if(GameScreen.isSoundEnabled()==true){
						SoundPlayer.play(R.raw.button_sud);
					}
					switch(sprite.getType()){
						case 0:
							if(GameHolder.getGameActivity().billingSource !=null){
								
								GameHolder.getGameActivity().billingSource.purchase(GameHolder.getActivity(),"igt.500coins");
							}
							  break;
						case 2:
							if(GameHolder.getGameActivity().billingSource !=null){
								GameHolder.getGameActivity().billingSource.purchase(GameHolder.getActivity(),"igt.2000coins");
							}
						  break;
						case 1:
							if(GameHolder.getGameActivity().billingSource !=null){
								GameHolder.getGameActivity().billingSource.purchase(GameHolder.getActivity(),"igt.1250coins");
							}
					}
				}
				
			});
		}
		
		// The store listener scrolls, calls Haptics.open(), and then picks the Haptics tab from
		// the alert type.
		storeButton.setListener(new SpriteListener(){

			@Override
			public void onSpriteTapped(Sprite sprite) {
				if(GameScreen.isSoundEnabled()==true){
					SoundPlayer.play(R.raw.button_sud);
				}
				Haptics.scrollX = 160;
				// Here the scroll's x values come from scrollOffset, whereas the life buttons use
				// Haptics.scrollX.
				GameRenderer.flingScroller.startScroll(scrollOffset, 620, scrollOffset, -494, 500);
				Haptics.open();
				// Lives select tab 0 and also re-place HudScreen.askLifeButton at 210,360. Coin
				// packs select tab 1 and the combo selects tab 3.
				switch(getAlertType()){
					case 1:
						HudScreen.askLifeButton.placeAt(210, 360,75,30, 0.5f,0.5f);
						Haptics.selectedTab=0;
						for(int i=0;i<Haptics.itemTweens.length;i++){
							Haptics.itemTweens[i].resetState();
							Haptics.itemShowTimes[i]=System.currentTimeMillis()+1000+(100*i);
						}
						break;
					case 3:
						Haptics.selectedTab=3;
						// Only the first five item tweens are reset here, so Haptics.itemTweens
						// and itemShowTimes must hold at least five entries.
						for(int i=0;i<5;i++){
							Haptics.itemTweens[i].resetState();
							Haptics.itemShowTimes[i]=System.currentTimeMillis()+1000+(100*i);
						}
						break;
					case 2:
						Haptics.selectedTab=1;
						for(int i=0;i<Haptics.itemTweens.length;i++){
							Haptics.itemTweens[i].resetState();
							Haptics.itemShowTimes[i]=System.currentTimeMillis()+1000+(100*i);
						}
						break;
					default:
						break;
				}
				
			}
			
		});
		
	}
	
	/**
	 * Renders one frame of the alert for the chosen type, re-placing and updating its buttons so
	 * their hit areas follow the panel.
	 */
	public void draw(){
		float slide,alID;
		if(StateHolder.alertTween.isLooping()){
			 // While looping, the panel moves from 480 plus half its height to y 240. For example,
			 // a screenHeight of 200 gives a path from 580 to 240.
			 slide = StateHolder.alertTween.tweenWithDuration(5.0f, (480+(AlertLayouts.reserveAlert.screenHeight/2)), 240, 3, 1);
			 // alID rises from 0 to 100 as slide goes from that start to 240. With a start of 580,
			 // a slide of 410 gives 50.
			 alID = LinearMap.remap((480+(AlertLayouts.reserveAlert.screenHeight/2)), 240, 0, 100, slide);
		}else{
			 // Closing path: from 240 to minus half the panel height, while alID falls from 100 to
			 // 0.
			 slide = StateHolder.alertTween.tweenWithDuration(5.0f, 240, -(AlertLayouts.reserveAlert.screenHeight/2), 3, 0);
			 alID = LinearMap.remap(240, -(AlertLayouts.reserveAlert.screenHeight/2), 100, 0, slide);
			 // Only the closing branch hides the alert, so a finished opening tween leaves it
			 // showing.
			 if(StateHolder.alertTween.isFinished()){
				 showAlert=false;
			 }
		}
		
		// The tint level follows alID. The 0.6f value is the same for every type.
		GameRenderer.drawTint(alID,0.6f);
		

		switch(getAlertType()){
			case 0:
				// drawAt places the panel at x 160 and the current slide y before the
				// screenX/screenY calls in this case, so every part below moves with the panel.
				AlertLayouts.reserveAlert.drawAt(160,slide, 0.5f, 0.5f);
				SpriteRenderer.drawTexture(AlertLayouts.reserveAlert.textureId, false, AlertLayouts.reserveAlert.centerX,AlertLayouts.reserveAlert.centerY,AlertLayouts.reserveAlert.screenWidth,AlertLayouts.reserveAlert.screenHeight, 0.5f, 0.5f);
				// The returned array places the title: index 1 plus 55% of index 3 gives its y,
				// and indices 2 and 3, scaled by 1.2, give its box.
				float[] txtPos = SpriteRenderer.drawTexture(R.drawable.play_badge, false,AlertLayouts.reserveAlert.screenX(140), AlertLayouts.reserveAlert.screenY(4),AlertLayouts.reserveAlert.scaledWidth(160),AlertLayouts.reserveAlert.scaledHeight(72), 0.5f, 0.67f );
				FontStyles.wendyBlank.drawDoubleColumn(R.string.txt_Alert_Connect, GameHolder.getContext().getString(R.string.txt_Alert_Connect), AlertLayouts.reserveAlert.screenX(140), txtPos[1]+(txtPos[3]*0.55f), txtPos[2]*1.2f,txtPos[3]*1.2f, AlertLayouts.reserveAlert.scaledFont(0.40f), -7,Color.WHITE,255,0);


				SpriteRenderer.drawTexture(R.drawable.inapp_combo_bg, false, AlertLayouts.reserveAlert.screenX(140),AlertLayouts.reserveAlert.screenY(90),AlertLayouts.reserveAlert.scaledWidth(240),AlertLayouts.reserveAlert.scaledHeight(122), 0.5f, 0.5f);
				
				// Four icons sit at panel y 54, 77, 100 and 123 (23 apart). Each is paired with
				// the label drawn at x 60 on the same y.
				SpriteRenderer.drawTexture(R.drawable.line1, false, AlertLayouts.reserveAlert.screenX(48),AlertLayouts.reserveAlert.screenY(54),AlertLayouts.reserveAlert.scaledWidth(15),AlertLayouts.reserveAlert.scaledHeight(15), 0.5f, 0.5f);
				SpriteRenderer.drawTexture(R.drawable.line2, false, AlertLayouts.reserveAlert.screenX(48),AlertLayouts.reserveAlert.screenY(77),AlertLayouts.reserveAlert.scaledWidth(15),AlertLayouts.reserveAlert.scaledHeight(15), 0.5f, 0.5f);
				SpriteRenderer.drawTexture(R.drawable.line3, false, AlertLayouts.reserveAlert.screenX(48),AlertLayouts.reserveAlert.screenY(100),AlertLayouts.reserveAlert.scaledWidth(15),AlertLayouts.reserveAlert.scaledHeight(15), 0.5f, 0.5f);
				SpriteRenderer.drawTexture(R.drawable.line4, false, AlertLayouts.reserveAlert.screenX(48),AlertLayouts.reserveAlert.screenY(123),AlertLayouts.reserveAlert.scaledWidth(15),AlertLayouts.reserveAlert.scaledHeight(15), 0.5f, 0.5f);
				
				FontStyles.carterRedLabel.drawAndMeasure(40,"Get Free Coins from your friends", AlertLayouts.reserveAlert.screenX(60),AlertLayouts.reserveAlert.screenY(54),AlertLayouts.reserveAlert.scaledWidth(250),AlertLayouts.reserveAlert.scaledHeight(100), AlertLayouts.reserveAlert.scaledFont(0.35f), -6.8f, Color.rgb(255, 255, 255), 255, 2);
				FontStyles.carterRedLabel.drawAndMeasure(40,"See your friends progress", AlertLayouts.reserveAlert.screenX(60),AlertLayouts.reserveAlert.screenY(77),AlertLayouts.reserveAlert.scaledWidth(250),AlertLayouts.reserveAlert.scaledHeight(100), AlertLayouts.reserveAlert.scaledFont(0.35f), -6.8f, Color.rgb(255, 255, 255), 255, 2);
				FontStyles.carterRedLabel.drawAndMeasure(40,"Compete with your friends", AlertLayouts.reserveAlert.screenX(60),AlertLayouts.reserveAlert.screenY(100),AlertLayouts.reserveAlert.scaledWidth(250),AlertLayouts.reserveAlert.scaledHeight(100), AlertLayouts.reserveAlert.scaledFont(0.35f), -6.8f, Color.rgb(255, 255, 255), 255, 2);
				FontStyles.carterRedLabel.drawAndMeasure(40,"Win exciting levels", AlertLayouts.reserveAlert.screenX(60),AlertLayouts.reserveAlert.screenY(123),AlertLayouts.reserveAlert.scaledWidth(250),AlertLayouts.reserveAlert.scaledHeight(100), AlertLayouts.reserveAlert.scaledFont(0.35f), -6.8f, Color.rgb(255, 255, 255), 255, 2);

				// Only the close and friends buttons are placed and updated for type 0, matching
				// what handleTouch forwards to.
				addFriendsButton.placeAt(AlertLayouts.reserveAlert.screenX(140), AlertLayouts.reserveAlert.screenY(172),AlertLayouts.reserveAlert.scaledWidth(94),AlertLayouts.reserveAlert.scaledHeight(34), 0.5f,0.5f);
				addFriendsButton.update();
				closeButton.placeAt(AlertLayouts.reserveAlert.screenX(268), AlertLayouts.reserveAlert.screenY(5),AlertLayouts.reserveAlert.scaledWidth(27),AlertLayouts.reserveAlert.scaledHeight(22), 0.9f,0.08f);
				closeButton.update();
				break;
			case 3:
				AlertLayouts.reserveAlert.drawAt(160,slide, 0.5f, 0.5f);
				// Types 1 to 3 centre the background at half the base width and height instead of
				// using centerX and centerY.
				SpriteRenderer.drawTexture(AlertLayouts.reserveAlert.textureId, false,AlertLayouts.reserveAlert.screenX(AlertLayouts.reserveAlert.baseWidth*0.5f),AlertLayouts.reserveAlert.screenY(AlertLayouts.reserveAlert.baseHeight*0.5f),AlertLayouts.reserveAlert.screenWidth,AlertLayouts.reserveAlert.screenHeight, 0.5f, 0.5f);
				txtPos = SpriteRenderer.drawTexture(R.drawable.play_badge, false,AlertLayouts.reserveAlert.screenX(140), AlertLayouts.reserveAlert.screenY(4),AlertLayouts.reserveAlert.scaledWidth(160),AlertLayouts.reserveAlert.scaledHeight(72), 0.5f, 0.67f );
				FontStyles.wendyBlank.drawDoubleColumn(R.string.txt_Alert_Combo, GameHolder.getContext().getString(R.string.txt_Alert_Combo), AlertLayouts.reserveAlert.screenX(140), txtPos[1]+(txtPos[3]*0.55f), txtPos[2]*1.2f,txtPos[3]*1.2f, AlertLayouts.reserveAlert.scaledFont(0.43f), -7,-1,255,0);
				
				SpriteRenderer.drawTexture(R.drawable.inapp_combo_bg, false, AlertLayouts.reserveAlert.screenX(AlertLayouts.reserveAlert.baseWidth*0.5f),AlertLayouts.reserveAlert.screenY(80),AlertLayouts.reserveAlert.scaledWidth(225),AlertLayouts.reserveAlert.scaledHeight(113), 0.5f, 0.5f);
				
				AlertLayouts.reserveAlert.screenY(125);
				AlertLayouts.reserveAlert.screenY(254);
				
				// The five drawables pair by index with the rows of btn_PlusDraw. Columns 1 to 4
				// of each row are x, y, width and height in panel units, and column 0 is not read.
				int btn_typeDraw[]={R.drawable.heart,R.drawable.combo_plus,R.drawable.coin12000draw,R.drawable.combo_plus,R.drawable.spl_powers};
				int btn_PlusDraw[][]={
										{0,69,60,32,32},//Heart
										{0,102,60,10,10},//Plus
										{0,140,60,50,50},//Coins
										{0,178,60,10,10},//Plus
										{0,211,60,38,38}//Power
									};
				
				
				// Three labels at x 69, 140 and 211, all at y 86, lining up with the heart, coins
				// and power columns above.
				String buy_box_txt[]={"30 Days","15000","50"};
				float buy_typeText[][]={{69,86},{140,86},{211,86}};
				
				for(int i = 0;i<btn_typeDraw.length;i++){
					SpriteRenderer.drawTexture(btn_typeDraw[i], false, AlertLayouts.reserveAlert.screenX(btn_PlusDraw[i][1]),AlertLayouts.reserveAlert.screenY(btn_PlusDraw[i][2]),AlertLayouts.reserveAlert.scaledWidth(btn_PlusDraw[i][3]),AlertLayouts.reserveAlert.scaledHeight(btn_PlusDraw[i][4]), 0.5f, 0.5f);
				}
				for (int j=0;j<buy_box_txt.length;j++){
					FontStyles.wendyDigitsLabel.drawAndMeasure(10,""+buy_box_txt[j], AlertLayouts.reserveAlert.screenX(buy_typeText[j][0]), AlertLayouts.reserveAlert.screenY(buy_typeText[j][1]), AlertLayouts.reserveAlert.screenWidth*0.4f, AlertLayouts.reserveAlert.screenHeight*0.3f, AlertLayouts.reserveAlert.scaledFont(0.35f), -6, -1,255,0);

				}
				
				// The price is printed at the same panel point as the combo button (half the base
				// width, y 110), sized from the button's drawData.
				comboBuyButton.placeAt(AlertLayouts.reserveAlert.screenX(AlertLayouts.reserveAlert.baseWidth*0.5f), AlertLayouts.reserveAlert.screenY(110),AlertLayouts.reserveAlert.scaledWidth(60),AlertLayouts.reserveAlert.scaledHeight(25), 0.5f,0.5f);
				comboBuyButton.update();
				if(GameHolder.getGameActivity().billingSource !=null){
					// The price text appears only when billingSource exists. The literal passed
					// with the product id is "$44.99".
					String pr = GameHolder.getGameActivity().billingSource.getPrice("igt.30dayscombo", "$44.99");
					FontText.drawText(pr, AlertLayouts.reserveAlert.screenX(AlertLayouts.reserveAlert.baseWidth*0.5f),AlertLayouts.reserveAlert.screenY(110),comboBuyButton.drawData[2],comboBuyButton.drawData[3], AlertLayouts.commonAlertStd.scaledFont(0.3f), 0, -1,0, FontStyles.purpleShadowPaint, 1);
				}
				
				// Here the label sits 84% of the panel height below its top, against 82% in types
				// 1 and 2.
				FontStyles.wendyBlank.drawDoubleRow(20,"For More Offers", AlertLayouts.reserveAlert.screenX(150), AlertLayouts.reserveAlert.top+(AlertLayouts.reserveAlert.screenHeight*0.84f), AlertLayouts.reserveAlert.screenHeight*0.9f, AlertLayouts.reserveAlert.screenHeight*0.3f,AlertLayouts.reserveAlert.scaledFont(0.37f), -6,Color.rgb(255, 255, 255),255, 1);
				
				storeButton.placeAt(AlertLayouts.reserveAlert.screenX(190), AlertLayouts.reserveAlert.top+(AlertLayouts.reserveAlert.screenHeight*0.84f),AlertLayouts.reserveAlert.scaledWidth(65),AlertLayouts.reserveAlert.scaledHeight(25), 0.5f,0.5f);
				storeButton.update();
				AlertLayouts.reserveAlert.scaledFont(0.48f);
				AlertLayouts.reserveAlert.scaledWidth(65);
				// The STORE label is placed inside the store button's box from its drawData: x at
				// 49% of index 2 and y at 50% of index 3.
				FontStyles.storeLabel.drawDoubleRow(10,"STORE", storeButton.drawData[0]+(storeButton.drawData[2]*0.49f), storeButton.drawData[1]+(storeButton.drawData[3]*0.5f), AlertLayouts.reserveAlert.scaledWidth(70), AlertLayouts.reserveAlert.scaledHeight(30), AlertLayouts.reserveAlert.scaledFont(0.4f), -6,Color.rgb(255, 255, 255),255, 0);
				
				// Close is placed at y 7, two units lower than in type 0.
				closeButton.placeAt(AlertLayouts.reserveAlert.screenX(268), AlertLayouts.reserveAlert.screenY(7),AlertLayouts.reserveAlert.scaledWidth(27),AlertLayouts.reserveAlert.scaledHeight(22), 0.9f,0.08f);
				closeButton.update();
				break;
			case 2:
				AlertLayouts.reserveAlert.drawAt(160,slide, 0.5f, 0.5f);
				SpriteRenderer.drawTexture(AlertLayouts.reserveAlert.textureId, false,AlertLayouts.reserveAlert.screenX(AlertLayouts.reserveAlert.baseWidth*0.5f),AlertLayouts.reserveAlert.screenY(AlertLayouts.reserveAlert.baseHeight*0.5f),AlertLayouts.reserveAlert.screenWidth,AlertLayouts.reserveAlert.screenHeight, 0.5f, 0.5f);
				txtPos = SpriteRenderer.drawTexture(R.drawable.play_badge, false,AlertLayouts.reserveAlert.screenX(140), AlertLayouts.reserveAlert.screenY(4),AlertLayouts.reserveAlert.scaledWidth(160),AlertLayouts.reserveAlert.scaledHeight(72), 0.5f, 0.67f );
				FontStyles.wendyBlank.drawDoubleColumn(R.string.txt_Alert_Offers, GameHolder.getContext().getString(R.string.txt_Alert_Offers), AlertLayouts.reserveAlert.screenX(140), txtPos[1]+(txtPos[3]*0.55f), txtPos[2]*1.2f,txtPos[3]*1.2f, AlertLayouts.reserveAlert.scaledFont(0.43f), -7,-1,255,0);

		
				SpriteRenderer.drawTexture(R.drawable.life_purchase_bg_green, false, AlertLayouts.reserveAlert.screenX(AlertLayouts.reserveAlert.baseWidth*0.5f),AlertLayouts.reserveAlert.screenY(82),AlertLayouts.reserveAlert.scaledWidth(250),AlertLayouts.reserveAlert.scaledHeight(98), 0.5f, 0.5f);
				// Product ids, price literals and coinsDX rows are matched by index i. The loop
				// runs coinButtons.length (3) times, so each of these arrays needs at least three
				// entries.
				String buyCoinIndentifiers[]= {"igt.500coins","igt.1250coins","igt.2000coins"};
				int coinsDraw[]={R.drawable.coin300draw,R.drawable.coin1000draw,R.drawable.coin2000draw,R.drawable.coin6000draw,R.drawable.coin12000draw,R.drawable.coin20000draw};
				String coinsPriceDraw[]={"$0.99","$1.99","$2.99"};
				// Each row holds: x, icon y, button y, amount-label y, and the amount shown.
				float coinsDX[][]={
									{62,63,106,86,500},
									{140,63,106,86,1250},
									{217,63,106,86,2000}
								};
				
				for(int i = 0;i<coinButtons.length;i++){
					SpriteRenderer.drawTexture(coinsDraw[i], false, AlertLayouts.reserveAlert.screenX(coinsDX[i][0]),AlertLayouts.reserveAlert.screenY(coinsDX[i][1]),AlertLayouts.reserveAlert.scaledWidth(48),AlertLayouts.reserveAlert.scaledHeight(48), 0.5f, 0.5f);
					FontStyles.wendyDigitsLabel.drawDoubleRow(10,""+(int)coinsDX[i][4], AlertLayouts.reserveAlert.screenX(coinsDX[i][0]),AlertLayouts.reserveAlert.screenY(coinsDX[i][3]),AlertLayouts.reserveAlert.scaledWidth(48),AlertLayouts.reserveAlert.scaledHeight(30), AlertLayouts.reserveAlert.scaledFont(0.32f), -6, -1,255,0);
					coinButtons[i].placeAt(AlertLayouts.reserveAlert.screenX(coinsDX[i][0]), AlertLayouts.reserveAlert.screenY(coinsDX[i][2]),AlertLayouts.reserveAlert.scaledWidth(60),AlertLayouts.reserveAlert.scaledHeight(25), 0.5f,0.5f);
					coinButtons[i].update();
					float[] buyPos = coinButtons[i].drawData;
					// c_x is index 0 of drawData plus half of index 2, e.g. 110 + 60*0.5 = 140.
					float c_x = buyPos[0]+(buyPos[2]*0.5f);
					
					if(GameHolder.getGameActivity().billingSource !=null){
						String p = GameHolder.getGameActivity().billingSource.getPrice(buyCoinIndentifiers[i], coinsPriceDraw[i]);
						FontText.drawText(p, c_x,AlertLayouts.reserveAlert.screenY(coinsDX[i][2]),(coinButtons[i].drawData[2]),coinButtons[i].drawData[3], AlertLayouts.commonAlertStd.scaledFont(0.3f), 0, -1,0, FontStyles.purpleShadowPaint, 1);
					}
					// Packs 1 and 2 get a tag with a fixed label. Each beginCameraFrame is
					// followed by restoreDefaultView, so the frame set for the label does not
					// carry over to the next item.
					if(i==1){
	        			SpriteRenderer.drawSpriteNoFlip(R.drawable.tag_type2, AlertLayouts.reserveAlert.screenX(173), AlertLayouts.reserveAlert.screenY(90),AlertLayouts.reserveAlert.scaledWidth(30),AlertLayouts.reserveAlert.scaledHeight(30), 0.5f, 0.5f);
	        			SpriteRenderer.beginCameraFrame(315, AlertLayouts.reserveAlert.screenX(173),AlertLayouts.reserveAlert.screenY(90), 0, 0, 0, 1);
	        			FontStyles.wendyDigitsLabel.drawAndMeasure(5,""+"-16%", AlertLayouts.reserveAlert.screenX(173),AlertLayouts.reserveAlert.screenY(90),AlertLayouts.reserveAlert.scaledWidth(30),AlertLayouts.reserveAlert.scaledHeight(30), AlertLayouts.reserveAlert.scaledFont(0.26f), -8, Color.rgb(255, 255, 255),255, 0);
	        			SpriteRenderer.restoreDefaultView();
					}
					if(i==2){
	        			SpriteRenderer.drawSpriteNoFlip(R.drawable.tag_type2, AlertLayouts.reserveAlert.screenX(250), AlertLayouts.reserveAlert.screenY(90),AlertLayouts.reserveAlert.scaledWidth(30),AlertLayouts.reserveAlert.scaledHeight(30), 0.5f, 0.5f);
	        			SpriteRenderer.beginCameraFrame(315, AlertLayouts.reserveAlert.screenX(250),AlertLayouts.reserveAlert.screenY(90), 0, 0, 0, 1);
	        			FontStyles.wendyDigitsLabel.drawAndMeasure(5,""+"-20%", AlertLayouts.reserveAlert.screenX(250),AlertLayouts.reserveAlert.screenY(90),AlertLayouts.reserveAlert.scaledWidth(30),AlertLayouts.reserveAlert.scaledHeight(30), AlertLayouts.reserveAlert.scaledFont(0.26f), -8, Color.rgb(255, 255, 255),255, 0);
	        			SpriteRenderer.restoreDefaultView();
					}
				}
				
				FontStyles.wendyBlank.drawDoubleRow(20,"For More Offers", AlertLayouts.reserveAlert.screenX(150), AlertLayouts.reserveAlert.top+(AlertLayouts.reserveAlert.screenHeight*0.82f), AlertLayouts.reserveAlert.screenHeight*0.9f, AlertLayouts.reserveAlert.screenHeight*0.3f,AlertLayouts.reserveAlert.scaledFont(0.37f), -6,Color.rgb(255, 255, 255),255, 1);
				
				storeButton.placeAt(AlertLayouts.reserveAlert.screenX(190), AlertLayouts.reserveAlert.top+(AlertLayouts.reserveAlert.screenHeight*0.83f),AlertLayouts.reserveAlert.scaledWidth(65),AlertLayouts.reserveAlert.scaledHeight(25), 0.5f,0.5f);
				storeButton.update();
				AlertLayouts.reserveAlert.scaledFont(0.48f);
				AlertLayouts.reserveAlert.scaledWidth(65);
				FontStyles.storeLabel.drawDoubleRow(10,"STORE", storeButton.drawData[0]+(storeButton.drawData[2]*0.49f), storeButton.drawData[1]+(storeButton.drawData[3]*0.5f), AlertLayouts.reserveAlert.scaledWidth(70), AlertLayouts.reserveAlert.scaledHeight(30), AlertLayouts.reserveAlert.scaledFont(0.4f), -6,Color.rgb(255, 255, 255),255, 0);
				
				closeButton.placeAt(AlertLayouts.reserveAlert.screenX(268), AlertLayouts.reserveAlert.screenY(7),AlertLayouts.reserveAlert.scaledWidth(27),AlertLayouts.reserveAlert.scaledHeight(22), 0.9f,0.08f);
				closeButton.update();
				break;
			case 1:
				AlertLayouts.reserveAlert.drawAt(160,slide, 0.5f, 0.5f);
				SpriteRenderer.drawTexture(AlertLayouts.reserveAlert.textureId, false,AlertLayouts.reserveAlert.screenX(AlertLayouts.reserveAlert.baseWidth*0.5f),AlertLayouts.reserveAlert.screenY(AlertLayouts.reserveAlert.baseHeight*0.5f),AlertLayouts.reserveAlert.screenWidth,AlertLayouts.reserveAlert.screenHeight, 0.5f, 0.5f);
				txtPos = SpriteRenderer.drawTexture(R.drawable.play_badge, false,AlertLayouts.reserveAlert.screenX(140), AlertLayouts.reserveAlert.screenY(4),AlertLayouts.reserveAlert.scaledWidth(160),AlertLayouts.reserveAlert.scaledHeight(72), 0.5f, 0.67f );
				FontStyles.wendyBlank.drawDoubleColumn(R.string.txt_Alert_Offers, GameHolder.getContext().getString(R.string.txt_Alert_Offers), AlertLayouts.reserveAlert.screenX(140), txtPos[1]+(txtPos[3]*0.55f), txtPos[2]*1.2f,txtPos[3]*1.2f, AlertLayouts.reserveAlert.scaledFont(0.43f), -7,-1,255,0);

				SpriteRenderer.drawTexture(R.drawable.life_purchase_bg_green, false, AlertLayouts.reserveAlert.screenX(140),AlertLayouts.reserveAlert.screenY(82),AlertLayouts.reserveAlert.scaledWidth(250),AlertLayouts.reserveAlert.scaledHeight(98), 0.5f, 0.5f);
				
				// Each row holds: x, icon y, button y, and the coin cost shown (200, 500, 1000).
				float lifeDraw[][]={
									 {62,70,104,200},
									 {140,70,104,500},
									 {217,70,104,1000}
									};
				// The life counts printed on the hearts, indexed the same way as lifeDraw.
				String lifeText[]={"5","20","100"};
				
				for(int i=0;i<lifeButtons.length;i++){
					SpriteRenderer.drawTexture(R.drawable.heart, false, AlertLayouts.reserveAlert.screenX(lifeDraw[i][0]),AlertLayouts.reserveAlert.screenY(lifeDraw[i][1]),AlertLayouts.reserveAlert.scaledWidth(38),AlertLayouts.reserveAlert.scaledHeight(38), 0.5f, 0.5f);
					
					FontStyles.daysLabel.drawAndMeasure(5,""+lifeText[i], AlertLayouts.reserveAlert.screenX(lifeDraw[i][0]),AlertLayouts.reserveAlert.screenY(lifeDraw[i][1]),100,50, AlertLayouts.reserveAlert.scaledFont(0.4f), -6, -1,255,0);
					lifeButtons[i].placeAt(AlertLayouts.reserveAlert.screenX(lifeDraw[i][0]), AlertLayouts.reserveAlert.screenY(lifeDraw[i][2]),AlertLayouts.reserveAlert.scaledWidth(60),AlertLayouts.reserveAlert.scaledHeight(25), 0.5f,0.5f);
					lifeButtons[i].update();
					
					
					float[] buyPos = lifeButtons[i].drawData;
					// The coin icon sits at 22% of the button width and the cost at 61%. With
					// index 0 at 100 and a width of 60, that gives 113.2 and 136.6.
					float c_x = buyPos[0]+(buyPos[2]*0.22f);
					float l_x = buyPos[0]+(buyPos[2]*0.61f);
					
					SpriteRenderer.drawTexture(R.drawable.coin, false, c_x,AlertLayouts.reserveAlert.screenY(lifeDraw[i][2]),AlertLayouts.reserveAlert.scaledWidth(18),AlertLayouts.reserveAlert.scaledHeight(18), 0.5f, 0.5f);
					FontStyles.grayLabel.drawAndMeasure(5,""+(int)lifeDraw[i][3],  l_x,AlertLayouts.reserveAlert.screenY(lifeDraw[i][2]), (buyPos[2]*0.9f),(buyPos[3]*0.9f),AlertLayouts.reserveAlert.scaledFont(0.37f), -5, -1,255,0);
		
					// The tag x values here are 168 and 245, against 173 and 250 in the coin-pack
					// layout.
					if(i==1){
	        			SpriteRenderer.drawSpriteNoFlip(R.drawable.tag_type2, AlertLayouts.reserveAlert.screenX(168), AlertLayouts.reserveAlert.screenY(90),AlertLayouts.reserveAlert.scaledWidth(30),AlertLayouts.reserveAlert.scaledHeight(30), 0.5f, 0.5f);
	        			SpriteRenderer.beginCameraFrame(315, AlertLayouts.reserveAlert.screenX(168),AlertLayouts.reserveAlert.screenY(90), 0, 0, 0, 1);
	        			FontStyles.wendyDigitsLabel.drawAndMeasure(5,""+"-16%", AlertLayouts.reserveAlert.screenX(168),AlertLayouts.reserveAlert.screenY(90),AlertLayouts.reserveAlert.scaledWidth(30),AlertLayouts.reserveAlert.scaledHeight(30), AlertLayouts.reserveAlert.scaledFont(0.26f), -8, Color.rgb(255, 255, 255),255, 0);
	        			SpriteRenderer.restoreDefaultView();
					}
					if(i==2){
	        			SpriteRenderer.drawSpriteNoFlip(R.drawable.tag_type2, AlertLayouts.reserveAlert.screenX(245), AlertLayouts.reserveAlert.screenY(90),AlertLayouts.reserveAlert.scaledWidth(30),AlertLayouts.reserveAlert.scaledHeight(30), 0.5f, 0.5f);
	        			SpriteRenderer.beginCameraFrame(315, AlertLayouts.reserveAlert.screenX(245),AlertLayouts.reserveAlert.screenY(90), 0, 0, 0, 1);
	        			FontStyles.wendyDigitsLabel.drawAndMeasure(5,""+"-20%", AlertLayouts.reserveAlert.screenX(245),AlertLayouts.reserveAlert.screenY(90),AlertLayouts.reserveAlert.scaledWidth(30),AlertLayouts.reserveAlert.scaledHeight(30), AlertLayouts.reserveAlert.scaledFont(0.26f), -8, Color.rgb(255, 255, 255),255, 0);
	        			SpriteRenderer.restoreDefaultView();
					}
				}
				FontStyles.wendyBlank.drawDoubleRow(20,"For More Offers", AlertLayouts.reserveAlert.screenX(150), AlertLayouts.reserveAlert.top+(AlertLayouts.reserveAlert.screenHeight*0.82f), AlertLayouts.reserveAlert.screenHeight*0.9f, AlertLayouts.reserveAlert.screenHeight*0.3f,AlertLayouts.reserveAlert.scaledFont(0.37f), -6,Color.rgb(255, 255, 255),255, 1);
				
				storeButton.placeAt(AlertLayouts.reserveAlert.screenX(190), AlertLayouts.reserveAlert.top+(AlertLayouts.reserveAlert.screenHeight*0.83f),AlertLayouts.reserveAlert.scaledWidth(65),AlertLayouts.reserveAlert.scaledHeight(25), 0.5f,0.5f);
				storeButton.update();
				AlertLayouts.reserveAlert.scaledFont(0.48f);
				AlertLayouts.reserveAlert.scaledWidth(65);
				FontStyles.storeLabel.drawDoubleRow(10,"STORE", storeButton.drawData[0]+(storeButton.drawData[2]*0.49f), storeButton.drawData[1]+(storeButton.drawData[3]*0.5f), AlertLayouts.reserveAlert.scaledWidth(70), AlertLayouts.reserveAlert.scaledHeight(30), AlertLayouts.reserveAlert.scaledFont(0.4f), -6,Color.rgb(255, 255, 255),255, 0);
				
				closeButton.placeAt(AlertLayouts.reserveAlert.screenX(268), AlertLayouts.reserveAlert.screenY(7),AlertLayouts.reserveAlert.scaledWidth(27),AlertLayouts.reserveAlert.scaledHeight(22), 0.9f,0.08f);
				closeButton.update();
				break;
		}
	}

	//Alert Click
	public boolean handleTouch(float x, float y, int event) {
		
		// Always returns true, so every event reaching this method counts as handled by the alert.
		// Nothing is forwarded while a Haptics dialog is open or the tween is still running.
		if(Haptics.isDialogOpen()){
			return true;
		}
		if(!StateHolder.alertTween.isFinished()){
			return true;
		}
		
		switch(getAlertType()){
			// Type 0 forwards every event kind, while the other types filter by action.
			case 0:
				closeButton.onTouch(x, y,event);
				if(!FriendsScreen.sharePanelShown){
					addFriendsButton.onTouch(x, y,event);
				}
				break;
			case 1:
				// Only ACTION_DOWN and ACTION_UP are forwarded, so e.g. ACTION_MOVE reaches no
				// button. Store and close receive the event before the pack buttons.
				if(event==MotionEvent.ACTION_DOWN){
					storeButton.onTouch(x, y,MotionEvent.ACTION_DOWN);
					closeButton.onTouch(x, y,MotionEvent.ACTION_DOWN);
					for(Sprite b:lifeButtons){
						b.onTouch(x, y,MotionEvent.ACTION_DOWN);
					}
				}
				if(event==MotionEvent.ACTION_UP){
					storeButton.onTouch(x, y,MotionEvent.ACTION_UP);
					closeButton.onTouch(x, y,MotionEvent.ACTION_UP);
					for(Sprite b:lifeButtons){
						b.onTouch(x, y,MotionEvent.ACTION_UP);
					}
				}
				break;
			case 2:
				// Same filtering as type 1, applied to the coin-pack buttons.
				if(event==MotionEvent.ACTION_DOWN){
					storeButton.onTouch(x, y,MotionEvent.ACTION_DOWN);
					closeButton.onTouch(x, y,MotionEvent.ACTION_DOWN);
					for(Sprite b:coinButtons){
						b.onTouch(x, y,MotionEvent.ACTION_DOWN);
					}
				}
				if(event==MotionEvent.ACTION_UP){
					storeButton.onTouch(x, y,MotionEvent.ACTION_UP);
					closeButton.onTouch(x, y,MotionEvent.ACTION_UP);
					for(Sprite b:coinButtons){
						b.onTouch(x, y,MotionEvent.ACTION_UP);
					}
				}
				break;
			case 3:
				// Same filtering again, with the combo button in place of a pack array.
				if(event==MotionEvent.ACTION_DOWN){
					storeButton.onTouch(x, y,MotionEvent.ACTION_DOWN);
					closeButton.onTouch(x, y,MotionEvent.ACTION_DOWN);
					comboBuyButton.onTouch(x, y,MotionEvent.ACTION_DOWN);
				}
				if(event==MotionEvent.ACTION_UP){
					storeButton.onTouch(x, y,MotionEvent.ACTION_UP);
					closeButton.onTouch(x, y,MotionEvent.ACTION_UP);
					comboBuyButton.onTouch(x, y,MotionEvent.ACTION_UP);
				}
				break;
		}

		
		
		return true;
	}

	/**
	 * Read by the constructor, draw, handleTouch and the store listener. alertType is public, so
	 * code outside this class can also change what they see.
	 */
	public int getAlertType() {
		return alertType;
	}
	
	
}
