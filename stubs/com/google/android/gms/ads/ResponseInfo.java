// Stand-in for AdMob's com.google.android.gms.ads.ResponseInfo (outside library; formerly p2.u_2).
package com.google.android.gms.ads;

public class ResponseInfo {
    @Override
    public String toString() {
        return "{}";
    }
}
