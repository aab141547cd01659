// Stand-in for Firebase Remote Config's com.google.firebase.remoteconfig.FirebaseRemoteConfig (outside library; formerly remoteconfig.a_2): plays the server's part from system properties remoteconfig.<key>; with none given the fetch fails (on the main looper).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
    }

    /** Succeeds only when some remoteconfig.* property is given. */
    public Task<Boolean> fetchAndActivate() {
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("remoteconfig.")) {
                Task<Boolean> task = new Task<>();
                task.complete(true, null);
                return task;
            }
        }
        return Task.failed("Remote config server not reachable");
    }

    /** Fetched values are already active. */
    public void activate() {
    }

    /** "" when the key is not given. */
    public String getString(String key) {
        return System.getProperty("remoteconfig." + key, "");
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    /** 0 when the key is not given. */
    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
