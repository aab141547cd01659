/*
 * Keeps the game's achievements, each loaded from an asset file and paired with a status string
 * kept in settings under "achievementsStatus" plus its status key. refreshAll recomputes every
 * achievement's progress from game counters through getCurrentValue, and updateAchievement writes
 * the new status and queues a copy of each one that has reached its target in pendingAchievements.
 * drawAchievements runs once per frame. It slides the panel in or out with bufferL and draws the
 * scrolled rows. When scrolling, the panel tween and any reward are all idle, it matches a pending
 * copy to its row, starts that row's tick animation and starts a LuckyWheel reward. initialize
 * must run before drawing, because it creates scroller and fills achievements.
 */
package app.achievements;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;

import com.ralrozo.swipedgeo.GameHolder;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import com.ralrozo.swipedgeo.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.alerts.Tween;
import app.coin.CoinBoard;
import app.coin.FontStyles;
import app.coin.GameProgress;
import app.coin.SoundPlayer;
import app.easing.LinearMap;
import app.render.SpriteRenderer;
import game.board.LevelPowerManager;
import game.board.Slot;
import game.board.SplPowerManager;
import game.sprite.Sprite;

import static app.alerts.AlertLayouts.commonAlertNarrow;
import static app.coin.StateHolder.bufferL;

public class Achievements {

    /**
     * Rows in display order. loadTitles fills it in file order from achievementSlots, and
     * sortAchievements reorders it after a tick animation ends.
     */
    public final static ArrayList<Achievement> achievements = new ArrayList<>();
    /**
     * Snapshot copies of achievements that refreshAll found at or past their target.
     * drawAchievements matches them to rows by statusKey, and isNotPending keeps their rows
     * showing the coin instead of the tick.
     */
    public final static ArrayList<Achievement> pendingAchievements = new ArrayList<>();
    /**
     * Created in initialize; drawAchievements updates it and reads row positions from it every
     * frame.
     */
    public static ScrollController scroller;
    /**
     * Set to the levelId of the row whose reward was started most recently, in the same call that
     * passes it to GameScreen.setRewardType.
     */
    public static int lastUnlockedId;
    /**
     * While true, drawAchievements tries to start a reward for a pending copy. It is cleared there
     * when no reward starts, and also by refreshAll.
     */
    public static boolean pendingUnlock;
    /**
     * Set when a row's tick animation starts and cleared when its check animation finishes. While
     * set, drawAchievements starts no other reward.
     */
    public static boolean unlockInProgress;

    /**
     * Uses the same key prefix as getStatus and getStatusOrDefault, so a status written here is
     * read back by them. The commit flag is passed on to settings.setString.
     */
    public static void saveStatus(String title, String status, boolean commit) {
        IGT_GameActivity.settings.setString("achievementsStatus" + title, status, commit);
    }

    /**
     * Paired with getSavedId, which reads the same "achievementsId" key with 0 as its default.
     */
    public static void saveLastId(int _id) {
        IGT_GameActivity.settings.setInt("achievementsId", _id, true);
    }

    /**
     * Copies only the persisted fields plus title and description. The copy's animation tweens,
     * iconFile, drawY, alpha and tickDone keep the defaults of the target object. percent comes
     * from computePercent, which also rewrites from.percent as a side effect.
     */
    public static void copyAchievement(Achievement from, Achievement to) {
        to.statusKey = from.statusKey;
        to.index = from.index;
        to.levelId = from.levelId;
        to.target = from.target;
        to.progress = from.progress;
        to.unlocked = from.unlocked;
        to.pendingTick = from.pendingTick;
        to.rewardGiven = from.rewardGiven;
        to.title = from.title;
        to.description = from.description;
        to.percent = from.computePercent();
    }

