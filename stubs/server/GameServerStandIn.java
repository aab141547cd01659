// Stand-in for the game's HTTP servers (friends and lives, scores and leaderboards, server time, feedback), on loopback.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One server for every base URL the game builds from the "game.server" property. Requests are
 * answered from what earlier requests sent; all state is kept in memory. The handler runs on the
 * server's single dispatch thread, so the state needs no locking.
 */
public class GameServerStandIn {

    /** Each request received, as "path {field=value, ...}" (feedback fields decoded). */
    public final List<String> received = new CopyOnWriteArrayList<>();

    private final Map<String, Player> players = new HashMap<>();
    private HttpServer server;
    private long lastStamp;

    private static class Player {
        String name = "Player";
        long glb;
        long[] reg = new long[6];
        Map<String, long[]> levels = new HashMap<>();
        Set<String> friends = new LinkedHashSet<>();
        Set<String> requested = new LinkedHashSet<>(); // friends this player added by share code
        Set<String> former = new LinkedHashSet<>();
        Set<String> askedBy = new LinkedHashSet<>(); // asked this player for a life
        Set<String> sentBy = new LinkedHashSet<>(); // sent this player a life not yet claimed
        long friendsTime, messagesTime;
    }

    public String start() throws IOException {
        return start(0);
    }

