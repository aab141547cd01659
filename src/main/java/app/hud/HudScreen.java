/*
 * Draws and drives the map screen's heads-up layer each frame: a column of three edge buttons that
 * slide out to reveal a side alert panel, a scaled messages popup with a scrollable notification
 * list, and a horizontal friend leaderboard strip. All state is static, so the draw methods, touch
 * handlers and the sprite callback share fields such as phase, mode, slideOffsets and the two
 * ScrollControllers. initLists and initButtons must run before any draw or touch method, because
 * those use the lists, the entry list and every button. Touches go to buttons by phase and mode,
 * and taps return through onSpriteTapped, which changes state that the next frame's drawing reads.
 */
package app.hud;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.ralrozo.an.gllibrary.music.BackgroundMusic;
import com.ralrozo.swipedgeo.GameHolder;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import com.ralrozo.swipedgeo.R;

import app.achievements.Achievements;
import com.ralrozo.an.swipedgeo.GameScreen;
import app.achievements.LevelStats;
import app.achievements.MapManager;
import app.achievements.MapRenderer;
import app.achievements.SceneManager;
import app.achievements.ScrollController;

import app.alert.RatingManager;

import app.alerts.AlertLayouts;
import app.alerts.FishManager;

import app.coin.FontStyles;
import app.coin.FriendsScreen;
import app.coin.GameProgress;
import app.coin.SoundPlayer;
import app.coin.StateHolder;

import app.easing.LinearMap;

import app.render.SpriteRenderer;

import font.text.FontText;

import game.sprite.GameMenu;
import game.sprite.SlideTransition;
import game.sprite.Sprite;
import game.sprite.SpriteListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Map screen HUD: the sliding profile menu, the friends alert panel,
 * the messages overlay and the leaderboard strip.
 */
public class HudScreen implements SpriteListener {

    /**
     * Step of the slide state machine run by animateSlide: 0 at rest, 1 side buttons sliding out,
     * 2 alert panel sliding in or out, 4 side buttons returning, 5 all three sliding in, 6 all
     * three sliding out. animateSlide has no case for 3, so that value draws none of these
     * buttons.
     */
    public static int phase = 0;
    /**
     * Filled in initButtons from SpriteRenderer.scaleToPixels(30, 35). Only index 1 is read, as
     * the vertical gap between the stacked edge buttons.
     */
    private static float[] buttonOffsets;
    public static Sprite profileButton;
    /**
     * Messages overlay mode. 0 means no overlay, and touches go to the map buttons. Tapping the
     * messages button sets 3, which is the only value that draws the list. The close tween in
     * drawOverlay sets it back to 0.
     */
    public static int mode = 0;
    /**
     * Set by a touch-down outside the alert panel while the panel is open. The matching touch-up
     * clears it and starts closing the panel, so a stray up with no down does not close it.
     */
    private static boolean dragActive = false;
    /**
     * Index 0 is the edge button on the map and index 1 is the copy inside the alert panel.
     * achievementButtons uses the same layout.
     */
    public static Sprite[] leaderboardButtons;
    public static Sprite[] achievementButtons;
    /**
     * Shared by every row in drawMessageList. It holds the progress of the row tween that is
     * removing an item, and later rows read it to slide up into the freed slot. It is reset to 0
     * once the notifications are re-sorted.
     */
    public static float animProgress;
    /**
     * setActive(false) resets this to 0.
     */
    public static long lastUpdateTime = 0;
    /**
     * Screen state captured by setActive(true) and restored by setActive(false).
     */
    private static int savedState;
    private static Sprite closeButton;
    public static ScrollController messageList;
    /**
     * Rebuilt by refreshLeaderboard and sorted by descending score for the selected mode, so a
     * row's position plus one is its rank.
     */
    public static List<FriendEntry> leaderboardEntries;
    public static ScrollController leaderboardList;
    private static Sprite messagesButton;
    /**
     * Both queues are synchronized lists because scheduleQueueClear empties them from a Timer
     * thread, not the render thread.
     */
    private static List<FriendEntry> requestQueue;
    private static List<FriendEntry> responseQueue;
    /**
     * Horizontal offsets of the achievement [0], leaderboard [1] and profile [2] edge buttons.
     * animateSlide moves them between -40 (hidden) and 0 (at rest).
     */
    public static final float[] slideOffsets = new float[3];
    public static Sprite feedbackButton;
    public static Sprite inviteButton;
    public static Sprite emptyStateButton;
    public static Sprite askLifeButton;

    /**
     * Draws the messages popup while mode is non-zero. progress runs 0..100 and controls the
     * popup's size, its alpha and the tint behind it. It stays at 100, fully open, when neither
     * tween is running.
     */
    public static void drawOverlay() {
        if (mode == 0) {
            return;
        }
        float progress = 100.0F;
        boolean animating = false;
        if (StateHolder.messagesOpen.isLooping()) {
            animating = true;
            // The open tween runs 0 to 100. When it finishes, the list is snapped and then
            // animated to its top, and the tween is stopped so this branch does not run again.
            progress = StateHolder.messagesOpen.tweenWithDuration(6.0F, 0.0F, 100.0F, 3.0F, 1);

            if (StateHolder.messagesOpen.isFinished()) {
                messageList.setScrollPosition(0, 400);
                messageList.animateTo(0, 0, 400, 0);
                StateHolder.messagesOpen.restart(false);
            }
        }
        if (StateHolder.messagesClose.isLooping()) {
            animating = true;
            // The close tween runs 100 to 0. When it finishes, mode returns to 0, so the next
            // frame returns at the top and the overlay stops drawing.
            progress = StateHolder.messagesClose.tweenWithDuration(6.0F, 100.0F, 0.0F, 3.0F, 0);

            if (StateHolder.messagesClose.isFinished()) {
                mode = 0;
                StateHolder.messagesClose.restart(false);
            }
        }
        // The width grows from 30% to 100% of full size. For example, with a full width of 300 and
        // progress 50, the width is 90 + 210 * 0.5 = 195. The height is derived from the width so
        // the aspect ratio is kept.
        float scaleFactor = 0.3F * AlertLayouts.messagesLayout.fullWidth;
        float scaleVal = LinearMap.mapRange(0.0F, 100.0F, scaleFactor, AlertLayouts.messagesLayout.fullWidth, progress);
        float scaleY = scaleVal * AlertLayouts.messagesLayout.fullHeight / AlertLayouts.messagesLayout.fullWidth;
        // bgAlpha is used as the header text scale below, reaching 0.4 when fully open. slideTime
        // is used as the popup alpha, from 0.3 up to 1.
        float bgAlpha = LinearMap.mapRange(0.0F, 100.0F, 0.0F, 0.4F, progress);
        float slideTime = LinearMap.mapRange(0.0F, 100.0F, 0.3F, 1.0F, progress);

        // Resizes about 160, 240, the centre of the 320 x 480 logical screen, so the popup grows
        // from the middle.
        AlertLayouts.messagesLayout.resize(true, 160.0F, 240.0F, scaleVal, scaleY, 0.5F, 0.5F);
        GameRenderer.drawTint(progress, 0.6F);
        SpriteRenderer.drawTexture(
                AlertLayouts.messagesLayout.textureId, false,
                AlertLayouts.messagesLayout.drawX, AlertLayouts.messagesLayout.drawY,
                AlertLayouts.messagesLayout.drawWidth, AlertLayouts.messagesLayout.drawHeight,
                slideTime, 0.5F, 0.5F);

        // The returned array is read as x, y, width and height of the drawn badge. The header text
        // is placed from it.
        float[] anchorData = SpriteRenderer.drawTexture(
                R.drawable.play_badge, false,
                AlertLayouts.messagesLayout.toScreenX(90.0F), AlertLayouts.messagesLayout.toScreenY(1.0F),
                AlertLayouts.messagesLayout.scaleWidth(160.0F), AlertLayouts.messagesLayout.scaleHeight(72.0F),
                slideTime, 0.5F, 0.69F);

        closeButton.placeFlipped(false,
                AlertLayouts.messagesLayout.toScreenX(178.0F), AlertLayouts.messagesLayout.toScreenY(-1.0F),
                AlertLayouts.messagesLayout.scaleWidth(27.0F), AlertLayouts.messagesLayout.scaleHeight(22.0F),
                0.9F, 0.08F);
        closeButton.setAlpha(slideTime);
        closeButton.update();

        // The header text and the list appear only in messages mode once no open or close tween is
        // running. Touches are also ignored during the open tween.
        if (mode == 3 && !animating) {
            FontStyles.wendyBlank.drawDoubleColumn(R.string.txt_FB_Msg,
                    GameHolder.getContext().getString(R.string.txt_FB_Msg),
                    AlertLayouts.messagesLayout.toScreenX(90.0F),
                    anchorData[1] + anchorData[3] * 0.55F,
                    anchorData[2], anchorData[3],
                    AlertLayouts.messagesLayout.scaleText(bgAlpha), -7.0F, -1,
                    255.0F, 0);
            drawMessageList();
        }
    }