    /**
     * Draws one frame of the achievements panel: its slide tween, header, the rows clipped to the
     * list area, the tick and reward animations, the start of the next pending reward, and the
     * close button.
     */
    public static void drawAchievements() {
        long elapsedTimeTween = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;
        float tx = 160f;
        float alpha = 0;
        // While bufferL loops, the panel's x moves from -width/2 to 160 and alpha follows the same
        // path from 0 to 100. For example, an x halfway between the two ends gives alpha 50.
        // Otherwise the tween runs back out, and the screen switches through
        // SceneManager.setScreen once it finishes.
        if (bufferL.isLooping()) {
            tx = bufferL.tweenWithDuration(3f, -commonAlertNarrow.width / 2f, 160f, 3f, 1);
            alpha = LinearMap.interpolate(-commonAlertNarrow.width / 2f, 160f, 0, 100, tx);
        } else {
            tx = bufferL.tweenWithDuration(3f, 160f, -commonAlertNarrow.width / 2f, 3f, 0);
            alpha = LinearMap.interpolate(160f, -commonAlertNarrow.width / 2f, 100, 0, tx);
            if (bufferL.isFinished()) {
                SceneManager.setScreen(0, 0);
            }
        }

        // The dimming tint fades together with the panel's slide.
        GameRenderer.drawBlackTint(alpha, 0.6f);

        commonAlertNarrow.setOffset(tx, 250f, 0.5f, 0.5f);
        SpriteRenderer.drawTexture(commonAlertNarrow.textureId, false, commonAlertNarrow.x, commonAlertNarrow.y, commonAlertNarrow.width, commonAlertNarrow.height, 0.5f, 0.5f);

        SpriteRenderer.drawTexture(R.drawable.inapp_top_bar, false, commonAlertNarrow.designX(140f), commonAlertNarrow.designY(50f), commonAlertNarrow.designWidth(180), commonAlertNarrow.designHeight(30), 0.5f, 0.5f);

        // Counts the in-memory unlocked flags, not the stored statuses, and shows them as
        // "unlocked / total rows".
        int total = Achievement.countUnlocked();
        FontStyles.carterRedLabel.drawDoubleColumn(R.string.txt_Ach_Completed, GameHolder.getContext().getString(R.string.txt_Ach_Completed),
                commonAlertNarrow.designX(150f), commonAlertNarrow.designY(50f), commonAlertNarrow.width, commonAlertNarrow.height * 0.2f, commonAlertNarrow.fontScale(0.4f), -6, Color.rgb(255, 255, 255), 255, 1);

        FontStyles.carterRedLabel.drawDoubleRow(10, total + " / " + achievements.size(),
                commonAlertNarrow.designX(157f), commonAlertNarrow.designY(50f), commonAlertNarrow.width, commonAlertNarrow.height * 0.2f, commonAlertNarrow.fontScale(0.4f), -7, Color.WHITE, 255, 2);

        // The returned array gives the badge's drawn bounds. Entries 1 to 3 place the title label
        // relative to the badge, so the title follows the badge if its design size changes.
        float[] pos = SpriteRenderer.drawTexture(R.drawable.play_badge, false, commonAlertNarrow.designX(140f), commonAlertNarrow.designY(0f), commonAlertNarrow.designWidth(170), commonAlertNarrow.designHeight(76), 0.5f, 0.63f);

        FontStyles.wendyBlank.drawDoubleColumn(R.string.txt_ACHIEVEMENTS, GameHolder.getContext().getString(R.string.txt_ACHIEVEMENTS), commonAlertNarrow.designX(140f), pos[1] + pos[3] * 0.55f, pos[2] * 1.2f, pos[3] * 1.2f, commonAlertNarrow.fontScale(0.4f), -7, Color.WHITE, 255, 0);

        // Updating the scroll before reading the row point makes this frame's rows use this
        // frame's scroll position.
        scroller.updateScroll();

        // The scroll may travel from 0 down to -(16 * 135 + 30) = -2190.
        scroller.setVerticalLimits(-(16 * 135 + 30), 0);
        // Everything drawn until disableScissor below is clipped to the list area inside the
        // panel.
        SpriteRenderer.setScissor(commonAlertNarrow.designX(5f), commonAlertNarrow.designY(70f), commonAlertNarrow.designWidth(320f), commonAlertNarrow.designHeight(230f));
        // Rows start 100 units below the scroller's first row point and are spaced 55 apart, so
        // row i sits at top + 55 * i. For example, top = 100 puts row 3 at 265.
        float top = scroller.getRowPoint(0).y;

        top += 100;

        Achievement ach;

        boolean hasTicked = false;

        for (int i = 0; i < achievements.size(); i++) {
            ach = achievements.get(i);

            // drawY is stored even for rows that are skipped next, so a reward started for an
            // off-screen row still gets its curve from a current position.
            ach.drawY = top + i * 55;
            // Rows whose design y lies outside the span from designY(20) to designY(350) are not
            // drawn this frame.
            if (commonAlertNarrow.designY(ach.drawY) < commonAlertNarrow.designY(20) || commonAlertNarrow.designY(ach.drawY) > commonAlertNarrow.designY(350))
                continue;

            // Each visible row reads its status from settings every frame, so values written by
            // refreshAll appear without reloading achievements.
            String[] status = getStatus(ach.statusKey);

            boolean pending = false;
            pending = Boolean.parseBoolean(status[7]);
            // bgPos gives the row background's drawn bounds. Entries 0 to 3 place the icon, text,
            // bar, tick and coin as fractions of the row.
            float[] bgPos = SpriteRenderer.drawTexture(R.drawable.friends_bg, false, commonAlertNarrow.designX(commonAlertNarrow.baseWidth * 0.5F), commonAlertNarrow.designY(ach.drawY), commonAlertNarrow.designWidth(210), commonAlertNarrow.designHeight(55), ach.alpha, 0.5f, 0.5f);

            SpriteRenderer.drawFrameRotated(-1053373691, ach.iconFile, false, bgPos[0] + bgPos[2] * 0.11f, commonAlertNarrow.designY(ach.drawY), commonAlertNarrow.designWidth(35), commonAlertNarrow.designHeight(35), ach.alpha, 0.5f, 0.5f);

            FontStyles.lemonBlank.drawAndMeasure(40, ach.title, bgPos[0] + bgPos[2] * 0.21f, bgPos[1] + bgPos[3] * 0.26f, bgPos[2] * 0.7f, bgPos[3] * 0.8f, commonAlertNarrow.fontScale(0.28f), -5, Color.WHITE, ach.alpha * 255f, 2);

            FontStyles.grayLabel.drawAndMeasure(50, ach.description, bgPos[0] + bgPos[2] * 0.21f, bgPos[1] + bgPos[3] * 0.5f, bgPos[2] * 0.65f, bgPos[3] * 0.4f, commonAlertNarrow.fontScale(0.28f), -5, Color.rgb(247, 240, 9), ach.alpha * 255f, 2);


            // The grey bar, 80 design units wide, is the track. The green bar's width is the
            // stored percent times 0.8, so 100% fills all 80 units and 50% fills 40.
            String fileName = "progressbar_grey.png";
            float[] sliderBar = SpriteRenderer.drawFrameRotated(-1053373691, fileName, false, bgPos[0] + bgPos[2] * 0.205f, bgPos[1] + bgPos[3] * 0.78f, commonAlertNarrow.designWidth(80), commonAlertNarrow.designHeight(8), ach.alpha, 0, 0.5f);
            float percent;
            //slidebar
            fileName = "progressbar_green.png";
            // getProgress returns the stored percent (status index 5), not the raw progress count.
            percent = (getProgress(ach.statusKey)) * 0.8f;
            if (percent > 0) {
                SpriteRenderer.drawFrameRotated(-1053373691, fileName, false, bgPos[0] + bgPos[2] * 0.205f, bgPos[1] + bgPos[3] * 0.78f, commonAlertNarrow.designWidth(percent), commonAlertNarrow.designHeight(8), ach.alpha, 0, 0.5f);
            }
            long currentProg = -1;
            long targetM = -1;
            // Targets above 1000 are shown in whole millions by integer division. Progress above
            // 1,000,000 is shown in M, progress above 1000 in K, and smaller progress as is. For
            // example, progress 2,500,000 against a target of 25,000,000 reads "2M/25M", and
            // progress 45,000 reads "45K/25M".
            if (ach.target > 1000) {
                currentProg = Long.parseLong(status[4]);
                targetM = ach.target / 1000000;
                if (currentProg > 1000000) {
                    currentProg /= 1000000;
                    FontStyles.grayLabel.drawAndMeasure(20, currentProg + "M" + "/" + targetM + "M", sliderBar[0] + sliderBar[2] * 1.05f, bgPos[1] + bgPos[3] * 0.76f, bgPos[2] * 0.2f, bgPos[3], commonAlertNarrow.fontScale(0.3f), -5, Color.WHITE, ach.alpha * 255f, 2);
                } else if (currentProg > 1000) {
                    currentProg /= 1000;
                    FontStyles.grayLabel.drawAndMeasure(20, currentProg + "K" + "/" + targetM + "M", sliderBar[0] + sliderBar[2] * 1.05f, bgPos[1] + bgPos[3] * 0.76f, bgPos[2] * 0.2f, bgPos[3], commonAlertNarrow.fontScale(0.3f), -5, Color.WHITE, ach.alpha * 255f, 2);
                } else {
                    FontStyles.grayLabel.drawAndMeasure(20, currentProg + "/" + targetM + "M", sliderBar[0] + sliderBar[2] * 1.05f, bgPos[1] + bgPos[3] * 0.76f, bgPos[2] * 0.2f, bgPos[3], commonAlertNarrow.fontScale(0.3f), -5, Color.WHITE, ach.alpha * 255f, 2);
                }
            } else {
                // Small targets show the stored progress string and the in-memory target
                // unchanged.
                FontStyles.grayLabel.drawAndMeasure(20, status[4] + "/" + ach.target, sliderBar[0] + sliderBar[2] * 1.05f, bgPos[1] + bgPos[3] * 0.76f, bgPos[2] * 0.2f, bgPos[3], commonAlertNarrow.fontScale(0.3f), -5, Color.WHITE, ach.alpha * 255f, 2);
            }

            // Only rows that are unlocked in settings and not waiting in pendingAchievements get
            // the tick. All other rows show a coin labelled with status index 6.
            if (isUnlocked(ach.statusKey) && isNotPending(ach.statusKey)) {
                float width = 36;
                // The tick animation runs in two stages. slideAnim drives the tick's size, and
                // when it finishes, control passes to checkAnim. checkAnim then drives the row's
                // alpha. When checkAnim finishes, the row is marked done, unlockInProgress is
                // cleared so the next pending reward may start, and hasTicked causes a re-sort
                // below.
                if (ach.pendingTick) {
                    if (ach.slideAnim.isLooping()) {
                        width = ach.slideAnim.tweenByTypeRealtime(500, 10f, 0f, 36f, 10f, 4);
                        if (ach.slideAnim.isFinished()) {
                            ach.checkAnim.restart(true);
                            ach.slideAnim.restart(false);
                        }
                    }
                    if (ach.checkAnim.isLooping()) {
                        ach.alpha = ach.checkAnim.tweenByTypeRealtime(1000, 16f, 1f, 0f, 5f, 28);
                        if (ach.checkAnim.isFinished()) {
                            ach.checkAnim.restart(false);
                            ach.pendingTick = false;
                            ach.tickDone = true;
                            hasTicked = true;
                            unlockInProgress = false;
                        }
                    }
                }
                // width stays 36 unless the slide stage is running, so rows that are already done
                // draw a full-size tick.
                SpriteRenderer.drawFrameRotated(-1053373691, "tick.png", false, bgPos[0] + bgPos[2] * 0.86f, bgPos[1] + bgPos[3] * 0.5f, commonAlertNarrow.designWidth(width), commonAlertNarrow.designHeight(width), ach.alpha, 0.5f, 0.5f);

            } else {
                SpriteRenderer.drawTexture(R.drawable.coin, false, bgPos[0] + bgPos[2] * 0.82f, bgPos[1] + bgPos[3] * 0.5f, commonAlertNarrow.designWidth(16), commonAlertNarrow.designHeight(16), 0.5f, 0.5f);
                FontStyles.grayLabel.drawAndMeasure(10, "" + status[6], bgPos[0] + bgPos[2] * 0.86f, bgPos[1] + bgPos[3] * 0.5f, bgPos[3] * 0.5f, bgPos[3] * 0.5f, commonAlertNarrow.fontScale(0.4f), -3, 0xff00ff00, 255f, 2);

            }
        }

        SpriteRenderer.disableScissor();
        // A finished tick re-sorts the rows and resets every row's alpha to 1, because checkAnim
        // left the ticked row's alpha at the end value of its tween.
        if (hasTicked) {
            sortAchievements();
            for (int i = 0; i < achievements.size(); i++) {
                ach = achievements.get(i);
                ach.alpha = 1f;
            }
        }

        // An active reward keeps animating every frame until LuckyWheel clears its active flag.
        if (LuckyWheel.active) {
            LuckyWheel.animateRewards();
        }

        // A new reward starts only when the scroll fling has stopped, an unlock is flagged, the
        // panel tween has finished, no reward is active and no tick is running. The outer loop
        // walks the pending copies, and the inner loop finds the row with the same statusKey. The
        // first match sets up the tick and reward, and the break statements leave both loops, so
        // at most one reward starts per frame.
        if (scroller.scroller.isFinished() && pendingUnlock && bufferL.isFinished() && !LuckyWheel.active && !unlockInProgress) {
            for (int j = 0; j < pendingAchievements.size(); j++) {
                System.out.println("====Ach set for 1 loop");
                ach = pendingAchievements.get(j);
                commonAlertNarrow.designHeight(54f);
                for (int i = 0; i < achievements.size(); i++) {
                    System.out.println("====Ach set for 2 loop");
                    Achievement tempAch = achievements.get(i);
                    if (ach.statusKey.equals(tempAch.statusKey)) {
                        System.out.println("====Ach set for equals loop");
                        unlockInProgress = true;
                        tempAch.pendingTick = true;
                        tempAch.slideAnim.restart(true);

                        // The reward curve is anchored at the matched row's drawY, so the reward
                        // effect starts from that row's on-screen position.
                        LuckyWheel.setCurve((int) commonAlertNarrow.designX(230), (int) commonAlertNarrow.designY(tempAch.drawY - 55), 200, (int) (commonAlertNarrow.designY(tempAch.drawY) - 95), 160, 50, 135, 40);
                        GameScreen.setRewardType(1, lastUnlockedId = tempAch.levelId);
                        LuckyWheel.setRewardType(0);
                        LuckyWheel.active = true;
                        // The reward uses five slots, and their progress is reset to 0 just below
                        // so the reward animation starts from the beginning.
                        LuckyWheel.slotCount = 5;
                        unlockCount++;
                        // The flag is set on both the row and its pending copy, so both show the
                        // reward as given.
                        tempAch.rewardGiven = true;
                        ach.rewardGiven = true;
                        for (int e = 0; e < 5; e++) {
                            LuckyWheel.slotProgress[e] = 0f;
                        }
                        if (GameScreen.isSoundEnabled()) {
                            SoundPlayer.play(R.raw.coin_sud);
                        }
                        break;
                    }
                }
                if (LuckyWheel.active) break;
            }
            // If no pending copy matched any row, no reward is active, so the flag is dropped and
            // the check stops running every frame.
            if (!LuckyWheel.active)
                pendingUnlock = false;
        }

        // The first close button is enabled, placed at the panel's top-right corner and updated
        // every frame, so it follows the panel as it slides.
        Sprite sprite = GameScreen.closeButtons[0];
        sprite.setEnabled(true);
        sprite.placeAt(commonAlertNarrow.designX(260F), commonAlertNarrow.designY(5F), commonAlertNarrow.designWidth(25F), commonAlertNarrow.designHeight(20F), 0.9f, 0.08f);
        sprite.update();

    }

