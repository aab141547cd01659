package map;

import com.ralrozo.an.swipedgeo.GameScreen;

/**
 * The map HUD (coin, life and wheel bars). setVisible slides it in from 80 units above, or back
 * out; shown is true while the map camera rests.
 */
public class MapHud {
    public static boolean shown;

    public static void setVisible(boolean value) {
        GameScreen.hudFrom = value ? 80.0F : 0.0F;
        GameScreen.hudTo = value ? 0.0F : 80.0F;
        GameScreen.hudEase = 4;
        GameScreen.hudTween.resetState();
    }
}
