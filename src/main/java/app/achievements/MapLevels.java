/*
 * Loads the map points from the asset file Map/Map_Files/mappoints.txt into levelStats, keeping a
 * second copy of each in backupLevels, generates the endpoint level records unless GameProgress
 * flag 0 is already set, and updates point records when a level ends. loadAllLevels runs
 * loadMapPoints, then generateLevels, then loads the HUD for worlds 1 to 13. completeLevel changes
 * the finished point and its children, then saves them through GameProgress before committing the
 * progress editor. The last played point is kept in settings under "lpp", and lastPosition mirrors
 * its map coordinates.
 */
package app.achievements;

import android.content.res.AssetManager;
import android.graphics.PointF;

import app.board.BoardLogic;
import app.board.BringMeDownLevels;
import app.board.ButterflyMode;
import app.board.CatchTheFlagMode;
import app.board.FreezingLevels;
import app.board.GemLevelManager;
import app.board.MiningGame;
import app.board.ReducingCandyMode;
import app.board.RevealItMode;
import app.board.SnowFallLevel;
import app.board.SpiderGame;
import app.board.WordManiaGame;
import app.board.WorldOneTiles;
import app.coin.GameProgress;
import app.hud.FriendDatabase;
import app.hud.SyncManager;

import com.ralrozo.an.gllibrary.music.BackgroundMusic;
import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameHolder;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import com.ralrozo.swipedgeo.LifeManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MapLevels {

   /**
    * Points keyed by levelId, filled by loadMapPoints; every lookup in this class goes through it.
    */
   public static final HashMap<Integer, LevelStats> levelStats = new HashMap<>();
   /**
    * The usable lines of mappoints.txt with all whitespace removed; the file is read only while
    * this list is empty, so a later load reuses the lines already read.
    */
   private static final ArrayList<String> mapPoints = new ArrayList<>();
   /**
    * A copy of each point as read from the file, with its slot values set by loadLevelBounds.
    */
   public static final HashMap<Integer, LevelStats> backupLevels = new HashMap<>();
   /**
    * Map coordinates of the last played point, kept in step by refreshPosition.
    */
   public static final PointF lastPosition = new PointF();
   public static int currentIndex = 0;
   public static boolean levelPopupOpen;
   public static boolean bonusUnlocked = false;


   /**
    * Starts a path from the selected point to the first child that is either a dock (type 100)
    * with one child and a levelId other than 1, or is unlocked but not yet completed; the order of
    * children decides which one. A missing point, or one with more than two children, starts
    * nothing.
    */
   public static void startAvailablePath() {

      LevelStats node = levelStats.get(MapRenderer.getSelectedMode());

      if (node == null || node.childCount > 2) return;

      for (int i = 0; i < node.childCount; i++) {
         LevelStats child = levelStats.get(node.children[i]);
         if (child.childCount == 1 && child.pointType == 100 && child.levelId != 1) {
            GameScreen.startPath(node.levelId, child.levelId);
            return;
         }
         if (child.unlocked && !child.completed) {
            GameScreen.startPath(node.levelId, child.levelId);
            return;
         }
      }
   }

   public static void completeLevel(int levelId, boolean won) {
      IGT_GameActivity.logGFps(GameRenderer.getAverageFps());

      LevelStats lvlData = levelStats.get(levelId);

      if (won) {

         // A missing or negative "scr" is set to 0, so the best-score check below never compares
         // against a value below zero.
         if (IGT_GameActivity.progress.getInt("scr", 0, false) <= 0)
            IGT_GameActivity.progress.setInt("scr", 0, true);

         // The per-mode completion counter rises only on the first win of a point; replaying a
         // completed point adds nothing.
         if (lvlData != null && !lvlData.completed) {
            int regionComp = IGT_GameActivity.progress.getInt("modeLevelsCompleted" + lvlData.mode, 0, false) + 1;
            IGT_GameActivity.progress.setInt("modeLevelsCompleted" + lvlData.mode, regionComp, true);
         }

         lvlData.completed = true;
         // Stars keep the best result: stored 2 with Board.starCount 3 gives 3, while stored 3
         // with a count of 1 stays 3.
         if (lvlData.stars <= Board.starCount) {
            lvlData.stars = Board.starCount;
         }

         int special = lvlData.pointType;

         // A gift point (101) unmutes the music, and a bonus point (102) sets bonusUnlocked.
         if (special == 101) {
            BackgroundMusic.unmute();
         } else if (special == 102) {
            bonusUnlocked = true;
         }

         boolean nextAvailable = false;

         // Each child that GateManager allows from this point is unlocked. nextAvailable becomes
         // true if any child is unlocked and uncompleted, whether it was unlocked now or earlier.
         for (int i = 0; i < lvlData.childCount; i++) {
            int childId = lvlData.children[i];
            LevelStats childData = levelStats.get(childId);
            boolean allowed = GateManager.isAllowed(levelId, childId);
            if (allowed) {
               childData.unlocked = true;
               levelStats.put(childData.levelId, childData);
            }
            if (childData.unlocked && !childData.completed)
               nextAvailable = true;
         }

         // The last played point moves here only when a next level is open, so a dead-end point
         // never becomes the map's start position.
         if (nextAvailable && getLastPlayedPoint() != lvlData.levelId) {
            setLastPointId(lvlData.levelId);
         }

         int curScore = IGT_GameActivity.progress.getInt("scr", 0, false);

         // Only a better score replaces the stored one, and it clears scorePending.
         if (curScore > lvlData.score) {
            lvlData.score = curScore;
            lvlData.scorePending = false;
         }

         if (GameScreen.hintMode >= 1 && GameScreen.hintMode <= 4) {
            IGT_GameActivity.logHintTap(GameScreen.hintMode, 12);
         }

      } else {

         // Losing on points with levelId 7 or below costs no life.
         if (levelId > 7) {
            LifeManager.consumeLife();
         }

         // On a loss, points counts the failed attempts.
         lvlData.points++;

         if (GameScreen.hintMode >= 1 && GameScreen.hintMode <= 4) {
            IGT_GameActivity.logHintTap(GameScreen.hintMode, 13);
         }
      }

      FriendDatabase.saveFriendPrefs();
      GameProgress.recomputeScores();
      SyncManager.onLevelChanged(lvlData.world);
      Achievements.submitLeaderboard(lvlData.world, won);

      // The record is stored back before the saves below, which look points up again by id.
      levelStats.put(lvlData.levelId, lvlData);

      // The point is saved with batch size 9 and its uncompleted children with 10, all before the
      // single commit of the progress editor.
      updateLevel(levelId, 9, true);
      updateChildren(levelId, 10, true);

      IGT_GameActivity.progress.commitEditor();
      MapManager.refreshPointStates();
      SyncManager.checkConnectivity();
      IGT_GameActivity.backupPrefsAsync();
   }

   /**
    * Writes twenty records for mode gameMode + 1, covering point numbers start + 1 to start + 20.
    * Each record chains to levelId + 1, and only the record with i equal to 0 starts unlocked and
    * is put in EndpointMap.points. For example, start 20 covers numbers 21 to 40, and none of them
    * is unlocked.
    */
   public static void buildLevels(int gameMode, int start) {

      for (int i = start; i < start + 20; i++) {

         LevelStats ld = new LevelStats();
         ld.world = WorldMap.regionBonus[gameMode];

         ld.levelId = EndpointMap.toPointId(gameMode + 1, i + 1);

         ld.mode = gameMode + 1;
         ld.childCount = 1;
         ld.children[0] = ld.levelId + 1;
         ld.unlocked = (i == 0);
         ld.visited = false;
         ld.completed = false;
         ld.score = 0;
         ld.stars = 0;
         ld.scorePending = false;
         ld.hintsUsed = -1;
         ld.retries = -1;
         ld.points = 0;

         // levelTargets returns the file level for this point and leaves LevelGenerator.difficulty
         // at the point's pass through the level file.
         ld.variant = LevelGenerator.levelTargets(ld.mode, ld.levelId)[0];

         // The first thirteen record fields, in LevelStats order, followed by a trailing "~".
         String payload = ld.world + "~" + ld.levelId + "~" + ld.mode + "~" + ld.variant + "~" +
                 ld.unlocked + "~" + ld.visited + "~" + ld.completed + "~" +
                 ld.score + "~" + ld.stars + "~" + ld.scorePending + "~" +
                 ld.hintsUsed + "~" + ld.retries + "~" + ld.points + "~";

         GameProgress.setPoints(ld.levelId, payload + "");

         if (i == 0)
            EndpointMap.points.put(ld.levelId, ld);
      }
   }

   public static int getLastPlayedPoint() {
      // Defaults to point 1 when "lpp" has never been set.
      return IGT_GameActivity.settings.getInt("lpp", 1, true);
   }

   /**
    * Returns the first child that is unlocked but not yet visited. If there is none, or the point
    * is missing or has more than two children, it returns id itself.
    */
   public static int findAvailableLevel(int id) {
      LevelStats node = levelStats.get(id);
      if (node == null || node.childCount > 2) return id;

      for (int i = 0; i < node.childCount; i++) {
         LevelStats child = levelStats.get(node.children[i]);
         if (child.unlocked && !child.visited)
            return child.levelId;
      }
      return id;
   }

   public static void loadAllLevels() {
      loadMapPoints();
      generateLevels();

      for (int i = 0; i < 13; i++) {
         GameRenderer.hudPanel.loadWorld(i + 1, 0);
      }
   }

   /**
    * Saves only the children that are not yet completed.
    */
   private static void updateChildren(int id, int batchSize, boolean status) {
      LevelStats parent = levelStats.get(id);
      for (int i = 0; i < parent.childCount; i++) {
         int childId = parent.children[i];
         LevelStats child = levelStats.get(childId);
         if (!child.completed) {
            GameProgress.saveLevelEntry(child, batchSize, status);
         }
      }
   }

   public static void updateLevel(int id, int batchSize, boolean status) {
      LevelStats entry = levelStats.get(id);
      if (entry != null)
         GameProgress.saveLevelEntry(entry, batchSize, status);
   }

   public static void saveLevel(LevelStats entry, int batchSize, boolean status) {
      GameProgress.saveLevelEntry(entry, batchSize, status);
   }

   private static void loadMapPoints() {

      AssetManager assets = GameHolder.getContext().getAssets();

      if (mapPoints.isEmpty()) {
         try {
            InputStream is = assets.open("Map/Map_Files/mappoints.txt");
            InputStreamReader reader = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(reader);
            String line;
            do {
               line = br.readLine();
               if (line != null) {
                  // Removes every whitespace character, so spaced fields such as "1 ~ 2" still
                  // parse.
                  line = line.replaceAll("\\s", "");
               }
               if (line != null && !line.startsWith("//") && line.trim().length() != 0)
                  mapPoints.add(line);

            } while (line != null);
            is.close();
            reader.close();
         } catch (Exception e) {
            e.printStackTrace();
            System.err.println(e.toString());
         }
      }

      // Region metadata (first 6)
      for (int i = 0; i < 6; i++) {
         String[] data = mapPoints.get(i).split("~");
         WorldMap.regionGrid[i][0] = Integer.parseInt(data[0]);
         WorldMap.regionGrid[i][1] = Integer.parseInt(data[1]);
         WorldMap.regionGrid[i][2] = Integer.parseInt(data[2]);
         WorldMap.regionGrid[i][3] = Integer.parseInt(data[3]);
         WorldMap.regionGrid[i][4] = Integer.parseInt(data[4]);
      }

      for (int i = 6; i < 512 && i < mapPoints.size(); i++) {

         String[] t = mapPoints.get(i).split("[~,=]");

         LevelStats ld = new LevelStats();

         ld.world = Integer.parseInt(t[0]);
         ld.levelId = Integer.parseInt(t[1]);
         ld.mapX = Integer.parseInt(t[2]);
         ld.mapY = Integer.parseInt(t[3]);
         ld.mode = Integer.parseInt(t[4]);
         ld.variant = Integer.parseInt(t[5]);
         ld.kind = Integer.parseInt(t[6]);
         ld.childCount = Integer.parseInt(t[7]);

         // The field after childCount is variable: the children come first, then reward, then
         // extra only when levelId is 900 or more, then an optional pointType. For a gift point
         // (101), rewardType and rewardAmount follow. For example, with childCount 2 the children
         // are t[8] and t[9], and reward is t[10].
         int x = 8;

         for (int j = 0; j < ld.childCount; j++)
            ld.children[j] = Integer.parseInt(t[x++]);

         ld.reward = Integer.parseInt(t[x++]);

         if (ld.levelId >= 900) ld.extra = Integer.parseInt(t[x++]);

         if (x < t.length) {
            ld.pointType = Integer.parseInt(t[x++]);
            if (ld.pointType == 101) {
               ld.rewardType = Integer.parseInt(t[x++]);
               ld.rewardAmount = Integer.parseInt(t[x]);
            }
         }

         // Only point 1 starts out unlocked and visited.
         if (ld.levelId == 1) {
            ld.unlocked = true;
            ld.visited = true;
         } else {
            ld.unlocked = false;
            ld.visited = false;
         }
         ld.completed = false;

         boolean alreadyLoaded = IGT_GameActivity.settings.getBoolean("DefMapPoints", false, false);

         // Default records are written only while "DefMapPoints" is unset; after that, the saved
         // state is restored by loadEntry further down.
         if (!alreadyLoaded) {
            ld.points = 0;
            ld.hintsUsed = -1;
            ld.retries = -1;
            String payload = ld.world + "~" + ld.levelId + "~" + ld.mode + "~" + ld.variant + "~" +
                    ld.unlocked + "~" + ld.visited + "~" + ld.completed + "~" +
                    ld.score + "~" + ld.stars + "~" + ld.scorePending + "~" +
                    ld.hintsUsed + "~" + ld.retries + "~" + ld.points;
            GameProgress.setPoints(ld.levelId, payload);
         }

         // The backup is copied before loadEntry runs, so it holds the file defaults plus the slot
         // values, not the saved progress.
         LevelStats backup = new LevelStats();
         GameProgress.copyEntry(ld, backup);
         loadLevelBounds(backup);
         backupLevels.put(ld.levelId, backup);

         levelStats.put(ld.levelId, ld);
      }

      // The flag is set only after every point has been written, and the records are committed
      // with it.
      boolean alreadyLoaded = IGT_GameActivity.settings.getBoolean("DefMapPoints", false, false);
      if (!alreadyLoaded) {
         IGT_GameActivity.settings.setBoolean("DefMapPoints", true, true);
         GameProgress.commitPoints();
      }

      for (Map.Entry<Integer, LevelStats> entry : levelStats.entrySet()) {
         int key = entry.getValue().levelId;
         GameProgress.loadEntry(key);
      }

      refreshPosition();
   }

   private static void generateLevels() {

      // Flag 0 marks that generation is done, so records are built only once.
      if (GameProgress.isFlagSet(0)) return;

      // For each of the 13 modes, difficulty is reset and two batches of 20 are built, covering
      // numbers 1 to 20 and 21 to 40, with a commit after each batch. The totals are recorded as
      // 40 generated and 1 unlocked.
      for (int i = 0; i < 13; i++) {
         LevelGenerator.resetGenerator();

         for (int j = 0; j < 2; j++) {
            buildLevels(i, j * 20);
            GameProgress.commitPointsAlt();
         }

         GameProgress.setTotalGenerated((i + 1), 40);
         GameProgress.setTotalUnlocked((i + 1), 1);
      }

      GameProgress.commitPoints();
      GameProgress.setFlag(0);
   }

   /** True once the last level of the last region (WorldMap.regionGrid) is completed. */
   public static boolean allRegionsFinished() {
      LevelStats last = levelStats.get(WorldMap.regionGrid[5][4]);
      return last != null && last.completed;
   }

   public static void setLastPointId(int id) {
      // An id of 0 is ignored, so "lpp" is never set to 0 here.
      if (id == 0) return;
      IGT_GameActivity.settings.setInt("lpp", id, true);
      refreshPosition();
   }

   private static void refreshPosition() {
      int id = getLastPlayedPoint();
      // A stored 0 is replaced by point 1; setLastPointId then calls back here once and reads
      // point 1's coordinates.
      if (id != 0) {
         LevelStats entry = GameProgress.getEntry(id);
         lastPosition.x = entry.mapX;
         lastPosition.y = entry.mapY;
      } else {
         setLastPointId(1);
      }
   }

   private static void loadLevelBounds(LevelStats ld) {

      int[] bounds = new int[2];
      // variant is a 1-based file level, so it indexes the mode's level table one lower.
      int index = ld.variant - 1;

      // A mode outside 1 to 13 leaves both values at 0, which turns the slot off below.
      switch (ld.mode) {
         case 1:
            bounds[0] = WorldOneTiles.levels[index].slotEnabled;
            bounds[1] = WorldOneTiles.levels[index].slotMode;
            break;
         case 2:
            bounds[0] = ButterflyMode.levels[index].slotEnabled;
            bounds[1] = ButterflyMode.levels[index].slotMode;
            break;
         case 3:
            bounds[0] = GemLevelManager.levels[index].slotEnabled;
            bounds[1] = GemLevelManager.levels[index].slotMode;
            break;
         case 4:
            bounds[0] = WordManiaGame.levels[index].slotEnabled;
            bounds[1] = WordManiaGame.levels[index].slotMode;
            break;
         case 5:
            bounds[0] = MiningGame.levels[index].slotEnabled;
            bounds[1] = MiningGame.levels[index].slotMode;
            break;
         case 6:
            bounds[0] = SnowFallLevel.levelData[index].slotEnabled;
            bounds[1] = SnowFallLevel.levelData[index].slotMode;
            break;
         case 7:
            bounds[0] = FreezingLevels.levels[index].slotEnabled;
            bounds[1] = FreezingLevels.levels[index].slotMode;
            break;
         case 8:
            bounds[0] = BringMeDownLevels.levels[index].slotEnabled;
            bounds[1] = BringMeDownLevels.levels[index].slotMode;
            break;
         case 9:
            bounds[0] = BoardLogic.levels[index].slotEnabled;
            bounds[1] = BoardLogic.levels[index].slotMode;
            break;
         case 10:
            bounds[0] = RevealItMode.levels[index].slotEnabled;
            bounds[1] = RevealItMode.levels[index].slotMode;
            break;
         case 11:
            bounds[0] = ReducingCandyMode.levels[index].slotEnabled;
            bounds[1] = ReducingCandyMode.levels[index].slotMode;
            break;
         case 12:
            bounds[0] = CatchTheFlagMode.levels[index].slotEnabled;
            bounds[1] = CatchTheFlagMode.levels[index].slotMode;
            break;
         case 13:
            bounds[0] = SpiderGame.levels[index].slotEnabled;
            bounds[1] = SpiderGame.levels[index].slotMode;
            break;
      }

      // A level with its negative power off (slotEnabled 0) has no power kind, so slotMode is then
      // cleared too.
      if (bounds[0] == 0) {
         ld.slotEnabled = false;
         ld.slotMode = 0;
      } else {
         ld.slotEnabled = true;
         ld.slotMode = bounds[1];
      }
   }
}
