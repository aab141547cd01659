package app.achievements;

import android.view.MotionEvent;

import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.swipedgeo.R;

import app.coin.StateHolder;
import app.render.SpriteRenderer;

/**
 * Screen 17, the about panel: it slides in on bufferE and rolls the about text upward from
 * state.scrollTop (GameMenu starts it at 600, below the panel). A drag moves the text; the
 * close button is closeButtons[1].
 */
public class AchievementsPanel {
    public static final State state = new State();
    public static final Handler handler = new Handler();

    public static class State {
        public float scrollTop;
    }

    public static class Handler {
        private float lastY;

        public void onTouch(float x, float y, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                state.scrollTop += y - lastY;
            }
            lastY = y;
            GameScreen.closeButtons[1].onTouch(x, y, event.getAction());
        }
    }

    public static void update() {
        float panelY = StateHolder.bufferE.tweenWithDuration(4f, -240f, 240f, 3f, 1);
        GameRenderer.drawBlackTint(60, 0.6f);
        float[] box = SpriteRenderer.drawTexture(R.drawable.about, false, 160f, panelY, 300f, 420f, 1f, 0.5f, 0.5f);
        state.scrollTop -= GameRenderer.getFrameDelta() * 0.03f;
        if (state.scrollTop < -600f) {
            state.scrollTop = 600f;
        }
        SpriteRenderer.setScissor(box[0], box[1], box[2], box[3]);
        SpriteRenderer.drawTexture(R.drawable.about_text, false, 160f, panelY - 210f + state.scrollTop, 260f, 600f, 1f, 0.5f, 0f);
        SpriteRenderer.disableScissor();
        GameScreen.closeButtons[1].placeAt(285f, panelY - 200f, 25f, 25f, 0.5f, 0.5f);
        GameScreen.closeButtons[1].update();
    }
}
