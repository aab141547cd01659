// Stand-in for Play Games' SnapshotMetadata (outside library).
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {
    private final long modified;

    SnapshotMetadata(long modified) {
        this.modified = modified;
    }

    /** getLastModifiedTimestamp */
    public long Y0() {
        return modified;
    }
}
