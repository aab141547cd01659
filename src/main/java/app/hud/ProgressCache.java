/*
 * Static containers shared between level sync and friend sync. Most are thread-safe collections
 * because background tasks fill and read them.
 */
package app.hud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ProgressCache {

    /**
     * Plain list, not synchronized; SyncManager.collectUnsynced clears it and fills it again
     * before each upload.
     */
    public static final ArrayList<Integer> gameIds = new ArrayList<>();

    /**
     * Synchronized wrappers guard single calls only; iterating one still needs a synchronized
     * block on the list.
     */
    public static final List<FriendEntry> pendingUploads = Collections.synchronizedList(new ArrayList<FriendEntry>());
    public static final List<FriendEntry> pendingDownloads = Collections.synchronizedList(new ArrayList<FriendEntry>());

    /**
     * Friend entries keyed by name, built from an empty HashMap copy.
     */
    public static final ConcurrentHashMap<String, FriendEntry> entriesByName = new ConcurrentHashMap<>(new HashMap<>());

    public static final List<FriendEntry> pendingRecords = Collections.synchronizedList(new ArrayList<FriendEntry>());

}
