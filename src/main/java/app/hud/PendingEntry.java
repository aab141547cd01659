/*
 * Plain holder for a pending item's label, level, count and score.
 */
package app.hud;

class PendingEntry {
	        String label;
	        int level;
	        int count;
	        int score;

	        public PendingEntry() {
	        }
	    }