    /**
     * Parses status index 5, the stored percent from 0 to 100. It throws if no full status has
     * been saved for the key.
     */
    private static float getProgress(String statusKey) {
        String[] status = getStatus(statusKey);
        return Float.parseFloat(status[5]);
    }

    // Stored status: index~statusKey~unlocked~target~progress~percent~levelId~rewardGiven
    public static String[] getStatus(String text) {
        // A key with no stored value yields "", which splits into a one-element array. Indexes
        // past 0 exist only once a full status has been saved, which is why isUnlocked checks the
        // length.
        String status = IGT_GameActivity.settings.getString("achievementsStatus" + text, "", false);

        return status.split("~");
    }

    /**
     * loadTitles passes a freshly built status as the default, so every index it reads is present
     * even for achievements that were never saved.
     */
    public static String[] getStatusOrDefault(String title, String value) {
        String status = IGT_GameActivity.settings.getString("achievementsStatus" + title, value, false);
        return status.split("~");
    }

    /**
     * Finds the game counter behind a status key by comparing the key with each achievement's
     * string resource. Some keys share one counter, for example the 50 and 100 power-use
     * achievements. Counters read into the int val are widened on return, while score branches
     * return long directly. An unknown key gives 0. The home achievement is 1 only when progress
     * entry 999 exists and is completed.
     */
    private static long getCurrentValue(Context context, String statusKey) {
        int val;
        if (statusKey.equals(context.getString(R.string.swpgeo_ach_cl_beginner))) {
            val = getModeLevelsCompleted(1);
        } else if (statusKey.equals(context.getString(R.string.swpgeo_ach_bee_beginner))) {
            val = getModeLevelsCompleted(2);
        } else if (statusKey.equals(context.getString(R.string.swpgeo_ach_frozen_beginner))) {
            val = getModeLevelsCompleted(7);
        } else if (statusKey.equals(context.getString(R.string.swpgeo_ach_stack_fruits_beginner))) {
            val = getModeLevelsCompleted(9);
        } else if (statusKey.equals(context.getString(R.string.swpgeo_ach_ctf_beginner))) {
            val = getModeLevelsCompleted(12);
        } else if (statusKey.equals(context.getString(R.string.swpgeo_ach_snowfall_beginner))) {
            val = getModeLevelsCompleted(6);
        } else if (statusKey.equals(context.getString(R.string.swpgeo_ach_2x_special_power))) {
            val = SplPowerManager.getTotalUsedCount();
        } else if (statusKey.equals(context.getString(R.string.swpgeo_ach_3_swp_power))) {
            val = LevelPowerManager.tapAchievementCount;
        } else if (statusKey.equals(context.getString(R.string.swpgeo_ach_50_swp_power))
                || statusKey.equals(context.getString(R.string.swpgeo_ach_100_swp_power))) {
            val = LevelPowerManager.getPowerUsedCount();
        } else if (statusKey.equals(context.getString(R.string.swpgeo_ach_kill_5_aliens))
                || statusKey.equals(context.getString(R.string.swpgeo_ach_kill_50_aliens))) {
            val = Slot.getClearedCount();
        } else if (statusKey.equals(context.getString(R.string.swpgeo_ach_100_coins_from_wheel))) {
            val = LuckyWheel.getSavedRewardId(0);
        } else if (statusKey.equals(context.getString(R.string.swpgeo_ach_50_lives_from_wheel))) {
            val = LuckyWheel.getSavedRewardId(1);
        } else if (statusKey.equals(context.getString(R.string.swpgeo_ach_3_stars_in_10_levels))
                || statusKey.equals(context.getString(R.string.swpgeo_ach_3_stars_in_50_levels))
                || statusKey.equals(context.getString(R.string.swpgeo_ach_3_stars_in_100_levels))
                || statusKey.equals(context.getString(R.string.swpgeo_ach_3_stars_in_450_levels))) {
            val = GameProgress.getStars3Count();
        } else if (statusKey.equals(context.getString(R.string.swpgeo_ach_50_coins_collector))
                || statusKey.equals(context.getString(R.string.swpgeo_ach_200_coins_collector))) {
            val = CoinBoard.getCollectedBoardCoins();
        } else if (statusKey.equals(context.getString(R.string.swpgeo_ach_reach_north_america))) {
            val = GameProgress.getReached(2);
        } else if (statusKey.equals(context.getString(R.string.swpgeo_ach_reach_europe))) {
            val = GameProgress.getReached(3);

        } else if (statusKey.equals(context.getString(R.string.swpgeo_ach_reach_asia))) {
            val = GameProgress.getReached(5);
        } else if (statusKey.equals(context.getString(R.string.swpgeo_ach_reach_africa))) {
            val = GameProgress.getReached(4);
        } else if (statusKey.equals(context.getString(R.string.swpgeo_ach_reach_australia))) {
            val = GameProgress.getReached(6);
        } else if (statusKey.equals(context.getString(R.string.swpgeo_ach_invite_5_friends))) {
            val = GameProgress.getInviteCount();
        } else if (statusKey.equals(context.getString(R.string.swpgeo_ach_collect_10_gift_box))
                || statusKey.equals(context.getString(R.string.swpgeo_ach_collect_all_gift_box))) {
            val = ScreenTransform.getGiftCount();
        } else if (statusKey.equals(context.getString(R.string.swpgeo_ach_legend_of_africa))) {
            val = GameProgress.getInviteFriends(4);
        } else if (statusKey.equals(context.getString(R.string.swpgeo_ach_legend_of_asia))) {
            val = GameProgress.getInviteFriends(5);
        } else if (statusKey.equals(context.getString(R.string.swpgeo_ach_legend_of_australia))) {
            val = GameProgress.getInviteFriends(6);
        } else if (statusKey.equals(context.getString(R.string.swpgeo_ach_legend_of_europe))) {
            val = GameProgress.getInviteFriends(3);
        } else if (statusKey.equals(context.getString(R.string.swpgeo_ach_legend_of_na))) {
            val = GameProgress.getInviteFriends(2);
        } else if (statusKey.equals(context.getString(R.string.swpgeo_ach_legend_of_sa))) {
            val = GameProgress.getInviteFriends(1);
        } else if (statusKey.equals(context.getString(R.string.swpgeo_ach_1_million_in_africa))) {
            return GameProgress.getRegionScore(4);
        } else if (statusKey.equals(context.getString(R.string.swpgeo_ach_1_million_in_aus))) {
            return GameProgress.getRegionScore(6);
        } else if (statusKey.equals(context.getString(R.string.swpgeo_ach_1_million_in_na))) {
            return GameProgress.getRegionScore(2);
        } else if (statusKey.equals(context.getString(R.string.swpgeo_ach_1_million_in_sa))) {
            return GameProgress.getRegionScore(1);
        } else if (statusKey.equals(context.getString(R.string.swpgeo_ach_1_million_in_asia))) {
            return GameProgress.getRegionScore(5);
        } else if (statusKey.equals(context.getString(R.string.swpgeo_ach_1_million_in_europe))) {
            return GameProgress.getRegionScore(3);
        } else if (statusKey.equals(context.getString(R.string.swpgeo_ach_25_million_in_all_continents))) {
            return GameProgress.getGlobalScore();
        } else if (statusKey.equals(context.getString(R.string.swpgeo_ach_unlock_5_modes))
                || statusKey.equals(context.getString(R.string.swpgeo_ach_unlock_all_modes))) {
            val = GameProgress.countUnlockedModes();
        } else if (statusKey.equals(context.getString(R.string.swpgeo_ach_happy_home))) {
            LevelStats stats = GameProgress.getEntry(999);
            if (stats != null && stats.completed)
                return 1L;
            else
                return 0L;
        } else {
            return 0L;
        }

        return val;
    }

