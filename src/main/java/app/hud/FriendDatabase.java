package app.hud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ralrozo.swipedgeo.GameHolder;
import com.ralrozo.swipedgeo.IGT_GameActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.coin.GameFlags;
import app.coin.GameProgress;
import game.board.SplPowerManager;

/**
 * Local SQLite cache for friend, inbox, point and status data.
 */
public class FriendDatabase {

    /**
     * Keyed by message user id; loadMessages clears and refills it from igt_message.
     */
    public static ConcurrentHashMap<String, FriendRecord> inbox = new ConcurrentHashMap<>(new HashMap<>());
    /**
     * Keyed by user id; loadRequestTimes clears and refills it from igt_reqTime.
     */
    public static ConcurrentHashMap<String, Long> requestTimes = new ConcurrentHashMap<>();

    public static ConcurrentHashMap<String, FriendEntry> activeFriends = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, FriendEntry> inactiveFriends = new ConcurrentHashMap<>();
    /**
     * Holds 1 for keys from the active preference string and 0 for keys from the inactive one;
     * loadFriendPrefs fills it.
     */
    public static ConcurrentHashMap<String, Integer> friendStates = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, UserRecord> friendStatuses = new ConcurrentHashMap<>();

    /**
     * refreshNotifications rebuilds this list and sorts it by descending rank.
     */
    public static ArrayList<FriendItem> notifications = new ArrayList<>();
    /**
     * refreshNotifications resets this to 0 and recounts it on every call.
     */
    public static int unreadCount = 0;

    // Set by checkNewDay() when a new calendar day has been detected.
    public static boolean newDayDetected = false;

    // -------------------------------------------------------------------------
    // Table creation helpers
    // -------------------------------------------------------------------------

    /**
     * Creates the friends table if it does not yet exist.
     *
     * @param db open database to create in
     */
    private static void createFriendsTable(SQLiteDatabase db) {
        // Column use across this class: scores[0..5] map to south_america, north_america, europe,
        // africa, asia and australia; global holds savedAt; remove holds the rank flag, which is 0
        // for active. IF NOT EXISTS makes the call repeatable, so it can run before every access.
        String sql = "CREATE TABLE IF NOT EXISTS igt_friends (user_id VARCHAR, name VARCHAR, global INTEGER, south_america INTEGER, "
                + "north_america INTEGER, europe INTEGER, africa INTEGER, asia INTEGER, australia INTEGER, l_asktime BIGINTEGER, remove INTEGER )";
        db.execSQL(sql);
    }

    /**
     * Creates the message table if it does not yet exist.
     *
     * @param db open database to create in
     */
    private static void createMessageTable(SQLiteDatabase db) {
        // refreshNotifications reads these req_status values: 1 ask, 2 gift, 3 gift and ask, 10
        // new friend.
        String sql = "CREATE TABLE IF NOT EXISTS igt_message (user_id VARCHAR, req_status INTEGER )";
        db.execSQL(sql);
    }

    /**
     * Creates the per-level points table if it does not yet exist.
     *
     * @param db open database to create in
     */
    private static void createPointsTable(SQLiteDatabase db) {
        // No key constraint exists, so the uniqueness of (user_id, point_id) relies on savePoints
        // looking a pair up before it inserts.
        String sql = "CREATE TABLE IF NOT EXISTS igt_points (user_id VARCHAR, point_id VARCHAR, point_score INTEGER, point_star INTEGER)";
        db.execSQL(sql);
    }

