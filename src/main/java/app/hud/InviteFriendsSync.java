/*
 * Keeps the player's friend list, friend-request inbox and scores in step with a game server by
 * posting form-style requests from a shared cached thread pool. Each request carries a mode number
 * m (1 friend request, 2 state changes, 3 fetch, 5 scores) and the user id, and all modes except 3
 * also carry a check value from SyncManager.checksum over the values sent plus a fixed salt. The
 * public methods only queue work. The private workers make the blocking HTTP call and pass the
 * reply text to a handler, which parses the JSON and updates FriendDatabase maps, settings and the
 * UI through runOnUiThread. Exceptions are printed and dropped, so a failed call leaves local
 * state as it was.
 */
package app.hud;

import android.net.Uri;
import android.widget.Toast;

import com.ralrozo.swipedgeo.GameHolder;
import com.ralrozo.swipedgeo.IGT_GameActivity;

import app.achievements.LevelStats;
import app.achievements.LuckyWheel;
import app.achievements.MapLevels;
import app.coin.GameFlags;
import app.coin.GameProgress;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendsSync {
    /**
     * Wall-clock time in ms of the last fetch reply with res 0. syncIfStale compares against it.
     * It starts at 0, so the first syncIfStale call always queues a fetch.
     */
    public static long lastSyncTime;

    /**
     * One endpoint serves every mode, and the m parameter tells the modes apart. The host comes
     * from the game.server system property when it is set, and the PHP path is appended to it.
     */
    private static final String syncUrl =
            System.getProperty("game.server", "https://www.game-server.example") + "/fb/android/invite_friends/req_func.php";

    /**
     * Appended as the last piece of every string passed to SyncManager.checksum, after all of that
     * request's values.
     */
    private static final String syncSecret = "CHECKSUM_SALT_PLACEHOLDER";

    /**
     * A cached pool runs each queued job on an idle thread or a new one, so requests can be in
     * flight together and nothing here orders them against each other.
     */
    private static final ExecutorService syncExecutor = Executors.newCachedThreadPool();

    // Tell the server what state has changed
    private static void postStateRequest(StringBuilder checkBuilder,
                                    StringBuilder reqCon, StringBuilder reqAsk,
                                    StringBuilder msgCan, StringBuilder msgACON) {
        // Sends mode 2 with four comma-separated name lists inside a JSON req object, then hands
        // the reply to handleResponse(2). checkBuilder arrives empty from syncPending. The check
        // string is the user id, then the confirmed, asked, declined and accepted lists, then the
        // salt. For example, id u7 with only asked set to "a,b" checksums "u7a,b" followed by the
        // salt.
        HttpURLConnection conn = null;
        try {
            String reqUserId = GameProgress.getUserId();
            // CHECKSUM
            checkBuilder.append(GameProgress.getUserId());

            // Build JSON
            JSONObject rq = new JSONObject();
            rq.put("s_req", reqCon.toString()); // Users that are confirmed/accepted, name list
            checkBuilder.append(reqCon.toString()); // CHECKSUM
            rq.put("a_req", reqAsk.toString()); // Users that asked, name list
            checkBuilder.append(reqAsk.toString()); // CHECKSUM
            rq.put("c_req", msgCan.toString()); // Users that are declined, name list
            checkBuilder.append(msgCan.toString()); // CHECKSUM
            // r_req carries the accepted names from msgACON, and they are the last values appended
            // before the salt.
            rq.put("r_req", msgACON.toString());
            checkBuilder.append(msgACON.toString()); // CHECKSUM
            String reqString = rq.toString();
            checkBuilder.append(syncSecret); // CHECKSUM
            long check = SyncManager.checksum(checkBuilder.toString());
            // Uri.Builder.query encodes the text and getQuery decodes it again, so data ends up
            // equal to the concatenated string as written.
            String data = new Uri.Builder()
                    .query("m=2&u_id=" + reqUserId + "&req=" + reqString + "&check=" + check)
                    .build().getQuery();

            URL u = new URL(syncUrl);
            conn = (HttpURLConnection) u.openConnection();
            // Same POST setup as every worker here: a 10 s connect limit and a 10 s read limit,
            // with the body written as bytes in the platform default charset.
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            os.write(data.getBytes());
            os.flush();

            // getInputStream throws on a timeout or an HTTP error status. Control then goes to the
            // catch and the handler is never called.
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            StringBuilder res = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) res.append(line);

            // The handler runs on this pool thread, not the UI thread, so anything visible it does
            // goes through runOnUiThread.
            InviteFriendsSync.handleResponse(2, res.toString());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The disconnect sits in finally so the connection is released on success and on
            // failure alike.
            if (conn != null) conn.disconnect();
        }
    }

    // Fetch updates since last check
    private static void fetchUpdates() {
        // Mode 3 asks for changes since two stored times: lft for the friend list and lmt for
        // messages. Both read 0 when unset. No check value is sent with this mode.
        HttpURLConnection conn = null;
        try {
            String fetchId = GameProgress.getUserId();
            long lastFriendsTime = IGT_GameActivity.settings.getLong("frnds_alt_time", 0, false);
            long lastMsgTime = IGT_GameActivity.settings.getLong("msg_alt_time", 0, false);

            // handleFriendList writes the new times back, so the next fetch sends the times from
            // the latest applied reply.
            String data = new Uri.Builder()
                    .query("m=3&u_id=" + fetchId + "&lft=" + lastFriendsTime + "&lmt=" + lastMsgTime)
                    .build().getQuery();
            URL u = new URL(syncUrl);
            conn = (HttpURLConnection) u.openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            os.write(data.getBytes());
            os.flush();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            StringBuilder res = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) res.append(line);

            // Every field the handler reads is a required JSON key, so an empty or malformed reply
            // ends in its JSONException catch.
            InviteFriendsSync.handleFriendList(res.toString());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    // --- Public methods ---

    public static void handleResponse(int mode, String response) {
        // Mode 1 is the reply to sendFriendRequest. res 0 and res 3 may add the returned user to
        // activeFriends. res 1 and res 2 only show a toast. Any other value changes nothing.
        if (mode == 1) {
            try {
                JSONObject resp = new JSONObject(response);
                int result = resp.getInt("res");
                long friendsTime = 0;
                if (result == 0 || result == 3) { // New friend just added or old friend reconnected
                    if (result == 3) {
                        // Toasts must be shown from the UI thread, and this handler runs on a pool
                        // thread.
                        GameHolder.getGameActivity().runOnUiThread(() -> {
                            showOldFriendConnected();
                        });
                    }
                    JSONObject f = resp.getJSONObject("data");
                    friendsTime = resp.getLong("f_time");
                    List<JSONObject> list = new ArrayList<JSONObject>();

                    // f_time is stored with commit true right away. After that, handleFriendList
                    // applies a fetched friend list only when its f_time is newer than this add.
                    IGT_GameActivity.settings.setLong("frnds_alt_time", friendsTime, true);

                    String ikey = f.getString("u_id");

                    // A user already in activeFriends is left untouched, so a repeated reply
                    // neither duplicates the entry nor pays the reward again.
                    if (!FriendDatabase.activeFriends.containsKey(ikey)) {
                        FriendEntry fe = new FriendEntry();
                        fe.key = ikey;
                        fe.label = f.getString("name");
                        // savedAt takes the server's glb_scr value. rank and all six scores start
                        // at 0.
                        fe.savedAt = f.getInt("glb_scr");
                        fe.rank = 0;
                        fe.scores[0] = 0;
                        fe.scores[1] = 0;
                        fe.scores[2] = 0;
                        fe.scores[3] = 0;
                        fe.scores[4] = 0;
                        fe.scores[5] = 0;

                        if (result == 0) {
                            // For res 0 the inbox gets a temp~ entry keyed by the friend's id with
                            // flags 10. That key being present is what stops the toast, the invite
                            // count and the coin spin from repeating for the same friend.
                            // handleFriendList checks the same key.
                            FriendRecord mi = new FriendRecord();
                            mi.userId = "temp~" + fe.key;
                            mi.requestFlags = 10;
                            if (!FriendDatabase.inbox.containsKey(mi.userId)) {
                                GameHolder.getGameActivity().runOnUiThread(() -> {
                                    showNewFriendConnected();
                                });
                                IGT_GameActivity.logNewFriend(1);
                                // Starts a wheel spin worth one coinsPerFriend reward.
                                LuckyWheel.startSpinAt(160, 400, GameFlags.coinsPerFriend);
                                FriendDatabase.inbox.put(mi.userId, mi);
                            }
                            // The entry is saved even when it was already in the inbox, because
                            // the save sits outside the containsKey check.
                            FriendDatabase.saveMessage(GameHolder.getContext(), mi, true);
                        } else if (result == 3) {
                            for (Map.Entry<String, FriendEntry> entry : FriendDatabase.inactiveFriends.entrySet()) {
                                FriendEntry feitem = entry.getValue();
                            }
                            // For res 3, askedTime is carried over from the inactive entry and
                            // that entry is removed, so the user ends up in activeFriends only.
                            if (FriendDatabase.inactiveFriends.containsKey(ikey)) {
                                fe.askedTime = FriendDatabase.inactiveFriends.get(ikey).askedTime;
                                FriendDatabase.inactiveFriends.remove(ikey);
                            }
                        }

                        // The whole active map is saved after each add.
                        FriendDatabase.activeFriends.put(fe.key, fe);
                        FriendDatabase.saveFriends(GameHolder.getContext(), FriendDatabase.activeFriends, true);
                    }
                }
                if (result == 1) {
                    GameHolder.getGameActivity().runOnUiThread(() -> {
                        showAlreadyConnected();
                    });
                } else if (result == 2) {
                    GameHolder.getGameActivity().runOnUiThread(() -> {
                        showInvalidShareCode();
                    });
                }
            } catch (JSONException je) {
                System.out.println("");
                je.printStackTrace();
            }
        }

        // Mode 2 is the reply to postStateRequest. r_res, a_res, s_res and c_res are read in that
        // order with getInt, which throws when a key is absent. That JSONException skips every
        // later step, including the final save.
        if (mode == 2) {
            try {
                JSONObject resp = new JSONObject(response);
                int r_res = resp.getInt("r_res");

                //refresh user object
                if (r_res == 0) {
                    // When r_res is 0, each status entry still flagged accepted is removed from
                    // activeFriends and its stored friend data is removed too.
                    for (Map.Entry<String, UserRecord> entry : FriendDatabase.friendStatuses.entrySet()) {
                        UserRecord user = entry.getValue();

                        if (FriendDatabase.activeFriends.containsKey(user.name) && user.accepted) {
                            FriendDatabase.removeFriend(GameHolder.getContext(), user.name);
                            FriendDatabase.activeFriends.remove(user.name);
                        }

                        // The same accepted entry is then cleared and dropped from friendStatuses
                        // and from status storage, so it is not sent in a later r_req.
                        if (FriendDatabase.friendStatuses.containsKey(user.name) && user.accepted) {
                            user.accepted = false;
                            FriendDatabase.friendStatuses.remove(user.name);
                            FriendDatabase.removeStatus(GameHolder.getContext(), user.name);
                        }
                    }
                }

                int a_res = resp.getInt("a_res");
                // a_res 0 or 2 clears asked on every entry in friendStatuses. s_res 0 does the
                // same for confirmed, and c_res 0 for declined.
                if (a_res == 0 || a_res == 2) {
                    for (Map.Entry<String, UserRecord> entry : FriendDatabase.friendStatuses.entrySet()) {
                        UserRecord user = entry.getValue();
                        user.asked = false;
                    }
                }

                int con_res = resp.getInt("s_res");
                if (con_res == 0) {
                    for (Map.Entry<String, UserRecord> entry : FriendDatabase.friendStatuses.entrySet()) {
                        UserRecord user = entry.getValue();
                        user.confirmed = false;
                    }
                }
                //refresh user object
                int c_res = resp.getInt("c_res");
                if (c_res == 0) {
                    for (Map.Entry<String, UserRecord> entry : FriendDatabase.friendStatuses.entrySet()) {
                        UserRecord user = entry.getValue();
                        user.declined = false;
                    }
                }
                // Every remaining status entry is saved after the flags change, whether or not any
                // result was 0.
                for (Map.Entry<String, UserRecord> entry : FriendDatabase.friendStatuses.entrySet()) {
                    UserRecord user = entry.getValue();
                    FriendDatabase.saveStatus(GameHolder.getContext(), user, true);
                }
                // Some state changes confirmed
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
    }

    /**
     * Walks friendStatuses and builds four comma lists of names: asked, confirmed, declined and
     * accepted. A name with several flags appears in several lists. The lists are built on the
     * calling thread and handed to the pool job, which appends to checkBuilder later.
     */
    public static void syncPending() {

        StringBuilder checkBuilder = new StringBuilder();
        // Move pending status changes into Request Stringbuilder
        StringBuilder reqAsk = new StringBuilder();
        StringBuilder reqCon = new StringBuilder();
        StringBuilder msgCan = new StringBuilder();
        StringBuilder msgACON = new StringBuilder();
        for (Map.Entry<String, UserRecord> entry : FriendDatabase.friendStatuses.entrySet()) {
            UserRecord un = entry.getValue();

            if (un.asked) {
                // A comma goes in only once the list has text, so three asked names a, b and c
                // give "a,b,c" with no leading or trailing comma.
                if (reqAsk.length() > 0) {
                    reqAsk.append(",");
                }
                reqAsk.append(un.name);
            }
            if (un.confirmed) {
                if (reqCon.length() > 0) {
                    reqCon.append(",");
                }
                reqCon.append(un.name);
            }
            if (un.declined) {
                if (msgCan.length() > 0) {
                    msgCan.append(",");
                }
                msgCan.append(un.name);
            }
            if (un.accepted) {
                if (msgACON.length() > 0) {
                    msgACON.append(",");
                }
                msgACON.append(un.name);
            }

        }
        // Nothing is posted when no status entry has any of the four flags set.
        if (reqAsk.length() > 0 || reqCon.length() > 0 ||
                msgCan.length() > 0 || msgACON.length() > 0) {
            syncExecutor.execute(() -> postStateRequest(checkBuilder, reqCon, reqAsk, msgCan, msgACON));
        }
    }

    public static void syncIfStale() {
        // A fetch is queued only when more than 1000 ms have passed since the last successful
        // fetch reply. A failed fetch leaves lastSyncTime unchanged, so the next call queues
        // another fetch.
        if (System.currentTimeMillis() - lastSyncTime > 1000) {
            // More than 1000 ms passed since last sync, fetch updates
            syncExecutor.execute(() -> fetchUpdates());
        }
    }

    /**
     * This and the three wrappers below only queue the blocking worker on the pool and return at
     * once. The caller gets no result and no completion signal.
     */
    public static void registerPlayerInBackground(String playerName) {
        syncExecutor.execute(() -> registerPlayer(playerName));
    }

    public static void uploadScoresInBackground(String playerName) {
        syncExecutor.execute(() -> uploadScores(playerName));
    }

    public static void uploadLevelScoresInBackground(ArrayList<Integer> lvl_ids) {
        syncExecutor.execute(() -> uploadLevelScores(lvl_ids));
    }

    public static void sendFriendRequestInBackground(String targetUsrId) {
        syncExecutor.execute(() -> sendFriendRequest(targetUsrId));
    }

    /**
     * When lvl_res is 0, stores the post time, then takes each id in ProgressCache.gameIds, marks
     * its LevelStats scorePending and saves it through MapLevels.saveLevel with 12 and false.
     * Progress is then committed once and the id list cleared. On any other result the ids stay in
     * the list.
     */
    private static void handleLevelResponse(String response) {
        try {
            JSONObject resp = new JSONObject(response);
            int result = resp.getInt("lvl_res");
            if (result == 0) {
                IGT_GameActivity.settings.setLong("syncTimePost", System.currentTimeMillis(), true);
                for (int i = 0; i < ProgressCache.gameIds.size(); i++) {
                    LevelStats le = GameProgress.getEntry(ProgressCache.gameIds.get(i));
                    le.scorePending = true;
                    MapLevels.saveLevel(le, 12, false);
                }
                // The progress editor is committed once, after every level in the loop has been
                // saved.
                IGT_GameActivity.progress.commitEditor();
                ProgressCache.gameIds.clear();
                // Some state changes confirmed
            }

        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * Applies a mode 3 reply in two halves, each gated by a time. The friend list is applied only
     * when f_time is newer than the stored friends time. The inbox is updated only when m_time is
     * newer than the stored message time. Both times are then stored and lastSyncTime is set.
     * refreshNotifications runs for any reply that parses, even when res is not 0.
     */
    private static void handleFriendList(String response) {
        try {
            JSONObject resp = new JSONObject(response);
            int result = resp.getInt("res");
            if (result == 0) {
                long friendsTime = 0;
                JSONObject alt_t = resp.getJSONObject("t_list");
                friendsTime = alt_t.getLong("f_time");
                long messageTime = alt_t.getLong("m_time");

                if (friendsTime > IGT_GameActivity.settings.getLong("frnds_alt_time", 0, false)) {
                    int count = 0;

                    JSONArray f_list = resp.getJSONArray("f_list");
                    // Ids in r_list are collected so that a newly listed friend among them gets no
                    // temp~ inbox entry and no reward.
                    JSONArray r_list = resp.getJSONArray("r_list");
                    List flist = new ArrayList(f_list.length());
                    List rlist = new ArrayList(r_list.length());

                    for (int i = 0; i < r_list.length(); i++) {
                        rlist.add(r_list.getString(i));
                    }

                    for (int i = 0; i < f_list.length(); i++) {
                        JSONArray entry = f_list.getJSONArray(i);
                        FriendEntry fe = new FriendEntry();
                        FriendRecord mi = new FriendRecord();

                        fe.key = entry.getString(0);
                        fe.label = entry.getString(1);
                        // flist collects every listed id. It is used after the loop to drop active
                        // friends the server no longer lists.
                        flist.add(entry.getString(0));

                        if (!FriendDatabase.activeFriends.containsKey(fe.key)) {
                            int status = 2;
                            // For an id not yet active, status comes from friendStates. It stays 2
                            // when the map, the key or the value is absent.
                            if (FriendDatabase.friendStates != null && FriendDatabase.friendStates.containsKey(fe.key) &&
                                    FriendDatabase.friendStates.get(fe.key) != null) {
                                status = Objects.requireNonNull(FriendDatabase.friendStates.get(fe.key));
                            }
                            // An id that was inactive, or that has status 0, moves back into
                            // activeFriends. The stored inactive entry is reused when there is one
                            // so its fields are kept, and its rank is reset to 0.
                            if (FriendDatabase.inactiveFriends.containsKey(fe.key) || status == 0) {
                                FriendEntry feb = FriendDatabase.inactiveFriends.get(fe.key);
                                if (feb == null) feb = fe;
                                feb.rank = 0;
                                FriendDatabase.activeFriends.put(fe.key, feb);
                                FriendDatabase.inactiveFriends.remove(fe.key);
                            }else{
                                FriendDatabase.activeFriends.put(fe.key, fe);

                                // Only a status-2 id outside r_list gets a temp~ inbox entry with
                                // flags 10. count rises only when that entry is new, so a friend
                                // already given one, here or by a mode 1 reply, is not counted
                                // again.
                                if (status == 2 && !rlist.contains(fe.key)) {
                                    mi.userId = "temp~" + entry.getString(0);
                                    mi.requestFlags = 10;
                                    if (!FriendDatabase.inbox.containsKey(mi.userId)) {
                                        count += 1;
                                        FriendDatabase.inbox.put(mi.userId, mi);
                                    }
                                }
                            }
                        } else {
                            // For an id that is already active, only the label is refreshed and
                            // rank reset to 0. Every other field keeps its local value.
                            String lbl = entry.getString(1);
                            if (fe.key != null && FriendDatabase.activeFriends.get(fe.key) != null) {
                                if (!FriendDatabase.activeFriends.get(fe.key).label.equals(lbl)) {
                                    FriendDatabase.activeFriends.get(fe.key).label = lbl;
                                }
                                FriendDatabase.activeFriends.get(fe.key).rank = 0;
                            }
                        }
                    }
                    FriendDatabase.saveFriends(GameHolder.getContext(), FriendDatabase.activeFriends, true);

                    // count new friends give one toast and one spin worth count times
                    // coinsPerFriend. With 3 new friends and coinsPerFriend at 50, the spin is
                    // worth 150.
                    if (count > 0) {
                        int finalCount = count;
                        GameHolder.getGameActivity().runOnUiThread(() -> {
                            showFriendsConnected(finalCount);
                        });
                        LuckyWheel.startSpinAt(160, 400, count * GameFlags.coinsPerFriend);
                    }
                    // An explicit iterator lets entries be removed while walking the map. An
                    // active id missing from f_list is removed from friend storage, from
                    // friendStatuses and from the map. The player's own id and ids containing
                    // sguser are kept.
                    Iterator<Map.Entry<String, FriendEntry>> iterator = FriendDatabase.activeFriends.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, FriendEntry> entry = iterator.next();
                        FriendEntry un = entry.getValue();

                        if (!un.key.equals(GameProgress.getUserId()) && !un.key.contains("sguser")) {
                            if (!flist.contains(un.key)) {
                                //remove this user from stored data
                                FriendDatabase.removeFriend(GameHolder.getContext(), un.key);

                                //look if inside status list
                                if (FriendDatabase.friendStatuses.containsKey(un.key)) {
                                    FriendDatabase.friendStatuses.remove(un.key);
                                    FriendDatabase.removeStatus(GameHolder.getContext(), un.key);
                                }
                                iterator.remove();
                            }
                        }
                    }
                    FriendDatabase.checkNewDay();
                }
                // m_list and its ask and sent arrays are read even when the message half is
                // skipped. A reply without them throws and stops before the times are stored.
                JSONObject msg_list = resp.getJSONObject("m_list");
                JSONArray asking = msg_list.getJSONArray("ask");
                JSONArray sendin = msg_list.getJSONArray("sent");

                // Inbox flags use bit 1 for an id in ask and bit 2 for an id in sent, so an id in
                // both arrays ends with 3. Existing entries keep their other bits through the OR,
                // and a new entry starts with just that bit.
                if (messageTime > IGT_GameActivity.settings.getLong("msg_alt_time", 0, false)) {
                    // IS WRITTING TO MI
                    for (int i = 0; i < asking.length(); i++) {

                        if (FriendDatabase.inbox.containsKey(asking.getString(i))) {

                            FriendRecord mi = FriendDatabase.inbox.get(asking.getString(i));
                            if (mi.requestFlags != 3 || mi.requestFlags != 1) {
                                mi.requestFlags = mi.requestFlags | 1;
                            }
                        } else {
                            FriendRecord mi = new FriendRecord();
                            mi.userId = asking.getString(i);
                            mi.requestFlags = 1;
                            FriendDatabase.inbox.put(asking.getString(i), mi);
                        }
                    }
                    for (int i = 0; i < sendin.length(); i++) {
                        if (FriendDatabase.inbox.containsKey(sendin.getString(i))) {
                            FriendRecord mi = FriendDatabase.inbox.get(sendin.getString(i));
                            if (mi.requestFlags != 3 || mi.requestFlags != 2) {
                                mi.requestFlags = mi.requestFlags | 2;
                            }
                        } else {
                            FriendRecord mi = new FriendRecord();
                            mi.userId = sendin.getString(i);
                            mi.requestFlags = 2;
                            FriendDatabase.inbox.put(sendin.getString(i), mi);
                        }
                    }
                }
                // Every inbox entry is saved, not only the ones changed here.
                for (Map.Entry<String, FriendRecord> entry : FriendDatabase.inbox.entrySet()) {
                    FriendDatabase.saveMessage(GameHolder.getContext(), entry.getValue(), true);
                }

                // Both times are written without commit, then a single commitEditor stores them
                // together.
                IGT_GameActivity.settings.setLong("frnds_alt_time", friendsTime, false);
                IGT_GameActivity.settings.setLong("msg_alt_time", messageTime, false);
                IGT_GameActivity.settings.commitEditor();

                // Some state changes confirmed
                lastSyncTime = System.currentTimeMillis();
            }
            FriendDatabase.refreshNotifications();
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * Mode 5 upload with every score zero: glb 0, regions 1 to 6 all 0, and one level 0 with score
     * 0 and star 0. The check string is the user id, then nine zeros (glb, six regions, score,
     * star), then the salt. For example, id u7 gives u7000000000 followed by the salt.
     */
    private static void registerPlayer(String playerName) {
        HttpURLConnection conn = null;

        try {
            StringBuilder checkBuilder = new StringBuilder();
            StringBuilder levelScores = new StringBuilder();

            levelScores.append("m=5");
            levelScores.append("&u_id=");
            levelScores.append(GameProgress.getUserId());
            levelScores.append("&name=");
            levelScores.append(playerName);
            levelScores.append("&score=");
            checkBuilder.append(GameProgress.getUserId());

            // Build JSON
            JSONArray scores = new JSONArray();
            JSONObject regions = new JSONObject();
            JSONObject game_level = new JSONObject();
            JSONObject level = new JSONObject();
            JSONObject score = new JSONObject();

            score.put("glb", 0);
            checkBuilder.append(0);
            for (int i = 1; i <= 6; i++) {
                // Region keys are the strings "1" to "6", matching the order their values are
                // appended to the check.
                regions.put(("" + i), 0);
                // SYNC CHECK: Resetting regional score information
                checkBuilder.append(0);
            }

            level.put("score", 0);
            level.put("star", 0);
            checkBuilder.append(0).append(0);
            game_level.put("0", level);
            score.put("reg", regions);
            score.put("lvl", game_level);

            scores.put(score);

            // Only the score object goes into the query. The JSON text follows score= directly.
            levelScores.append(score.toString());

            // Update Sync Check Information (total scores are already added to 'checkBuilder' var)
            checkBuilder.append(syncSecret);
            long check = SyncManager.checksum(checkBuilder.toString());

            levelScores.append("&check=");
            levelScores.append(check);

            String data =
                    new Uri.Builder()
                            .query(levelScores.toString())
                            .build().getQuery();

            URL u = new URL(syncUrl);
            conn = (HttpURLConnection) u.openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            os.write(data.getBytes());
            os.flush();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            String line;
            // Absorb the response
            while ((line = in.readLine()) != null) ;
            // Assume success, check if initially set.
            if (!IGT_GameActivity.settings.getBoolean("initialpost", false, false))
                IGT_GameActivity.settings.setBoolean("initialpost", true, true);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Same request shape as registerPlayer, but with the real global and region scores. With id
     * u7, global 120 and regions 10, 20, 0, 0, 0, 0, the check string is u71201020000000 followed
     * by the salt. The final two zeros come from the fixed level 0 entry.
     */
    private static void uploadScores(String playerName) {
        HttpURLConnection conn = null;
        try {
            StringBuilder checkBuilder = new StringBuilder();
            StringBuilder levelScores = new StringBuilder();

            levelScores.append("m=5");
            levelScores.append("&u_id=");
            levelScores.append(GameProgress.getUserId());
            levelScores.append("&name=");
            levelScores.append(playerName);
            levelScores.append("&score=");
            checkBuilder.append(GameProgress.getUserId());

            // Build JSON
            JSONArray scores = new JSONArray();
            JSONObject regions = new JSONObject();
            JSONObject game_level = new JSONObject();
            JSONObject level = new JSONObject();
            JSONObject score = new JSONObject();

            score.put("glb", GameProgress.getGlobalScore());
            checkBuilder.append(GameProgress.getGlobalScore());
            for (int i = 1; i <= 6; i++) {
                // Each region score is read once for the JSON and once for the check, and the two
                // reads must give the same value.
                regions.put(("" + i), GameProgress.getRegionScore(i));
                // SYNC CHECK: regional score information
                checkBuilder.append(GameProgress.getRegionScore(i));
            }

            level.put("score", 0);
            level.put("star", 0);
            checkBuilder.append(0).append(0);
            game_level.put("0", level);
            score.put("reg", regions);
            score.put("lvl", game_level);

            scores.put(score);

            levelScores.append(score.toString());

            // Update Sync Check Information (total scores are already added to 'checkBuilder' var)
            checkBuilder.append(syncSecret);
            long check = SyncManager.checksum(checkBuilder.toString());

            levelScores.append("&check=");
            levelScores.append(check);

            String data =
                    new Uri.Builder()
                            .query(levelScores.toString())
                            .build().getQuery();

            URL u = new URL(syncUrl);
            conn = (HttpURLConnection) u.openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            os.write(data.getBytes());
            os.flush();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            String line;
            // Absorb the response
            while ((line = in.readLine()) != null) ;
            // Assume success, check if initially set.
            if (!IGT_GameActivity.settings.getBoolean("initialpost", false, false))
                IGT_GameActivity.settings.setBoolean("initialpost", true, true);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Builds the same mode 5 upload with the global and region scores, plus one lvl entry per id
     * in lvl_ids. Each entry is keyed by the level's own levelId, and ids with no LevelStats are
     * skipped. Each kept level appends its score and then its stars to the check, in list order.
     * Levels with 300 and 2 stars, then 90 and 1 star, append "3002" then "901".
     */
    private static void uploadLevelScores(ArrayList lvl_ids) {
        HttpURLConnection conn = null;
        try {
            StringBuilder checkBuilder = new StringBuilder();
            StringBuilder levelScores = new StringBuilder();

            // The name comes from settings, with the default Player, because this path has no name
            // argument.
            String playerName = IGT_GameActivity.settings.getNameInString("playerName", "Player", false);
            levelScores.append("m=5");
            levelScores.append("&u_id=");
            levelScores.append(GameProgress.getUserId());
            levelScores.append("&name=");
            levelScores.append(playerName);
            levelScores.append("&score=");
            checkBuilder.append(GameProgress.getUserId());

            // Sending level score information for sync
            JSONArray scores = new JSONArray();
            JSONObject regions = new JSONObject();
            JSONObject game_level = new JSONObject();
            JSONObject score = new JSONObject();
            score.put("glb", GameProgress.getGlobalScore());
            checkBuilder.append(GameProgress.getGlobalScore());
            for (int i = 1; i <= 6; i++) {
                regions.put(("" + i), GameProgress.getRegionScore(i));
                checkBuilder.append(GameProgress.getRegionScore(i));
            }

            for (int i = 0; i < lvl_ids.size(); i++) {
                JSONObject level = new JSONObject();
                LevelStats l = GameProgress.getEntry((Integer) lvl_ids.get(i));
                if (l != null) {
                    level.put("score", l.score);
                    level.put("star", l.stars);
                    //Sync Check
                    checkBuilder.append(l.score).append(l.stars);
                    game_level.put("" + l.levelId, level);
                }
            }
            score.put("reg", regions);
            score.put("lvl", game_level);
            scores.put(score);
            levelScores.append(score.toString());
            // Update Sync Check Information (total scores are already added to 'checkBuilder' var)
            checkBuilder.append(syncSecret);
            long check = SyncManager.checksum(checkBuilder.toString());
            levelScores.append("&check=");
            levelScores.append(check);

            String data =
                    new Uri.Builder()
                            .query(levelScores.toString())
                            .build().getQuery();

            URL u = new URL(syncUrl);
            conn = (HttpURLConnection) u.openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            os.write(data.getBytes());
            os.flush();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            StringBuilder res = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) res.append(line);

            //Handle Response
            InviteFriendsSync.handleLevelResponse(res.toString());

            // Assume success, check if initially set.
            if (!IGT_GameActivity.settings.getBoolean("initialpost", false, false))
                IGT_GameActivity.settings.setBoolean("initialpost", true, true);

            in.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Mode 1 asks the server to link the player with targetUsrId. The check is the checksum of the
     * player's own id, then the target id, then the salt. With ids u7 and f9 that is "u7f9"
     * followed by the salt. The reply is handled as mode 1 by handleResponse.
     */
    private static void sendFriendRequest(String targetUsrId) {
        HttpURLConnection conn = null;
        try {
            StringBuilder levelScores = new StringBuilder();
            levelScores.append("m=1");
            levelScores.append("&u_id=");
            levelScores.append(GameProgress.getUserId());
            levelScores.append("&f_id=");
            levelScores.append(targetUsrId);
            long check = SyncManager.checksum(GameProgress.getUserId() + targetUsrId + syncSecret);
            levelScores.append("&check=");
            levelScores.append(check);
            String data =
                    new Uri.Builder()
                            .query(levelScores.toString())
                            .build().getQuery();

            URL u = new URL(syncUrl);
            conn = (HttpURLConnection) u.openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            os.write(data.getBytes());
            os.flush();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            StringBuilder res = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) res.append(line);

            InviteFriendsSync.handleResponse(1, res.toString());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Called through runOnUiThread. More than one friend gives the long toast with the total
     * coins, and otherwise the short single-friend toast is shown. Either way, the count stored
     * under InviteFriends grows by newEntries: 2 stored plus 3 new saves 5.
     */
    private static void showFriendsConnected(int newEntries) {
        if (newEntries > 1) {
            Toast.makeText(GameHolder.getContext(), "+" + newEntries + " Friends Connected\n+" +
                    (GameFlags.coinsPerFriend * newEntries) + " coins added", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(GameHolder.getContext(), "New Friend Connected\n+" + GameFlags.coinsPerFriend +
                    " coins added", Toast.LENGTH_SHORT).show();
        }
        int previousCount = GameProgress.getInviteCount() + newEntries;
        IGT_GameActivity.settings.setInt("InviteFriends", previousCount, true);
    }

    private static void showInvalidShareCode() {
        Toast.makeText(GameHolder.getContext(), "Please check the Share Code!", Toast.LENGTH_SHORT).show();
    }

    private static void showOldFriendConnected() {
        Toast.makeText(GameHolder.getContext(), "Old Friend Connected", Toast.LENGTH_SHORT).show();
    }

    /**
     * Used for a single res 0 friend request, so the stored invite count grows by exactly 1.
     */
    private static void showNewFriendConnected() {
        Toast.makeText(GameHolder.getContext(), "New Friend Connected\n+" + GameFlags.coinsPerFriend +
                " coins added", Toast.LENGTH_SHORT).show();
        int previousCount = GameProgress.getInviteCount() + 1;
        IGT_GameActivity.settings.setInt("InviteFriends", previousCount, true);
    }

    private static void showAlreadyConnected() {
        Toast.makeText(GameHolder.getContext(), "Already Connected", Toast.LENGTH_SHORT).show();
    }
}