    /**
     * Reads a per-mode completion count from the progress store, with 0 as the default when the
     * mode has none yet.
     */
    private static int getModeLevelsCompleted(int mode) {
        return IGT_GameActivity.progress.getInt("modeLevelsCompleted" + mode, 0, false);
    }

    public static int getSavedId() {
        return IGT_GameActivity.settings.getInt("achievementsId", 0, false);
    }

    /**
     * The order of steps matters. keys and titles must be resolved first, because loadTitles reads
     * keys[counter] and titles[counter]. The slots must exist before loadTitles fills them.
     * keyIds, titleIds, iconFiles and achievementSlots each hold 44 entries.
     */
    public static void initialize(Context context) {
        SpriteRenderer.scaleToPixels(230, 50);

        titles = new String[44];
        keys = new String[44];
        for (int i = 0; i < 44; i++) {
            keys[i] = context.getString(keyIds[i]);
            titles[i] = context.getString(titleIds[i]);
        }
        scroller = new ScrollController(1, context, (int) commonAlertNarrow.screenWidth, (int) commonAlertNarrow.screenHeight,  50f, 110f, 0, 2);
        for (int i = 0; i < 44; i++) {
            achievementSlots[i] = new Achievement();
        }
        loadTitles(context);

        scroller.setScaledVerticalLimits(commonAlertNarrow.designY(95), commonAlertNarrow.designY(200), 5, 45, 50f);
    }

