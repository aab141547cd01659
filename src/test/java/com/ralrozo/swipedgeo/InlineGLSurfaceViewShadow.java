/*
 * Stands in for GLSurfaceView under Robolectric with no GL thread: setRenderer keeps the renderer
 * in a public field, version and render-mode calls do nothing, and queueEvent holds runnables
 * until runQueued runs them on the caller's thread.
 */
package com.ralrozo.swipedgeo;

import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

/** Test-only: no GL thread; the host plays its part, and queued events run when the host says so. */
@Implements(GLSurfaceView.class)
public class InlineGLSurfaceViewShadow extends ShadowGLSurfaceView {
    public GLSurfaceView.Renderer renderer;
    private final List<Runnable> queue = new ArrayList<>();

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer r) { renderer = r; }

    @Implementation
    protected void setEGLContextClientVersion(int version) { }

    @Implementation
    protected void setRenderMode(int mode) { }

    @Implementation
    protected void queueEvent(Runnable r) {
        synchronized (queue) { queue.add(r); }
    }

    public void runQueued() {
        List<Runnable> copy;
        // Copies and clears under the lock, then runs outside it, so a runnable that queues
        // another leaves it for the next call.
        synchronized (queue) { copy = new ArrayList<>(queue); queue.clear(); }
        for (Runnable r : copy) r.run();
    }
}
