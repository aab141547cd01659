/*
 * Clears render target 3, lets `Board` show the level, then calls `unbindToLogicalThird`, in that
 * order.
 */
package app.coin;

import app.render.SpriteRenderer;

import com.ralrozo.swipedgeo.Board;

public class LevelEndHelper {
    public static void finishLevel(int _levelNum) {
        SpriteRenderer.clearRenderTarget(3);
        Board.showLevel(_levelNum);
        SpriteRenderer.unbindToLogicalThird();
    }
}