    /**
     * Creates the request-time table if it does not yet exist.
     *
     * @param db open database to create in
     */
    private static void createRequestTimeTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS igt_reqTime (user_id VARCHAR, reqtime_status BIGINTEGER )";
        db.execSQL(sql);
    }

    /**
     * Creates the friend-status table if it does not yet exist.
     *
     * @param db open database to create in
     */
    private static void createStatusTable(SQLiteDatabase db) {
        // loadStatuses and saveStatus map send_status to confirmed, ask_status to asked,
        // claim_status to declined and unfriend_status to accepted. A stored 1 reads back as true
        // and any other value as false.
        String sql = "CREATE TABLE IF NOT EXISTS igt_status (user_id VARCHAR, send_status INTEGER, ask_status INTEGER, claim_status INTEGER, unfriend_status INTEGER, reqtime_status INTEGER)";
        db.execSQL(sql);
    }

    // -------------------------------------------------------------------------
    // Write operations
    // -------------------------------------------------------------------------

    /**
     * Upserts a single friend entry into the local database.
     * If the row already exists it is updated; otherwise a new row is inserted.
     *
     * @param ctx    caller context used to open the database
     * @param entry  friend data to persist
     * @param force  unused
     * @param active non-zero marks the friend as removed/deleted
     */
    public static void saveFriend(Context ctx, FriendEntry entry, boolean force, int active) {
        SQLiteDatabase db = null;
        try {

            // Open (or create) the shared SQLite file for all friend data.
            db = ctx.openOrCreateDatabase("IGT_FRNDS_DB", ctx.MODE_PRIVATE, null); // open or create database
            createPointsTable(db);
            String filter = "SELECT user_id FROM igt_friends WHERE (user_id =?)";
            Cursor cursor = db.rawQuery(filter, new String[]{String.valueOf(entry.key)});
            ContentValues values = new ContentValues();
            values.put("user_id", entry.key);
            values.put("name", entry.label);
            values.put("global", entry.savedAt);
            values.put("south_america", entry.scores[0]);
            values.put("europe", entry.scores[2]);
            values.put("africa", entry.scores[3]);
            values.put("asia", entry.scores[4]);
            values.put("australia", entry.scores[5]);
            values.put("north_america", entry.scores[1]);
            values.put("l_asktime", entry.askedTime);
            // The remove column takes the active argument, which loadFriends reads back as rank.
            values.put("remove", active);

            // This is an upsert by lookup. With no unique constraint on user_id, the row count
            // from the select decides between insert and update.
            if (cursor.getCount() < 1) {
                db.insert("igt_friends", null, values);
            } else {
                String where = "(user_id = ?)";
                db.update("igt_friends", values, where, new String[]{String.valueOf(entry.key)});
            }
            cursor.close();
        } catch (SQLiteException e) {
            System.out.println("====LB Friends Point DB Insert = " + entry.key + " val = " + "   ");

        } finally {
            if (db != null) db.close();
        }
    }

    /**
     * Upserts a friend entry, storing the given request timestamp as the
     * ask time and the entry's own remove flag.
     *
     * @param ctx              caller context used to open the database
     * @param entry            friend data to persist
     * @param force            unused
     * @param requestTimestamp value stored as the ask time
     */
    public static void saveFriendWithTime(Context ctx, FriendEntry entry, boolean force, Long requestTimestamp) {
        SQLiteDatabase db = null;
        try {

            // Open (or create) the shared SQLite file for all friend data.
            db = ctx.openOrCreateDatabase("IGT_FRNDS_DB", ctx.MODE_PRIVATE, null); // open or create database
            createPointsTable(db);
            String filter = "SELECT user_id FROM igt_friends WHERE (user_id =?)";
            Cursor cursor = db.rawQuery(filter, new String[]{String.valueOf(entry.key)});
            ContentValues values = new ContentValues();
            values.put("user_id", entry.key);
            values.put("name", entry.label);
            values.put("global", entry.savedAt);
            values.put("south_america", entry.scores[0]);
            values.put("europe", entry.scores[2]);
            values.put("africa", entry.scores[3]);
            values.put("asia", entry.scores[4]);
            values.put("australia", entry.scores[5]);
            values.put("north_america", entry.scores[1]);
            // Unlike saveFriend, the ask time comes from the argument and the remove flag from
            // entry.rank, so the entry's removal state is kept.
            values.put("l_asktime", requestTimestamp);
            values.put("remove", entry.rank);

            if (cursor.getCount() < 1) {
                db.insert("igt_friends", null, values);
            } else {
                String where = "(user_id = ?)";
                db.update("igt_friends", values, where, new String[]{String.valueOf(entry.key)});
            }
            cursor.close();
        } catch (SQLiteException e) {
            System.out.println("====LB Friends Point DB Insert = " + entry.key + " val = " + "   ");

        } finally {
            if (db != null) db.close();
        }
    }

    /**
     * Truncates a display name to {@code maxChars} characters.
     * If the name contains a space, the first token longer than 3 characters
     * is used as the base; otherwise the raw beginning of the string is used.
     *
     * @param rawName  full name string
     * @param maxChars maximum length to return
     * @return truncated name safe for UI display
     */
    static String truncateName(String rawName, int maxChars) {
        // Names that already fit are returned unchanged. rawName must be non-null and maxChars
        // must not be negative, or the calls below throw.
        if (rawName.length() <= maxChars) {
            return rawName;
        }

        // Prefer the first word longer than three characters.
        String candidate = rawName;
        // Take "Al Johnson Smith" with maxChars 11: the tokens are "Al", "Johnson" and "Smith",
        // and "Johnson" is returned. If no token is longer than three characters, the whole name
        // is cut instead; for example, "Al Bo Cy Di Ed Fg" becomes "Al Bo Cy Di". Empty tokens
        // from repeated spaces are skipped because their length is 0.
        if (rawName.contains(" ")) {
            String[] tokens = rawName.split(" ");
            for (String token : tokens) {
                if (token.length() > 3) {
                    candidate = token;
                    break;
                }
            }
        }

        // Cut the candidate down to maxChars if it is still too long.
        if (candidate.length() <= maxChars) {
            return candidate;
        } else {
            // A name with no space is simply cut; for example, "ABCDEFGHIJKLMN" becomes
            // "ABCDEFGHIJK" for maxChars 11.
            return candidate.substring(0, maxChars);
        }
    }

