package com.ralrozo.swipedgeo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.achievements.SceneManager;
import app.coin.CoinBoard;
import app.render.SpriteRenderer;
import com.ralrozo.an.swipedgeo.GameScreen;

import java.security.Permission;

import org.robolectric.Robolectric;
import server.GameServerStandIn;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start of the game under Robolectric: plays the GL thread's part (surface callbacks, frames,
 * queued events), feeds touches in SpriteRenderer's 320x480 logical units and tells what the game
 * shows. Every network address but loopback is refused, and System.exit does not end the JVM. The
 * media player plays every raw track as a one-minute tune.
 */
public final class GameHost {
    public final IGT_GameActivity activity;
    public final GameRenderer renderer;
    private final InlineGLSurfaceViewShadow gl;

    /** The game's HTTP servers and the connectivity probe, on loopback for the whole run. */
    public static final GameServerStandIn server = new GameServerStandIn();

    private GameHost() throws java.io.IOException {
        guardNetworkAndExit();
        if (System.getProperty("game.server") == null) {
            System.setProperty("game.server", server.start());
            System.setProperty("net.probe.host", "127.0.0.1");
            System.setProperty("net.probe.port", String.valueOf(server.port()));
        }
        // The host's media player knows no data source until told: every raw track is a one-minute tune.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        activity = Robolectric.buildActivity(IGT_GameActivity.class).setup().get();
        idle();
        gl = Shadow.extract(activity.glSurface);
        renderer = activity.gameController;
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, activity.glSurface.getWidth(), activity.glSurface.getHeight());
    }

    /** Builds the activity and runs frames until the loading screen has handed over to the menu. */
    public static GameHost boot() throws java.io.IOException {
        GameHost host = new GameHost();
        long end = System.currentTimeMillis() + 120_000;
        while (!(LoadingScreen.loadingFinished && GameRenderer.getScreenState() == 1) && System.currentTimeMillis() < end) {
            host.frames(1);
            try { Thread.sleep(2); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
        if (!LoadingScreen.loadingFinished) {
            StringBuilder b = new StringBuilder("the game did not finish loading:");
            for (java.lang.reflect.Field f : LoadingScreen.class.getDeclaredFields()) {
                if (f.getType() != int.class) continue;
                f.setAccessible(true);
                try {
                    b.append(' ').append(f.getName()).append('=').append(f.getInt(host.renderer.loadingScreen));
                } catch (IllegalAccessException ignored) { }
            }
            for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                if (!t.getKey().getName().startsWith("pool")) continue;
                b.append("\n").append(t.getKey().getName());
                for (StackTraceElement e : t.getValue()) b.append("\n  ").append(e);
            }
            throw new IllegalStateException(b.toString());
        }
        return host;
    }

    /** Runs n frames of 16 ms each. */
    public GameHost frames(int n) {
        for (int i = 0; i < n; i++) {
            GameRenderer.previousFrameTime = System.currentTimeMillis() - 16;
            renderer.onDrawFrame(null);
            gl.runQueued();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16)); // SystemClock (Scroller) moves too
        }
        return this;
    }

    public GameHost tap(float x, float y) {
        return swipe(x, y, x, y);
    }

    /** A tap at the centre of sprite s as it is placed now (x, y at its pivot, targetX/Y its size). */
    public GameHost tap(game.sprite.Sprite s) {
        return tap(s.x + (0.5f - s.scaleX) * s.targetX, s.y + (0.5f - s.scaleY) * s.targetY);
    }

    /** A field's value by reflection, private ones too (o is null for a static field). */
    public static Object field(Class<?> c, Object o, String name) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** A touch from (x1, y1) to (x2, y2) in logical units, then a few frames. */
    public GameHost swipe(float x1, float y1, float x2, float y2) {
        return swipe(x1, y1, x2, y2, 10);
    }

    /** The same touch, then n frames. */
    public GameHost swipe(float x1, float y1, float x2, float y2, int n) {
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, x1, y1);
        frames(2);
        for (int s = 1; s <= 4; s++) {
            touch(t + s * 16, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * s / 4, y1 + (y2 - y1) * s / 4);
            frames(1);
        }
        touch(t + 100, MotionEvent.ACTION_UP, x2, y2);
        return frames(n);
    }

    /** A touch down at the first (x, y), moved through each next one, released at the last. */
    public GameHost drag(float... xy) {
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        frames(2);
        for (int i = 2; i < xy.length; i += 2) {
            touch(t + i * 8, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
            frames(1);
        }
        touch(t + xy.length * 8 + 16, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
        return frames(10);
    }

    public GameHost back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        return frames(10);
    }

    /** One touch event at (x, y) in logical units, as the GL view gets it. */
    public void touch(long time, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(time, time, action, SpriteRenderer.toDeviceX(x), SpriteRenderer.toDeviceY(y), 0);
        activity.glSurface.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs steps separated by ';': "tap x y", "swipe x1 y1 x2 y2", "back", "frames n"; prints what
     * the game shows after each.
     */
    public GameHost run(String steps) {
        for (String step : steps.split(";")) {
            String[] w = step.trim().split("\\s+");
            switch (w[0]) {
                case "tap": tap(Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
                case "swipe": swipe(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4])); break;
                case "back": back(); break;
                case "frames": frames(Integer.parseInt(w[1])); break;
                default: continue;
            }
            System.out.println(step.trim() + " -> " + describe());
        }
        return this;
    }

    /** One line of what the game shows now. */
    public String describe() {
        return "screen=" + GameRenderer.getScreenState() + " popup=" + GameScreen.getScreenState()
                + " scene=" + SceneManager.getScreenId() + " mode=" + Board.gameMode + " board=" + Board.hintCount
                + " score=" + Board.scoreCounter.count + "/" + Board.targetScore + " moves=" + Board.movesLeft
                + " coins=" + CoinBoard.getGameCoins() + " lives=" + LifeManager.getLives()
                + " music=" + com.ralrozo.an.gllibrary.music.BackgroundMusic.isPlaying();
    }

    private static void guardNetworkAndExit() {
        if (System.getSecurityManager() instanceof Guard) return;
        System.setSecurityManager(new Guard());
    }

    private static final class Guard extends SecurityManager {
        @Override public void checkPermission(Permission perm) { }
        @Override public void checkPermission(Permission perm, Object context) { }
        @Override public void checkExit(int status) {
            for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
                if (e.getClassName().startsWith("com.ralrozo.") && !e.getClassName().startsWith(GameHost.class.getName())) throw new SecurityException("System.exit(" + status + ") kept from ending the host");
            }
        }
        @Override public void checkConnect(String host, int port) {
            String h = host.startsWith("[") ? host.substring(1, host.length() - 1) : host;
            if (!(h.equals("localhost") || h.startsWith("127.") || h.equals("::1") || h.equals("0:0:0:0:0:0:0:1"))) {
                throw new SecurityException("network refused: " + host);
            }
        }
        @Override public void checkConnect(String host, int port, Object context) { checkConnect(host, port); }
    }
}
