/*
 * Loads a level's scale settings from its string fields and, during play, recomputes
 * Board.currentScale from progress in the current game mode. loadLevel must run first: it fills
 * baseValue and maxValue through loadScaleBounds, picks a target scale from the field chosen by
 * the level's Y value, lowers it by the completed stage count unless the level keeps its stored
 * scale, clamps it, stores it back and sets Board.baseScale and Board.upperScale. applyModeScale
 * then dispatches on Board.gameMode to a helper that maps progress onto the two segments baseValue
 * to baseScale and baseScale to maxValue. All shared state lives in static fields here and in
 * Board.
 */
package app.board;

import app.achievements.EndpointMap;
import app.achievements.LevelGenerator;
import app.achievements.LevelStats;
import app.coin.GameProgress;
import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.IGT_GameActivity;

public class LevelSetup {


	/**
	 * Set by loadLevel to the level's stat count whenever the scale is not preserved and that
	 * count is zero or more, since only then does its loop body run.
	 */
	public static int stageCount = 0;

	/**
	 * Low and high ends of the scale range, each stored one below the parsed field; only
	 * loadScaleBounds writes them, so the scale helpers read zeros until a level has loaded.
	 */
	private static int baseValue = 0, maxValue = 0;


	/**
	 * Compares completed progress with the progress expected after the moves used so far, then
	 * maps that ratio onto the scale. Example: total 1000, totalMoves 20, 10 moves used, 750
	 * completed gives ratio 50, expected 500, adjusted 1.5, so the result is baseScale plus half
	 * of maxValue minus baseScale.
	 */
	private static void computeScale(int total, int completed) {

		float ratio = ((float)total / (float)Board.totalMoves);
		float result = 0;
		int currentDepth = Board.totalMoves - Board.movesLeft;

		// Progress is capped at the total and negatives become zero.
		int clamped = (completed < total) ? completed : total;

		if(clamped <= 0) {
			clamped = 0;
		}

		// Zero progress yields 0 at once, giving baseValue; with progress but no moves used, the
		// float division gives infinity, which the cap below turns into 2.
		float adjusted = (clamped == 0) ? 0f : (float)clamped  / (currentDepth * ratio);

		if (adjusted <= 1) {
			result = baseValue + adjusted * (Board.baseScale - baseValue);
		} else {
			if(adjusted >= 2.0f) {
				adjusted = 2.0f;
			}
			result = Board.baseScale + (adjusted - 1) * (maxValue - Board.baseScale);
		}

		Board.currentScale = Math.round(result);
	}

	private static void updateScale() {
		// Each star covers a third of the target score, and factor is the number of stars still
		// missing. Example: target 300, one star gives stepSize 100, factor 2, denominator 200, so
		// a score of 250 gives ratio 1.25.
		float stepSize = Board.targetScore / 3f;
		float factor = 3 - Board.starCount;

		int total = IGT_GameActivity.progress.getInt("scr", 0, false);

		if(total >= Board.targetScore) {
			total = Board.targetScore;
		}

		float denominator = factor * stepSize;

		float ratio;
		// With every star earned the denominator is zero, so the ratio goes straight to its cap of
		// 2 and the result is maxValue.
		if(denominator <= 0) {
			ratio = 2f;
		} else {
			ratio = total / denominator;
		}

		float scale;
		if(ratio <= 1f) {
			scale = baseValue + ratio * (Board.baseScale - baseValue);
		} else {
			if (ratio >= 2f) {
				ratio = 2f;
			}
			scale = Board.baseScale + (ratio - 1) * (maxValue - Board.baseScale);
		}

		Board.currentScale = Math.round(scale);
	}

	private static void computeDifficultyScale() {

		// Starts from baseScale and subtracts a step at each difficulty threshold, up to 10 in all
		// at 80 or more. Example: difficulty 45 passes the first four checks for 1+1+2+2 = 6 less.
		Board.currentScale = Board.baseScale;

		if(Board.difficultyValue > 10) {
			Board.currentScale -= 1;
		}

		if(Board.difficultyValue > 20) {
			Board.currentScale -= 1;
		}

		if(Board.difficultyValue >= 30.000002f) {
			Board.currentScale -= 2;
		}

		if(Board.difficultyValue >= 40) {
			Board.currentScale -= 2;
		}

		if(Board.difficultyValue >= 50) {
			Board.currentScale -= 2;
		}


		if(Board.difficultyValue >= 60.000004f) {
			Board.currentScale -= 1;;
		}


		if(Board.difficultyValue >= 80) {
			Board.currentScale -= 1;;
		}


		// The result always lands between 8 and 39 inclusive.
		if(Board.currentScale <= 8) {
			Board.currentScale = 8;
		}

		if(Board.currentScale >= 39) {
			Board.currentScale = 39;
		}


	}