// -------------------------------------------------------------------------
    // Public read accessors
    // -------------------------------------------------------------------------

    /**
     * Returns the in-memory map of active (non-removed) friends.
     *
     * @return map keyed by friend user-id
     */
    public static Map<String, FriendEntry> getActiveFriends() {
        // The live map is returned, not a copy, so changes made through it affect activeFriends
        // directly.
        return activeFriends;
    }

    // -------------------------------------------------------------------------
    // Comparators
    // -------------------------------------------------------------------------

    /**
     * Orders two {@link FriendItem} notifications so that higher-ranked
     * items appear first in the notification list.
     *
     * @param a first notification
     * @param b second notification
     * @return comparator result (higher rank wins)
     */
    private static int compareNotifications(FriendItem a, FriendItem b) {
        // b is compared to a, so the order is descending by rank. Collections.sort is stable, so
        // items of equal rank keep the order they were added in.
        return Integer.compare(b.getRank(), a.getRank());
    }

    // -------------------------------------------------------------------------
    // Full-table loads
    // -------------------------------------------------------------------------

    /**
     * Reads all rows from igt_friends and populates the in-memory
     * active/inactive maps.
     *
     * @param ctx context used to open the database
     */
    public static void loadFriends(Context ctx) {
        SQLiteDatabase db = null;
        try {
            inactiveFriends.clear();
            db = ctx.openOrCreateDatabase("IGT_FRNDS_DB", ctx.MODE_PRIVATE, null);
            createFriendsTable(db);
            Cursor cursor = db.rawQuery("SELECT * FROM 'igt_friends'", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Reconstruct a FriendEntry from the current cursor row.
                        FriendEntry entry = new FriendEntry();
                        entry.key = cursor.getString(cursor.getColumnIndexOrThrow("user_id"));
                        entry.label = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                        entry.scores[0] = cursor.getInt(cursor.getColumnIndexOrThrow("south_america"));
                        entry.scores[1] = cursor.getInt(cursor.getColumnIndexOrThrow("north_america"));
                        entry.scores[2] = cursor.getInt(cursor.getColumnIndexOrThrow("europe"));
                        entry.scores[3] = cursor.getInt(cursor.getColumnIndexOrThrow("africa"));
                        entry.scores[4] = cursor.getInt(cursor.getColumnIndexOrThrow("asia"));
                        entry.scores[5] = cursor.getInt(cursor.getColumnIndexOrThrow("australia"));
                        entry.askedTime = cursor.getLong(cursor.getColumnIndexOrThrow("l_asktime"));
                        entry.rank = cursor.getInt(cursor.getColumnIndexOrThrow("remove"));
                        entry.savedAt = cursor.getInt(cursor.getColumnIndexOrThrow("global"));
                        // A key already in activeFriends is skipped, so the in-memory entry wins
                        // over the stored row. Only inactiveFriends is cleared by this method;
                        // activeFriends keeps its earlier contents.
                        if (!activeFriends.containsKey(entry.key)) {
                            // The current user's own row always goes to activeFriends, whatever
                            // its remove flag.
                            if (entry.key.equals(GameProgress.getUserId())) {
                                activeFriends.put(entry.key, entry);
                            } else {
                                // A remove value (read into rank) of 0 means active; any other
                                // value means removed.
                                if (entry.rank == 0) {
                                    activeFriends.put(entry.key, entry);
                                } else {
                                    // Removed rows whose key contains "sguser" are left out of
                                    // both maps.
                                    if (!(entry.key.contains("sguser"))) {
                                        inactiveFriends.put(entry.key.toString(), entry);
                                    }
                                }

                            }
                        }


                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (db != null) db.close();
        }

    }

    /**
     * Loads active/inactive friend key lists from SharedPreferences into
     * the in-memory {@link #friendStates} map.
     */
    public static void loadFriendPrefs() {
        String activeKeys = IGT_GameActivity.settings.getString("pref_frnds_active", "", false);
        String inactiveKeys = IGT_GameActivity.settings.getString("pref_frnds_inactive", "", false);

        String[] splitKeys;

        // Keys are separated by "~".
        if (!activeKeys.isEmpty()) {
            // split drops trailing empty strings, so "a~b~" yields two keys. A key that itself
            // contains "~" comes back as separate keys.
            splitKeys = activeKeys.split("~");
            for (String key : splitKeys) {
                friendStates.put(key, 1);
            }
        }

        // Inactive keys are loaded after active ones, so a key present in both strings ends with
        // state 0. friendStates is not cleared here, so keys from earlier loads remain.
        if (!inactiveKeys.isEmpty()) {
            splitKeys = inactiveKeys.split("~");
            for (String key : splitKeys) {
                friendStates.put(key, 0);
            }
        }

    }

    /**
     * Loads all messages from the local database into {@link #inbox}.
     *
     * @param ctx context used to open the database
     */
    public static void loadMessages(Context ctx) {
        SQLiteDatabase db = null;
        try {
            inbox.clear();
            db = ctx.openOrCreateDatabase("IGT_FRNDS_DB", ctx.MODE_PRIVATE, null);
            createMessageTable(db);
            Cursor cursor = db.rawQuery("SELECT * FROM 'igt_message'", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Populate in-memory inbox map
                        FriendRecord req = new FriendRecord();
                        req.userId = (cursor.getString(cursor.getColumnIndexOrThrow("user_id")));
                        req.requestFlags = cursor.getInt(cursor.getColumnIndexOrThrow("req_status"));
                        // The first row per user wins, and later rows with the same id are
                        // ignored.
                        if (!inbox.containsKey(req.userId)) {
                            inbox.put(req.userId, req);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (db != null) db.close();
        }

    }

    /**
     * Loads all per-level point records from the database and
     * attaches them to the corresponding active friend's
     * {@link FriendEntry#pendingByIndex} map.
     *
     * @param ctx context used to open the database
     */
    public static void loadPoints(Context ctx) {
        SQLiteDatabase db = null;
        try {
            db = ctx.openOrCreateDatabase("IGT_FRNDS_DB", ctx.MODE_PRIVATE, null);
            createPointsTable(db);
            Cursor cursor = db.rawQuery("SELECT * FROM 'igt_points'", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Rebuild the PendingEntry from the current cursor row.
                        PendingEntry entry = new PendingEntry();
                        entry.label = (cursor.getString(cursor.getColumnIndexOrThrow("user_id")));
                        entry.level = cursor.getInt(cursor.getColumnIndexOrThrow("point_id"));
                        entry.score = cursor.getInt(cursor.getColumnIndexOrThrow("point_score"));
                        entry.count = cursor.getInt(cursor.getColumnIndexOrThrow("point_star"));
                        // Points attach only to friends already in activeFriends, so loadFriends
                        // must run before this method; rows for other users are skipped. A row
                        // whose level is already in pendingByIndex replaces that entry.
                        if (activeFriends.containsKey(entry.label)) {
                            activeFriends.get(entry.label).pendingByIndex.put(entry.level, entry);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (db != null) db.close();
        }

    }

    /**
     * Loads all request timestamps from the database into
     * {@link #requestTimes}.
     *
     * @param ctx context used to open the database
     */
    public static void loadRequestTimes(Context ctx) {
        SQLiteDatabase db = null;
        try {
            requestTimes.clear();
            db = ctx.openOrCreateDatabase("IGT_FRNDS_DB", ctx.MODE_PRIVATE, null);
            createRequestTimeTable(db);
            Cursor cursor = db.rawQuery("SELECT * FROM 'igt_reqTime'", null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Populate in-memory request-time map
                        String id = (cursor.getString(cursor.getColumnIndexOrThrow("user_id")));
                        Long time = cursor.getLong(cursor.getColumnIndexOrThrow("reqtime_status"));
                        // The first row per user wins, and later rows with the same id are
                        // ignored.
                        if (!requestTimes.containsKey(id)) {
                            requestTimes.put(id, time);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (db != null) db.close();
        }

    }

    /**
     * Loads all friend-status records from the database into
     * {@link #friendStatuses}.
     *
     * @param ctx context used to open the database
     */
    public static void loadStatuses(Context ctx) {
        SQLiteDatabase db = null;
        try {
            friendStatuses.clear();
            db = ctx.openOrCreateDatabase("IGT_FRNDS_DB", ctx.MODE_PRIVATE, null);
            createStatusTable(db);
            Cursor cursor = db.rawQuery("SELECT * FROM 'igt_status'", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Populate in-memory status map
                        UserRecord key = new UserRecord();
                        key.name = (cursor.getString(cursor.getColumnIndexOrThrow("user_id")));
                        // Only the exact stored value 1 reads as true.
                        key.confirmed = cursor.getInt(cursor.getColumnIndexOrThrow("send_status")) == 1;
                        key.asked = cursor.getInt(cursor.getColumnIndexOrThrow("ask_status")) == 1;
                        key.declined = cursor.getInt(cursor.getColumnIndexOrThrow("claim_status")) == 1;
                        key.accepted = cursor.getInt(cursor.getColumnIndexOrThrow("unfriend_status")) == 1;
                        // The first row per user wins, and later rows with the same id are
                        // ignored.
                        if (!friendStatuses.containsKey(key.name)) {
                            friendStatuses.put(key.name, key);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (db != null) db.close();
        }


    }

    // -------------------------------------------------------------------------
    // Targeted removals
    // -------------------------------------------------------------------------

    /**
     * Marks a single friend as removed (adding it to the inactive map
     * and persisting with {@code remove = 1}).
     *
     * @param ctx      context used to open the database
     * @param deviceId the remote user-id to remove
     */
    public static void removeFriend(Context ctx, String deviceId) {
        SQLiteDatabase db = ctx.openOrCreateDatabase("IGT_FRNDS_DB", ctx.MODE_PRIVATE, null);
        createFriendsTable(db);

        FriendEntry f = getActiveFriends().get(deviceId);

        // Only a friend present in activeFriends can be removed, and never a key containing
        // "sguser" or the current user's own id.
        if (f != null && !deviceId.contains("sguser") && !deviceId.equals(GameProgress.getUserId())) {
            getActiveFriends().get(deviceId).rank = 1;
            f.rank = 1;

            // The entry also stays in activeFriends. It is the stored row with remove = 1 that
            // places it among inactive friends on a load that starts with an empty activeFriends
            // map.
            inactiveFriends.put(f.key.toString(), f);
            // rank and the stored remove flag are both 1 here, so the in-memory entry matches the
            // row written.
            FriendDatabase.saveFriend(GameHolder.getContext(), getActiveFriends().get(deviceId), true, 1);
        }
        db.close();

    }

    /**
     * Deletes the message row for a given user from the database.
     *
     * @param ctx      context used to open the database
     * @param deviceId the user-id whose message row to delete
     */
    public static void removeMessage(Context ctx, String deviceId) {
        SQLiteDatabase db = ctx.openOrCreateDatabase("IGT_FRNDS_DB", ctx.MODE_PRIVATE, null);
        createFriendsTable(db);
        String where = "user_id=?";
        // Deletes every row with that user id, not just one.
        db.delete("igt_message", where, new String[]{String.valueOf(deviceId)});
        db.close();

    }

    /**
     * Deletes the friend-status row for a given user from the database.
     *
     * @param ctx      context used to open the database
     * @param deviceId the user-id whose status row to delete
     */
    public static void removeStatus(Context ctx, String deviceId) {
        SQLiteDatabase db = ctx.openOrCreateDatabase("IGT_FRNDS_DB", ctx.MODE_PRIVATE, null);
        createStatusTable(db);
        String where = "user_id=?";
        // Deletes every row with that user id, not just one.
        db.delete("igt_status", where, new String[]{String.valueOf(deviceId)});
        db.close();
        System.out.println("====LB Remove Pending Friends = " + deviceId);
    }

    // -------------------------------------------------------------------------
    // Misc helpers
    // -------------------------------------------------------------------------

    /**
     * Detects whether the calendar has rolled over to a new day since the
     * stored day and sets {@link #newDayDetected} accordingly.
     * Stores the current day-of-year in the settings when it changes.
     */
    public static void checkNewDay() {
        int currently = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_YEAR);
        // Defaulting to today makes a first run with no stored value count as the same day. Only
        // the day-of-year number is compared, so any change, including 365 or 366 to 1 at year
        // end, counts as a new day.
        int stored = IGT_GameActivity.settings.getInt("newday", currently, false);

        if (stored != currently) {
            // The stored day is rewritten only when it changes.
            IGT_GameActivity.settings.setInt("newday", currently, true);
            newDayDetected = true;
        } else {
            newDayDetected = false;
        }
    }

// -------------------------------------------------------------------------
    // Notification / inbox UI logic
    // -------------------------------------------------------------------------

    /**
     * Rebuilds the {@link #notifications} list from the update state, the
     * lucky wheel and the inbox, then sorts it and marks only the first
     * gift item busy.
     */
    public static void refreshNotifications() {
        // The list and the counter are rebuilt from scratch on every call, so items never carry
        // over between refreshes.
        notifications.clear();
        unreadCount = 0;
        Collections.synchronizedList(notifications);


        // The update and lucky-wheel items count as unread only on a new day, while every inbox
        // item always counts.
        if (IGT_GameActivity.inAppUpdate != null) {
            if (IGT_GameActivity.inAppUpdate.isUpdateFlowStarted()) {
                FriendItem newNotify = new FriendItem("Update Game", "New Update Available", 5);
                newNotify.setMode(2);
                notifications.add(newNotify);
                if (newDayDetected) {
                    unreadCount++;
                }
            }
        }

// Show a lucky-wheel reminder while the power count is positive.
        if (SplPowerManager.getPowerCount(3) > 0) {
            FriendItem freeWheel = new FriendItem("Lucky Wheel", "Spin and Collect", 1);
            freeWheel.setMode(1);
            notifications.add(freeWheel);
            if (newDayDetected) {
                unreadCount++;
            }
        }


        // Inbox messages.
        for (ConcurrentHashMap.Entry<String, FriendRecord> es : inbox.entrySet()) {
            FriendRecord req = es.getValue();
            String userId = req.userId;

            System.out.println("====LB Sort Inbox = " + userId);

            // Ids stored as "prefix~id" are reduced to the part after the first "~". For example,
            // "abc~u42" becomes "u42", which is then used both for the friend lookup and as the
            // notification id.
            if (userId.contains("~")) {
                userId = userId.split("~")[1];
            }
            FriendEntry matchedInbox = activeFriends.get(userId);
            // Senders not found among active friends are shown as "Guest".
            String label = (matchedInbox != null) ? matchedInbox.label : "Guest";

            // Ask
            if (req.requestFlags == 1) {
                String msg = "Asked you " + GameFlags.coinAmount + " coins";
                FriendItem newNotify = new FriendItem(userId, label, FriendItem.MODE_REQUEST, msg, 3);
                notifications.add(newNotify);
                unreadCount++;
            }

            // Gift
            if (req.requestFlags == 2) {
                String msg = "Send you " + GameFlags.coinAmount + " coins";
                FriendItem newNotify = new FriendItem(userId, label, FriendItem.MODE_GIFT, msg, 2);
                notifications.add(newNotify);
                unreadCount++;
            }

            // New friend
            if (req.requestFlags == 10) {
                String msg = "New friend added";
                FriendItem newNotify = new FriendItem(userId, label, FriendItem.MODE_NONE, msg, 4);
                notifications.add(newNotify);
                unreadCount++;
            }

            // Gift and ask
            if (req.requestFlags == 3) {
                String msg = "Send you " + GameFlags.coinAmount + " coins";
                FriendItem newNotify = new FriendItem(userId, label, FriendItem.MODE_GIFT, msg, 2);
                notifications.add(newNotify);
                unreadCount++;

                String msg1 = "Asked you " + GameFlags.coinAmount + " coins";
                FriendItem newNotify1 = new FriendItem(userId, label, FriendItem.MODE_REQUEST, msg1, 3);
                notifications.add(newNotify1);
                unreadCount++;

            }
        }

        // Sorting must come before the busy pass below, so the marked gift is the highest-ranked
        // one rather than the first one read from the inbox map.
        sortNotifications();


        boolean unread = false;
        // After sorting, only the first item whose status is MODE_GIFT gets busy = true and a
        // timestamp 500 ms ahead of now. Every later gift item is reset to busy = false and
        // timestamp 0, so at most one gift is marked per refresh.
        for (int i = 0; i < notifications.size(); i++) {
            FriendItem item = notifications.get(i);
            if (item.getStatus() == FriendItem.MODE_GIFT) {
                if (!unread) {
                    item.busy = true;
                    item.timestamp = System.currentTimeMillis() + 500;
                    unread = true;
                } else {
                    item.busy = false;
                    item.timestamp = 0;
                }
            }
        }
    }

    /**
     * Sorts the {@link #notifications} list in-place using
     * {@link #compareNotifications}.
     */
    public static void sortNotifications() {
        Collections.sort(notifications, (left, right) -> compareNotifications(left, right));
    }

    // -------------------------------------------------------------------------
    // SharedPreferences persistence
    // -------------------------------------------------------------------------

    /**
     * Persists the current active/inactive key sets to SharedPreferences,
     * separating entries with "~" (the same delimiter used by
     * {@link #loadFriendPrefs()}).
     */
    public static void saveFriendPrefs() {
        StringBuilder activeBuilder = new StringBuilder();
        StringBuilder inactiveBuilder = new StringBuilder();

        int size = activeFriends.size();
        int count = 0;
        for (String key : activeFriends.keySet()) {
            activeBuilder.append(key);
            // The separator goes only between keys; for example, keys a, b and c give "a~b~c",
            // which matches the split in loadFriendPrefs.
            if (count < size - 1) {
                activeBuilder.append("~");
            }
            count++;

        }

        size = inactiveFriends.size();
        count = 0;
        for (String key : inactiveFriends.keySet()) {
            inactiveBuilder.append(key);
            if (count < size - 1) {
                inactiveBuilder.append("~");
            }
            count++;
        }

        // Both strings are set before commitEditor is called after them.
        IGT_GameActivity.settings.setString("pref_frnds_active", activeBuilder.toString(), false);
        IGT_GameActivity.settings.setString("pref_frnds_inactive", inactiveBuilder.toString(), false);
        IGT_GameActivity.settings.commitEditor();

    }

    // -------------------------------------------------------------------------
    // Batch save operations
    // -------------------------------------------------------------------------

    /**
     * Batch-saves a list of {@link PendingEntry} records into the
     * igt_points table, then calls
     * {@link FriendSync#rankFriendsByLevel(int)}.
     *
     * @param ctx     context used to open the database
     * @param records list of point entries to persist
     * @param force   if {@code true}, overwrite existing rows
     * @param level   level number passed to
     *                {@link FriendSync#rankFriendsByLevel(int)}
     */
    public static void savePoints(Context ctx, ArrayList<PendingEntry> records, boolean force, int level) {
        SQLiteDatabase db = null;
        try {

                db = ctx.openOrCreateDatabase("IGT_FRNDS_DB", ctx.MODE_PRIVATE, null); // open or create database
                createPointsTable(db);

                for (PendingEntry record : (ArrayList<PendingEntry>) records) {

                    String userId = record.label;
                    int id = record.level;
                    int score = record.score;
                    int status = record.count;

                    String filter = "SELECT user_id FROM igt_points WHERE (user_id =? AND " + "point_id =?)";
                    Cursor cursor = db.rawQuery(filter, new String[]{String.valueOf(userId), String.valueOf(id)});

                    // An existing (user_id, point_id) row is kept unless force is true. The same
                    // count then decides between insert and update.
                    if (cursor.getCount() < 1 || force) {
                        ContentValues values = new ContentValues();
                        values.put("user_id", userId);
                        values.put("point_id", id);
                        values.put("point_score", score);
                        values.put("point_star", status);

                        if (cursor.getCount() < 1) {
                            db.insert("igt_points", null, values);
                        } else {
                            String where = "(user_id = ? AND point_id = ?)";
                            db.update("igt_points", values, where, new String[]{String.valueOf(userId), String.valueOf(id)});
                        }

                    }

                    cursor.close();
                }
                // Ranking runs only after every record has been written without a SQLiteException,
                // and while the database is still open.
                FriendSync.rankFriendsByLevel(level);

        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (db != null) db.close();
        }
    }

    /**
     * Batch-saves all entries in {@code records} to igt_friends, then
     * stores and reloads the friend key preferences.
     * Uses {@link #truncateName} to shorten the display name before storing.
     *
     * @param ctx     context used to open the database
     * @param records map of friend entries to persist
     * @param force   if {@code true}, overwrite existing rows
     */
    public static void saveFriends(Context ctx, Map<String, FriendEntry> records, boolean force) {
        SQLiteDatabase db = null;
        try {
            db = ctx.openOrCreateDatabase("IGT_FRNDS_DB", ctx.MODE_PRIVATE, null); // open or create database
            createFriendsTable(db);
            for (Map.Entry<String, FriendEntry> e : records.entrySet()) {
                FriendEntry rec = e.getValue();
                String key = rec.key;
                String name = rec.label;
                long saved = rec.savedAt;

                long amSouth = rec.scores[0];
                long amNorth = rec.scores[1];
                long europe = rec.scores[2];
                long africa = rec.scores[3];
                long asia = rec.scores[4];
                long australia = rec.scores[5];
                long askedTime = rec.askedTime;
                int rank = rec.rank;

                String filter = "SELECT user_id FROM igt_friends  WHERE user_id =?";

                Cursor cursor = db.rawQuery(filter, new String[]{String.valueOf(key)});
                // An existing row is left as it is unless force is true. The same count then
                // decides between insert and update.
                if (cursor.getCount() < 1 || force) {
                    // Only the stored name is shortened; rec.label keeps the full name. For
                    // example, "Al Johnson Smith" is stored as "Johnson".
                    name = FriendDatabase.truncateName(name, 11);
                    ContentValues values = new ContentValues();
                    values.put("user_id", key);
                    values.put("name", name);
                    values.put("global", saved);
                    values.put("north_america", amNorth);
                    values.put("south_america", amSouth);
                    values.put("europe", europe);
                    values.put("africa", africa);
                    values.put("asia", asia);
                    values.put("australia", australia);
                    values.put("l_asktime", askedTime);
                    values.put("remove", rank);

                    if (cursor.getCount() < 1) {
                        db.insert("igt_friends", null, values);
                    } else {
                        String where = "user_id = ?";
                        db.update("igt_friends", values, where, new String[]{String.valueOf(key)});
                    }

                }
                cursor.close();
            }
            // The preferences are rebuilt from the in-memory active and inactive maps, not from
            // records, and are then read back into friendStates.
            FriendDatabase.saveFriendPrefs();
            FriendDatabase.loadFriendPrefs();

        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (db != null) db.close();
        }
    }

    /**
     * Saves a single {@link FriendRecord} into igt_message.
     *
     * @param ctx    context used to open the database
     * @param record message record to persist
     * @param force  if {@code true}, overwrite an existing row
     */
    public static void saveMessage(Context ctx, FriendRecord record, boolean force) {
        SQLiteDatabase db = null;
        try {
            db = ctx.openOrCreateDatabase("IGT_FRNDS_DB", ctx.MODE_PRIVATE, null); // open or create database
            createMessageTable(db);
            String userId = record.userId;


            int req = record.requestFlags;
            String filter = "SELECT user_id FROM igt_message  WHERE user_id =?";
            Cursor cursor = db.rawQuery(filter, new String[]{String.valueOf(userId)});
            // An existing row for the user is overwritten only when force is true.
            if (cursor.getCount() < 1 || force) {
                ContentValues values = new ContentValues();
                values.put("user_id", userId);
                values.put("req_status", req);

                if (cursor.getCount() < 1) {
                    db.insert("igt_message", null, values);
                } else {
                    String where = "user_id = ?";
                    db.update("igt_message", values, where, new String[]{String.valueOf(userId)});
                }

            }

            cursor.close();
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        } finally {
            if (db != null) db.close();
        }
    }

    /**
     * Saves a single {@link UserRecord} into igt_status.
     *
     * @param ctx    context used to open the database
     * @param record user-status record to persist
     * @param force  if {@code true}, overwrite an existing row
     */
    public static void saveStatus(Context ctx, UserRecord record, boolean force) {

        // try-with-resources closes the database on every path, including a caught
        // SQLiteException.
        try (SQLiteDatabase db = ctx.openOrCreateDatabase("IGT_FRNDS_DB", ctx.MODE_PRIVATE, null)) {
            createStatusTable(db);
            String userId = record.name;

            // Convert boolean flags to 0/1 for SQLite storage.
            int ask = record.asked ? 1 : 0;
            int send = record.confirmed ? 1 : 0;
            int claim = record.declined ? 1 : 0;
            int confirm = record.accepted ? 1 : 0;

            String filter = "SELECT user_id FROM igt_status  WHERE user_id =?";
            Cursor cursor = db.rawQuery(filter, new String[]{String.valueOf(userId)});
            // An existing row for the user is overwritten only when force is true.
            if (cursor.getCount() < 1 || force) {
                ContentValues values = new ContentValues();
                values.put("user_id", userId);
                values.put("send_status", send);
                values.put("ask_status", ask);
                values.put("claim_status", claim);
                values.put("unfriend_status", confirm);

                if (cursor.getCount() < 1) {
                    db.insert("igt_status", null, values);
                } else {
                    String where = "user_id = ?";
                    db.update("igt_status", values, where, new String[]{String.valueOf(userId)});
                }

            }
            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

    }
}