    /**
     * Reads the unlocked flag at status index 2. A missing status, which splits into a single
     * element, counts as locked.
     */
    public static boolean isUnlocked(String key) {
        String[] status = getStatus(key);

        if (status.length <= 2) return false;

        return Boolean.parseBoolean(status[2]);
    }

    /**
     * Scans the pending copies one by one by statusKey. It returns false as soon as any pending
     * copy carries the key.
     */
    private static boolean isNotPending(String key) {
        for (int i = 0; i < pendingAchievements.size(); i++) {
            if (key.equals(pendingAchievements.get(i).statusKey)) {
                return false;
            }
        }

        return true;
    }


    /**
     * Cleared by refreshAll; nothing else in this class reads or sets it.
     */
    public static boolean needsSave = false;
    /**
     * drawAchievements adds one each time it starts a reward, and refreshAll resets it to zero
     * both before and after its pass.
     */
    public static int unlockCount = 0;

    /**
     * Clears the unlock flags and the pending list first, so the list holds only achievements
     * found complete in this pass. Each row's progress is then refreshed from live counters, and
     * updateAchievement saves it. Each save commits, and commitEditor then commits any edits still
     * outstanding.
     */
    public static void refreshAll(Context context, boolean showAlert) {

        unlockInProgress = false;
        pendingUnlock = false;

        needsSave = false;
        unlockCount = 0;
        pendingAchievements.clear();
        for (int i = 0; i < achievements.size(); i++) {
            Achievement ach = achievements.get(i);
            ach.progress = getCurrentValue(context, ach.statusKey);
            updateAchievement(context, ach, showAlert);
        }


        IGT_GameActivity.settings.commitEditor();
        unlockCount = 0;
    }

