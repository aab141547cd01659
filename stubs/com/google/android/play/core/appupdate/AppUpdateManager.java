// Stand-in for Play Core's AppUpdateManager (outside library): plays the store's part from system properties; with appupdate.available unset the query fails (on the main looper), so no update is offered.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.install.InstallState;

import java.util.ArrayList;
import java.util.List;

import h6.d_2;

public class AppUpdateManager {
    private final List<a6.a_2> listeners = new ArrayList<>();

    public d_2<AppUpdateInfo> getAppUpdateInfo() {
        d_2<AppUpdateInfo> task = new d_2<>();
        boolean answered = System.getProperty("appupdate.available") != null;
        new Handler(Looper.getMainLooper()).post(() -> task.complete(answered ? new AppUpdateInfo() : null,
                answered ? null : new Exception("Update service not reachable")));
        return task;
    }

    public void registerListener(a6.a_2 listener) {
        listeners.add(listener);
    }

    /** A flexible update (type 0) downloads at once: listeners hear status 11 (downloaded) on the main looper. */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int type, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (type == 0) {
            new Handler(Looper.getMainLooper()).post(() -> {
                for (a6.a_2 listener : new ArrayList<>(listeners)) listener.a(new InstallState(11, 1, 1));
            });
        }
        return true;
    }
}
