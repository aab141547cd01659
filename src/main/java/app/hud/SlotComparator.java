/*
 * Orders friend entries ascending by one score column, picked by a static index shared by all
 * instances.
 */
package app.hud;

import java.util.Comparator;

class SlotComparator implements Comparator<FriendEntry> {
	    private static int sortIndex;
	    public static void setSortIndex(int sortIndex) {
	        // Input is 1-based: setSortIndex(1) selects scores[0].
	        SlotComparator.sortIndex = sortIndex-1;
	    }
	
	    public SlotComparator() {
	    }
	
	    @Override
	    public int compare(FriendEntry pn1, FriendEntry o2) {
	        Float firstF = Float.valueOf(pn1.scores[sortIndex]);
	        return (firstF.compareTo(Float.valueOf(o2.scores[sortIndex])));
	    }
	
	}
