/*
 * Points a static sprite, if one is set, at the spark image.
 */
package app.alerts;

import com.ralrozo.swipedgeo.R;

import game.sprite.Sprite;

public class SparkRenderer {

    private static Sprite sprite;

    public static void drawSpark() {
		if (sprite != null) sprite.setImageId(R.drawable.spark);
    }
}
