// Stand-in for Firebase Dynamic Links' PendingDynamicLinkData (outside library, renamed a7.h_2).
package a7;

import android.net.Uri;

public class h_2 {
    private final Uri link;

    h_2(Uri link) {
        this.link = link;
    }

    /** getLink */
    public Uri a() {
        return link;
    }
}