    /**
     * Draws the friend strip inside a scissor box. Each cell is 92 layout units wide and is laid
     * out from the scroll controller's horizontal position.
     */
    public static void drawLeaderboard() {
        int itemCount = 0;

        // One-shot request from GameScreen: jump and animate the strip to x 500, then clear the
        // flag so later frames scroll freely.
        if (GameScreen.resetLeaderboardScroll) {
            leaderboardList.setScrollPosition(500, 0);
            leaderboardList.animateTo(500, 0, 0, 0);
            GameScreen.resetLeaderboardScroll = false;
        }
        if (leaderboardEntries != null && leaderboardEntries.size() > 0 && LeaderboardScreen.levelVisible) {
            itemCount = leaderboardEntries.size();
            // At most two cells fit. For example, 5 entries give a left limit of -(3 * 92 + 10) =
            // -286, so the last cells and the invite button after them can be scrolled into view.
            int visibleItems = itemCount < 2 ? itemCount : 2;
            leaderboardList.setHorizontalLimits(-((itemCount - visibleItems) * (92) + 10), 0);
        }
        leaderboardList.updateScroll();
        // Every cell's x is measured from the scroll column's current point plus a 10-unit margin.
        float startX = leaderboardList.getColumnPoint(0).x + 10.0F;

        // Clips drawing to layout x 6..274 over the full layout height, so cells scrolled past the
        // edges are cut off.
        SpriteRenderer.setScissor(
                AlertLayouts.leaderboardLayout.toScreenX(6.0F),
                AlertLayouts.leaderboardLayout.toScreenY(0.0F),
                AlertLayouts.leaderboardLayout.toScreenX(274.0F) - AlertLayouts.leaderboardLayout.toScreenX(6.0F),
                AlertLayouts.leaderboardLayout.drawHeight);
        // refreshLeaderboard clears this flag while it rebuilds the list, so a half-built list is
        // not drawn.
        if (LeaderboardScreen.levelVisible) {
            int idx = 0;
            for (FriendEntry entry : leaderboardEntries) {
                float x = startX + (idx * 92);
                if (entry != null) {
                    float[] rowRect;
                    String name = "";
                    // The current user's own cell uses the highlighted background and is labelled
                    // "Me" instead of the friend's label.
                    if (GameProgress.getUserId().equals(entry.key)) {
                        Color.rgb(251, 235, 45);
                        rowRect = SpriteRenderer.drawTexture(R.drawable.me_level_leader_bg, false, AlertLayouts.leaderboardLayout.toScreenX(x), AlertLayouts.leaderboardLayout.toScreenY(21.0F), AlertLayouts.leaderboardLayout.scaleWidth(90.0F), AlertLayouts.leaderboardLayout.scaleHeight(40.0F), 1.0F, 0.0F, 0.5F);
                        name = "Me";
                    } else {
                        name = entry.label;
                        rowRect = SpriteRenderer.drawTexture(R.drawable.level_leader_bg, false, AlertLayouts.leaderboardLayout.toScreenX(x), AlertLayouts.leaderboardLayout.toScreenY(21.0F), AlertLayouts.leaderboardLayout.scaleWidth(90.0F), AlertLayouts.leaderboardLayout.scaleHeight(40.0F), 1.0F, 0.0F, 0.5F);
                    }
                    // The rank is the position plus one because the list is sorted by descending
                    // score.
                    FontStyles.rankLabel.drawAndMeasure(5, "" + (idx + 1), rowRect[0] + rowRect[2] * 0.12F, AlertLayouts.leaderboardLayout.toScreenY(21.0F), rowRect[2], rowRect[3], 0.35F, -3.0F, -1, 255.0F, 0);
                    // Names made only of ASCII letters, digits and whitespace use the bitmap label
                    // font. Any other name is drawn through FontText with a typeface.
                    if (name.matches("^[a-zA-Z0-9\\s]*$")) {
                        FontStyles.nameLabel.drawAndMeasure(20, "" + name, rowRect[0] + rowRect[2] * 0.6F, rowRect[1] + rowRect[3] * 0.28F, rowRect[2] * 0.6F, rowRect[3], AlertLayouts.leaderboardLayout.scaleText(0.32F), -6.0F, -1, 255.0F, 0);
                    } else {
                        FontText.drawText("" + name, rowRect[0] + rowRect[2] * 0.6F, rowRect[1] + rowRect[3] * 0.28F, rowRect[2] * 0.6F, rowRect[3], AlertLayouts.leaderboardLayout.scaleText(0.32F), 0.0F, -1, 0, FontStyles.leaderboardTypeface, 1);

                    }
                    // This local shadows the static mode field. It holds the selected map mode
                    // that indexes each friend's pending entries.
                    int mode = MapRenderer.getSelectedMode();

                    // The score is drawn only when the friend has a pending entry for the selected
                    // mode. refreshLeaderboard guarantees one for every listed entry.
                    if (entry.pendingByIndex.get(mode) != null)
                        FontStyles.grayLabel.drawAndMeasure(10, "" + entry.pendingByIndex.get(mode).score, rowRect[0] + rowRect[2] * 0.6F, rowRect[1] + rowRect[3] * 0.63F, rowRect[2] + 0.8F, rowRect[3], AlertLayouts.leaderboardLayout.scaleText(0.35F), -5.0F, Color.rgb(251, 235, 45), 255.0F, 0);
                }
                idx++;
            }
            // The invite button sits in the slot after the last cell, so it scrolls with the
            // strip.
            inviteButton.placeFlipped(false, AlertLayouts.leaderboardLayout.toScreenX(startX + (itemCount * 92)), AlertLayouts.leaderboardLayout.toScreenY(21.0F), AlertLayouts.leaderboardLayout.scaleWidth(90.0F), AlertLayouts.leaderboardLayout.scaleHeight(36.0F), 0.0F, 0.5F);
            inviteButton.update();
        }
        SpriteRenderer.disableScissor();
    }

