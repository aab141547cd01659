// Stand-in for AdMob's com.google.android.gms.ads.RequestConfiguration and its Builder (outside library; formerly p2.t_2 and p2.t_2.a_2).
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {

    public static class Builder {
        public Builder setTestDeviceIds(List<String> ids) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