    /**
     * Returns at once unless offline is true. Modes 1 to 6 pick a regional leaderboard: 1 is South
     * America, 2 North America, 3 Europe, 4 Africa, 5 Asia and 6 Australia, the same mapping that
     * getCurrentValue uses. Any mode submits the global score to the world board, provided the
     * activity and its cloud sync exist.
     */
    public static void submitLeaderboard(int mode, boolean offline) {

        if (!offline)
            return;

        long score = GameProgress.getRegionScore(mode);
        long score2 = GameProgress.getGlobalScore();
        switch (mode) {
            case 4:
                if (GameHolder.getActivity() != null) {
                    if (GameHolder.getActivity().getCloudSync() != null) {
                        GameHolder.getActivity().getCloudSync().submitScore(GameHolder.getContext().getString(R.string.leaderboard_africa), score);
                    }
                }
                break;
            case 5:
                if (GameHolder.getActivity() != null) {
                    if (GameHolder.getActivity().getCloudSync() != null) {
                        GameHolder.getActivity().getCloudSync().submitScore(GameHolder.getContext().getString(R.string.leaderboard_asia), score);
                    }
                }
                break;
            case 6:
                if (GameHolder.getActivity() != null) {
                    if (GameHolder.getActivity().getCloudSync() != null) {
                        GameHolder.getActivity().getCloudSync().submitScore(GameHolder.getContext().getString(R.string.leaderboard_australia), score);
                    }
                }
                break;
            case 3:
                if (GameHolder.getActivity() != null) {
                    if (GameHolder.getActivity().getCloudSync() != null) {
                        GameHolder.getActivity().getCloudSync().submitScore(GameHolder.getContext().getString(R.string.leaderboard_europe), score);
                    }
                }
                break;
            case 2:
                if (GameHolder.getActivity() != null) {
                    if (GameHolder.getActivity().getCloudSync() != null) {
                        GameHolder.getActivity().getCloudSync().submitScore(GameHolder.getContext().getString(R.string.leaderboard_north_america), score);
                    }
                }
                break;
            case 1:
                if (GameHolder.getActivity() != null) {
                    if (GameHolder.getActivity().getCloudSync() != null) {
                        GameHolder.getActivity().getCloudSync().submitScore(GameHolder.getContext().getString(R.string.leaderboard_south_america), score);
                    }
                }
                break;

        }
        if (GameHolder.getActivity() != null) {
            if (GameHolder.getActivity().getCloudSync() != null) {
                GameHolder.getActivity().getCloudSync().submitScore(GameHolder.getContext().getString(R.string.leaderboard_world), score2);
            }
        }
    }

    /**
     * Holds the in-memory copy of one persisted status, plus state used only for display. The
     * trailing numbers in the field comments give each field's index in the stored status.
     */
    public static class Achievement implements Comparable<Achievement> {

        public String statusKey;
        public int index; //0
        public long target;// 1
        public long progress;// 4
        public boolean unlocked;//  2
        public String title; //   achievementTitles.txt
        public String description; // achievementTitles.txt
        public int percent;//5
        public int levelId; // 6
        /**
         * Set when drawAchievements starts this row's tick animation and cleared when the check
         * animation finishes.
         */
        boolean pendingTick;
        /**
         * The row's unscrolled design y from the last drawn frame. The reward curve is placed from
         * it.
         */
        public float drawY;
        boolean tickDone;
        /**
         * Runs after slideAnim and drives the row's alpha while the tick is finishing.
         */
        public final Tween checkAnim = new Tween();
        public final Tween slideAnim = new Tween();
        /**
         * Scales the row's sprites and text. The tick animation changes it, and it is reset to 1
         * after every completed tick.
         */
        public float alpha = 1f;
        public String iconFile;
        public boolean rewardGiven;

        /**
         * Orders higher percent first. For example, a row at 80% compared with one at 40% returns
         * -1, so the 80% row goes first. Calling this also refreshes both objects' percent fields.
         */
        @Override
        public int compareTo(Achievement ach) {
            if (ach.computePercent() == computePercent()) {
                return 0;
            }
            return (ach.computePercent() < computePercent()) ? -1 : 1;
        }

        /**
         * Uses float division, truncates toward zero and caps the result at 100. For example,
         * progress 3 with target 8 gives 37.5, stored as 37. A zero target gives 100 when there is
         * any progress and 0 when there is none, because 0/0 is NaN and casts to 0.
         */
        public int computePercent() {
            percent = (int) ((progress * 1f / target * 1f) * 100);
            if (percent >= 100)
                percent = 100;
            return percent;
        }

        /**
         * Counts in-memory unlocked flags, which refreshAll and loadTitles keep up to date, rather
         * than reading settings.
         */
        public static int countUnlocked() {
            int count = 0;
            for (int i = 0; i < achievements.size(); i++) {
                Achievement ach = achievements.get(i);

                if (ach.unlocked)
                    count++;
            }

            return count;
        }

        /**
         * BOOL and byUnlocked both place rows whose reward is not yet given before rewarded ones,
         * because Boolean orders false before true.
         */
        enum AchievementComparator implements Comparator<Achievement> {
            BOOL {
                public int compare(Achievement o1, Achievement o2) {
                    Boolean first = o1.rewardGiven;
                    Boolean second = o2.rewardGiven;

                    return first.compareTo(second);
                }
            };


