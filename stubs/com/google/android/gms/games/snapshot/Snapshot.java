// Stand-in for Play Games' Snapshot (outside library): one saved game, kept in a file of the app.
package com.google.android.gms.games.snapshot;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class Snapshot {
    public final File file;
    private final SnapshotContents contents;

    /** Reads the saved bytes; a snapshot not yet saved is empty. */
    public Snapshot(File file) throws IOException {
        this.file = file;
        contents = new SnapshotContents(file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0]);
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }

    public SnapshotMetadata getMetadata() {
        return new SnapshotMetadata(file.lastModified());
    }
}
