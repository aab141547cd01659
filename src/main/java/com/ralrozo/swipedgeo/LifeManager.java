/*
 * Keeps the player's life count in saved settings, capped at 12, with one life regained per 10
 * minutes counted from the stored lifeAddTime. regenerateLives turns elapsed frame time into whole
 * lives and moves lifeAddTime forward by only those whole periods. consumeLife spends one life
 * unless an unlimited window is active, and starts the timer when the count first drops below
 * full. saveLives cancels pending life notifications once the count is full, scheduleLifeRefresh
 * asks the activity for a notification at the full-refill time, and drawHeartAnim plays the short
 * -1 heart animation driven by frame time.
 */
package com.ralrozo.swipedgeo;

import com.ralrozo.an.swipedgeo.GameScreen;

import app.easing.LinearMap;
import app.coin.FontStyles;
import app.render.SpriteRenderer;

import androidx.work.WorkManager;

public class LifeManager {

    // Max 12 lives, 1 life every 10 mins
    public static long getPrefLong(String key) {
        // A key that was never saved reads as 0.
        return IGT_GameActivity.settings.getLong(key, 0L, false);
    }

    public static void setPrefLong(String key, long value) {
        IGT_GameActivity.settings.setLong(key, value, true);
    }


    private static long getLifeAddTime() {
        // With no saved lifeAddTime the current time is returned, so the timer counts from now.
        return IGT_GameActivity.settings.getLong("lifeAddTime", System.currentTimeMillis(), false);
    }

    public static int getLives() {
        // A fresh install starts with the full 12 lives.
        return IGT_GameActivity.settings.getInt("gamelife", 12, true);
    }

    /**
     * A deferred life use is applied first, before any regeneration. Example: 25 minutes since
     * lifeAddTime gives 2 lives with 5 minutes left over. lifeAddTime becomes now minus those 5
     * minutes so the partial period carries over, and at 11 lives the gain is cut to 1.
     */
    static void regenerateLives() {

        if (pendingLifeUse) {
            consumeLife();
            pendingLifeUse = false;
        }
        if (getLives() >= 12) {
            return;
        }
        long now = GameRenderer.currentFrameTime;

        long diff = now - IGT_GameActivity.settings.getLong("lifeAddTime", System.currentTimeMillis(), false);

        int lifeToPlus = (int) (diff / (1000 * 60 * 10L));
        // Leftover milliseconds of the period still in progress.
        float minutesLeft = diff % (1000 * 60 * 10L);

        if (lifeToPlus >= 1) {
            long newLifeAddTime = now - (long) (minutesLeft);
            IGT_GameActivity.settings.setLong("lifeAddTime", newLifeAddTime, true);

            if (getLives() + lifeToPlus >= 12) {
                lifeToPlus = 12 - getLives();
            }


            if (getLives() >= 12) {
                return;
            }
            addLives(lifeToPlus);
        }
    }

    public static void addLives(int num) {
        saveLives(getLives() + num);
    }


    /**
     * Unlimited while UnLtdLifeTimeLoacal is at or after now. Once that time has passed, it is
     * unlimited only while UnLtdLifeTime is at or after now; with both unset (0), the result is
     * false.
     */
    public static boolean isUnlimited(long now) {
        boolean ok = ((now - getPrefLong("UnLtdLifeTime")) <= 0);

        if ((now - getPrefLong("UnLtdLifeTimeLoacal")) > 0)
            return ok;
        else
            return true;
    }


    public static boolean hasLives() {
        int l = getLives();
        return isUnlimited(System.currentTimeMillis()) || l > 0;
    }

    /**
     * Unlimited play keeps the count, and at 0 nothing is taken. Dropping from 12 to 11 is when
     * regeneration begins, so lifeAddTime is set to now only then. The notification is rescheduled
     * either way when notifications are on.
     */
    public static void consumeLife() {
        int l = getLives();
        if (!isUnlimited(System.currentTimeMillis())) {
            if (l > 0) {
                l--;
                saveLives(l);
                if (l == 11) {
                    IGT_GameActivity.settings.setLong("lifeAddTime", System.currentTimeMillis(), true);
                }
            }
        }
        // refresh scheduled notification after consuming
        if (GameScreen.isNotificationEnabled()) {
            scheduleLifeRefresh();
        }
    }


    public static int bonusLives = 1;
    /**
     * When set, regenerateLives spends one life on its next run and clears the flag.
     */
    public static boolean pendingLifeUse = false;

    public static boolean bonusPending = false;


    /**
     * At 12 or more no refill is pending, so WorkManager work tagged life_notification is
     * cancelled and finished work is pruned.
     */
    public static void saveLives(int num) {
        IGT_GameActivity.settings.setInt("gamelife", num, true);
        if (getLives() >= 12) {
            WorkManager.getInstance(GameHolder.getContext()).cancelAllWorkByTag("life_notification");
            WorkManager.getInstance(GameHolder.getContext()).pruneWork();
        }
    }

    public static float heartAnimProgress = 0.00f;
    public static int heartAnimCount = 0;
    public static boolean lifeAnimActive = false;

    /**
     * Progress grows by 0.00125 per millisecond of frame time, so the animation lasts 800 ms, and
     * it is clamped at 1. Over that time the heart rises 60 units and shrinks from 50 to 40, while
     * the text's alpha climbs to 255 and its scale to 0.45.
     */
    public static void drawHeartAnim() {
        heartAnimProgress += 0.00125f * (GameRenderer.currentFrameTime - GameRenderer.previousFrameTime);
        if (heartAnimProgress >= 1.0f) {
            heartAnimProgress = 1.0f;
        }

        // Heart starts at count position (160, 240), flies upward to (160, 180)
        float yOffset = -60.0f * heartAnimProgress;
        float heartSize = 50.0f - 10.0f * heartAnimProgress;

        // Text fades in and grows as heart moves up
        float alpha = LinearMap.ease(0.0f, 1.0f, 0.0f, 255.0f, heartAnimProgress);
        float scale = LinearMap.ease(0.0f, 1.0f, 0.0f, 0.45f, heartAnimProgress);

        // Draw heart sprite
        SpriteRenderer.drawTexture(R.drawable.heart, true,
                160, 240 + yOffset,
                heartSize, heartSize,
                1.0f - heartAnimProgress, 0.5f, 0.5f);

        // Draw "-1" text fading in
        FontStyles.digitSymbols.drawAndMeasure(5, "-1",
                158, 240 + yOffset,
                200, 100, scale, 0, -1, alpha, 0);

        // At the end the flag is cleared, and the stored count is handed to
        // GameScreen.setPanelFlags before being zeroed.
        if (heartAnimProgress >= 1.0f) {
            lifeAnimActive = false;
            GameScreen.setPanelFlags(true, false, 1, heartAnimCount);
            heartAnimCount = 0;
        }
    }

    /**
     * Full-refill time is lifeAddTime plus 10 minutes per missing life, turned into seconds from
     * now. Example: 9 lives with lifeAddTime 4 minutes ago give 30 minus 4 minutes, which is 1560
     * seconds.
     */
    public static void scheduleLifeRefresh() {
        if (getLives() < 12) {
            long nextAdd = getLifeAddTime() + (12 - getLives()) * (1000 * 60 * 10L);
            int secs = (int) ((nextAdd - System.currentTimeMillis()) / 1000);
            IGT_GameActivity.scheduleLifeNotification(secs);
        }
    }
}
