// Stand-in for Play Games' SnapshotContents (outside library): the bytes of an open snapshot.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
    private byte[] bytes;

    SnapshotContents(byte[] bytes) {
        this.bytes = bytes;
    }

    public synchronized boolean writeBytes(byte[] content) {
        bytes = content.clone();
        return true;
    }

    public synchronized byte[] readFully() throws IOException {
        return bytes.clone();
    }
}
