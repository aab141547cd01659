// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (outside library, renamed a_2): plays the server's part from system properties remoteconfig.<key>; with none given the fetch fails (on the main looper).
package com.google.firebase.remoteconfig;

import g5.g_2;

public class a_2 {
    private static final a_2 instance = new a_2();

    /** getInstance */
    public static a_2 k() {
        return instance;
    }

    /** setConfigSettingsAsync */
    public void t(r7.f_2 settings) {
    }

    /** fetchAndActivate: succeeds only when some remoteconfig.* property is given. */
    public g_2<Boolean> h() {
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("remoteconfig.")) {
                g_2<Boolean> task = new g_2<>();
                task.complete(true, null);
                return task;
            }
        }
        return g_2.failed("Remote config server not reachable");
    }

    /** activate: fetched values are already active. */
    public void f() {
    }

    /** getString: "" when the key is not given. */
    public String m(String key) {
        return System.getProperty("remoteconfig." + key, "");
    }

    /** getBoolean */
    public boolean i(String key) {
        return Boolean.parseBoolean(m(key));
    }

    /** getDouble: 0 when the key is not given. */
    public double j(String key) {
        try {
            return Double.parseDouble(m(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
