/*
 * Shows an in-game rate prompt: a panel moves in, the player taps one of five stars or a close
 * button, then the panel moves out and draw acts on the choice. update draws the follow-up
 * RateScreen while shouldShowThanks is set and the panel while rateItAlertShowing is set. onTouch
 * sends input to the panel first, else to RateScreen. A star tap stores the rating and, after one
 * second, restarts the shared static Tween with false. Once that motion finishes, draw sends
 * ratings 1 to 3 to the feedback dialog, closes on 4, and on 5 persists a flag that stops
 * resetRatePrompt, then opens the store page or the thanks screen.
 */
package app.alert;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import app.alerts.AlertLayouts;
import app.alerts.Tween;
import app.coin.FontStyles;
import app.easing.LinearMap;
import app.render.SpriteRenderer;
import com.ralrozo.swipedgeo.GameHolder;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import com.ralrozo.swipedgeo.R;
import game.sprite.Sprite;
import game.sprite.SpriteListener;

import java.util.Timer;
import java.util.TimerTask;

public class RateItScreen {
 
	 /**
	  * Shared by the static methods and every instance; each constructor replaces it, so
	  * resetRatePrompt needs a RateItScreen to have been built first.
	  */
	 public static Tween sceneManager;
	 private final RateScreen rateScreen;
    public static boolean rateItAlertShowing;
    private Sprite closeButton;
    public static boolean androidMarketAvailable;
    private Sprite[] starImageView;
    /**
     * Zero means no star chosen; a tap sets 1 to 5, and draw resets it to 0 when the exit motion
     * ends.
     */
    private int starRating = 0;
    /**
     * Set only when a five-star choice finds no store available; update then draws RateScreen and
     * onTouch feeds it.
     */
    static boolean shouldShowThanks;
    /**
     * Blocks further star taps until draw handles the choice or resetRatePrompt clears it.
     */
    private static boolean starClicked; 
	private static final String LAST_TIME_SHOWN = "rate_it_last_time_shown";
	private static final String NUMBER_OF_TIMES = "rate_it_count";
	/**
	 * Set true only by the five-star branch of draw and false by ratings 1 to 4; resetRatePrompt
	 * does nothing while it is true.
	 */
	private static final String NO_THANKS_CLICKED = "rate_it_clicked";
	
 
    public static boolean showRatePrompt = false;
    
    public RateItScreen() {
     	// A new alert starts hidden until resetRatePrompt shows it, with the tween restarted in
     	// the slide-in direction.
     	sceneManager = new Tween();
        IGT_GameActivity.settings.getInt(NUMBER_OF_TIMES,0,false);
        IGT_GameActivity.settings.getLong(LAST_TIME_SHOWN,0,false);
     	// Must exist before init runs, since init calls rateScreen.createButtons.
     	rateScreen = new RateScreen(GameHolder.getContext());   
     	rateItAlertShowing = false;
		shouldShowThanks = false;
		sceneManager.restart(true);
		init();
	}
 
    /**
     * Resets the rate prompt so it is shown again, unless the user already chose to rate.
     */
    public static void resetRatePrompt() {
		// With no stored flag the default false applies and the prompt is shown.
		if (!IGT_GameActivity.settings.getBoolean(NO_THANKS_CLICKED, false,false)) {
			showRatePrompt = true; 
			rateItAlertShowing = true;
			starClicked = false;
			sceneManager.restart(true);
		}
    }
    
    public static int getAlertShownCount() {
    		return IGT_GameActivity.settings.getInt("rateItAlertShownCount",0,false);
    }
    
    private static long getAlertShownTime() {
    	return IGT_GameActivity.settings.getLong("rateItAlertShownTime",0,false);
    }
       
    public static boolean shouldShowRateAlert() {
    	// Passes while fewer than seven showings are stored and the clock has reached the stored
    	// time; count 6 with time 0 passes, count 7 never does.
    	return getAlertShownCount() < 7 && (System.currentTimeMillis() >= getAlertShownTime());
    }
    
