// Stand-in for Play Games' SnapshotsClient (outside library): saved games are files under the app's files dir (snapshots/), read on open and written on commit; there are never conflicts.
package com.google.android.gms.games;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.google.android.gms.tasks.Task;

public class SnapshotsClient {
    private final File dir;

    public SnapshotsClient(Context context) {
        dir = new File(context.getFilesDir(), "snapshots");
    }

    /** The snapshot is created (empty) when missing and createIfNotFound is set. */
    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        Task<DataOrConflict<Snapshot>> task = new Task<>();
        try {
            File file = new File(dir, Uri.encode(name));
            if (!file.exists() && !createIfNotFound) throw new IOException("No snapshot " + name);
            task.complete(new DataOrConflict<>(new Snapshot(file)), null);
        } catch (IOException e) {
            task.complete(null, e);
        }
        return task;
    }

    /** Writes the snapshot's contents to its file. */
    public Task<Snapshot> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        Task<Snapshot> task = new Task<>();
        try {
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(snapshot.file)) {
                out.write(snapshot.getSnapshotContents().readFully());
            }
            task.complete(snapshot, null);
        } catch (IOException e) {
            task.complete(null, e);
        }
        return task;
    }

    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        Task<DataOrConflict<Snapshot>> task = new Task<>();
        task.complete(new DataOrConflict<>(snapshot), null);
        return task;
    }

    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }

        public boolean isConflict() {
            return false;
        }

        public SnapshotConflict getConflict() {
            return null;
        }
    }

    /** Never made: this store has no conflicts. */
    public static class SnapshotConflict {
        /** getSnapshot */
        public Snapshot c() {
            return null;
        }

        /** getConflictingSnapshot */
        public Snapshot b() {
            return null;
        }

        public String getConflictId() {
            return null;
        }
    }
}
