/*
 * Keeps the current level index and its label, and starts that level's music. levelNames is keyed
 * by raw sound resource ids, so selectLevel expects such an id and needs registerLevelNames to
 * have run first.
 */
package app.coin;

import com.ralrozo.swipedgeo.GameHolder;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import com.ralrozo.swipedgeo.R;

import java.util.HashMap;

public class LevelTracker {
	public static int levelIndex = 0;
	public static HashMap<Integer, String> levelNames = new HashMap<Integer, String>();
	public static String levelName;

	public static void selectLevel(int index, int fadeLength) {
		levelIndex = index;
		// HashMap.get gives null for an id that was never registered.
		levelName = levelNames.get(index);
		
		if (IGT_GameActivity.backgroundMusic != null) {
			if(GameScreen.isMusicEnabled()) {
				IGT_GameActivity.backgroundMusic.playTrack(GameHolder.getContext(), index, fadeLength);				
			}
		}
	}
	
	public static void registerLevelNames() {
		levelNames.put(R.raw.bg_game1, "G-1");
		levelNames.put(R.raw.bg_game2, "G-2");
		levelNames.put(R.raw.bg_game3, "G-3");
		levelNames.put(R.raw.bg_game4, "G-4");
		levelNames.put(R.raw.bg_game5, "G-5");
		levelNames.put(R.raw.bg_map1, "M-1");
		levelNames.put(R.raw.bg_map2, "M-2");
		levelNames.put(R.raw.bg_map3, "M-3");
		levelNames.put(R.raw.bg_map4, "M-4");
	}
}
