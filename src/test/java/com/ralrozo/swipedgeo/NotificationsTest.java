package com.ralrozo.swipedgeo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNotificationManager;

/** The 3, 7 and 14-day reminders and the life-refill notice, posted only while the game is not visible. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InlineGLSurfaceViewShadow.class)
public class NotificationsTest {
    @Test
    public void remindersAndLifeNoticePostWhileTheGameIsHidden() throws Exception {
        GameHost host = GameHost.boot();
        NotificationManager m = (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager nm = shadowOf(m);
        // Visible: a spent life schedules the refill notice, which stays silent while the game shows.
        LifeManager.saveLives(11);
        LifeManager.setPrefLong("lifeAddTime", System.currentTimeMillis());
        LifeManager.scheduleLifeRefresh();
        idle(Duration.ofMinutes(11));
        assertEquals(0, nm.size());

        // Hidden: the loading's 3-day reminder and a new refill notice post.
        ShadowInstrumentation.getInstrumentation().callActivityOnStop(host.activity);
        assertFalse(IGT_GameActivity.activityVisible);
        LifeManager.saveLives(11);
        LifeManager.setPrefLong("lifeAddTime", System.currentTimeMillis());
        LifeManager.scheduleLifeRefresh();
        idle(Duration.ofMinutes(11));
        Notification n = nm.getNotification(0);
        assertNotNull(n);
        assertEquals("Swiped Geo : Lives refilled", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("SG-General", n.getChannelId());
        m.cancelAll();
        idle(Duration.ofDays(3));
        assertNotNull(nm.getNotification(0));
        assertNotEquals("Swiped Geo : Lives refilled", nm.getNotification(0).extras.getString(Notification.EXTRA_TITLE));
        m.cancelAll();
        idle(Duration.ofDays(4));
        assertNotNull(nm.getNotification(0));
        m.cancelAll();
        idle(Duration.ofDays(7));
        assertNotNull(nm.getNotification(0)); // the 14-day one

        // Switched off: nothing is left to post.
        m.cancelAll();
        IGT_GameActivity.cancelNotifications();
        idle(Duration.ofDays(30));
        assertEquals(0, nm.size());
    }

    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }
}