    /** Binds 127.0.0.1 on the given port (0 = any free one) and returns the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + port();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        boolean feedback = path.equals("/fb/android/feedback/test.php");
        Map<String, String> p = fields(body, feedback);
        received.add(path + " " + p);
        String answer;
        int status = 200;
        try {
            if (path.equals("/fb/android/invite_friends/req_func.php")) {
                answer = friends(p);
            } else if (path.equals("/friends/sync.php")) {
                answer = scores(p);
            } else if (path.equals("/fb/android/sertim.php")) {
                answer = (System.currentTimeMillis() / 1000) + "\n";
            } else if (feedback) {
                answer = "OK";
            } else {
                answer = null;
                status = 404;
            }
        } catch (Exception e) {
            answer = null;
        }
        if (answer == null && status == 200) status = 400;
        byte[] out = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    // The game posts "k=v&k=v" unencoded (values may hold JSON), except the feedback form, which is encoded.
    private static Map<String, String> fields(String body, boolean encoded) {
        Map<String, String> p = new LinkedHashMap<>();
        for (String pair : body.split("&(?=\\w+=)")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            String v = pair.substring(eq + 1);
            p.put(pair.substring(0, eq), encoded ? URLDecoder.decode(v, StandardCharsets.UTF_8) : v);
        }
        return p;
    }

    private long stamp() {
        lastStamp = Math.max(lastStamp + 1, System.currentTimeMillis());
        return lastStamp;
    }

    private Player player(String id) {
        return players.computeIfAbsent(id, k -> new Player());
    }

    private static List<String> ids(String list) {
        List<String> ids = new ArrayList<>();
        for (String id : list.split(",")) {
            if (!id.isEmpty()) ids.add(id);
        }
        return ids;
    }

    // invite_friends/req_func.php: m=1 friend request by share code, m=2 life and unfriend states,
    // m=3 friend list and messages, m=5 register or upload scores.
    private String friends(Map<String, String> p) throws Exception {
        String uid = p.get("u_id");
        Player me = player(uid);
        JSONObject out = new JSONObject();
        switch (p.get("m")) {
            case "1": {
                String fid = p.get("f_id");
                Player f = players.get(fid);
                if (f == null || fid.equals(uid)) {
                    out.put("res", 2);
                } else if (me.friends.contains(fid)) {
                    out.put("res", 1);
                } else {
                    out.put("res", me.former.contains(fid) ? 3 : 0);
                    me.friends.add(fid);
                    f.friends.add(uid);
                    me.former.remove(fid);
                    f.former.remove(uid);
                    me.requested.add(fid);
                    me.friendsTime = f.friendsTime = stamp();
                    out.put("data", new JSONObject().put("u_id", fid).put("name", f.name).put("glb_scr", f.glb));
                    out.put("f_time", me.friendsTime);
                }
                return out.toString();
            }
            case "2": {
                JSONObject req = new JSONObject(p.get("req"));
                for (String id : ids(req.optString("a_req"))) {
                    player(id).askedBy.add(uid);
                    player(id).messagesTime = stamp();
                }
                for (String id : ids(req.optString("s_req"))) {
                    player(id).sentBy.add(uid);
                    player(id).messagesTime = stamp();
                    me.askedBy.remove(id);
                }
                for (String id : ids(req.optString("c_req"))) {
                    me.sentBy.remove(id);
                }
                for (String id : ids(req.optString("r_req"))) {
                    Player f = player(id);
                    me.friends.remove(id);
                    f.friends.remove(uid);
                    me.requested.remove(id);
                    f.requested.remove(uid);
                    me.former.add(id);
                    f.former.add(uid);
                    me.askedBy.remove(id);
                    me.sentBy.remove(id);
                    f.askedBy.remove(uid);
                    f.sentBy.remove(uid);
                    me.friendsTime = f.friendsTime = stamp();
                }
                return out.put("r_res", 0).put("a_res", 0).put("s_res", 0).put("c_res", 0).toString();
            }
            case "3": {
                JSONArray list = new JSONArray();
                for (String id : me.friends) {
                    list.put(new JSONArray().put(id).put(player(id).name));
                }
                out.put("res", 0);
                out.put("t_list", new JSONObject().put("f_time", me.friendsTime).put("m_time", me.messagesTime));
                out.put("f_list", list);
                out.put("r_list", new JSONArray(me.requested));
                out.put("m_list", new JSONObject().put("ask", new JSONArray(me.askedBy)).put("sent", new JSONArray(me.sentBy)));
                return out.toString();
            }
            case "5": {
                String name = p.get("name");
                if (name != null && !name.equals(me.name)) {
                    me.name = name;
                    long t = stamp();
                    for (String id : me.friends) player(id).friendsTime = t;
                }
                JSONObject score = new JSONObject(p.get("score"));
                me.glb = score.getLong("glb");
                JSONObject reg = score.getJSONObject("reg");
                for (int i = 1; i <= 6; i++) me.reg[i - 1] = reg.getLong("" + i);
                JSONObject lvl = score.getJSONObject("lvl");
                for (String id : (Iterable<String>) lvl::keys) {
                    JSONObject l = lvl.getJSONObject(id);
                    me.levels.put(id, new long[]{l.getLong("score"), l.getLong("star")});
                }
                return out.put("res", 0).put("lvl_res", 0).toString();
            }
            default:
                return null;
        }
    }

    // friends/sync.php: m=4 global list and friends' scores, m=6 friends' scores on one level.
    private String scores(Map<String, String> p) throws Exception {
        JSONObject out = new JSONObject().put("res_code", 0);
        List<String> fids = ids(p.getOrDefault("f_id", ""));
        if ("4".equals(p.get("m"))) {
            String uid = p.get("u_id");
            player(uid).glb = Long.parseLong(p.get("glb_score"));
            List<String> ranked = new ArrayList<>(players.keySet());
            ranked.sort((a, b) -> Long.compare(players.get(b).glb, players.get(a).glb));
            JSONArray glbl = new JSONArray();
            for (int i = 0; i < ranked.size(); i++) {
                // "id,name,global score,rank": the top ten, then the player's own row
                if (i < 10 || ranked.get(i).equals(uid)) {
                    Player e = players.get(ranked.get(i));
                    glbl.put(ranked.get(i) + "," + e.name + "," + e.glb + "," + (i + 1));
                }
            }
            JSONArray frnds = new JSONArray();
            for (String id : fids) {
                Player f = players.get(id);
                if (f == null) continue;
                // "id,name,levels sent,global score,six region scores"
                StringBuilder row = new StringBuilder(id + "," + f.name + "," + f.levels.size() + "," + f.glb);
                for (long r : f.reg) row.append(",").append(r);
                frnds.put(row.toString());
            }
            return out.put("glbl", glbl).put("frnds", frnds).toString();
        }
        if ("6".equals(p.get("m"))) {
            String level = p.get("cur_lvl");
            JSONArray list = new JSONArray();
            for (String id : fids) {
                Player f = players.get(id);
                if (f != null && f.levels.containsKey(level)) {
                    list.put(new JSONArray().put(id).put("" + f.levels.get(level)[0]));
                }
            }
            return out.put("data", new JSONObject().put("pt_id", Integer.parseInt(level)).put("friends", list)).toString();
        }
        return null;
    }
}
