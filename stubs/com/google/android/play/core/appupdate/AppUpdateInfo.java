// Stand-in for Play Core's AppUpdateInfo (outside library): answers from the system properties appupdate.available, appupdate.versioncode and appupdate.installstatus.
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {

    /** 2 (update available) when appupdate.available is true, else 1 (not available). */
    public int updateAvailability() {
        return Boolean.getBoolean("appupdate.available") ? 2 : 1;
    }

    /** Both the flexible (0) and the immediate (1) type are allowed when an update is available. */
    public boolean isUpdateTypeAllowed(int type) {
        return updateAvailability() == 2;
    }

    public int availableVersionCode() {
        return Integer.getInteger("appupdate.versioncode", 0);
    }

    /** 0 (unknown) unless appupdate.installstatus says otherwise, e.g. 11 (downloaded). */
    public int installStatus() {
        return Integer.getInteger("appupdate.installstatus", 0);
    }
}