	private static void applySavedScale() {
		// Measures the stored progress value read under key "scr" against Board.targetScore.
		int stored = IGT_GameActivity.progress.getInt("scr",0,false);
		computeScale(Board.targetScore, stored);
	}

	private static void applySavedScaleAgain() {
		int stored = IGT_GameActivity.progress.getInt("scr",0,false);
		computeScale(Board.targetScore, stored);
	}

	/**
	 * Per slot, [1] is the required count and [2] the collected count capped at it. The
	 * collected sum is what gets passed as progress.
	 */
	private static void applyChainScale() {
		int totalCandies = 0;
		int sumCollected = 0;

		for (int i = 0; i < GemLevelManager.gemCount; i++) {
			// Example: slots needing 10 and 5 with 12 and 3 collected give 10 + 3 = 13 of 15.
			sumCollected += (GemLevelManager.gems[i][2] >= GemLevelManager.gems[i][1])
					? GemLevelManager.gems[i][1] : GemLevelManager.gems[i][2];
			totalCandies += GemLevelManager.gems[i][1];
		}

		computeScale(totalCandies, sumCollected);
	}

	private static void applyFullScale() {
		// The mode's percent is measured against a total of 100.
		computeScale(100, RevealItMode.percent);
	}

	private static void applySavedScaleThird() {
		int stored = IGT_GameActivity.progress.getInt("scr",0,false);
		computeScale(Board.targetScore, stored);
	}

	private static void applyAverageScale() {
		// The found fraction becomes a whole percent by truncation, so 2 of 3 tiles found gives
		// 66.
		computeScale(100, (int) (computeHitRatio() * 100));
	}

	private static float computeHitRatio() {
		float total = 0;
		for(int i = 0; i < WordManiaGame.tileCount; i++) {
			if(WordManiaGame.tiles[i].found) {
				total += 1;
			}
		}
		return total / WordManiaGame.tileCount;
	}



	public static void applyModeScale() {

		// Modes 1 and 13 share a helper; any mode not listed leaves Board.currentScale unchanged.
		switch (Board.gameMode) {

			case 1:
				applySavedScale();
				break;
			case 2:
				updateScale();
				break;
			case 3:
				applyChainScale();
				break;
			case 4:
				applyAverageScale();
				break;
			case 6:
				applySavedScaleThird();
				break;
			case 7:
				applySavedScaleAgain();
				break;
			case 10:
				applyFullScale();
				break;
			case 12:
				computeDifficultyScale();
				break;
			case 13:
				applySavedScale();
				break;
		}
	}

	private void loadUpperScale(int levelIndex, String[] levelStrings) {

		// Y values 0 to 5 pick fields 17 to 22 in order, and any other Y falls back to field 18;
		// the parsed value is stored one lower.
		int levelY = GameProgress.getLevelY(levelIndex);

		switch (levelY) {
			case 0:
				Board.upperScale = Integer.parseInt(levelStrings[17]);
				break;
			case 1:
				Board.upperScale = Integer.parseInt(levelStrings[18]);
				break;
			case 2:
				Board.upperScale = Integer.parseInt(levelStrings[19]);
				break;
			case 3:
				Board.upperScale = Integer.parseInt(levelStrings[20]);
				break;
			case 4:
				Board.upperScale = Integer.parseInt(levelStrings[21]);
				break;
			case 5:
				Board.upperScale = Integer.parseInt(levelStrings[22]);
				break;
			default:
				Board.upperScale = Integer.parseInt(levelStrings[18]);
				break;
		}

		Board.upperScale--;
	}

