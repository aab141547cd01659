// Stand-in for AdMob's com.google.android.gms.ads.initialization.InitializationStatus (outside library; formerly u2.b_2).
package com.google.android.gms.ads.initialization;

import java.util.Collections;
import java.util.Map;

public class InitializationStatus {
    /** No mediation adapters. */
    public Map<String, Object> getAdapterStatusMap() {
        return Collections.emptyMap();
    }
}
