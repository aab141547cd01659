/*
 * Boots the game, then checks that the manifest names IGT_BackupAgent with backup allowed, and
 * that the created agent registers exactly one helper, under the key "prefs", whose preference
 * groups are the game's settings and progress files in that order. It ends by checking that each
 * of those files exists on disk with content, so the backup covers data the game has really
 * written.
 */
package com.ralrozo.an.friends;

import static org.junit.Assert.*;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.pm.ApplicationInfo;
import com.ralrozo.swipedgeo.*;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.BackupAgentController;
import org.robolectric.annotation.Config;

/**
 * The manifest names the backup agent, and the agent's helper backs up the preference files
 * the game writes. (The helper's file copy itself is native framework code, which the host does not run.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InlineGLSurfaceViewShadow.class)
public class IGT_BackupAgentTest {
    /**
     * Reads a field by reflection, private ones too, with o null for a static field; only fields
     * declared on c itself are found, hence the explicit framework classes below.
     */
    static Object field(Class<?> c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void theAgentBacksUpTheFilesTheGameWrites() throws Exception {
        GameHost host = GameHost.boot();
        ApplicationInfo app = host.activity.getApplicationInfo();
        assertEquals(IGT_BackupAgent.class.getName(), app.backupAgentName);
        assertTrue((app.flags & ApplicationInfo.FLAG_ALLOW_BACKUP) != 0);

        // The controller runs the agent's onCreate, where its helpers are added; the helper map
        // sits in private framework fields read by reflection.
        IGT_BackupAgent agent = BackupAgentController.of(new IGT_BackupAgent()).create().get();
        Map<?, ?> helpers = (Map<?, ?>) field(android.app.backup.BackupHelperDispatcher.class,
                field(BackupAgentHelper.class, agent, "mDispatcher"), "mHelpers");
        assertEquals("[prefs]", helpers.keySet().toString());
        String[] files = (String[]) field(SharedPreferencesBackupHelper.class, helpers.get("prefs"), "mPrefGroups");
        assertEquals(Arrays.asList(IGT_GameActivity.settings.getPrefName(), IGT_GameActivity.progress.getPrefName()), Arrays.asList(files));
        for (String name : files) {
            // length() is 0 for a missing file as well as an empty one, so both fail here.
            File f = new File(host.activity.getApplicationInfo().dataDir, "shared_prefs/" + name + ".xml");
            assertTrue(f + " written by the game", f.length() > 0);
        }
    }
}