    /**
     * Applies the star rating according to how many stars the user entered.
     */
    private void applyStarRating(int stars) {
    	// Skips the dialog when the intro controller or its input state is absent.
    	if (GameHolder.getGameActivity().introController != null &&
    			GameHolder.getGameActivity().introController.inputState != null)
    	GameHolder.getGameActivity().introController.inputState.showFeedbackDialog(stars);
    }
   
    private static void showCantOpenStoreToast() {
    	Toast.makeText(GameHolder.getContext(), 
				"Can't open Playstore", Toast.LENGTH_SHORT).show();
    }
    
    private static void showStoreNotInstalledToast() {
    	Toast.makeText(GameHolder.getContext(), 
				"Playstore not Installed", Toast.LENGTH_SHORT).show();
    }

    private void dispatchTouch(float x, float y, int actionCode) {
    	 // Touches reach the buttons only after the tween finishes, so taps during motion are
    	 // ignored.
    	 if (sceneManager.isFinished()){
			closeButton.onTouch((int) x, (int) y, actionCode);
		
			for (int j = 0; j < 5; j++) {
				starImageView[j].onTouch((int) x, (int) y, actionCode);
			}
    	 }
    	
      }
    
    
    public static void setAlertShownCount(int val) {
    	IGT_GameActivity.settings.setInt("rateItAlertShownCount",val,true);
    }    
    
    public static void setAlertShownTime(long value) {
    	IGT_GameActivity.settings.setLong("rateItAlertShownTime",value,true);
    }
     
    public void update() {
    	// The thanks screen is drawn first, so the panel lies over it if both flags are set.
    	if (RateItScreen.shouldShowThanks) { rateScreen.draw(); }
    	if (rateItAlertShowing) {
    		draw();
    	}	
    }
     
