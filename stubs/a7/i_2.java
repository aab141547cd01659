// Stand-in for Firebase Dynamic Links' ShortDynamicLink (outside library, renamed a7.i_2).
package a7;

import android.net.Uri;

public class i_2 {
    private final Uri shortLink;
    private final Uri previewLink;

    i_2(Uri shortLink, Uri previewLink) {
        this.shortLink = shortLink;
        this.previewLink = previewLink;
    }

    /** getShortLink */
    public Uri q1() {
        return shortLink;
    }

    /** getPreviewLink */
    public Uri f2() {
        return previewLink;
    }
}
