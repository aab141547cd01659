/*
 * Boots with remote config turning on flexible in-app updates and an update reported as available,
 * waits for the download to queue a restart, then checks the update flow, the downloaded flag and
 * the stored time the alert was shown. It then taps the centre of the restart button and checks
 * that the queued restart, the downloaded flag and the flow are all cleared.
 */
package com.ralrozo.swipedgeo;

import static org.junit.Assert.*;

import com.ralrozo.an.swipedgeo.GameScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** With remote config enabling it and the store offering an update, the flexible update downloads and the restart dialog shows; Restart closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InlineGLSurfaceViewShadow.class)
public class InAppUpdateTest {
    @Test
    public void anAvailableUpdateDownloadsAndAsksForARestart() throws Exception {
        System.setProperty("remoteconfig.enable_update", "true");
        System.setProperty("remoteconfig.inapp_update_flexible", "true");
        System.setProperty("appupdate.available", "true");
        GameHost host = GameHost.boot();
        // The download finishes apart from the frames, so frames run with a short sleep until a
        // restart is queued or 100 frames pass; the checks below then report a timeout.
        for (int i = 0; i < 100 && !InAppUpdate.restartQueued; i++) {
            host.frames(1);
            Thread.sleep(5);
        }
        InAppUpdate update = IGT_GameActivity.inAppUpdate;
        assertNotNull(update);
        assertTrue(update.isUpdateFlowStarted());
        assertTrue(update.updateDownloaded);
        assertTrue(InAppUpdate.restartQueued);
        assertTrue(IGT_GameActivity.settings.getLong("updatealertshowntime", 0L, false) > 0);

        host.frames(60); // the dialog slides in
        float[] r = GameScreen.restartButton.drawData;
        // drawData holds x, y, width and height in logical units, so x + w / 2, y + h / 2 is the
        // button's centre.
        host.tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
        assertFalse(InAppUpdate.restartQueued);
        assertFalse(update.updateDownloaded);
        assertFalse(update.isUpdateFlowStarted());
    }
}
