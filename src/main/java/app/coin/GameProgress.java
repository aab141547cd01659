/*
 * Keeps the player's identity, per-level progress and score totals in the two key-value stores,
 * `settings` and `progress`. Each level is stored as one '~'-separated record under "swPts" plus
 * its number. Numbers from 10000 up are held in memory in `EndpointMap.points` and lower ones in
 * `MapLevels.levelStats`. `loadEntry`, `storeEntry` and `saveEntryByType` convert between those
 * records and `LevelStats`, and `recomputeScores` folds the in-memory stats into region, mode,
 * star and global totals that are committed together. `initUser` restores or creates the user id
 * and default name; `initGameData` reads that id, so it should run after `initUser`.
 */
package app.coin;

import static com.ralrozo.swipedgeo.IGT_GameActivity.progress;
import static com.ralrozo.swipedgeo.IGT_GameActivity.settings;

import app.achievements.EndpointMap;
import app.achievements.LevelStats;
import app.achievements.MapLevels;
import app.achievements.WorldMap;
import app.hud.FriendDatabase;
import app.hud.FriendEntry;
import app.hud.FriendSync;
import app.hud.InviteFriendsSync;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameHolder;
import com.ralrozo.swipedgeo.GameRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GameProgress {
    /**
     * Stays empty until `initUser` runs; `initGameData` and `getUserId` read it.
     */
    private static String userId = "";
    private static String playerName = "";
    /**
     * The index is the game mode number 1..13, with slot 0 as a placeholder. The names form part
     * of the keys for default and pregenerated records, so renaming one makes data stored under
     * the old name unreachable.
     */
    public final static String[] modeNames = {"none", "classic", "bee", "gm", "wm", "mg", "sf", "freeze", "bid", "64gems", "ri", "rg", "ctf", "spi"};
    /**
     * Runs parallel to `modeNames`, with the same indexing.
     */
    public final static String[] modeShortNames = {"none", "cl", "bee", "gm", "wm", "mg", "sf", "fr", "bid", "64g", "ri", "rg", "ctf", "spi"};

    /**
     * Splits on '-' and joins the pieces. A canonical UUID string gives 32 hex characters, and
     * `initUser` relies on that when it cuts the result into two 16-character halves.
     */
    static String stripDashes(String _inputString) {
        String[] hexParts = _inputString.split("-");
        StringBuilder hexGlued = new StringBuilder();
        for (String hexPart : hexParts) {
            hexGlued.append(hexPart);
        }
        return hexGlued.toString();
    }

    /**
     * `nameUUIDFromBytes` builds a type-3 (MD5-based) UUID from the string's bytes in the platform
     * default charset. The same input always yields the same number: the UUID's high 64 bits, made
     * non-negative.
     */
    public static long hashToLong(String _secretMustBeSecure) {
        UUID uuid = UUID.nameUUIDFromBytes(_secretMustBeSecure.getBytes());
        return Math.abs(uuid.getMostSignificantBits());
    }

    /**
     * Each of the `_resultLength` steps divides the remaining value by `offS / 36^i`, turns the
     * whole quotient into one character and carries the remainder to the next step, so the output
     * is always exactly `_resultLength` characters. Quotients above 35 are clamped to 35.
     * Quotients 10..35 become 'A'..'Z', except that 24 (65+24-10 = 'O') is written as 'Z'.
     */
    public static String encodeBase36(int _resultLength, long _inputValue) {
        StringBuilder result36 = new StringBuilder();
        for (int i = 0; i < _resultLength; i++) {
            double offS = 2.77777775E8;
            double devider = offS / Math.pow(36.0, i);
            long offset36 = (long) ((double) _inputValue / devider);
            _inputValue %= devider;
            if (offset36 > 9) {
                if (offset36 > 35) {
                    offset36 = 35;
                }
                char letterc = (char) (offset36 + 65 - 10);
                if (letterc == 'O')
                    letterc = 'Z';
                result36.append(letterc);
            } else {
                // A zero digit is written as "A", the same character a quotient of 10 produces.
                // Digits 1..9 are appended as numerals.
                result36.append((offset36 == 0 ? "A" : offset36));
            }
        }
        return result36.toString();
    }

    public static void initUser() {
        System.out.println("====USER ID = " + settings.getString("u_id", "", false));
        // Any non-empty stored id counts as an existing user; only then is the name read back from
        // "def_playerName".
        if (settings.getString("u_id", "", false).length() > 0) {
            playerName = settings.getNameInString("def_playerName", "Player", false);
            userId = settings.getString("u_id", "", false);
        } else {
            // build the id from the hashes of both halves of a random UUID
            String globallyUniquelld = stripDashes(UUID.randomUUID().toString());
            String uu1 = globallyUniquelld.substring(0, 16);
            String uu2 = globallyUniquelld.substring(16);
            String hash1 = "" + hashToLong(uu1);
            String hash2 = "" + hashToLong(uu2);
            // Each decimal hash string is cut to at most its first 10 digits before being parsed
            // again; shorter strings are kept as they are.
            if (hash1.length() >= 10)
                hash1 = hash1.substring(0, 10);
            if (hash2.length() >= 10)
                hash2 = hash2.substring(0, 10);
            String hash1s = encodeBase36(5, Long.parseLong(hash1));
            String hash2s = encodeBase36(5, Long.parseLong(hash2));
            // The name takes the first five digits of the truncated `hash2`, e.g. "4829103375"
            // gives "gamer48291". "12345" is used only when the hash has fewer than five digits.
            String userNumber = hash2.length() >= 5 ? hash2.substring(0, 5) : "12345";
            // Two 5-character encodings give a 10-character id.
            userId = hash1s + hash2s;
            playerName = "gamer" + userNumber;

            // Unlike the deferred writes in `recomputeScores`, these pass true, so a new id and
            // name are stored at once and reused on the next launch.
            settings.setNameInString("def_playerName", playerName, true);
            settings.setString("u_id", userId, true);
        }
        // While the global score is 0, every call starts a background registration. Once any score
        // exists, the flag is set and registration is no longer attempted.
        if (!settings.getBoolean("initialpost", false, false)) {
            if (getGlobalScore() > 0) {
                settings.setBoolean("initialpost", true, true);
            } else {
                InviteFriendsSync.registerPlayerInBackground(playerName);
            }
        }
    }

    public static void initGameData() {
        // Clearing first means reloading never keeps friends that the stored data no longer
        // contains.
        FriendDatabase.activeFriends.clear(); // clear local friends data
        FriendDatabase.loadFriendPrefs();
        FriendDatabase.loadFriends(GameHolder.getContext());
        FriendDatabase.loadPoints(GameHolder.getContext());
        FriendDatabase.loadMessages(GameHolder.getContext());
        FriendDatabase.loadStatuses(GameHolder.getContext());
        FriendDatabase.loadRequestTimes(GameHolder.getContext());
        // The local player is added only when the loaded friends lack its id. If `initUser` has
        // not run, the entry is keyed under an empty id.
        if (FriendDatabase.activeFriends.containsKey(userId) == false) {
            FriendEntry tf = new FriendEntry();
            tf.key = userId;
            String savedName = settings.getNameInString("playerName", "Player", false);
            // A saved "playerName" wins unless it is still the default "Player"; in that case the
            // generated name is used.
            tf.label = savedName.equals("Player") ? playerName : savedName;
            tf.savedAt = getGlobalScore();
            for (int i = 0; i < 6; i++)
                tf.scores[i] = getRegionScore(i + 1);
            FriendDatabase.activeFriends.put(userId, tf); // local player
        }
        // The built-in players are added before ranking so `rankLocalFriends` sees every entry.
        loadDefaultPlayers();
        FriendSync.rankLocalFriends();
    }


    public static void putLevel(int levelNum, LevelStats _entry) {
        // The 10000 threshold decides which map holds the entry; `getEntry` uses the same split.
        if (levelNum >= 10000) {
            EndpointMap.points.put(levelNum, _entry);
        } else {
            MapLevels.levelStats.put(levelNum, _entry);

        }
    }

    public static LevelStats getEntry(int levelNum) {
        // Endpoint entries are created on first access and stored, with their world taken from
        // `regionBonus` at `worldOf(levelNum) - 1`.
        if (levelNum >= 10000) {
            HashMap<Integer, LevelStats> pointMap = EndpointMap.points;
            LevelStats _entry = pointMap.get(levelNum);
            if (_entry == null) {
                _entry = new LevelStats();
                _entry.world = WorldMap.regionBonus[GameRenderer.hudPanel.worldOf(levelNum) - 1];
                pointMap.put(levelNum, _entry);
            }
            return _entry;
        } else {
            // For regular levels this returns whatever the map holds, which can be null if the
            // level was never loaded; `getLevelStat` checks for that.
            return MapLevels.levelStats.get(levelNum);
        }
    }

    public static void saveEntryByType(int _world, int _level, int _gameMode, int _gameState, boolean _modeUnlocked, boolean _reached, boolean _completed, int _score, int _stars, boolean _bonus, int _nohintlevel, int _attemptsUsed, int _startPoints, int _points10000_n, boolean doWriteToDisk) {
        // Record layout, fields 0..12: world, level, mode, gameState, unlocked, reached,
        // completed, score, stars, bonus, hint level, attempts, start points. A trailing '~'
        // precedes the mode-specific suffix appended below.
        String pars = "" + _world + "~" +
                _level + "~" +
                _gameMode + "~" +
                _gameState + "~" +
                _modeUnlocked + "~" +
                _reached + "~" +
                _completed + "~" +
                _score + "~" +
                _stars + "~" +
                _bonus + "~" +
                _nohintlevel + "~" +
                _attemptsUsed + "~" +
                _startPoints + "~";

        // Modes outside 1..13 match no case, so nothing is written. Modes 1, 5, 12 and 13 pass
        // `_level` to their serializer; the others pass 0. The record is stored under "swPts" plus
        // `_level`.
        switch (_gameMode) {
            case 1:
                setPointsString(_level, pars + Board.worldOneTiles.getStateSuffix(_level, _gameState), _points10000_n, doWriteToDisk);
                break;
            case 2:
                setPointsString(_level, pars + Board.butterfly.encodeLevel(0, _gameState), _points10000_n, doWriteToDisk);
                break;
            case 3:
                setPointsString(_level, pars + Board.gemLevels.buildLevelString(0, _gameState), _points10000_n, doWriteToDisk);
                break;
            case 4:
                setPointsString(_level, pars + Board.wordMania.exportLevel(0, _gameState), _points10000_n, doWriteToDisk);
                break;
            case 5:
                setPointsString(_level, pars + Board.mining.serializeLevel(_level, _gameState), _points10000_n, doWriteToDisk);
                break;
            case 6:
                setPointsString(_level, pars + Board.snowFall.serializeLevel(0, _gameState), _points10000_n, doWriteToDisk);
                break;
            case 7:
                setPointsString(_level, pars + Board.freezing.encodeLevel(0, _gameState), _points10000_n, doWriteToDisk);
                break;
            case 8:
                setPointsString(_level, pars + Board.bringMeDown.levelToString(0, _gameState), _points10000_n, doWriteToDisk);
                break;
            case 9:
                setPointsString(_level, pars + Board.boardLogic.serializeLevel(0, _gameState), _points10000_n, doWriteToDisk);
                break;
            case 10:
                setPointsString(_level, pars + Board.revealIt.buildLevelString(0, _gameState), _points10000_n, doWriteToDisk);
                break;
            case 11:
                setPointsString(_level, pars + Board.reducingCandy.encodeLevel(0, _gameState), _points10000_n, doWriteToDisk);
                break;
            case 12:
                setPointsString(_level, pars + Board.catchTheFlag.serializeLevel(_level, _gameState), _points10000_n, doWriteToDisk);
                break;
            case 13:
                setPointsString(_level, pars + Board.spider.levelToString(_level, _gameState), _points10000_n, doWriteToDisk);
                break;
        }
    }

    public static void saveLevelEntry(LevelStats _entry, int _levNum_Key10000, boolean doWriteToDisk) {
        // Maps `LevelStats` fields onto record positions: `variant` to gameState, `visited` to
        // reached, `scorePending` to bonus, `hintsUsed` to the hint level, `retries` to attempts,
        // `points` to start points.
        saveEntryByType(_entry.world, _entry.levelId, _entry.mode, _entry.variant, _entry.unlocked, _entry.visited, _entry.completed, _entry.score, _entry.stars, _entry.scorePending, _entry.hintsUsed, _entry.retries, _entry.points,
                _levNum_Key10000, doWriteToDisk);
    }

    public static void copyEntry(LevelStats a, LevelStats b) {
        // `b` keeps its own `children` array; only the first `a.childCount` slots are overwritten.
        b.world = a.world;
        b.levelId = a.levelId;
        b.mode = a.mode;
        b.variant = a.variant;
        b.attempts = a.attempts;
        b.startTime = a.startTime;
        b.elapsed = a.elapsed;
        b.rating = a.rating;
        b.childCount = a.childCount;
        b.bestTime = a.bestTime;
        b.bestMoves = a.bestMoves;
        b.perfect = a.perfect;
        b.unlocked = a.unlocked;
        b.visited = a.visited;
        b.completed = a.completed;
        b.scorePending = a.scorePending;
        // b.children must hold at least a.childCount elements.
        System.arraycopy(a.children, 0, b.children, 0, a.childCount);
        b.points = a.points;
        b.retries = a.retries;
        b.hintsUsed = a.hintsUsed;
    }

    public static void loadEntry(int _levelNum) {
        boolean debugging = false;
        String[] parts = getPointsArray(_levelNum, debugging);
        // A missing key reads as "0", which splits into one field, so the method returns and
        // leaves the in-memory entry untouched.
        if (parts.length < 12)
            return;

        LevelStats _entry = getEntry(_levelNum);

        // Fields are parsed in the order `saveEntryByType` writes them.
        _entry.world = Integer.parseInt(parts[0]);
        _entry.levelId = Integer.parseInt(parts[1]);
        _entry.mode = Integer.parseInt(parts[2]);
        _entry.variant = Integer.parseInt(parts[3]);
        _entry.unlocked = Boolean.parseBoolean(parts[4]);
        _entry.visited = Boolean.parseBoolean(parts[5]);
        _entry.completed = Boolean.parseBoolean(parts[6]);
        _entry.score = Integer.parseInt(parts[7]);
        _entry.stars = Integer.parseInt(parts[8]);
        _entry.scorePending = Boolean.parseBoolean(parts[9]);
        _entry.hintsUsed = Integer.parseInt(parts[10]);
        _entry.retries = Integer.parseInt(parts[11]);
        _entry.points = Integer.parseInt(parts[12]);
        // Java's `split` drops trailing empty strings, so a record ending in "~" with an empty
        // suffix yields 13 parts and `hasExtra` stays false. Only real suffix fields set it.
        if (parts.length > 13)
            _entry.hasExtra = true;
        else
            _entry.hasExtra = false;
        if (parts.length >= 14) {
            // Field 13 equal to "1" marks hard mode, and field 14, if present, is parsed as the
            // hard level.
            _entry.hardMode = "1".equals(parts[13]);
            if (parts.length >= 15)
                _entry.hardLevel = Integer.parseInt(parts[14]);
        }
    }

    public static void storeEntry(int _levNum_Key10000) {
        LevelStats _entry = getEntry(_levNum_Key10000);
        // The stored array is reused so any fields after index 12, such as the mode suffix,
        // survive the rewrite. This requires an existing record of at least 13 fields.
        String[] _points = getPointsArray(_levNum_Key10000, false);
        String pars = "";
        _points[0] = "" + _entry.world;
        _points[1] = "" + _entry.levelId;
        _points[2] = "" + _entry.mode;
        _points[3] = "" + _entry.variant;
        _points[4] = "" + _entry.unlocked;
        _points[5] = "" + _entry.visited;
        _points[6] = "" + _entry.completed;
        _points[7] = "" + _entry.score;
        _points[8] = "" + _entry.stars;
        _points[9] = "" + _entry.scorePending;
        _points[10] = "" + _entry.hintsUsed;
        _points[11] = "" + _entry.retries;
        _points[12] = "" + _entry.points;

        StringBuilder b = new StringBuilder();
        for (int i = 0; i < _points.length; i++) {
            if (i < _points.length - 1)
                b.append(pars).append(_points[i]).append("~");
            else
                b.append(pars).append(_points[i]);
        }
        // Written to disk at once, unlike `setPoints`.
        setPointsString(_levNum_Key10000, b.toString(), 3, true);
    }


    public static String[] getPointsArray(int _points10000_n, boolean debug) {
        // A missing key yields the single element "0".
        String val = progress.getString("swPts" + _points10000_n, "0", false);
        if (debug)
            FirebaseCrashlytics.getInstance().c("PtId = " + _points10000_n + " Lev = " + val);
        String[] s = val.split("~");
        return s;
    }

    public static String[] getDefaultLevelPoints(int _mode, int _levelNum) {
        // A missing key gives "" and so a one-element array holding "". `_mode` must be 0..13
        // because it indexes `modeNames`.
        String val = progress.getString("swPtsDefLev" + modeNames[_mode] + _levelNum, "", false);
        String[] s = val.split("~");
        return s;
    }

    public static String[] getPreGenPoints(int _mode, int _levelNum) {
        // Same key scheme as the default records, but a missing key gives "0".
        String val = progress.getString("swPtsPreGen" + modeNames[_mode] + _levelNum, "0", false);
        String[] s = val.split("~");
        return s;
    }


    /**
     * Example: a completed regular level in world 2, mode 3 with score 100, plus a completed
     * endpoint in world 2, mode 3 with score 50. Region 2 becomes 150, mode 3 becomes 150, mode
     * 3's extra score becomes 50, and the global score becomes 150.
     */
    public static void recomputeScores() {
        long totalscore = 0;
        long inward[] = {0, 0, 0, 0, 0, 0}; //6 regions
        long indm[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}; //13 modes
        long indm_extra_points[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        int stars = 0;
        for (Map.Entry<Integer, LevelStats> e : MapLevels.levelStats.entrySet()) {
            LevelStats le = e.getValue();
            if (le.completed) {
                // `world` must be 1..6 and `mode` 1..13, or the array index goes out of bounds.
                inward[le.world - 1] += le.score;
                indm[le.mode - 1] += le.score;
                // Three-star levels are counted only from regular levels, not endpoints.
                if (le.stars >= 3)
                    stars++;
            }

            // CHECK AWAKING
            if (le.visited) {
                // These flags are only ever set here, never cleared, so they record the furthest
                // progress seen.
                if (settings.getInt("Reached" + le.world, 0, false) == 0) {
                    settings.setInt("Reached" + le.world, 1, false);
                }
            }
            if (le.unlocked) {
                if (settings.getBoolean("UnlockedModes" + le.mode, false, false) == false) {
                    settings.setBoolean("UnlockedModes" + le.mode, true, false);
                }
            }
        }

        for (Map.Entry<Integer, LevelStats> e : EndpointMap.points.entrySet()) {
            LevelStats le = e.getValue();
            if (le.completed) {
                inward[le.world - 1] += le.score;
                indm[le.mode - 1] += le.score;
                // Endpoint scores count toward the region and mode totals and are also tallied on
                // their own.
                indm_extra_points[le.mode - 1] += le.score;
            }
        }


        for (int i = 0; i < 6; i++) {
            setRegionScore(i + 1, inward[i]);
            // The global score is the sum of the six region totals, endpoint scores included.
            totalscore += inward[i];
        }
        for (int i = 0; i < 13; i++) {
            setModeScore(i + 1, indm[i], false);
            setModeScore(i + 1, indm_extra_points[i], true); // setting endpoint extra points
        }

        setStars3Count(stars);
        settings.setLong("Global_Score", totalscore, false);
        // All the writes above pass false, and these commits apply them together.
        settings.commitEditor();
        commitPoints();
    }


    public static void commitPoints() {
        // `commitPointsAlt` does exactly the same; both flush any pending `progress` writes made
        // with false.
        progress.commitEditor();
    }

    public static void commitPointsAlt() {
        progress.commitEditor();
    }

    public static void setPoints(int _points10000_n, String val) {
        // Deferred until `commitPoints`.
        progress.setString("swPts" + _points10000_n, val, false);
    }

    public static void setPointsString(int _points10000_n, String val, int extra, boolean doWriteToDisk) {
        // Only `doWriteToDisk` affects the write.
        progress.setString("swPts" + _points10000_n, val, doWriteToDisk);
    }


    public static void setDefaultLevelPoints(int _mode, int _levelNum, String val, boolean doWriteToDisk) {
        progress.setString("swPtsDefLev" + modeNames[_mode] + _levelNum, val, doWriteToDisk);
    }

    public static void setPreGenPoints(int _mode, int _levelNum, String val, boolean doWriteToDisk) {
        progress.setString("swPtsPreGen" + modeNames[_mode] + _levelNum, val, doWriteToDisk);
    }

    public static int getReached(int _region) {
        // Returns 1 once `recomputeScores` has seen a visited level in that region, otherwise 0.
        return settings.getInt("Reached" + _region, 0, false);
    }


    //-------------------------------
    public static void markInvited(int i) {
        // Written at once; `getInviteFriends` reads the same key.
        settings.setInt("InviteFriends" + i, 1, true);
    }

    public static int countUnlockedModes() {
        int i = 0;
        // Counts the mode flags 1..13 that `recomputeScores` sets.
        for (int d = 0; d < 13; d++) {
            if (settings.getBoolean("UnlockedModes" + (d + 1), false, false) == true) {
                i++;
            }
        }
        return i;
    }


    //----------------------------------
    public static int getStars3Count() {
        // Refreshed only by `recomputeScores`.
        return progress.getInt("Stars3Count", 0, false);
    }

    private static void setStars3Count(int i) {
        progress.setInt("Stars3Count", i, false);
    }

    public static int getTotalUnlocked(int _region) {
        // The default of 1 makes a region with no stored count report one unlocked level.
        return progress.getInt("swPtsTotUnlocked" + _region, 1, true);
    }

    public static void setTotalUnlocked(int _region, int unlocked) {
        progress.setInt("swPtsTotUnlocked" + _region, unlocked, true);
    }


    public static int getTotalLevelsPlayed() {
        int count = 0;
        // Sums the counters for modes 1..13; key index 0 is never read.
        for (int i = 0; i < 13; i++) {
            count += progress.getInt("modeLevelsPlayed" + (i + 1), 0, false);
        }
        return count;
    }

    public static int getModeLevelsPlayed(int _mode) {
        return progress.getInt("modeLevelsPlayed" + _mode, 0, true);
    }


    public static void setTotalGenerated(int _region, int val) {
        progress.setInt("swPtsTotGenerated" + _region, val, true);
    }

    public static int getLevelX(int _points10000_n) {
        String[] _points = getPointsArray(_points10000_n, false);
        // Reads field 11 (attempts). A record with fewer than 12 fields, such as the default "0",
        // throws here.
        return Integer.parseInt(_points[11]);
    }

    /**
     * Rewrites only field 11, writes the record to disk, then calls `loadEntry` so the in-memory
     * `LevelStats` matches the stored record.
     */
    public static void setLevelX(int _levelNum, int x) {
        String[] _points = getPointsArray(_levelNum, false);
        _points[11] = "" + x;
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < _points.length; i++) {
            if (i < _points.length - 1)
                b.append(_points[i]).append("~");
            else
                b.append(_points[i]);
        }
        setPointsString(_levelNum, b.toString(), 1, true);
        loadEntry(_levelNum);
    }

    public static int getLevelStat(int _levelNum_Key10000) {
        LevelStats le = getEntry(_levelNum_Key10000);
        // Returns 0 for an entry that is absent or has no positive `levelId`.
        if (le != null && le.levelId > 0)
            return le.points;
        else
            return 0;
    }


    public static int getLevelY(int _levelNum) {
        String[] _points = getPointsArray(_levelNum, false);
        // Reads field 10 (hint level); the same length requirement as `getLevelX` applies.
        return Integer.parseInt(_points[10]);
    }

    public static void setLevelY(int _levelNum, int y) {
        String[] _points = getPointsArray(_levelNum, false);
        // Mirrors `setLevelX` for field 10, including the reload that keeps memory in sync.
        _points[10] = "" + y;
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < _points.length; i++) {
            if (i < _points.length - 1)
                b.append(_points[i]).append("~");
            else
                b.append(_points[i]);
        }
        setPointsString(_levelNum, b.toString(), 0, true);
        loadEntry(_levelNum);
    }


    private static void setModeScore(int _mode, long endpScore, boolean withEndPointScores) {
        String desc = "Mode_Score";
        // End-point totals use the key "Mode_ScoreendPtScore" plus the mode; plain totals use
        // "Mode_Score" plus the mode.
        if (withEndPointScores)
            desc += "endPtScore";
        settings.setLong(desc + _mode, endpScore, false);
    }

    private static void setRegionScore(int _region, long _score) {
        // Regions 1..6 map to fixed key names that `getRegionScore` reads back; other values write
        // nothing.
        switch (_region) {
            case 1:
                settings.setLong("SouthAmerica_Score", _score, false);
                break;
            case 2:
                settings.setLong("NorthAmerica_Score", _score, false);
                break;
            case 3:
                settings.setLong("Europe_Score", _score, false);
                break;
            case 4:
                settings.setLong("Africa_Score", _score, false);
                break;
            case 5:
                settings.setLong("Asia_Score", _score, false);
                break;
            case 6:
                settings.setLong("Australia_Score", _score, false);
                break;
        }
    }

    //============================================================================
    public static void loadDefaultPlayers() {
        // Each built-in player's `savedAt` is the sum of its six region scores, e.g. the first row
        // gives 2,060,000. Calling this again overwrites the same four keys rather than adding
        // duplicates.
        long[][] pregenpoints = {
                {500000, 540000, 320000, 450000, 150000, 100000},
                {360000, 440000, 520000, 620000, 270000, 300000},
                {330000, 290000, 76000, 510000, 480000, 160000},
                {320000, 110000, 232000, 240000, 200000, 380000}};
        String[] names = {"Tommy", "Mousie", "Santa", "Gobby"};
        String[] ids = {"sguser1", "sguser2", "sguser3", "sguser4"};
        List<FriendEntry> arolst = new ArrayList<FriendEntry>();
        for (int ii = 0; ii < 4; ii++) {
            FriendEntry fn = new FriendEntry();
            fn.key = ids[ii];
            fn.label = names[ii];
            long tscore = 0;
            for (int pp = 0; pp < 6; pp++) {
                fn.scores[pp] = pregenpoints[ii][pp];
                tscore += pregenpoints[ii][pp];
            }
            fn.savedAt = tscore;
            FriendDatabase.activeFriends.put(fn.key, fn);
        }
    }

    //============================================================================

    public static long getRegionScore(int _region) {
        long score;
        switch (_region) {
            // An unknown region yields 1 rather than 0.
            default:
                score = 1;
                break;
            case 1:
                score = settings.getLong("SouthAmerica_Score", 0, false);
                break;
            case 2:
                score = settings.getLong("NorthAmerica_Score", 0, false);
                break;
            case 3:
                score = settings.getLong("Europe_Score", 0, false);
                break;
            case 4:
                score = settings.getLong("Africa_Score", 0, false);
                break;
            case 5:
                score = settings.getLong("Asia_Score", 0, false);
                break;
            case 6:
                score = settings.getLong("Australia_Score", 0, false);
                break;
        }
        return score;
    }

    //=================================================================
    public static long getGlobalScore() {
        // Written only by `recomputeScores`.
        return settings.getLong("Global_Score", 0, false);
    }


    //=====================
    public static String getPointsString(int _points10000_n) {
        // Returns the raw record, or "0" when none is stored.
        String val = progress.getString("swPts" + _points10000_n, "0", false);
        return val;
    }

    public static void setFlag(int _num) {
        // Flags are written at once and only ever set to true here.
        progress.setBoolean("flag" + _num, true, true);
    }


    //-------
    public static boolean isFlagSet(int _num) {
        return progress.getBoolean("flag" + _num, false, true);
    }

    public static String getUserId() {
        // Empty until `initUser` has run.
        return userId;
    }

    public static int getInviteFriends(int _region) {
        return settings.getInt("InviteFriends" + _region, 0, false);
    }

    public static int getInviteCount() {
        // Reads the key "InviteFriends" with no region suffix, which `markInvited` never writes.
        return settings.getInt("InviteFriends", 0, false);
    }

}
