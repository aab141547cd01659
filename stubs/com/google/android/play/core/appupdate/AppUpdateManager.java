// Stand-in for Play Core's AppUpdateManager (outside library): plays the store's part from system properties; with appupdate.available unset the query fails (on the main looper), so no update is offered.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class AppUpdateManager {
    private final List<InstallStateUpdatedListener> listeners = new ArrayList<>();

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        Task<AppUpdateInfo> task = new Task<>();
        boolean answered = System.getProperty("appupdate.available") != null;
        new Handler(Looper.getMainLooper()).post(() -> task.complete(answered ? new AppUpdateInfo() : null,
                answered ? null : new Exception("Update service not reachable")));
        return task;
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    /** A flexible update (type 0) downloads at once: listeners hear status 11 (downloaded) on the main looper. */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int type, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (type == 0) {
            new Handler(Looper.getMainLooper()).post(() -> {
                for (InstallStateUpdatedListener listener : new ArrayList<>(listeners)) listener.onStateUpdate(new InstallState(11, 1, 1));
            });
        }
        return true;
    }
}