            /**
             * Puts higher percent first by negating the natural order of the computed percents.
             */
            public static Comparator<Achievement> byPercent = new Comparator<Achievement>() {
                public int compare(Achievement o1, Achievement o2) {
                    Integer first = o1.computePercent();
                    Integer second = o2.computePercent();
                    return first.compareTo(second) * -1;
                }
            };
            public static Comparator<Achievement> byUnlocked = new Comparator<Achievement>() {
                public int compare(Achievement o1, Achievement o2) {
                    Boolean first = o1.rewardGiven;
                    Boolean second = o2.rewardGiven;

                    return first.compareTo(second);
                }
            };

        }
    }

    /**
     * Does nothing once a row is both unlocked and rewarded. A reached target marks the row
     * unlocked, stores the target as its progress with percent 100, reports 100 to cloud sync and
     * queues a copy made after these updates. showAlert decides whether rewardGiven is set and
     * stored as true. When it is false, the row stays eligible, so a later pass can queue it
     * again. A row short of its target saves its current values. For example, target 50 and
     * progress 20 store unlocked false, progress 20 and percent 40.
     */
    private static void updateAchievement(Context context, Achievement ach, boolean showAlert) {
        String status = null;

        if (ach.unlocked && ach.rewardGiven) {
            return;
        }

        if (ach.progress >= ach.target) {
            if (showAlert) {
                ach.rewardGiven = true;
                ach.unlocked = true;
                ach.percent = 100;
                status = ach.index + "~" + ach.statusKey + "~" + ach.unlocked + "~" + ach.target + "~" + ach.target + "~" + ach.percent + "~" + ach.levelId + "~true";
                if (GameHolder.getActivity() != null) {
                    if (GameHolder.getActivity().getCloudSync() != null) {
                        GameHolder.getActivity().getCloudSync().setAchievementProgress(ach.statusKey, false, 100);
                    }
                }

                Achievement newAch = new Achievement();
                copyAchievement(ach, newAch);

                pendingAchievements.add(newAch);
            } else {
                ach.unlocked = true;
                ach.percent = 100;
                status = ach.index + "~" + ach.statusKey + "~" + ach.unlocked + "~" + ach.target + "~" + ach.target + "~" + ach.percent + "~" + ach.levelId + "~false";
                if (GameHolder.getActivity() != null) {
                    if (GameHolder.getActivity().getCloudSync() != null) {
                        GameHolder.getActivity().getCloudSync().setAchievementProgress(ach.statusKey, false, 100);
                    }
                }

                Achievement newAch = new Achievement();
                copyAchievement(ach, newAch);

                pendingAchievements.add(newAch);
            }
        } else {

            status = ach.index + "~" + ach.statusKey + "~false~" + ach.target + "~" + ach.progress + "~" + ach.computePercent() + "~" + ach.levelId + "~false";
        }

        if (status != null) {
            saveStatus(ach.statusKey, status, true);
        }
    }

    /**
     * Fixed objects created in initialize. loadTitles overwrites them and adds them to
     * achievements by position.
     */
    private final static Achievement[] achievementSlots = new Achievement[44];

    /**
     * Resolved from titleIds in initialize; loadTitles uses them only to remove keys built from
     * titles.
     */
    private static String[] titles;
    private static String[] keys;

    /**
     * Parallel to keyIds: entry i of each belongs to the same achievement.
     */
    private final static int[] titleIds = new int[]{
            R.string.achievement_classic_beginner, R.string.achievement_bee_beginner,
            R.string.achievement_freezing_beginner,
            R.string.achievement_64_fruits_beginner,
            R.string.achievement_ctf_beginner,
            R.string.achievement_snowfall_beginner,
            R.string.achievement_2x_special_power,
            R.string.achievement_3_tap_power,
            R.string.achievement_50_tap_power,
            R.string.achievement_100_tap_power,

            R.string.achievement_kill_5_aliens,
            R.string.achievement_kill_50_aliens,
            R.string.achievement_100_coins_from_wheel,
            R.string.achievement_50_lives_from_wheel,

            R.string.achievement_3_stars_in_10_levels,
            R.string.achievement_3_stars_in_50_levels,
            R.string.achievement_3_stars_in_100_levels,
            R.string.achievement_3_stars_in_450_levels,
            R.string.achievement_50_coins_collector,
            R.string.achievement_200_coins_collector,
            R.string.achievement_reach_north_america, R.string.achievement_reach_europe,
            R.string.achievement_reach_asia, R.string.achievement_reach_africa,
            R.string.achievement_reach_australia,
            R.string.achievement_invite_5_friends,
            R.string.achievement_collect_10_gift_box, R.string.achievement_collect_all_gift_box,
            R.string.achievement_legend_of_africa, R.string.achievement_legend_of_asia,
            R.string.achievement_legend_of_australia, R.string.achievement_legend_of_europe,
            R.string.achievement_legend_of_north_america, R.string.achievement_legend_of_south_america,
            R.string.achievement_1_million_in_africa, R.string.achievement_1_million_in_australia,
            R.string.achievement_1_million_in_northamerica, R.string.achievement_1_million_in_southamerica,
            R.string.achievement_1_million_in_asia, R.string.achievement_1_million_in_europe,
            R.string.achievement_25_million_in_all_continents,
            R.string.achievement_unlock_5_modes, R.string.achievement_unlock_all_modes, R.string.achievement_happy_home

    };

