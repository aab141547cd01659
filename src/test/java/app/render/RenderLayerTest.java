/*
 * Checks the rendering and animation helpers without a real screen: SpriteRenderer loads a texture
 * and an atlas from the app's assets and reports drawn rectangles, frame UVs and frame sizes;
 * Tween advances by the renderer's frame times; an alert Viewport maps its design units to the
 * screen; and LinearMap interpolates. setUp fixes a 640x960 device with a 320x480 logical
 * projection before every test, and the expected numbers below are worked out in those logical
 * units.
 */
package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralrozo.swipedgeo.GameRenderer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Scanner;

import app.alerts.AlertLayouts;
import app.alerts.Tween;
import app.alerts.Viewport;
import app.easing.LinearMap;

@RunWith(RobolectricTestRunner.class)
public class RenderLayerTest {

    /**
     * Key under which the fruit atlas is registered; loadAtlas, getFrameUv and getFrameSize must
     * all be given this same key.
     */
    private static final int FRUITS = 1416733338;
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // A 640x960 device with a 320x480 projection makes one logical unit two device pixels on
        // each axis.
        SpriteRenderer.init(640, 960);
        SpriteRenderer.setProjection(320, 480);
        SpriteRenderer.setScreenSize(640, 960, 0);
    }

    @Test
    public void aTextureIsLoadedFromAnAsset() throws Exception {
        // 4242 is only the id used to read the texture back out of the renderer's map.
        SpriteRenderer.loadTextureFromAsset(context, 4242, "Game/Fruits/fruits.png", false);

        // textures is a private static map, so reflection reads it with a null instance to check
        // that a GL texture name above zero was stored for the id.
        Field f = SpriteRenderer.class.getDeclaredField("textures");
        f.setAccessible(true);
        TextureHolder holder = ((Map<Integer, TextureHolder>) f.get(null)).get(4242);
        assertNotNull(holder);
        assertTrue(holder.textureId > 0);
        // Drawing it returns the pivot-adjusted rectangle in logical units.
        float[] rect = SpriteRenderer.drawTexture(4242, false, 100, 100, 40, 20, 0.5f, 0.5f);
        // A pivot of 0.5, 0.5 moves the top-left corner back by half the size: 100 - 0.5 * 40 = 80
        // and 100 - 0.5 * 20 = 90.
        assertEquals(80f, rect[0], 1e-4);
        assertEquals(90f, rect[1], 1e-4);
    }

    @Test
    public void anAtlasFrameGivesItsUv() throws Exception {
        SpriteRenderer.loadAtlas(context, FRUITS, "Game/Fruits/fruits.png", "Game/Fruits/fruitsJson.json");

        // The expected values come from the same JSON asset the atlas was built from, so they
        // follow its frame and size data.
        JSONObject root;
        try (InputStream in = context.getAssets().open("Game/Fruits/fruitsJson.json")) {
            // The \A delimiter makes Scanner return the whole stream as one token.
            root = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        JSONObject frame = root.getJSONObject("frames").getJSONObject("dragonfruit.png").getJSONObject("frame");
        JSONObject size = root.getJSONObject("meta").getJSONObject("size");
        float w = size.getInt("w"), h = size.getInt("h");

        float[] uv = SpriteRenderer.getFrameUv(FRUITS, "dragonfruit.png");
        // Each UV edge is a pixel edge divided by the atlas size in meta.size: u0 = x / w, v0 = y
        // / h, u1 = (x + frame w) / w, v1 = (y + frame h) / h.
        assertEquals(frame.getInt("x") / w, uv[0], 1e-6);
        assertEquals(frame.getInt("y") / h, uv[1], 1e-6);
        assertEquals((frame.getInt("x") + frame.getInt("w")) / w, uv[2], 1e-6);
        assertEquals((frame.getInt("y") + frame.getInt("h")) / h, uv[3], 1e-6);
        float[] source = SpriteRenderer.getFrameSize(FRUITS, "dragonfruit.png");
        assertTrue(source[0] > 0 && source[1] > 0);
    }

    @Test
    public void aTweenRunsOverFrameTimeToItsEndValue() {
        Tween tween = new Tween();
        float value = 0;
        long now = 1000;
        int frames = 0;
        // The frame times are set by hand 16 ms apart on each pass; the cap of 1000 frames stops
        // the loop if the tween never finishes.
        while (!tween.isFinished() && frames < 1000) {
            GameRenderer.previousFrameTime = now;
            now += 16;
            GameRenderer.currentFrameTime = now;
            // One second, linear from 10 to 110.
            value = tween.tweenWithDuration(1, 10, 110, 1, 30);
            frames++;
            // After 31 steps of 16 ms, 496 ms of the one-second tween have passed, so the linear
            // value is 10 + 100 * 0.496 = 59.6.
            if (frames == 31) {
                assertEquals(10 + 100 * 0.496f, value, 1e-3);
            }
        }
        assertTrue(tween.isFinished());
        // 62 steps reach only 992 ms; the 63rd reaches 1008 ms, past the duration, and finishes
        // the tween at its end value.
        assertEquals(63, frames);
        assertEquals(110f, value, 1e-4);
        // resetState clears the finished flag so the same Tween can run again.
        tween.resetState();
        assertFalse(tween.isFinished());
    }

    @Test
    public void aPanelMapsItsDesignUnitsToTheScreen() {
        // initLayouts fills the static alert viewports; setPosition then centres this one at (160,
        // 240), the middle of the logical screen.
        new AlertLayouts().initLayouts();
        Viewport v = AlertLayouts.squareAlertMedium;
        v.setPosition(160, 240, 0.5f, 0.5f);
        // 640x960 keeps the 320x480 shape, so the nominal 260x222 stays within 300x300 as is.
        assertEquals(260f, v.width, 1e-3);
        assertEquals(222f, v.height, 1e-3);
        // left = 160 - 0.5 * 260 = 30.
        assertEquals(30f, v.left, 1e-3);
        // Design x 170 lands at screen x 160, so design units scale by 260 / 340: 30 + 170 * 260 /
        // 340 = 160, and scaleWidth(170) gives 130.
        assertEquals(160f, v.toScreenX(170), 1e-3);
        assertEquals(v.top, v.toScreenY(0), 1e-3);
        assertEquals(130f, v.scaleWidth(170), 1e-3);
        // Text scales by the same 260 / 340 factor as widths.
        assertEquals(0.4f * 260 / 340, v.scaleText(0.4f), 1e-5);
    }

    @Test
    public void easingMapsLinearlyAndThroughThreePoints() {
        // 0.5 of the way from 0 to 255 is 127.5; for ease, 15 is halfway from 10 to 20 and 50 is
        // halfway from 100 to 0.
        assertEquals(127.5f, LinearMap.mapRange(0, 1, 0, 255, 0.5f), 1e-4);
        assertEquals(50f, LinearMap.ease(10, 20, 100, 0, 15), 1e-4);
        // pingPong maps inputs 0, 50 and 100 to -4, 4 and -4, so input 100 gives -4 and input 50
        // gives 4.
        assertEquals(-4f, LinearMap.pingPong(0, 50, 100, -4, 4, -4, 100), 1e-4);
        assertEquals(4f, LinearMap.pingPong(0, 50, 100, -4, 4, -4, 50), 1e-4);
    }
}
