// Stand-in for Play Games' SnapshotMetadataChange and its Builder (outside library): the stand-in store keeps no metadata.
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

public class SnapshotMetadataChange {

    public static class Builder {
        public Builder setCoverImage(Bitmap cover) {
            return this;
        }

        public Builder setDescription(String description) {
            return this;
        }

        /** setProgressValue */
        public Builder e(long progress) {
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange();
        }
    }
}
