/*
 * Holds one row of a friends list: the friend's identity, six score values, request state, and
 * four tappable sprites. Each sprite's listener updates the shared FriendDatabase maps and
 * persists the change. The yes button accepts a request and clears its inbox messages, the ask
 * button records a request time, and the no and remove buttons toggle this entry's removed flag.
 */
package app.hud;

import com.ralrozo.swipedgeo.GameHolder;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import app.coin.SoundPlayer;
import game.sprite.Sprite;
import game.sprite.SpriteListener;

public class FriendEntry {
	    public int slot;
	    public long lastSeen;
	    public String key;
	    public String label;
	    public long savedAt;
	    public boolean removed = false;
	    public long askedTime = 0;
	    /**
	     * Six score columns; SlotComparator picks one of them by a 1-based index.
	     */
	    public long[] scores = new long[6];
    	public int rank = 0;
	    public Map<Integer, PendingEntry> pendingByIndex = new HashMap<Integer, PendingEntry>();
	    public Sprite noButton;
	    public Sprite yesButton;
	    public Sprite askButton;
	    public Sprite removeButton;
	
	    public FriendEntry() {
	    	noButton = new Sprite(R.drawable.btn_no, 0, 3.0f);
	    	// The yes button below uses the same position, size and anchor as this one.
	    	noButton.placeAt(230, 46, 27, 25, .5f, .5f);
	    	noButton.setEnabled(true);
	    	noButton.setListener(new SpriteListener() {
	    		@Override
	    		public void onSpriteTapped(Sprite sprite) {
	    			if (GameScreen.isSoundEnabled()){
	    				SoundPlayer.play(R.raw.button_sud);
	    			}
	    			// Tapping no only clears this entry's removed flag; nothing is saved.
	    			FriendEntry.this.removed = false;
	    		}
	    	});
	    	
	    	yesButton = new Sprite(R.drawable.btn_yes, 0, 3.0f);
	    	yesButton.placeAt(230, 46, 27, 25, .5f, .5f);
	    	yesButton.setEnabled(true);
	    	yesButton.setListener(new SpriteListener() {
	    		@Override
	    		public void onSpriteTapped(Sprite sprite) {
	    			if (GameScreen.isSoundEnabled()){
	    				SoundPlayer.play(R.raw.button_sud);
	    			}
	    			UserRecord recd;
	    			// Reuses the existing status record for this key or creates and registers one,
	    			// so each name keeps a single record in friendStatuses.
	    			if (FriendDatabase.friendStatuses.containsKey(FriendEntry.this.key)) {
	    				recd = FriendDatabase.friendStatuses.get(FriendEntry.this.key);
	    			    recd.accepted = true;
	    			} else {
	    				recd = new UserRecord();
	    				recd.name = FriendEntry.this.key;
	    				recd.accepted = true;
	    				FriendDatabase.friendStatuses.put(recd.name, recd);
	    			}
	    			// Both the temporary and the regular inbox message for this friend are dropped
	    			// from memory and from storage, and then the accepted status is saved.
	    			if (FriendDatabase.inbox.containsKey("temp~" + FriendEntry.this.key)) {
	 	    			FriendDatabase.inbox.remove("temp~" + FriendEntry.this.key);
	 	    			FriendDatabase.removeMessage(GameHolder.getContext(), "temp~" + FriendEntry.this.key);
	 	    		}
	    			if (FriendDatabase.inbox.containsKey(FriendEntry.this.key)) {
		    			FriendDatabase.inbox.remove(FriendEntry.this.key);
		    			FriendDatabase.removeMessage(GameHolder.getContext(), FriendEntry.this.key);
		    		}
	    			FriendDatabase.saveStatus(GameHolder.getContext(), recd, true);
	    		}
	    	});
	    	
	        // The ask and remove sprites get no placement here.
	        askButton = new Sprite(R.drawable.btn_f_ask, slot, 3.0f);
	        askButton.setEnabled(true);
	        askButton.setListener(new SpriteListener() {
	            @Override
	            public void onSpriteTapped(Sprite sprite) {
	                UserRecord recd;
	                if (FriendDatabase.friendStatuses.containsKey(FriendEntry.this.key)) {
	                    recd = (UserRecord) FriendDatabase.friendStatuses.get(FriendEntry.this.key);
	                } else {
	                    recd = new UserRecord();
	                    recd.name = FriendEntry.this.key;
	                    FriendDatabase.friendStatuses.put(recd.name, recd);
	                }
	                FriendEntry.this.askedTime = System.currentTimeMillis();
	                recd.asked = true;
	                FriendDatabase.saveStatus(GameHolder.getContext(), recd, true); 
	                // Only friends in the active list get their saved entry updated with the ask
	                // time; others just get the asked flag stored.
	                if (FriendDatabase.getActiveFriends().containsKey(FriendEntry.this.key)) {
	                    FriendDatabase.saveFriendWithTime(GameHolder.getContext(), FriendDatabase.getActiveFriends().get(FriendEntry.this.key), 
	                    true, (long) FriendEntry.this.askedTime);
	                }
	            }
	        });
	
	        // -- remove friend --
	        removeButton = new Sprite(R.drawable.btn_f_remove, slot, 3.0f);
	        removeButton.setEnabled(true);
	        removeButton.setListener(new SpriteListener() {
	            @Override
	            public void onSpriteTapped(Sprite sprite) {
	            	// Before this entry is marked, the removed flag is cleared on every active
	            	// friend whose status is missing or not accepted. Among those friends, only
	            	// this entry ends up marked, while accepted friends keep their flag.
	            	Set<Entry<String, FriendEntry>> friendSet = FriendDatabase.getActiveFriends().entrySet();
	            	for (Entry<String, FriendEntry> f : friendSet) {
		            	FriendEntry entry  = f.getValue();
		            	if (!FriendDatabase.friendStatuses.containsKey(entry.key) || !FriendDatabase.friendStatuses.get(entry.key).accepted) {
		            		if (entry.removed) {
		            			entry.removed = false;
		            		}
		            	}
	            	}
	            	FriendEntry.this.removed = true;
	            }
	        });
	        
	    	}
}