    /**
     * Its order decides which status key each data line of the asset file receives, so the file's
     * data lines must follow this order.
     */
    private final static int[] keyIds = new int[]{
            R.string.swpgeo_ach_cl_beginner, R.string.swpgeo_ach_bee_beginner,
            R.string.swpgeo_ach_frozen_beginner,
            R.string.swpgeo_ach_stack_fruits_beginner,
            R.string.swpgeo_ach_ctf_beginner,
            R.string.swpgeo_ach_snowfall_beginner,
            R.string.swpgeo_ach_2x_special_power,
            R.string.swpgeo_ach_3_swp_power,
            R.string.swpgeo_ach_50_swp_power,
            R.string.swpgeo_ach_100_swp_power,

            R.string.swpgeo_ach_kill_5_aliens,
            R.string.swpgeo_ach_kill_50_aliens,
            R.string.swpgeo_ach_100_coins_from_wheel,
            R.string.swpgeo_ach_50_lives_from_wheel,
            R.string.swpgeo_ach_3_stars_in_10_levels,
            R.string.swpgeo_ach_3_stars_in_50_levels,
            R.string.swpgeo_ach_3_stars_in_100_levels,
            R.string.swpgeo_ach_3_stars_in_450_levels,
            R.string.swpgeo_ach_50_coins_collector,
            R.string.swpgeo_ach_200_coins_collector,
            R.string.swpgeo_ach_reach_north_america, R.string.swpgeo_ach_reach_europe, R.string.swpgeo_ach_reach_asia,
            R.string.swpgeo_ach_reach_africa, R.string.swpgeo_ach_reach_australia,
            R.string.swpgeo_ach_invite_5_friends,
            R.string.swpgeo_ach_collect_10_gift_box, R.string.swpgeo_ach_collect_all_gift_box,
            R.string.swpgeo_ach_legend_of_africa, R.string.swpgeo_ach_legend_of_asia,
            R.string.swpgeo_ach_legend_of_australia, R.string.swpgeo_ach_legend_of_europe,
            R.string.swpgeo_ach_legend_of_na, R.string.swpgeo_ach_legend_of_sa,
            R.string.swpgeo_ach_1_million_in_africa, R.string.swpgeo_ach_1_million_in_aus,
            R.string.swpgeo_ach_1_million_in_na, R.string.swpgeo_ach_1_million_in_sa,
            R.string.swpgeo_ach_1_million_in_asia,
            R.string.swpgeo_ach_1_million_in_europe, R.string.swpgeo_ach_25_million_in_all_continents,
            R.string.swpgeo_ach_unlock_5_modes, R.string.swpgeo_ach_unlock_all_modes, R.string.swpgeo_ach_happy_home


    };
	/**
	 * Matched to rows by load position, not by the numbers in the file names.
	 */
	private final static String[] iconFiles = {"ach_1.png","ach_2.png","ach_3.png","ach_4.png","ach_5.png","ach_6.png",
											"ach_7.png","ach_8.png","ach_9.png","ach_10.png","ach_11.png",
											"ach_12.png","ach_13.png","ach_14.png","ach_15.png","ach_16.png",
											"ach_17.png","ach_18.png","ach_19.png","ach_20.png","ach_23.png",
											"ach_24.png","ach_21.png","ach_22.png","ach_25.png","ach_26.png",
											"ach_27.png","ach_28.png","ach_30.png","ach_29.png","ach_34.png",
											"ach_33.png","ach_31.png","ach_32.png","ach_36.png","ach_40.png",
											"ach_37.png","ach_38.png","ach_35.png","ach_39.png","ach_41.png",
											"ach_42.png","ach_43.png","ach_44.png"
};

    public static float slideOffset = 0f;
    public static float slideAlpha = 0f;

    /**
     * Reads one achievement per data line and matches slot, key and icon by counter. The stored
     * status takes precedence over the file for target, progress, rewardGiven, percent and
     * unlocked, so the file's target matters only when no status exists yet. Any failure is
     * logged, and the rows added before it are kept.
     */
    private static void loadTitles(Context context) {

        AssetManager am = context.getAssets();
        try {

            // Line format: index~target~title~description~levelId; "//" lines and blank lines are skipped.
            InputStream is = am.open("Achievements/achievementTitles.txt");
            InputStreamReader ir = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(ir);

            String line;
            int counter = 0;
            achievements.clear();
            // The continue jumps to the while check, which is true for any non-null line. The loop
            // ends only through the break at end of file.
            do {
                line = br.readLine();

                if (line == null) {

                    break;
                }
                if (line.startsWith("//") || line.trim().length() == 0) {
                    continue;
                }

                String[] values = line.split("~");
                achievementSlots[counter].index = Integer.parseInt(values[0]);
                achievementSlots[counter].target = Long.parseLong(values[1]);
                achievementSlots[counter].title = values[2];
                achievementSlots[counter].description = values[3];
                achievementSlots[counter].levelId = Integer.parseInt(values[4]);
                achievementSlots[counter].statusKey = keys[counter];
                // This default matches the format that updateAchievement writes, with zero
                // progress and zero percent, so getStatusOrDefault always returns all eight fields
                // for a new achievement.
                String defaultStatus = achievementSlots[counter].index + "~" + achievementSlots[counter].statusKey + "~false~" + achievementSlots[counter].target + "~0~0~"+achievementSlots[counter].levelId+"~false";
                String[] status = getStatusOrDefault(achievementSlots[counter].statusKey, defaultStatus);
                achievementSlots[counter].target = Long.parseLong(status[3]);
                achievementSlots[counter].progress = Long.parseLong(status[4]);
                achievementSlots[counter].rewardGiven = Boolean.parseBoolean(status[7]);
                achievementSlots[counter].percent = Integer.parseInt(status[5]);
                achievementSlots[counter].unlocked = Boolean.parseBoolean(status[2]);
                achievementSlots[counter].iconFile = iconFiles[counter];
                achievements.add(achievementSlots[counter]);

                // Removes any value stored under a key built from the title. The status under the
                // statusKey-based key, read above, is kept.
                IGT_GameActivity.settings.removePreferenceValue("achievementsStatus" + titles[counter]);
                counter++;
            } while (line != null);

            // Commits the removals queued in the loop above in one step.
            IGT_GameActivity.settings.commitEditor();

            is.close();
            ir.close();

        } catch (Exception e) {
            e.printStackTrace();
            System.err.println(e.toString());
        }

    }

    /**
     * Collections.sort is stable, so the second sort keeps the percent order within each reward
     * group. For example, A at 100% and rewarded, B at 60% and C at 20%, both not rewarded, end up
     * in the order B, C, A.
     */
    public static void sortAchievements() {
        Collections.sort(achievements, Achievement.AchievementComparator.byPercent);
        Collections.sort(achievements, Achievement.AchievementComparator.byUnlocked);
    }

}
