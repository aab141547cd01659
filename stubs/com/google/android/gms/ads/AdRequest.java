// Stand-in for AdMob's com.google.android.gms.ads.AdRequest and its Builder (outside library; formerly p2.f_2 and p2.f_2.a_2).
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