    /**
     * Starts the popup's close animation and prunes the inbox. drawOverlay sets mode to 0 when the
     * close tween ends.
     */
    public static void closeMessages() {
        StateHolder.messagesOpen.restart(false);
        StateHolder.messagesClose.restart(true);

        // Remove messages whose id carries a '~' marker
        Iterator<Map.Entry<String, FriendRecord>> iter =
                FriendDatabase.inbox.entrySet().iterator();
        while (iter.hasNext()) {
            FriendRecord rec = iter.next().getValue();
            String id = rec.userId;
            // Each match is removed from the stored messages and, through the iterator, from the
            // inbox map. Removing through the iterator avoids a ConcurrentModificationException
            // during the loop.
            if (id.contains("~")) {
                FriendDatabase.removeMessage(GameHolder.getContext(), id);
                iter.remove();
            }
        }
        // After pruning, the new-day flag is cleared and the notification list is rebuilt from the
        // inbox before syncing and the delayed queue clear.
        FriendDatabase.newDayDetected = false;
        FriendDatabase.refreshNotifications();
        InviteFriendsSync.syncPending();
        scheduleQueueClear();
    }


    /**
     * While the overlay is up (mode not 0), map buttons get no touches. During the open tween the
     * overlay ignores every touch too.
     */
    private static void routeTouch(int x, int y, int eventType) {
        if (mode != 0) {
            if (StateHolder.messagesOpen.isLooping()) {
                return;
            }
            if (mode == 3) {
                for (int i = 0; i < FriendDatabase.notifications.size(); ++i) {
                    FriendItem item = FriendDatabase.notifications.get(i);
                    // Request items always receive the touch. Other items receive it only while
                    // active.
                    if (item.getStatus() == FriendItem.MODE_REQUEST) {
                        item.button.onTouch(x, y, eventType);
                    } else {
                        if (item.isActive()) {
                            item.button.onTouch(x, y, eventType);
                        }
                    }
                }
            }
            closeButton.onTouch(x, y, eventType);
            emptyStateButton.onTouch(x, y, eventType);
        } else {
            dispatchTouch(x, y, eventType);
        }
    }

    /**
     * Routes map-mode touches to the edge buttons, or to the alert panel's buttons while the panel
     * is up. Touches are dropped during intro phase 2, while the intro hint shows, or while
     * GameScreen shows its hint.
     */
    private static void dispatchTouch(float posX, float posY, int eventType) {
        if (GameHolder.getGameActivity().introController.world.phase == 2 || GameHolder.getGameActivity().introController.world.hintShown) {
            return;
        }

        if (GameScreen.showHint) {
            return;
        }
        if (phase == 2) {
            // The box x 0..220, y 130..390 stands for the panel area. A full down and up outside
            // it, once the panel is fully in, closes the panel.
            RectF region = new RectF();
            region.left = 0f;
            region.top = 130f;
            region.right = 220f;
            region.bottom = 390f;
            if (!region.contains(posX, posY) && StateHolder.fbAlert.isFinished()) {
                if (eventType == 0) {
                    dragActive = true;
                } else if (eventType == 1 && dragActive) {
                    dragActive = false;
                    StateHolder.fbAlert.restart(false);
                }
            }
            // Panel buttons react only when the panel's tween runs in the open direction and has
            // finished, meaning the panel is fully slid in.
            if (!StateHolder.fbAlert.isLooping() || !StateHolder.fbAlert.isFinished()) {
                return;
            }
            leaderboardButtons[1].onTouch(posX, posY, eventType);
            achievementButtons[1].onTouch(posX, posY, eventType);
            askLifeButton.onTouch(posX, posY, eventType);
            messagesButton.onTouch(posX, posY, eventType);
            inviteButton.onTouch(posX, posY, eventType);
            GameMenu.nameChangeButton.onTouch(posX, posY, eventType);
        } else {
            leaderboardButtons[0].onTouch(posX, posY, eventType);
            achievementButtons[0].onTouch(posX, posY, eventType);
        }
        // The profile button gets every map-mode touch that passes the early returns. Its tap
        // opens or closes the panel in onSpriteTapped.
        profileButton.onTouch(posX, posY, eventType);
    }


    private static boolean touchConsumed;

    private static void handleListTap(float posX, float posY) {
        RectF bounds = new RectF();
        bounds.left = AlertLayouts.messagesLayout.toScreenX(20.0F);
        bounds.top = AlertLayouts.messagesLayout.toScreenY(15.0F);
        bounds.right = AlertLayouts.messagesLayout.toScreenX(240.0F);
        bounds.bottom = AlertLayouts.messagesLayout.toScreenY(200.0F);

        // Taps outside layout x 20..240, y 15..200 of the messages popup are ignored.
        if (!bounds.contains(posX, posY)) {
            return;
        }
        float first = messageList.getRowPoint(0).y;
    }

    private static void scheduleQueueClear() {
        // Each call creates its own Timer. The task cancels that Timer on its one run, about 500
        // ms later, so the timer thread does not stay alive.
        final Timer scheduler = new Timer();
        scheduler.schedule(new TimerTask() {
            @Override
            public void run() {
                scheduler.cancel();
                // The null checks cover calls made before initLists has created the queues.
                if (responseQueue != null) {
                    responseQueue.clear();
                }
                if (requestQueue != null) {
                    requestQueue.clear();
                }
            }
        }, 500);
    }

