/*
 * Keeps friend and global scores in step with a score server and ranks them for the leaderboard
 * screens. syncIfStale gates a background fetchGlobalScores by the stored syncTime and the
 * syncRunning flag. That fetch posts the friend list, and its reply is parsed and ranked on the GL
 * thread through applyGlobalScores, rankByLevel and rankLocalFriends, which refill ProgressCache
 * lists shared with the screens. sendLevelUpdateAsync posts a level number and stores each
 * friend's per-level score through applyFriendsResponse. rankFriendsByLevel later sorts those
 * per-mode scores into HudScreen.leaderboardEntries.
 */
package app.hud;

import android.net.Uri;

import com.ralrozo.swipedgeo.GameHolder;
import com.ralrozo.swipedgeo.IGT_GameActivity;

import app.achievements.LevelStats;
import app.achievements.MapRenderer;

import app.coin.GameProgress;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * syncedIds, written in applyFriendsResponse, maps each pt_id that got a successful friends reply
 * to itself.
 */
public class FriendSync {
	// Sync friends
	
	public static ConcurrentHashMap<Integer,Integer> syncedIds = new ConcurrentHashMap<Integer,Integer>();
	
	/**
	 * Set by syncIfStale before a background fetch starts and cleared in that task's finally
	 * block, so at most one fetch started through syncIfStale runs at a time.
	 */
	private static final AtomicBoolean syncRunning = new AtomicBoolean(false);
	

	/**
	 * Only a res_code of 0 is applied; any other code changes nothing and leaves levelVisible
	 * false, as sendLevelUpdate set it. Each friends entry is a JSON array of a user id and a
	 * score string. A score that is not a number throws NumberFormatException, which this catch
	 * does not take, so it reaches sendLevelUpdate's catch.
	 */
	private static void applyFriendsResponse (String json) {
		try {

			JSONObject jsonResponse = new JSONObject(json);
			if (jsonResponse.getInt("res_code") == 0) {

				JSONObject obj = jsonResponse.getJSONObject("data");
				int ptId = obj.getInt("pt_id");
				JSONArray frndsArr = obj.getJSONArray("friends");
				ArrayList<PendingEntry> records = new ArrayList<PendingEntry>();
				for (int i = 0; i < frndsArr.length(); i++) {
					JSONArray frndArr = frndsArr.getJSONArray(i);

					String userId = frndArr.getString(0);
					int score = Integer.parseInt(frndArr.getString(1));

					if (FriendDatabase.activeFriends.containsKey(userId)) {
						FriendEntry friendRecord = (FriendEntry)FriendDatabase.activeFriends.get(userId);
						if (friendRecord != null) {
							// Users not already in activeFriends are skipped. The slot keyed by
							// pt_id is reused when present, and count is reset to 0. For example,
							// entry ["u7", "1200"] with pt_id 4 leaves u7's slot 4 holding score
							// 1200.
							PendingEntry slot = friendRecord.pendingByIndex.get(ptId);
							if (slot == null) {
								slot = new PendingEntry();
							}
							slot.score = score;
							slot.count = 0;
							slot.level = ptId;
							slot.label = userId;
							friendRecord.pendingByIndex.put(ptId, slot);
							records.add(slot);
							friendRecord.key = userId;
						}
					}
				}
				
				// Recorded and saved even when no friend matched, in which case savePoints gets an
				// empty list.
				syncedIds.put(ptId, ptId);
				// Save friend scores
				FriendDatabase.savePoints(GameHolder.getContext(), records, true, ptId);
			} 
		} catch (JSONException e) {
			LeaderboardScreen.levelVisible = true;
			e.printStackTrace();
		}
	}
	
