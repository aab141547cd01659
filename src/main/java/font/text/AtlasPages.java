/*
 * Hands out atlas blocks from two shared page slots and creates each page the first time it is
 * needed. Kind 1 requests try slot 0 first and fall back to slot 1; other kinds only use slot 1.
 * When slot 1 has no room, the code calls FontText.clear() and retries, then calls
 * FontText.evict(1) and retries once more, returning null if every try fails. A returned page has
 * kind set to the request's kind and index set to its slot.
 */
package font.text;

import android.graphics.Bitmap;

class AtlasPages {
    /**
     * Slot 0 and slot 1 are each null until first needed.
     */
    public static final AtlasPage[] pages = new AtlasPage[2];

    static AtlasPage acquire(float width, float height, int kind) {
        if (kind == 1) {
            if (pages[0] == null) {
                pages[0] = new AtlasPage();
            }
            // kind is stamped on the page before allocating, so a failed try still leaves it
            // changed.
            pages[0].kind = kind;
            if (pages[0].allocate(width, height)) {
                pages[0].index = 0;
                return pages[0];
            } else if (pages[1] == null) {
                pages[1] = new AtlasPage();
                pages[1].kind = kind;
                if (pages[1].allocate(width, height)) {
                    pages[1].index = 1;
                    return pages[1];
                }
                // Retries after FontText.clear(); the page object in slot 1 is kept, not replaced.
                FontText.clear();
                pages[1].kind = kind;
                if (pages[1].allocate(width, height)) {
                    pages[1].index = 1;
                    return pages[1];
                }
                FontText.evict(1);
                if (pages[1].allocate(width, height)) {
                    pages[1].index = 1;
                    return pages[1];
                }
                return null;
            } else {
                pages[1].kind = kind;
                if (pages[1].allocate(width, height)) {
                    pages[1].index = 1;
                    return pages[1];
                }
                FontText.clear();
                pages[1].kind = kind;
                if (pages[1].allocate(width, height)) {
                    pages[1].index = 1;
                    return pages[1];
                }
                FontText.evict(1);
                if (pages[1].allocate(width, height)) {
                    pages[1].index = 1;
                    return pages[1];
                }
                return null;
            }
        } else if (pages[1] == null) {
            pages[1] = new AtlasPage();
            pages[1].kind = kind;
            if (pages[1].allocate(width, height)) {
                pages[1].index = 1;
                return pages[1];
            }
            FontText.clear();
            pages[1].kind = kind;
            if (pages[1].allocate(width, height)) {
                pages[1].index = 1;
                return pages[1];
            }
            FontText.evict(1);
            if (pages[1].allocate(width, height)) {
                pages[1].index = 1;
                return pages[1];
            }
            return null;
        } else {
            pages[1].kind = kind;
            if (pages[1].allocate(width, height)) {
                pages[1].index = 1;
                return pages[1];
            }
            FontText.clear();
            pages[1].kind = kind;
            if (pages[1].allocate(width, height)) {
                pages[1].index = 1;
                return pages[1];
            }
            FontText.evict(1);
            if (pages[1].allocate(width, height)) {
                pages[1].index = 1;
                return pages[1];
            }
            return null;
        }
    }

    static Bitmap getBitmap(int index) {
        // Returns null for a slot that has no page yet.
        return pages[index] != null ? pages[index].bitmap : null;
    }

    /**
     * Frees the half-open block from rowStart to rowEnd and colStart to colEnd, the ranges
     * allocate recorded. The slot must already hold a page.
     */
    static void clearRegion(int page, int rowStart, int colStart, int rowEnd, int colEnd) {
        for (int r = rowStart; r < rowEnd; ++r) {
            for (int c = colStart; c < colEnd; ++c) {
                pages[page].cells[r][c].used = false;
            }
        }
    }
}