    /**
     * Called once per frame to move and draw the edge buttons according to phase. Speeds scale
     * with the frame delta, so the time a slide takes does not depend on frame rate.
     */
    public static void animateSlide() {
        switch (phase) {
            case 0:// Buttons at rest
                profileButton.placeAt(0.0F, 130.0F, 30.0F, 30.0F, 0.0F, 0.0F);
                leaderboardButtons[0].placeAt(0.0F, 130.0F - buttonOffsets[1], 30.0F, 30.0F, 0.0F, 0.0F);
                achievementButtons[0].placeAt(0.0F, 130.0F - (buttonOffsets[1] * 2), 30.0F, 30.0F, 0.0F, 0.0F);
                profileButton.update();
                achievementButtons[0].update();
                leaderboardButtons[0].update();

                // The unread-count badge sits at the top-right corner of the profile button and
                // uses the button's freshly updated drawData.
                if (FriendDatabase.unreadCount > 0) {
                    float[] badgeRect = new float[6];
                    badgeRect[0] = profileButton.drawData[0] + profileButton.drawData[2] * 0.99F;
                    badgeRect[1] = profileButton.drawData[1] + profileButton.drawData[3] * 0.9F;
                    badgeRect[2] = 20F;
                    badgeRect[3] = 20F;
                    badgeRect[4] = 0.5F;
                    badgeRect[5] = 0.5F;
                    SpriteRenderer.drawTexture(R.drawable.power_count, true, badgeRect);
                    FontStyles.grayLabel
                            .drawAndMeasure(5, "" + FriendDatabase.unreadCount,
                                    profileButton.drawData[0] + profileButton.drawData[2] * 0.99F,
                                    profileButton.drawData[1] + profileButton.drawData[3] * 0.9F,
                                    320F, 100F,
                                    0.4F, -4.0F, -1,
                                    255.0F,
                                    0);
                }
                break;
            case 1: // Side buttons slide out, then the alert panel opens
                // The achievement button leads at a third of the delta per frame, and the
                // leaderboard button starts once the leader passes -10. With a delta of 15, [0]
                // reaches -10 on frame 2, when [1] begins. [0] hits -40 on frame 8 and [1] on
                // frame 9.
                slideOffsets[0] -= (GameRenderer.getFrameDelta() * (1.0F / 3.0F));
                if (slideOffsets[0] <= -10.0F) {
                    slideOffsets[1] -= (GameRenderer.getFrameDelta() * (1.0F / 3.0F));
                }
                // Clamping at -40 keeps both buttons just off screen and makes the exact equality
                // test below reachable.
                for (int i = 0; i < 2; i++) {
                    if (slideOffsets[i] <= -40.0F) {
                        slideOffsets[i] = -40.0F;
                    }
                }
                achievementButtons[0].placeAt(slideOffsets[0], 130.0F - (buttonOffsets[1] * 2), 30.0F, 30.0F, 0.0F, 0.0F);
                leaderboardButtons[0].placeAt(slideOffsets[1], 130.0F - buttonOffsets[1], 30.0F, 30.0F, 0.0F, 0.0F);
                // Once both buttons are hidden, the panel opens: restart(true) selects the
                // slide-in branch of case 2.
                if (slideOffsets[0] <= -40.0F && slideOffsets[1] <= -40.0F) {
                    phase = 2;
                    StateHolder.fbAlert.restart(true);
                }
                profileButton.update();
                achievementButtons[0].update();
                leaderboardButtons[0].update();

                break;
            case 2: // Alert panel sliding in or out
                if (StateHolder.fbAlert.isLooping()) {
                    // The panel's x tweens from minus its width to 0. pos maps that onto 0..100
                    // for the tint strength, so the tint deepens as the panel enters.
                    float progress = StateHolder.fbAlert.tweenWithDuration(GameRenderer.getFrameDelta() / 4.0F, -AlertLayouts.fbAlertShort.drawWidth, 0.0F, 5.0F, 0);
                    float pos = LinearMap.mapRange(-AlertLayouts.fbAlertShort.drawWidth, 0.0F, 0.0F, 100.0F, progress);
                    drawFbAlert(pos, progress);
                } else {
                    // Same mapping in reverse, used after restart(false), for the slide-out.
                    float progress = StateHolder.fbAlert.tweenWithDuration(GameRenderer.getFrameDelta() / 4.0F, 0.0F, -AlertLayouts.fbAlertShort.drawWidth, 5.0F, 1);
                    float pos = LinearMap.mapRange(0.0F, -AlertLayouts.fbAlertShort.drawWidth, 100.0F, 0.0F, progress);
                    drawFbAlert(pos, progress);

                    if (StateHolder.fbAlert.isFinished()) {
                        // Once the panel is out, the buttons restart from -30 in phase 4. That
                        // phase places them from the offsets on its first frame, replacing the
                        // rest positions set here.
                        phase = 4;
                        for (int i = 0; i < 2; i++) {
                            slideOffsets[i] = -30.0F;
                        }
                        profileButton.placeAt(0.0F, 130.0F, 30.0F, 30.0F, 0.0F, 0.0F);
                        leaderboardButtons[0].placeAt(0.0F, 130.0F - buttonOffsets[1], 30.0F, 30.0F, 0.0F, 0.0F);
                        achievementButtons[0].placeAt(0.0F, 130.0F - (buttonOffsets[1] * 2), 30.0F, 30.0F, 0.0F, 0.0F);
                    }
                }
                break;
            case 4:// Side buttons slide back to rest
                // The leaderboard button leads at a quarter of the delta, and the achievement
                // button follows once the leader is past -20. Starting from -30, that is a lead of
                // 10 units.
                slideOffsets[1] += (GameRenderer.getFrameDelta() * 1.0F / 4.0F);
                if (slideOffsets[1] >= -20.0F) {
                    slideOffsets[0] += (GameRenderer.getFrameDelta() * 1.0F / 4.0F);
                }
                for (int i = 0; i < 2; i++) {
                    // Clamping at 0 stops the buttons at their rest position, and the phase ends
                    // only when both are there.
                    if (slideOffsets[i] >= 0.0F) {
                        slideOffsets[i] = 0.0F;
                    }
                }
                achievementButtons[0].placeAt(slideOffsets[0], 130.0F - (buttonOffsets[1] * 2), 30.0F, 30.0F, 0.0F, 0.0F);
                leaderboardButtons[0].placeAt(slideOffsets[1], 130.0F - buttonOffsets[1], 30.0F, 30.0F, 0.0F, 0.0F);

                if (slideOffsets[0] >= 0.0F && slideOffsets[1] >= 0.0F) {
                    phase = 0;
                }
                profileButton.update();
                achievementButtons[0].update();
                leaderboardButtons[0].update();
                break;
            case 5:// All three buttons slide in to rest
                // The buttons enter in a cascade: achievement first, leaderboard once [0] passes
                // -20, and profile once [1] passes -20. The phase ends when the profile offset is
                // clamped to exactly 0.
                slideOffsets[0] += (GameRenderer.getFrameDelta() * 1.0F / 4.0F);
                if (slideOffsets[0] >= -20.0F) {
                    slideOffsets[1] += (GameRenderer.getFrameDelta() * 1.0F / 4.0F);
                }
                if (slideOffsets[1] >= -20.0F) {
                    slideOffsets[2] += (GameRenderer.getFrameDelta() * 1.0F / 4.0F);
                }
                for (int i = 0; i < 3; i++) {
                    if (slideOffsets[i] >= 0.0F) {
                        slideOffsets[i] = 0.0F;
                    }
                    if (slideOffsets[2] == 0.0F) {
                        phase = 0;
                    }
                }
                achievementButtons[0].placeAt(slideOffsets[0], 130.0F - (buttonOffsets[1] * 2), 30.0F, 30.0F, 0.0F, 0.0F);
                leaderboardButtons[0].placeAt(slideOffsets[1], 130.0F - buttonOffsets[1], 30.0F, 30.0F, 0.0F, 0.0F);
                profileButton.placeAt(slideOffsets[2], 130.0F, 30.0F, 30.0F, 0.0F, 0.0F);

                profileButton.update();
                achievementButtons[0].update();
                leaderboardButtons[0].update();
                break;
            case 6:// All three buttons slide out
                // Mirror of phase 5 at a third of the delta per frame, with each button starting
                // once the previous one passes -10. All three are clamped at -40, and nothing here
                // changes phase.
                slideOffsets[0] -= (GameRenderer.getFrameDelta() * (1.0F / 3.0F));
                if (slideOffsets[0] <= -10.0F) {
                    slideOffsets[1] -= (GameRenderer.getFrameDelta() * (1.0F / 3.0F));
                }
                if (slideOffsets[1] <= -10.0F) {
                    slideOffsets[2] -= (GameRenderer.getFrameDelta() * (1.0F / 3.0F));
                }
                for (int i = 0; i < 3; i++) {
                    if (slideOffsets[i] <= -40.0F) {
                        slideOffsets[i] = -40.0F;
                    }
                }
                achievementButtons[0].placeAt(slideOffsets[0], 130.0F - (buttonOffsets[1] * 2), 30.0F, 30.0F, 0.0F, 0.0F);
                leaderboardButtons[0].placeAt(slideOffsets[1], 130.0F - buttonOffsets[1], 30.0F, 30.0F, 0.0F, 0.0F);
                profileButton.placeAt(slideOffsets[2], 130.0F, 30.0F, 30.0F, 0.0F, 0.0F);

                profileButton.update();
                achievementButtons[0].update();
                leaderboardButtons[0].update();
                break;
        }
    }