    public void draw() { 
    	float y;
        float alpha;
        if (sceneManager.isLooping()){
           // Moves from half the panel height plus 480 to 240 while alpha rises from 0 to 100; at
           // y 240 alpha is 100.
           y = sceneManager.tweenWithDuration(5f, AlertLayouts.rateItAlertLarge.height/2 + 480, 240, 3f, 1);
           alpha = LinearMap.interpolate(AlertLayouts.rateItAlertLarge.height/2 + 480, 240, 0, 100, y);
        }else {         	
        	// Moves from 240 to minus half the panel height while alpha falls from 100 to 0.
        	y = sceneManager.tweenWithDuration(5f, 240, -(AlertLayouts.rateItAlertLarge.height/2f), 3f, 0);	
        	alpha = LinearMap.interpolate(240, -(AlertLayouts.rateItAlertLarge.height/2f), 100, 0, y);			 
	        if (sceneManager.isFinished()){
	        	if (starClicked){
	        		starClicked = false;
	        		// up to 4 stars stay in the game, 5 stars open the store page
	        		if (starRating <= 3) {
	    	    		IGT_GameActivity.settings.setBoolean(NO_THANKS_CLICKED, false,false);
	    	    		IGT_GameActivity.settings.commitEditor();
	    	    		rateItAlertShowing = false;						
	    	    		shouldShowThanks = false;
						showRatePrompt = false;
						// Copied because starRating is reset to 0 below, before the posted
						// runnable runs.
						final int stars = starRating;
	    	    		GameHolder.getGameActivity().runOnUiThread(new Runnable() {
	    					public void run() {
	    						applyStarRating(stars);
	    					}
	    				});
	    			} else if (starRating == 4){
	    				IGT_GameActivity.settings.setBoolean(NO_THANKS_CLICKED, false,false);
	    				IGT_GameActivity.settings.commitEditor();
	    				rateItAlertShowing = false;						
	    				shouldShowThanks = false;
						showRatePrompt = false;
	    			}else {	 	  			
    				// Rating 5: restarts the thanks renderer and persists the flag as true.
    				RateScreen.renderer.restart(true); 	    				
    	    		IGT_GameActivity.settings.setBoolean(NO_THANKS_CLICKED, true, true);
    				rateItAlertShowing = false;						 
    				// With a store available, open the app's store page by package name; otherwise
    				// shouldShowThanks hands over to RateScreen.
    				if (RateItScreen.androidMarketAvailable) {
    					starClicked = false;
						showRatePrompt = false;
		    		   	try {
		    				Intent marketIntent = new Intent(Intent.ACTION_VIEW, 
		    						Uri.parse("market://details?id=" + GameHolder.getContext().getPackageName()));
		    				GameHolder.getContext().startActivity(marketIntent);
		    				
		    		   	} catch (Exception e) {
		    		   	  // The toast is posted to the UI thread; its message depends on whether
		    		   	  // the store app is installed.
		    		   	  if (IGT_GameActivity.isPlayStoreInstalled(GameHolder.getContext())){
		    			    GameHolder.getGameActivity().runOnUiThread(new Runnable() {
		    					public void run() {
		    						showCantOpenStoreToast();
		    					}
		    				});
		    		   	  }else {
			    			   GameHolder.getGameActivity().runOnUiThread(new Runnable() {
				 					public void run() {
				 						showStoreNotInstalledToast();
				 					}
				 				});
		    		   	  }
		    		   	}
    				}else {
    					shouldShowThanks = true;
    				}
    			}
	        	// rateItAlertShowing is already false here, so the restarted tween is not drawn
	        	// until the prompt is shown again.
	        	sceneManager.restart(true);		        	
	        }else{
	         	// Reached without a star tap, as after the close button: hide the prompt.
	         	shouldShowThanks = false;
				showRatePrompt = false;
	         	rateItAlertShowing = false;
			}
	        	// Reset in both cases so the next showing starts with no stars lit.
	        	starRating = 0;
	        }
        }

        AlertLayouts.rateItAlertLarge.setPosition(160, y ,0.5f,0.5f);
		GameRenderer.drawTint(alpha,.6f);
	 	SpriteRenderer.drawTexture(AlertLayouts.rateItAlertLarge.textureId, false, 
	    		AlertLayouts.rateItAlertLarge.x, AlertLayouts.rateItAlertLarge.y, AlertLayouts.rateItAlertLarge.width, 
	    		AlertLayouts.rateItAlertLarge.height, 0.5f, 0.5f);
		// The badge's returned dimensions place the "Rate Game" label, so the text follows the
		// badge size.
		float[] dim = SpriteRenderer.drawTexture(R.drawable.play_badge, false, 
	    		AlertLayouts.rateItAlertLarge.toScreenX(150-20), AlertLayouts.rateItAlertLarge.toScreenY(0), AlertLayouts.rateItAlertLarge.toScreenWidth(150), AlertLayouts.rateItAlertLarge.toScreenHeight(67), 
	    		0.5f, .67f);
	
		FontStyles.wendyBlank.drawDoubleColumn(15, "Rate Game", AlertLayouts.rateItAlertLarge.toScreenX(130),  dim[1]+dim[3]*0.545f, dim[2]*1.2f,dim[3]*1.2f,  AlertLayouts.rateItAlertLarge.toScreenScale(0.4f), -7, 0xffffffff, 255, 0);
		
		closeButton.placeAt(AlertLayouts.rateItAlertLarge.toScreenX(240+20), AlertLayouts.rateItAlertLarge.toScreenY(-2) , AlertLayouts.rateItAlertLarge.toScreenWidth(25), AlertLayouts.rateItAlertLarge.toScreenHeight(20) , 1f, 0f);
		closeButton.update();
	 
		// Star centres 30 units apart, symmetric about 130.
		int[] starXpos = {70, 100, 130, 160, 190};
  		for (int l = 0; l < 5; l++) {
			starImageView[l].placeAt(AlertLayouts.rateItAlertLarge.toScreenX(starXpos[l]),AlertLayouts.rateItAlertLarge.toScreenY(100), AlertLayouts.rateItAlertLarge.toScreenWidth(23), AlertLayouts.rateItAlertLarge.toScreenHeight(23), 0.5f, 0.5f);
			starImageView[l].update();
		}
		
		FontStyles.carterRedLabel.drawAndMeasure(40, "" + "How would you like to", AlertLayouts.rateItAlertLarge.toScreenX(130), AlertLayouts.rateItAlertLarge.toScreenY(45), AlertLayouts.rateItAlertLarge.width, AlertLayouts.rateItAlertLarge.height, AlertLayouts.rateItAlertLarge.toScreenScale(.4f), -5, 0xffffffff, 255f, 0);
		FontStyles.carterRedLabel.drawAndMeasure(40, "" + "rate your experience?", AlertLayouts.rateItAlertLarge.toScreenX(130), AlertLayouts.rateItAlertLarge.toScreenY(65), AlertLayouts.rateItAlertLarge.width, AlertLayouts.rateItAlertLarge.height, AlertLayouts.rateItAlertLarge.toScreenScale(.4f), -5, 0xffffffff, 255f, 0);
		
		if (starRating != 0) {
			// Draws filled stars over the first starRating slots; rating 3 fills those at 70, 100
			// and 130.
			for (int l = 1; l <= starRating; l++) {
				SpriteRenderer.drawTexture(R.drawable.star_center, false, AlertLayouts.rateItAlertLarge.toScreenX(starXpos[l-1]),		
						AlertLayouts.rateItAlertLarge.toScreenY(100), AlertLayouts.rateItAlertLarge.toScreenWidth(23), AlertLayouts.rateItAlertLarge.toScreenHeight(23), 0.5f, 0.5f);
		} }
    }
    