	/**
	 * On res_code 0 the global list is cleared and rebuilt from comma strings of key, label,
	 * savedAt and lastSeen. Known friends are then updated from ten-field strings. syncTime is
	 * stamped only on success, so after a failed reply the next syncIfStale call fetches again.
	 * saveFriends runs for any reply that parses, but a JSONException skips it.
	 */
	private static void applyGlobalScores (String json) {
		try {

			JSONObject jsonResponse = new JSONObject(json);
			if (jsonResponse.getInt("res_code") == 0) {
				ProgressCache.pendingDownloads.clear();
				
				JSONArray frndsArr = jsonResponse.getJSONArray("frnds");
				JSONArray glblArr = jsonResponse.getJSONArray("glbl");
				
				for (int i = 0; i < glblArr.length(); i++) {
					
					String entryStr = glblArr.getString(i);
					FriendEntry friendRecord = new FriendEntry();
					// Too few fields throw ArrayIndexOutOfBoundsException. That reaches the
					// catch in fetchGlobalScores' task, and pendingDownloads is left partly refilled.
					String[] entryArr = entryStr.split(",");
					friendRecord.key = entryArr[0];
					friendRecord.label = entryArr[1];
					friendRecord.savedAt = Long.parseLong(entryArr[2]);
					friendRecord.lastSeen = Integer.parseInt(entryArr[3]);
					
					ProgressCache.pendingDownloads.add(friendRecord);
					
				}
				
				// Only friends already in activeFriends are updated, and other ids are ignored.
				// Fields 4 to 9 fill scores[0] to scores[5], the slots rankByLevel reads as level
				// minus one.
				for (int i = 0; i < frndsArr.length(); i++) {
					
					String entryStr = frndsArr.getString(i);
					String[] entryArr = entryStr.split(",");
					String userId = entryArr[0];
					if (FriendDatabase.activeFriends.containsKey(userId)) {
						FriendEntry friendRecord =(FriendEntry)FriendDatabase.activeFriends.get(userId);
						if (friendRecord != null) {
							friendRecord.label = entryArr[1];
							// Field 2 is parsed but not stored
							Integer.parseInt(entryArr[2]);
							friendRecord.savedAt = Long
									.parseLong(entryArr[3]);
							friendRecord.scores[0] = Long
									.parseLong(entryArr[4]);
							friendRecord.scores[1] = Long
									.parseLong(entryArr[5]);
							friendRecord.scores[2] = Long
									.parseLong(entryArr[6]);
							friendRecord.scores[3] = Long
									.parseLong(entryArr[7]);
							friendRecord.scores[4] = Long
									.parseLong(entryArr[8]);
							
							friendRecord.scores[5] = Long
									.parseLong(entryArr[9]);
							
							
						}
					}
				}
				IGT_GameActivity.settings.setLong("syncTime", System.currentTimeMillis(), true);
				
			} 
			
			FriendDatabase.saveFriends(GameHolder.getContext(), FriendDatabase.activeFriends, true);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on an executor thread and posts m=6 with the comma-joined friend keys and cur_lvl. Keys
	 * a and b with level 3 give m=6&f_id=a,b&cur_lvl=3. The reply goes to applyFriendsResponse on
	 * this same thread. levelVisible is cleared before the request and set back on any exception.
	 */
	private static void sendLevelUpdate(int levelNo) {
		
		HttpURLConnection urlConnection = null;
		try {
			StringBuilder preParams = new StringBuilder();
			preParams.append("m=6");
			preParams.append("&f_id=");
			StringBuilder friendIds = new StringBuilder();
			LeaderboardScreen.levelVisible = false;
			Iterator<Map.Entry<String, FriendEntry>> iterator = FriendDatabase.activeFriends.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, FriendEntry> entry = iterator.next();
				FriendEntry friendRecord = entry.getValue();
				// Keys containing sguser are left out of the id list. A null key is not skipped
				// and is appended as the text null.
				if (friendRecord.key != null && friendRecord.key.contains("sguser")) {
					continue;
				}
				if (friendIds.length() > 0) {
					friendIds.append(",");
				}
				friendIds.append(friendRecord.key);
			}
			preParams.append(friendIds.toString());
			preParams.append("&cur_lvl=");
			preParams.append(levelNo);
			
			Uri.Builder builder = new Uri.Builder()
									.query(preParams.toString());
			
			Uri reqUri = builder.build();
			String postParams = reqUri.getQuery();

			// The server base comes from the game.server system property, with a default when it
			// is unset; both timeouts are 10 seconds.
			URL url = new URL(System.getProperty("game.server", "https://scores.example") + "/friends/sync.php");

			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(10000);
			urlConnection.setDoInput(true);

			urlConnection.setDoOutput(true);
			OutputStream out = urlConnection.getOutputStream();
			out.write(postParams.getBytes());
			out.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(
											urlConnection.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String res_line;
			// readLine drops line breaks, so a multi-line reply is joined into one string before
			// parsing.
			while ((res_line = in.readLine()) != null) {
				sb.append(res_line);
			}
			String response = sb.toString();
			applyFriendsResponse(response);

			in.close();
			
		} catch (Exception e) {
			LeaderboardScreen.levelVisible = true;
			e.printStackTrace();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

	/**
	 * Posts m=4 with the user id, the global score and the friend keys, built the same way as in
	 * sendLevelUpdate. The reply is applied on the GL thread rather than this one. The ranking
	 * queued in finally is queued after it, so on success the GL thread re-ranks from the refilled
	 * data.
	 */
	private static void fetchGlobalScores () {

		HttpURLConnection urlConnection = null;
		try {
			
			StringBuilder preParams = new StringBuilder();
			preParams.append("m=4");
			preParams.append("&u_id=");
			preParams.append(GameProgress.getUserId());
			preParams.append("&glb_score=");
			preParams.append(GameProgress.getGlobalScore());
			preParams.append("&f_id=");
			StringBuilder friendIds = new StringBuilder();
			Iterator<Map.Entry<String, FriendEntry>> iterator = FriendDatabase.activeFriends.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, FriendEntry> entry = iterator.next();
				FriendEntry friendRecord = entry.getValue();
				if (friendRecord.key != null && friendRecord.key.contains("sguser")) {
					continue;
				}
				if (friendIds.length() > 0) {
					friendIds.append(",");
				}
				friendIds.append(friendRecord.key);
			}
			preParams.append(friendIds.toString());

			Uri.Builder builder = new Uri.Builder()
									.query(preParams.toString());
			
			Uri reqUri = builder.build();
			String postParams = reqUri.getQuery();

			URL url = new URL(System.getProperty("game.server", "https://scores.example") + "/friends/sync.php");
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(10000);
			urlConnection.setDoInput(true);

			urlConnection.setDoOutput(true);
			OutputStream out = urlConnection.getOutputStream();
			out.write(postParams.getBytes());
			out.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					urlConnection.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String res_line;
			while ((res_line = in.readLine()) != null) {
				sb.append(res_line);
			}
			final String response = sb.toString();
			// Applied on the GL thread, which draws the global list it refills.
			GameHolder.getGameActivity().glSurface.queueEvent(new Runnable() {
				public void run() {
					try {
						applyGlobalScores(response);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Ranking runs in finally, so the screen is re-ranked from local data even when the
			// request fails. It is handed to the GL thread, which draws the lists it refills.
			GameHolder.getGameActivity().glSurface.queueEvent(new Runnable() {
				public void run() {
					rankByLevel(SyncManager.currentLevel);
					rankLocalFriends();
				}
			});
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

	}
	
	/**
	 * Starts a fresh single-thread executor on each call; shutdown lets the queued task finish and
	 * then ends the thread. Nothing stops two calls from posting at once.
	 */
	public static void sendLevelUpdateAsync(final int levelNo) {

		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {
			public void run() {
				sendLevelUpdate(levelNo);

			}
		});
		executor.shutdown();
	}
	
	public static void syncFriends() {
		syncIfStale();
	}
	
	/**
	 * syncTime defaults to 0, so with no stored time the first call always fetches; the interval
	 * is 10 * 60 * 1000 = 600000 ms.
	 */
	public static void syncIfStale() {
		// Synchronise with the server at most every 10 minutes
        if (System.currentTimeMillis() - IGT_GameActivity.settings.getLong("syncTime", 0, true) >= (10 * 60 * 1000)) {

            // compareAndSet admits one caller. A stale call made while a fetch is running returns
            // without ranking, and the finally block clears the flag even if fetchGlobalScores
            // throws.
            if (syncRunning.compareAndSet(false, true)) {
				ExecutorService executor = Executors.newSingleThreadExecutor();
				executor.execute(new Runnable() {
					public void run() {
						try {
							fetchGlobalScores();
						} finally {
							syncRunning.set(false);
						}
					}
				});
				executor.shutdown();
			}
		} else {
			// Within the interval the lists are ranked at once from local data, on the calling
			// thread.
			rankByLevel(SyncManager.currentLevel);
			rankLocalFriends();
		}

	}

	/**
	 * Fills pendingRecords with one entry per score slot 1 to 6. The current user's entry first
	 * takes its six region scores and global score from GameProgress. Distinct entries are
	 * collected, and for each slot the list is sorted by SlotComparator and its last element
	 * taken. friendCount is that last index, so nothing is added with fewer than two entries.
	 */
	public static void rankLocalFriends () {
		ProgressCache.pendingRecords.clear();
		FriendEntry friendRecord;
		Iterator<Map.Entry<String, FriendEntry>> iterator = FriendDatabase.activeFriends.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, FriendEntry> entry = iterator.next();
			friendRecord = entry.getValue();
			if (friendRecord != null && friendRecord.key.equals(GameProgress.getUserId())) {
				for (int s = 0; s < 6; s++) {
					friendRecord.scores[s] = GameProgress.getRegionScore(s + 1);
				}
				
				friendRecord.savedAt = GameProgress.getGlobalScore();
			}
		}
		
		List<FriendEntry> tempList = new ArrayList<FriendEntry>();
		for (String friendKey : FriendDatabase.activeFriends.keySet()) {
			
			if (!tempList.contains(FriendDatabase.activeFriends.get(friendKey))) {
				tempList.add(FriendDatabase.activeFriends.get(friendKey));
			}
		}
		
		
		int friendCount = tempList.size();
		friendCount -= 1;

		if (friendCount > 0) {
			for (int slot = 1; slot <= 6; slot++) {

				SlotComparator.setSortIndex(slot);
				Collections.sort(tempList, new SlotComparator());
				ProgressCache.pendingRecords.add(tempList.get(friendCount));
			}
		}
		// Positions map back to slots 1 to 6: if the user is the entry taken for slots 2 and 5,
		// markInvited is called with 2 and 5.
		for (int position = 0; position < ProgressCache.pendingRecords.size(); position++) {

			FriendEntry friend = ProgressCache.pendingRecords.get(position);
			if (friend != null && friend.key.equals(GameProgress.getUserId())) {
				GameProgress.markInvited(position + 1);
			}
		}
	}

	// Used to rank friends based on level

	public static void rankByLevel(final int level) {
		// Refills pendingUploads with every non-null entry, first refreshing the current user's
		// score for this level. level must be at least 1 and within scores, since index level - 1
		// is used.
		ProgressCache.pendingUploads.clear();
		Iterator<Map.Entry<String, FriendEntry>> iterator = FriendDatabase.activeFriends.entrySet().iterator();
		FriendEntry friendRecord;
		while (iterator.hasNext()) {

			Map.Entry<String, FriendEntry> entry = iterator.next();
			friendRecord = entry.getValue();
			if (friendRecord != null) {
				if (friendRecord.key.equals(GameProgress.getUserId())) {
					friendRecord.scores[level - 1] = GameProgress
							.getRegionScore(level);
					friendRecord.savedAt = GameProgress.getGlobalScore();
				}
				ProgressCache.pendingUploads.add(friendRecord);
			}
		}
		// Sorts by scores[level - 1], highest first. Collections.sort is stable, so tied entries
		// keep the map's iteration order.
		Collections.sort(ProgressCache.pendingUploads,
				new Comparator<FriendEntry>() {

					public int compare(FriendEntry first, FriendEntry second) {

						long score_0 = first.scores[level - 1];
						long score_1 = second.scores[level - 1];

						if (score_0 < score_1) {
							return 1;
						} else if (score_0 > score_1) {
							return -1;
						}

						return 0;
					}
				});
		
		int firstPos = 0;
				
		for (int n = 0; n < ProgressCache.pendingUploads.size(); n++) {
			FriendEntry friend = ProgressCache.pendingUploads.get(n);
			// lastSeen is overwritten with the 1-based rank. firstPos keeps the user's rank, or 0
			// when the user is not listed.
			friend.lastSeen = n + 1;
			if (GameProgress.getUserId().equals(friend.key)) {
				firstPos = n + 1;
			}
		}
				
		LeaderboardScreen.meAnimation.restart(true);
		LeaderboardScreen.meAnimCount = 0;
		
		if (LeaderboardScreen.mode == 1) {
			// In mode 1 the scroller starts at 400 and animates so that a user ranked below fifth
			// stays in view: rank 8 gives -(8 - 5) * 34 = -102.
			if (firstPos > 5) {
				LeaderboardScreen.scoresScroller.setScrollPosition(0, 400);
				LeaderboardScreen.scoresScroller.animateTo(0, 0, 400, -(firstPos - 5) * 34);
			} else {
				LeaderboardScreen.scoresScroller.setScrollPosition(0, 400);
				LeaderboardScreen.scoresScroller.animateTo(0, 0, 400, 0);
			}
		}
		
		LeaderboardScreen.setWorldListVisible(true);
		LeaderboardScreen.setRegionListVisible(true);
	}

	/**
	 * Builds HudScreen.leaderboardEntries for the mode returned by MapRenderer.getSelectedMode.
	 * The current user is always added, with its slot refreshed from GameProgress; others are
	 * added only with a slot whose score is above 0.
	 */
	public static void rankFriendsByLevel(final int level) {

		LeaderboardScreen.levelVisible = false;
		HudScreen.leaderboardEntries.clear();
		FriendEntry friendRecord;
		Iterator<Map.Entry<String, FriendEntry>> iterator = FriendDatabase.activeFriends
				.entrySet().iterator();
		PendingEntry slot;
		while (iterator.hasNext()) {
			Map.Entry<String, FriendEntry> entry = iterator.next();
			friendRecord = entry.getValue();
			slot = friendRecord.pendingByIndex.get(MapRenderer.getSelectedMode());
			if (friendRecord.key.equals(GameProgress.getUserId())) {
				if (slot == null) {
					slot = new PendingEntry();
				}
				
				LevelStats stats = GameProgress.getEntry(MapRenderer.getSelectedMode());
				
				slot.score = stats.score;
				slot.count = stats.stars;
				slot.level = stats.levelId;
				slot.label = GameProgress.getUserId();
				
				friendRecord.pendingByIndex.put(MapRenderer.getSelectedMode(), slot);
				HudScreen.leaderboardEntries.add(friendRecord);
			} else if (slot != null){
				if (slot.score > 0)
					HudScreen.leaderboardEntries.add(friendRecord);
			}
		}
		// Every listed entry has a slot for the selected mode, so the comparator's lookups find
		// one as long as the selection does not change during the sort. The order is highest score
		// first.
		Collections.sort(HudScreen.leaderboardEntries,
				new Comparator<FriendEntry>() {

					public int compare(FriendEntry first, FriendEntry second) {

						long score_0 = first.pendingByIndex.get(MapRenderer.getSelectedMode()).score;
						long score_1 = second.pendingByIndex.get(MapRenderer.getSelectedMode()).score;

						if (score_0 < score_1) {
							return 1;
						} else if (score_0 > score_1) {
							return -1;
						}

						return 0;
					}
				});
		
		// firstPos is the user's 1-based position, or 0 if the user is not listed, and it is
		// passed to showLevel.
		int firstPos = 0;

		for (int n = 0; n < HudScreen.leaderboardEntries.size(); n++) {
			FriendEntry friend = HudScreen.leaderboardEntries.get(n);
			if (GameProgress.getUserId().equals(friend.key)) {
				firstPos = n + 1;
			}
		}
				
		LeaderboardScreen.showLevel(true, true, firstPos);
	}
	
}