    /**
     * Rebuilds the strip's entries for the selected mode and hides the strip while doing so.
     */
    public static void refreshLeaderboard() {
        LeaderboardScreen.levelVisible = false;
        leaderboardEntries.clear();
        for (Map.Entry<String, FriendEntry> entry : FriendDatabase.activeFriends.entrySet()) {
            FriendEntry friend = entry.getValue();
            PendingEntry pending = friend.pendingByIndex.get(MapRenderer.getSelectedMode());
            // The current user is always listed. Their stats for the selected mode are copied from
            // GameProgress into a pending entry, created if absent, and stored back so the sort
            // and draw code can read it.
            if (friend.key.equals(GameProgress.getUserId())) {
                if (pending == null) {
                    pending = new PendingEntry();
                }
                LevelStats stats = GameProgress.getEntry(MapRenderer.getSelectedMode());
                pending.score = stats.score;
                pending.count = stats.stars;
                pending.level = stats.levelId;
                pending.label = GameProgress.getUserId();
                friend.pendingByIndex.put(MapRenderer.getSelectedMode(), pending);
                leaderboardEntries.add(friend);
            } else if (pending != null && pending.score > 0) {
                leaderboardEntries.add(friend);

            }
        }
        // Sorts by descending score, and the sort is stable for ties. For example, scores 120, 300
        // and 50 become 300, 120, 50.
        Collections.sort(leaderboardEntries, new Comparator<FriendEntry>() {
            @Override
            public int compare(FriendEntry lhs, FriendEntry rhs) {
                if (lhs.pendingByIndex.get(MapRenderer.getSelectedMode()).score < rhs.pendingByIndex.get(MapRenderer.getSelectedMode()).score) {
                    return 1;
                } else if (lhs.pendingByIndex.get(MapRenderer.getSelectedMode()).score > rhs.pendingByIndex.get(MapRenderer.getSelectedMode()).score) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        LeaderboardScreen.levelVisible = true;
    }

    /**
     * Draws the notification rows, animates removed rows fading out while later rows slide up, and
     * advances pending gift items one at a time. With no notifications it draws the empty-state
     * text and the invite button.
     */
    private static void drawMessageList() {
        if (FriendDatabase.notifications.size() > 0) {
            messageList.updateScroll();
            // At most six rows are visible. For example, 10 items with a 32-unit row height give a
            // top limit of -(4 * 32) = -128.
            int visibleItems = 6;
            int totalItems = FriendDatabase.notifications.size();
            if (totalItems < visibleItems) {
                visibleItems = totalItems;
            }
            messageList.setVerticalLimits(-((totalItems - visibleItems) * ((int) AlertLayouts.messagesLayout.scaleHeight(32.0F))), 0);
            SpriteRenderer.setScissor(AlertLayouts.messagesLayout.toScreenX(5.0F),
                    AlertLayouts.messagesLayout.toScreenY(30.0F),
                    AlertLayouts.messagesLayout.scaleWidth(320.0F), AlertLayouts.messagesLayout.scaleHeight(235.0F));
            float scrollY = messageList.getRowPoint(0).y + 45.0F;

            // removing turns true at the first row whose tween runs and stays true. Every later
            // row is then flagged visible, which here means it shifts up one slot.
            boolean removing = false;
            ArrayList<FriendItem> items = FriendDatabase.notifications;
            boolean hadVisible = false;
            for (int idx = 0; idx < items.size(); ++idx) {
                FriendItem item = items.get(idx);
                item.visible = false;
                if (item.tween.isLooping()) {
                    removing = true;
                    // fade the item out while it is being removed
                    animProgress = item.tween.tweenByType(400.0F, 16.0F, 0.0F, 100.0F, 8.0F, 27);
                    // Row alpha goes from 1 to 0 over the whole tween. Text alpha goes from 255 to
                    // 0 over its first half and is held at 0 after that. At progress 25 the text
                    // alpha is 127.5.
                    item.endY = LinearMap.mapRange(0.0F, 100.0F, 1.0F, 0.0F, animProgress);
                    item.endX = LinearMap.mapRange(0.0F, 50.0F, 255.0F, 0.0F, animProgress);
                    if (animProgress >= 50.0F) {
                        item.endX = 0.0F;
                    }
                    // A finished tween is stopped and the row is flagged. hadVisible then triggers
                    // a re-sort at the end of the frame.
                    if (item.tween.isFinished()) {
                        hadVisible = true;
                        item.visible = true;
                        item.tween.restart(false);
                    }
                } else {
                    item.endY = 1.0F;
                    item.endX = 255.0F;
                    if (removing) {
                        item.visible = true;
                    }
                }
            }

            for (int idx = 0; idx < FriendDatabase.notifications.size(); ++idx) {
                FriendItem item = FriendDatabase.notifications.get(idx);
                if (item == null) {
                    continue;
                }
                // Flagged rows slide from their own slot toward the slot above by animProgress.
                // For example, with scrollY 45, row 3 moves from 141 toward 109 and sits at 125 at
                // progress 50.
                float y = scrollY + (idx * 32);
                if (item.visible) {
                    y = LinearMap.mapRange(0.0F, 100.0F, y, scrollY + ((idx - 1) * 32), animProgress);
                }
                // Rows whose screen y falls outside layout y 20..280 are skipped before anything
                // is drawn.
                if (AlertLayouts.messagesLayout.toScreenY(y) < AlertLayouts.messagesLayout.toScreenY(20.0F)) {
                    continue;
                }
                if (AlertLayouts.messagesLayout.toScreenY(y) > AlertLayouts.messagesLayout.toScreenY(280.0F)) {
                    continue;
                }
                float[] rowData = new float[7];
                rowData[0] = AlertLayouts.messagesLayout.toScreenX(AlertLayouts.messagesLayout.baseWidth * 0.5F);
                rowData[1] = AlertLayouts.messagesLayout.toScreenY(y);
                rowData[2] = AlertLayouts.messagesLayout.scaleWidth(200.0F);
                rowData[3] = AlertLayouts.messagesLayout.scaleHeight(40.0F);
                rowData[4] = item.endY;
                rowData[5] = 0.5F;
                rowData[6] = 0.5F;
                float[] bgRect = SpriteRenderer.drawTexture(R.drawable.friends_bg, false, rowData);
                // The row's screen y is stored in startX and the icon's x in startY.
                item.startX = (AlertLayouts.messagesLayout.toScreenY(y));
                item.startY = bgRect[0] + bgRect[2] * 0.13F;
                if (item.isActive()) {
                    String text = item.getId();
                    FontStyles.carterRedLabel
                            .drawAndMeasure(30, "" + text,
                                    bgRect[0] + bgRect[2] * 0.45F,
                                    bgRect[1] + bgRect[3] * 0.32F,
                                    bgRect[2] * 0.75F,
                                    bgRect[3] * 0.9F,
                                    AlertLayouts.messagesLayout.scaleText(0.4F), -6.0F, -1,
                                    item.endX, 0);
                    FontStyles.grayLabel
                            .drawAndMeasure(30, "" + item.getLabel(),
                                    bgRect[0] + bgRect[2] * 0.45F,
                                    bgRect[1] + bgRect[3] * 0.68F,
                                    bgRect[2] * 0.75F,
                                    bgRect[3] * 0.9F,
                                    AlertLayouts.messagesLayout.scaleText(0.32F), -5.0F, -16711936,
                                    item.endX, 0);
                    // Item mode 1 shows a wheel icon with a Spin button, and mode 2 an update icon
                    // with an Update button. Each button label is centred on the button's updated
                    // drawData.
                    if (item.mode == 1) {
                        String buttonLabel = "Spin";
                        SpriteRenderer.drawTexture(R.drawable.btn_luckywheel, false, bgRect[0] + bgRect[2] * 0.11F, bgRect[1] + bgRect[3] * 0.5F,
                                AlertLayouts.messagesLayout.scaleWidth(25.0F), AlertLayouts.messagesLayout.scaleHeight(25.0F),
                                item.endY, 0.5F, 0.5F);
                        item.button.placeAt(bgRect[0] + bgRect[2] * 0.84F, bgRect[1] + bgRect[3] * 0.5F, bgRect[2] * 0.27F, bgRect[3] * 0.62F, 0.5F, 0.5F);
                        item.button.setAlpha(item.endY);
                        item.button.update();
                        float cx = item.button.drawData[0] + item.button.drawData[2] * 0.5F;
                        float cy = item.button.drawData[1] + item.button.drawData[3] * 0.5F;
                        FontStyles.carterRedLabel.drawAndMeasure(10, buttonLabel, cx, cy, item.button.drawData[2], item.button.drawData[3], AlertLayouts.messagesLayout.scaleText(0.35F), -6.0F, Color.rgb(255, 255, 255), 255.0F, 0);
                    } else if (item.mode == 2) {
                        String buttonLabel = "Update";
                        SpriteRenderer.drawTexture(R.drawable.icon_update, false, bgRect[0] + bgRect[2] * 0.11F, bgRect[1] + bgRect[3] * 0.5F,
                                AlertLayouts.messagesLayout.scaleWidth(25.0F), AlertLayouts.messagesLayout.scaleHeight(25.0F),
                                item.endY, 0.5F, 0.5F);
                        item.button.placeAt(bgRect[0] + bgRect[2] * 0.84F, bgRect[1] + bgRect[3] * 0.5F, bgRect[2] * 0.27F, bgRect[3] * 0.62F, 0.5F, 0.5F);
                        item.button.setAlpha(item.endY);
                        item.button.update();
                        float cx = item.button.drawData[0] + item.button.drawData[2] * 0.5F;
                        float cy = item.button.drawData[1] + item.button.drawData[3] * 0.5F;
                        FontStyles.carterRedLabel.drawAndMeasure(10, buttonLabel, cx, cy, item.button.drawData[2], item.button.drawData[3], AlertLayouts.messagesLayout.scaleText(0.35F), -6.0F, Color.rgb(255, 255, 255), 255.0F, 0);
                    }
                } else {
                    SpriteRenderer.drawTexture(R.drawable.coin, false,
                            bgRect[0] + bgRect[2] * 0.11F,
                            bgRect[1] + bgRect[3] * 0.5F,
                            AlertLayouts.messagesLayout.scaleWidth(25.0F),
                            AlertLayouts.messagesLayout.scaleHeight(25.0F),
                            item.endY, 0.5F, 0.5F);
                    String text = item.getId();
                    // Names made only of ASCII letters, digits and whitespace use the bitmap font.
                    // Any other name is drawn with FontText and the messages typeface.
                    if (text.matches("^[a-zA-Z0-9\\s]*$")) {

                        FontStyles.carterRedLabel
                                .drawAndMeasure(30, "" + text,
                                        bgRect[0] + bgRect[2] * 0.45F,
                                        bgRect[1] + bgRect[3] * 0.32F,
                                        bgRect[2] * 0.75F,
                                        bgRect[3] * 0.9F,
                                        AlertLayouts.messagesLayout.scaleText(0.4F), -6.0F, -1,
                                        item.endX, 0);
                    } else {
                        FontText.drawText("" + text, bgRect[0] + bgRect[2] * 0.45F, bgRect[1] + bgRect[3] * 0.32F, bgRect[2] * 0.5F, bgRect[3] * 0.9F, AlertLayouts.messagesLayout.scaleText(0.4F), 0.0F, -1, 0, FontStyles.messagesTypeface, 1);
                    }
                    FontStyles.grayLabel
                            .drawAndMeasure(30, "" + item.getLabel(),
                                    bgRect[0] + bgRect[2] * 0.45F,
                                    bgRect[1] + bgRect[3] * 0.68F,
                                    bgRect[2] * 0.75F,
                                    bgRect[3] * 0.9F,
                                    AlertLayouts.messagesLayout.scaleText(0.32F), -5.0F, -16711936,
                                    item.endX, 0);
                    if (item.getStatus() == FriendItem.MODE_REQUEST) {
                        if (item.button.isEnabled()) {
                            item.button.placeAt(bgRect[0] + bgRect[2] * 0.84F, bgRect[1] + bgRect[3] * 0.5F, bgRect[2] * 0.27F, bgRect[3] * 0.62F, 0.5F, 0.5F);
                            item.button.setAlpha(item.endY);
                            item.button.update();
                        }
                    } else if (item.getStatus() == FriendItem.MODE_GIFT) {
                        // Gift items are processed one after another. When the list is not
                        // scrolling and this busy item's time has come, its status is refreshed
                        // and the next idle item is marked busy with a start time 500 ms ahead.
                        if (!messageList.animating && item.busy) {
                            if (System.currentTimeMillis() - item.timestamp >= 0) {
                                item.refreshStatus();
                                for (int walk = idx + 1; walk < FriendDatabase.notifications.size(); ++walk) {
                                    FriendItem next = FriendDatabase.notifications.get(walk);
                                    if (!next.busy) {
                                        next.busy = true;
                                        next.timestamp = System.currentTimeMillis() + 500L;
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        SpriteRenderer.drawTexture(R.drawable.tick, true,
                                bgRect[0] + bgRect[2] * 0.82F,
                                bgRect[1] + bgRect[3] * 0.55F,
                                30.0F,
                                30.0F,
                                item.endY, 0.5F, 0.5F);
                    }
                }
            }
            // After a removal finishes, re-sorting and resetting animProgress puts every row back
            // into a plain slot, so none stays half-shifted.
            if (hadVisible) {
                FriendDatabase.sortNotifications();
                animProgress = 0.0F;
            }
            SpriteRenderer.disableScissor();
        } else {
            FontStyles.carterRedLabel
                    .drawAndMeasure(30, "No new messages..",
                            AlertLayouts.messagesLayout.toScreenX(AlertLayouts.messagesLayout.baseWidth * 0.5F),
                            AlertLayouts.messagesLayout.toScreenY(60.0F),
                            AlertLayouts.messagesLayout.drawWidth * 0.9F,
                            AlertLayouts.messagesLayout.drawHeight * 0.2F,
                            0.5F, -7.0F, -1,
                            255.0F, 0);
            FontStyles.carterRedLabel
                    .drawAndMeasure(30, "Invite your friends to ask",
                            AlertLayouts.messagesLayout.toScreenX(AlertLayouts.messagesLayout.baseWidth * 0.5F),
                            AlertLayouts.messagesLayout.toScreenY(125.0F),
                            AlertLayouts.messagesLayout.drawWidth * 0.9F,
                            AlertLayouts.messagesLayout.drawHeight * 0.2F,
                            0.42F, -7.0F, -1,
                            255.0F, 0);
            FontStyles.carterRedLabel
                    .drawAndMeasure(30, "free coins",
                            AlertLayouts.messagesLayout.toScreenX(AlertLayouts.messagesLayout.baseWidth * 0.5F),
                            AlertLayouts.messagesLayout.toScreenY(145.0F),
                            AlertLayouts.messagesLayout.drawWidth * 0.9F,
                            AlertLayouts.messagesLayout.drawHeight * 0.2F,
                            0.42F, -7.0F, -1,
                            255.0F, 0);
            emptyStateButton.placeFlipped(false,
                    AlertLayouts.messagesLayout.toScreenX(AlertLayouts.messagesLayout.baseWidth * 0.5F),
                    AlertLayouts.messagesLayout.toScreenY(AlertLayouts.messagesLayout.baseHeight * 0.712F),
                    AlertLayouts.messagesLayout.scaleWidth(100.0F),
                    AlertLayouts.messagesLayout.scaleHeight(40.0F),
                    0.5F, 0.5F);
            emptyStateButton.update();
        }
    }

    /**
     * Lets the buttons handle the touch first. Touches inside the popup's layout area 0..260
     * square are then passed to the message list, which snaps back within its limits.
     */
    public static void onTouchDown(float posX, float posY, MotionEvent event) {
        routeTouch(((int) posX), ((int) posY), event.getAction());
        Rect bounds = new Rect();
        bounds.left = (int) AlertLayouts.messagesLayout.toScreenX(0.0F);
        bounds.right = (int) AlertLayouts.messagesLayout.toScreenX(260.0F);
        bounds.top = (int) AlertLayouts.messagesLayout.toScreenY(0.0F);
        bounds.bottom = (int) AlertLayouts.messagesLayout.toScreenY(260.0F);
        if (bounds.contains((int) posX, (int) posY)) {
            if (messageList != null) {
                messageList.onTouch(posX, posY, event);
                messageList.snapToBounds();
            }

        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // After a win, a down touch sets started only when it lands inside GameScreen's
                // frame rectangle. With no rectangle it stays false.
                if (GameScreen.won) {
                    GameScreen.started = false;
                    RectF rect = GameScreen.frameRect;
                    if (rect != null) {
                        GameScreen.started = rect.contains(posX, posY);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                handleListTap(posX, posY);
                break;
        }
    }

    /**
     * Handles touches for the leaderboard strip. The win-frame check works as in onTouchDown, and
     * touches inside the strip's layout area 0..280 by 0..50 scroll it.
     */
    public static void onLeaderboardTouch(float posX, float posY, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (GameScreen.won) {
                    GameScreen.started = false;
                    touchConsumed = false;
                    RectF rect = GameScreen.frameRect;
                    if (rect != null) {
                        GameScreen.started = rect.contains(posX, posY);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (GameScreen.won && GameScreen.started && !touchConsumed) {
                    GameScreen.started = true;
                }
                break;
        }

        Rect bounds = new Rect();
        bounds.left = (int) AlertLayouts.leaderboardLayout.toScreenX(0.0F);
        bounds.right = (int) AlertLayouts.leaderboardLayout.toScreenX(280.0F);
        bounds.top = (int) AlertLayouts.leaderboardLayout.toScreenY(0.0F);
        bounds.bottom = (int) AlertLayouts.leaderboardLayout.toScreenY(50.0F);
        if (bounds.contains((int) posX, (int) posY)) {
            leaderboardList.onTouch(posX, posY, event);
            leaderboardList.snapToBounds();
        }
    }

    /**
     * Must run before any draw or touch method, since those call the two scroll controllers and
     * the entry list. The lists are synchronized because scheduleQueueClear clears the queues from
     * a Timer thread.
     */
    public static void initLists(Context context) {
        messageList = new ScrollController(5,
                context,
                (int) AlertLayouts.messagesLayout.baseWidth,
                (int) AlertLayouts.messagesLayout.baseHeight,
                37.0F, 110.0F, 0.0F, 2);
        leaderboardList = new ScrollController(6,
                context,
                (int) AlertLayouts.leaderboardLayout.baseWidth,
                (int) AlertLayouts.leaderboardLayout.baseHeight,
                50.0F, 0.0F, 0.0F, 1);
        touchConsumed = false;
        requestQueue = Collections.synchronizedList(new ArrayList<FriendEntry>());
        responseQueue = Collections.synchronizedList(new ArrayList<FriendEntry>());
        leaderboardEntries = Collections.synchronizedList(new ArrayList<FriendEntry>());
    }

    /**
     * true saves the current screen state and starts the buy dialog tween. false restores the
     * saved state, marks the map for redraw, rebuilds the fish paths and, if music is on, fades
     * out the current track before starting a random map track.
     */
    public static void setActive(boolean active) {
        if (active) {
            GameRenderer.getScreenState();
            savedState = GameScreen.getScreenState();
            StateHolder.buyDialog.restart(true);
        } else {
            lastUpdateTime = 0;
            GameRenderer.setScreenState(1);
            GameScreen.changeState(savedState);
            MapManager.setRedrawPending(true);
            FishManager.buildPaths();

            if (GameScreen.isMusicEnabled()) {
                BackgroundMusic backgroundMusic = IGT_GameActivity.backgroundMusic;
                if (backgroundMusic != null) {
                    backgroundMusic.fadeOut();
                }
                GameRenderer.playRandomMapMusic();
            }
        }
    }

    /**
     * slide is the panel's x, from minus its width up to 0. offset is the 0..100 tint strength and
     * is clamped at 0. The panel's buttons are placed in its own layout units, so they move with
     * it.
     */
    private static void drawFbAlert(float offset, float slide) {
        AlertLayouts.fbAlertShort.moveTo(slide, 128.0F, 0.0F, 0.0F);
        if (offset < 0.0F) {
            offset = 0.0F;
        }
        GameRenderer.drawBlackTint(offset, 0.6F);
        // The profile button rides on the panel's right edge. For example, with width 180 and
        // slide -90 it sits at x 90.
        profileButton.placeAt(slide + AlertLayouts.fbAlertShort.drawWidth, 130.0F, 30.0F, 30.0F, 0.0F, 0.0F);
        profileButton.update();

        float[] alertRect = new float[4];
        alertRect[0] = AlertLayouts.fbAlertShort.drawX;
        alertRect[1] = AlertLayouts.fbAlertShort.drawY;
        alertRect[2] = AlertLayouts.fbAlertShort.drawWidth;
        alertRect[3] = AlertLayouts.fbAlertShort.drawHeight;
        SpriteRenderer.drawTexture(R.drawable.fbalert, false, alertRect);
        GameMenu.drawPlayerName();
        leaderboardButtons[1].placeAt(AlertLayouts.fbAlertShort.toScreenX(48.0F), AlertLayouts.fbAlertShort.toScreenY(215.0F), 35.0F, 35.0F, 0.5F, 0.5F);
        achievementButtons[1].placeAt(AlertLayouts.fbAlertShort.toScreenX(138.0F), AlertLayouts.fbAlertShort.toScreenY(215.0F), 35.0F, 35.0F, 0.5F, 0.5F);
        inviteButton.placeAt(
                AlertLayouts.fbAlertShort.toScreenX(93.0F),
                AlertLayouts.fbAlertShort.toScreenY(82.0F),
                AlertLayouts.fbAlertShort.scaleWidth(98.0F),
                AlertLayouts.fbAlertShort.scaleHeight(38.0F), 0.5F, 0.5F);
        askLifeButton.placeAt(
                AlertLayouts.fbAlertShort.toScreenX(93.0F),
                AlertLayouts.fbAlertShort.toScreenY(125.0F),
                AlertLayouts.fbAlertShort.scaleWidth(98.0F),
                AlertLayouts.fbAlertShort.scaleHeight(38.0F), 0.5F, 0.5F);
        messagesButton.placeAt(
                AlertLayouts.fbAlertShort.toScreenX(93.0F),
                AlertLayouts.fbAlertShort.toScreenY(168.0F),
                AlertLayouts.fbAlertShort.scaleWidth(98.0F),
                AlertLayouts.fbAlertShort.scaleHeight(38.0F), 0.5F, 0.5F);
        askLifeButton.update();
        messagesButton.update();
        // The badge is drawn after the messages button is updated, so it lands on top and uses
        // that frame's drawData.
        if (FriendDatabase.unreadCount > 0) {
            float[] badgeRect = new float[6];
            badgeRect[0] = messagesButton.drawData[0] + messagesButton.drawData[2] * 0.98F;
            badgeRect[1] = messagesButton.drawData[1] + messagesButton.drawData[3] * 0.9F;
            badgeRect[2] = 20F;
            badgeRect[3] = 20F;
            badgeRect[4] = 0.5F;
            badgeRect[5] = 0.5F;
            SpriteRenderer.drawTexture(R.drawable.power_count, true, badgeRect);
            FontStyles.grayLabel
                    .drawAndMeasure(5, "" + FriendDatabase.unreadCount,
                            messagesButton.drawData[0] + messagesButton.drawData[2] * 0.98F,
                            messagesButton.drawData[1] + messagesButton.drawData[3] * 0.9F,
                            320F, 100F,
                            0.4F, -4.0F, -1,
                            255.0F,
                            0);
        }
        inviteButton.update();
        leaderboardButtons[1].update();
        achievementButtons[1].update();
    }

    @Override
    public void onSpriteTapped(Sprite tapped) {

        if (GameScreen.isSoundEnabled()) {
            SoundPlayer.play(R.raw.button_sud);
        }

        switch (tapped.getImageId()) {
            case R.drawable.btn_close:
                closeMessages();
                break;
            case R.drawable.btn_add_friends:
                FriendsScreen.openSharePanelAsync();
                break;
            case R.drawable.btn_buy_no:
                setActive(false);
                StateHolder.buyDialog.restart(false);
                break;
            // The map leaderboard button and the ask-life button both open the friends panel,
            // syncing first if the data is stale.
            case R.drawable.btn_leaderboard_map:
            case R.drawable.btn_asklife:
                InviteFriendsSync.syncIfStale();
                FriendsScreen.friendsPanel.restart(true);
                FriendsScreen.resetFollowStates();
                FriendsScreen.friendsPanelShown = true;
                break;
            case R.drawable.btn_messages:
                // The notifications are rebuilt before the popup opens. The list starts at the
                // top, and mode 3 makes drawOverlay draw it once the open tween ends.
                FriendDatabase.refreshNotifications();
                StateHolder.messagesOpen.restart(true);
                mode = 3;
                messageList.setScrollPosition(0, 0);
                break;
            case R.drawable.btn_send_feedback:
                GameHolder.getGameActivity().introController.inputState.showFeedbackDialog(RatingManager.ratingFlow.getStarRating());
                break;
            case R.drawable.btn_buy_yes:
                StateHolder.buyDialog.restart(false);
                break;
            case R.drawable.btn_profile_map:
                // While the panel is up, this tap closes it: restart(false) makes phase 2 take the
                // slide-out branch. In any other phase it resets the offsets and starts the
                // slide-out from phase 1.
                if (phase == 2) {
                    StateHolder.fbAlert.restart(false);
                    break;
                }
                InviteFriendsSync.syncIfStale();
                for (int idx = 0; idx < 2; ++idx) {
                    slideOffsets[idx] = 0.0F;
                }
                phase = 1;
                break;
            case R.drawable.btn_acheivement_map:
                // Leaving for the achievements screen also stops the panel's open tween before
                // refreshing the achievements.
                StateHolder.fbAlert.restart(false);
                Achievements.refreshAll(GameHolder.getContext(), false);
                SceneManager.setScreen(16, 0);
                break;
            case R.drawable.btn_acheivement_alert:
                // The cloud achievement and leaderboard views open only when the activity and its
                // cloud sync exist. Otherwise the tap does nothing.
                if (GameHolder.getGameActivity() != null &&
                        GameHolder.getGameActivity().getCloudSync() != null) {
                    GameHolder.getGameActivity().getCloudSync().showAchievements();
                }
                break;
            case R.drawable.btn_leaderboard_alert:
                if (GameHolder.getGameActivity() != null &&
                        GameHolder.getGameActivity().getCloudSync() != null) {
                    GameHolder.getGameActivity().getCloudSync().showLeaderboards();
                }
                break;
        }

    }


    /**
     * Creates every HUD sprite and registers this instance as the listener for each, so taps go to
     * onSpriteTapped even though the sprites are static. Positions set here are overwritten each
     * frame by animateSlide, drawFbAlert and the draw methods.
     */
    public void initButtons(Context context) {
        LinearMap.mapRange(GameScreen.uMin, GameScreen.uMax, 0.0F, 320.0F, 0.6503906F);
        LinearMap.mapRange(GameScreen.vMin, GameScreen.vMax, 0.0F, 480.0F, 0.71972656F);
        feedbackButton = new Sprite(R.drawable.btn_send_feedback, 4, 0f);
        feedbackButton.placeAt(160F, 315F, 112, 56, 0.5F, 0.5F);
        feedbackButton.setEnabled(true);
        feedbackButton.setListener(this);

        profileButton = new Sprite(R.drawable.btn_profile_map, 0, 3f);
        profileButton.placeAt(0F, 130F, 30, 30, 0, 0);
        profileButton.setEnabled(true);
        profileButton.setFlipX(true);
        profileButton.setListener(this);

        leaderboardButtons = new Sprite[2];
        achievementButtons = new Sprite[2];
        // The spacing is computed before the edge buttons are placed, because animateSlide stacks
        // them 1 and 2 gaps below the profile button.
        buttonOffsets = SpriteRenderer.scaleToPixels(30.0F, 35.0F);
        leaderboardButtons[0] = new Sprite(R.drawable.btn_leaderboard_map, 0, 3f);
        leaderboardButtons[0].placeAt(0F, 94F, 30, 30, 0, 0);
        leaderboardButtons[0].setEnabled(true);
        leaderboardButtons[0].setFlipX(true);
        leaderboardButtons[0].setListener(this);
        leaderboardButtons[1] = new Sprite(R.drawable.btn_leaderboard_alert, 1, 3f);
        leaderboardButtons[1].placeAt(0F, 94F, 30, 30, 0, 0);
        leaderboardButtons[1].setEnabled(true);
        leaderboardButtons[1].setFlipX(true);
        leaderboardButtons[1].setListener(this);

        achievementButtons[0] = new Sprite(R.drawable.btn_acheivement_map, 0, 3f);
        achievementButtons[0].placeAt(0F, 58F, 30, 30, 0, 0);
        achievementButtons[0].setEnabled(true);
        achievementButtons[0].setFlipX(true);
        achievementButtons[0].setListener(this);
        achievementButtons[1] = new Sprite(R.drawable.btn_acheivement_alert, 1, 3f);
        achievementButtons[1].placeAt(0F, 58F, 30, 30, 0, 0);
        achievementButtons[1].setEnabled(true);
        achievementButtons[1].setFlipX(true);
        achievementButtons[1].setListener(this);

        messagesButton = new Sprite(R.drawable.btn_messages, 0, 0f);
        messagesButton.placeAt(40F, 180, 40, 40, 0.5F, 0.5F);
        messagesButton.setEnabled(true);
        messagesButton.setListener(this);

        closeButton = new Sprite(R.drawable.btn_close, 0, 3f);
        closeButton.placeAt(285F, 135F, 32, 32, 0.5F, 0.5F);
        closeButton.setEnabled(true);
        closeButton.setListener(this);

        inviteButton = new Sprite(R.drawable.btn_add_friends, 0, 0f);
        inviteButton.placeAt(0F, 0F, 100F, 100F, 0.5F, 0.5F);
        inviteButton.setEnabled(true);
        inviteButton.setListener(this);

        emptyStateButton = new Sprite(R.drawable.btn_add_friends, 0, 0F);
        emptyStateButton.placeAt(0F, 0F, AlertLayouts.messagesLayout.scaleWidth(100.0F), AlertLayouts.messagesLayout.scaleHeight(40.0F), 0.5F, 0.5F);
        // The empty-state button is set up with a zoom-in slide transition.
        emptyStateButton.startSlide(context, SlideTransition.Direction.ZOOM_IN);
        emptyStateButton.setEnabled(true);
        emptyStateButton.setListener(this);

        askLifeButton = new Sprite(R.drawable.btn_asklife, 0, 0f);
        askLifeButton.placeAt(210F, 360, 68, 30, 0.5F, 0.5F);
        askLifeButton.setEnabled(true);
        askLifeButton.setListener(this);
    }
}
