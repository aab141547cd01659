package app.hud;

/**
 * Stored in FriendEntry.pendingByIndex under an integer index.
 */
class PendingEntry {
	        String name;
	        int index;
	        int count;
	        int total;

	        public PendingEntry() {
	        }
	    }