	private void loadScaleBounds(int levelIndex, String[] levelStrings) {
		// The low end always comes from field 17, the same field Y 0 uses for its target scale.
		baseValue = Integer.parseInt(levelStrings[17]);

		int y1 = GameProgress.getLevelY(levelIndex);
		// The high end is read two Y steps above the current one, capped at Y 5, so Y 1 reads
		// field 20 and Y 3 or 4 reads field 22.
		int y2 = y1 + 2;

		if(y2 >= 5) {
			y2 = 5;
		}

		switch (y2) {

			case 2:
				maxValue = Integer.parseInt(levelStrings[19]);
				break;
			case 3:
				maxValue = Integer.parseInt(levelStrings[20]);
				break;
			case 4:
				maxValue = Integer.parseInt(levelStrings[21]);
				break;
			case 5:
				maxValue = Integer.parseInt(levelStrings[22]);
				break;
			default:
				break;
		}

		// At Y 5 the high end is fixed at 40 instead of a parsed field.
		if(y1 == 5) {
			maxValue = 40;
		}

		// Both ends drop by one to match the one-lower baseScale that loadLevel sets.
		baseValue--;
		maxValue--;

	}

	public void loadLevel(int levelIndex, String[] levelStrings) {

		// Field 6 says whether to reuse the stored X value as the scale instead of deriving it
		// from the stat count.
		boolean preserveScale = Boolean.parseBoolean(levelStrings[6]);

		Board.levelGoal = Integer.parseInt(levelStrings[3]);

		LevelStats stats = GameProgress.getEntry(levelIndex);

		// A play is recorded only with no map selection and a visited, unlocked entry.
		// recordPrePlayed fires only if the entry is not yet recorded.
		if (!EndpointMap.hasSelection && stats.visited && stats.unlocked) {
			DifficultyManager.onLevelPlayed(stats.levelId, stats.mode);

			if (!stats.completed) {
				DifficultyManager.recordPrePlayed(stats.levelId, stats.mode);
			}
		}

		int levelY = GameProgress.getLevelY(levelIndex);

		// Runs before the scale is set so the mode helpers find valid bounds.
		loadScaleBounds(levelIndex, levelStrings);

		int targetScale = 0;

		// Uses the same Y-to-field mapping as loadUpperScale, fields 17 to 22 with 18 as fallback.
		switch (levelY) {
			case 0:
				targetScale = Integer.parseInt(levelStrings[17]);
				break;
			case 1:
				targetScale = Integer.parseInt(levelStrings[18]);
				break;
			case 2:
				targetScale = Integer.parseInt(levelStrings[19]);
				break;
			case 3:
				targetScale = Integer.parseInt(levelStrings[20]);
				break;
			case 4:
				targetScale = Integer.parseInt(levelStrings[21]);
				break;
			case 5:
				targetScale = Integer.parseInt(levelStrings[22]);
				if (EndpointMap.hasSelection && levelIndex >= 6) {
					// The random value picks one of five scale factors by bands below 0.3, 0.6,
					// 1.0, 1.5 and 2.0; a value of 2 or more leaves the target unscaled.
					float rnd = LevelGenerator.randomValue(5);
					if ((double) rnd < 0.3d) {
						targetScale = Math.round(LevelGenerator.scaleFactors[0] * targetScale);
					} else if ((double) rnd < 0.6d) {
						targetScale = Math.round(LevelGenerator.scaleFactors[1] * targetScale);
					} else if (rnd < 1.0f) {
						targetScale = Math.round(LevelGenerator.scaleFactors[2] * targetScale);
					} else if ((double) rnd < 1.5d) {
						targetScale = Math.round(LevelGenerator.scaleFactors[3] * targetScale);
					} else if (rnd < 2.0f) {
						targetScale = Math.round(LevelGenerator.scaleFactors[4] * targetScale);
					}
				}
				break;
			default:
				targetScale = Integer.parseInt(levelStrings[18]);
				break;
		}

		int totalLevels = GameProgress.getLevelStat(levelIndex);

		if (!preserveScale) {
			// Steps 0, 1 and 3 are skipped and every other step lowers the target by one, so a
			// stat count n of 4 or more subtracts n - 2; for example 6 subtracts 4 and 1 subtracts
			// nothing.
			for (int i = 0; i <= totalLevels; i++) {
				stageCount = totalLevels;
				if (i <= 4) {
					if (i % 2 != 0 || i == 0) {
						continue;
					}
				}

				targetScale -= 1;
			}
		} else {
			targetScale = GameProgress.getLevelX(levelIndex);
		}

		// The target is kept within 1 to 40 before it is saved as the level's X value.
		if (targetScale <= 1) {
			targetScale = 1;
		} else if (targetScale >= 40) {
			targetScale = 40;
		}

		GameProgress.setLevelX(levelIndex, targetScale);

		// Both board scales are one below the saved value, so they range from 0 to 39.
		Board.baseScale = Board.currentScale = targetScale - 1;

		loadUpperScale(levelIndex, levelStrings);
	}



}