    public int getStarRating() {
    	return starRating;
    }
    
  public void init() {
	// setup close button
	  
	  closeButton= new Sprite(R.drawable.btn_close, 0, 3);
		closeButton.setEnabled(true);
		closeButton.setListener(new SpriteListener() {

			@Override
			public void onSpriteTapped(Sprite aSprite) {
				// Restarts the tween with false; when that motion finishes with starClicked false,
				// draw hides the prompt.
				sceneManager.restart(false);
			}
		});
  
	// setup star listeners
	starImageView = new Sprite[5];

	for (int k = 0; k < 5; k++) {
		starImageView[k] = new Sprite(R.drawable.star_disable_center, 0, 3);
		starImageView[k].placeAt(90 + k * 30, 320, 20, 20, 0.5f, 0.5f);
		starImageView[k].setEnabled(true);
	}
	for (int i = 0; i < 5; i++) {
		// Captured per index so star i gives rating i + 1; the third star, index 2, gives 3.
		final int starValue = i;
		starImageView[i].setListener(new SpriteListener() {

			@Override
			public void onSpriteTapped(Sprite aSprite) {
			 	if (!starClicked) {
					starClicked = true;
					starRating = starValue + 1;
					
		    		// After one second, on the timer's own thread, restart the tween, log the
		    		// rating, then cancel the timer to end that thread.
		    		final Timer timer = new Timer();
		    		timer.schedule(new TimerTask(){
		    			public void run(){
		    				sceneManager.restart(false);
		    				IGT_GameActivity.logRateItStar(starRating);
		    				timer.cancel();
		    			}
		    		}, 1000);		    					
				} 
			}
		});
	}
	for (int j = 0; j < 5; j++) {
		// draw places every star again each frame relative to the panel.
		starImageView[j].placeAt(90 + j * 30, 200, 20, 20, 0.5f, 0.5f);
		starImageView[j].setEnabled(true);
	} 
	rateScreen.createButtons(); 
  }
  
	public boolean onTouch(float x, float y, int actionCode) {
		// Input always counts as consumed, even when neither screen is active.
		if (rateItAlertShowing)dispatchTouch(x, y, actionCode);
    	else if (shouldShowThanks) rateScreen.handleTouch(x, y, actionCode);
	    	
	    return true;
	}
  
}
