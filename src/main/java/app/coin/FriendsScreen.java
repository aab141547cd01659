/*
 * Runs the game's two social overlays: a friends list panel and a share/invite panel. Each panel
 * slides in and out under its own Tween and dims the game behind it. createButtons builds the
 * sprites and wires their tap handlers. The per-frame draw methods place and update those sprites
 * from the panel's current layout, and onTouch forwards touches to the same sprites only after a
 * panel has finished sliding in. Every field is static and shared, so the constructor and
 * createButtons must run before any draw or touch call, and the draw and touch loops must filter
 * friends the same way so row buttons line up.
 */
package app.coin;

import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.Toast;

import app.achievements.ScrollController;
import app.alerts.AlertLayouts;
import app.alerts.Tween;
import app.alerts.Viewport;
import app.easing.LinearMap;
import app.hud.FriendDatabase;
import app.hud.FriendEntry;
import app.hud.InviteFriendsSync;
import app.hud.ShareHelper;
import app.render.SpriteRenderer;

import com.ralrozo.swipedgeo.GameHolder;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import com.ralrozo.swipedgeo.R;

import font.text.FontText;

import game.sprite.GameMenu;
import game.sprite.SlideTransition;
import game.sprite.Sprite;
import game.sprite.SpriteListener;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The instance acts as the shared tap listener for shareCodeBar, submitCodeButton, copyCodeButton
 * and friendsTabButton, and onSpriteTapped tells them apart by image id. Every other sprite gets
 * its own anonymous listener in createButtons.
 */
public class FriendsScreen implements SpriteListener {
    /**
     * These sprites stay null until createButtons runs. Both draw methods and onTouch use them
     * without null checks.
     */
    public static Sprite addFriendButton,addFriendsButton,unfriendButton,askButton,submitCodeButton,copyCodeButton;
    public static Sprite friendsTabButton;
    private static Sprite closeShareButton,closeFriendsButton;
    public static Sprite otherShareButton;
    public static Sprite messageButton;
    public static Sprite whatsAppButton;
    public static Sprite mailButton;

    /**
     * The draw methods read isLooping() to choose the slide direction: while it is true the panel
     * slides in, otherwise it slides out. Openers call restart(true) and close buttons call
     * restart(false).
     */
    public static final Tween sharePanel = new Tween();
    public static final Tween friendsPanel = new Tween();
    private static Sprite shareCodeBar;

    /**
     * These share helpers are created lazily by initShareMessages, the first time the share panel
     * opens. The tap handlers check them for null because that creation runs on a background
     * thread.
     */
    public static ShareHelper whatsAppShare;
    public static ShareHelper messageShare;
    public static ShareHelper mailShare;
    public static ShareHelper otherShare;

    /**
     * This holds the share code typed into the bar. The bar draws it every frame, and sending a
     * request clears it back to empty.
     */
    public static String shareCodeInput = "";
    /**
     * Each shown flag is set when its panel opens and cleared only when the closing slide
     * finishes. onTouch needs both the flag and a finished tween before it routes touches to that
     * panel.
     */
    public static boolean sharePanelShown = false;
    public static boolean friendsPanelShown = false;
    /**
     * The rectangle is reused every frame, and drawFriendsPanel overwrites its construction values
     * before reading them.
     */
    private static final RectF listRect = new RectF(0,282, 220,195);
    /**
     * When true the list is in ask mode: every row shows an ask button or a cooldown timer. When
     * false it is in remove mode: rows show a remove button or a yes/no unfollow prompt.
     * unfriendButton switches to remove mode and askButton switches back.
     */
    public static boolean showAskButton = true;
    public static ScrollController friendScroller;
    public FriendsScreen() {
        // The scroller is kept in a static field, so this constructor must run before
        // drawFriendsPanel or onTouch use friendScroller.
        friendScroller = new ScrollController(4, GameHolder.getContext(),(int)AlertLayouts.commonAlertMain.baseWidth,(int)AlertLayouts.commonAlertMain.baseHeight, 37, 110, 0,2);
    }

    /**
     * Each helper is created only if it is still null, so repeated panel openings keep the
     * existing instances. Each helper is built with the same byte that its button later passes to
     * share().
     */
    private static void initShareMessages() {
        String subject = "Playing '" + "Swiped Geo" + "'..";
        String message = "Join me in playing '" + "Swiped Geo" + "', this game is very addictive and interesting." +
                " Get it FREE by tapping below link.";

        if(whatsAppShare==null){
            whatsAppShare = new ShareHelper(subject, message, (byte) 2);
        }
        if(mailShare==null){
            mailShare = new ShareHelper(subject, message, (byte) 1);
        }
        if(messageShare==null){
            messageShare = new ShareHelper(subject, message, (byte) 0);
        }
        if(otherShare==null){
            otherShare = new ShareHelper(subject, message, (byte) 4);
        }
    }

    private static void showInvalidCodeToast() {
        Toast.makeText(GameHolder.getContext(), "Please check the Share Code!", Toast.LENGTH_SHORT).show();
    }

    /**
     * The slide is restarted only when the tween is not already in its opening state, so tapping
     * again while the panel slides in does not jump it back to the start.
     */
    private static void openSharePanel() {
        initShareMessages();
        Tween t = sharePanel;
        if(!t.isLooping()){
            t.restart(true);
        }
        FriendsScreen.sharePanelShown = true;

    }
    /**
     * This clears every pending unfollow confirmation and returns the list to ask mode. It runs
     * when the friends panel opens and when askButton is tapped, so the panel never reopens with a
     * yes/no prompt still showing.
     */
    public static void resetFollowStates(){
        Map<String, FriendEntry> friends = FriendDatabase.getActiveFriends();
        for (Map.Entry<String, FriendEntry> entry : friends.entrySet()) {
            FriendEntry friend = entry.getValue();
            if(friend.removed) {
                friend.removed=false;
            }
        }
        FriendsScreen.showAskButton=true;
    }
    /**
     * Each call creates a fresh single-thread executor. shutdown() lets that one queued task
     * finish and then lets the thread end, so threads do not pile up across calls.
     */
    public static void openSharePanelAsync() {

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            FriendsScreen.openSharePanel();
        });
        executor.shutdown();
    }
    @Override
    public void onSpriteTapped(Sprite sprite) {
        // The button sound plays for every tap that reaches this shared listener, before the image
        // id is checked.
        if(GameScreen.isSoundEnabled()) {
            SoundPlayer.play(R.raw.button_sud);
        }
        int imageId = sprite.getImageId();
        // Sprites are told apart only by their drawable id. If one of the four sprites is given a
        // different image in createButtons, its case here must change to match.
        switch (imageId) {
            case R.drawable.btn_add_friend:
                // An empty code shows a toast instead of sending anything. A non-empty code is
                // sent in the background and then cleared, so the bar is empty again on the next
                // frame.
                if (!shareCodeInput.isEmpty()) {
                    InviteFriendsSync.sendFriendRequestInBackground(shareCodeInput);
                    shareCodeInput = "";
                } else {
                    // Android toasts need a thread with a Looper, so the toast is posted to the
                    // activity's UI thread rather than shown from the thread that delivered the
                    // tap.
                    GameHolder.getGameActivity().runOnUiThread(() -> showInvalidCodeToast());
                }
                break;

            case R.drawable.btn_copy:
                if (otherShare != null) {
                    otherShare.share((byte) 4);
                }
                break;

            // Opening the friends panel from the share panel leaves the share panel shown. onTouch
            // checks the friends panel first, so it takes the input once its slide finishes.
            case R.drawable.btn_friends:
            {
                InviteFriendsSync.syncIfStale();
                FriendsScreen.friendsPanel.restart(true);
                FriendsScreen.friendsPanelShown =true;
                FriendsScreen.resetFollowStates();
            }
            break;
            case R.drawable.text_bar:
                // A tap on the share-code bar hands off to the activity's input state. Whatever
                // that input produces is expected to end up in shareCodeInput.
                GameHolder.getGameActivity().introController.inputState.submitShareCode();
                break;
            default:
                break;
        }
    }
    /**
     * The panel is drawn top to bottom: tint and frame, title badge, player name with the
     * name-change button, the mode toggle, the add button, the scrolling friend rows inside a
     * scissor, then the empty-state prompt and the close button. Every coordinate is in the
     * alert's base units and converted through the scale helpers, so the layout follows the panel
     * as it slides.
     */
    public void drawFriendsPanel() {
        String userName = IGT_GameActivity.settings.getNameInString("playerName","Player",false);
        float yOffset,dim;
        // While opening, yOffset moves from half a panel height above the top edge (10 - height/2)
        // down to 230. dim maps that same range linearly onto 0..100. Closing runs both ranges in
        // reverse, so the tint fades out as the panel leaves.
        if(friendsPanel.isLooping()){
            yOffset = friendsPanel.tweenWithDuration(10,10-AlertLayouts.commonAlertMain.height/2,230, 5,1);
            dim = LinearMap.ease(10-AlertLayouts.commonAlertMain.height/2,230,0,100,yOffset);
        }else{
            yOffset = friendsPanel.tweenWithDuration(10,230,10-AlertLayouts.commonAlertMain.height/2, 5,0);
            dim = LinearMap.ease(230,10-AlertLayouts.commonAlertMain.height/2,100,0,yOffset);
            // Once the closing slide ends, the panel is marked hidden, pending sync work is
            // flushed, and the tween is reset so the next opening starts fresh.
            if(friendsPanel.isFinished()) {
                FriendsScreen.friendsPanelShown=false;
                InviteFriendsSync.syncPending();
                friendsPanel.resetWithLoop(false);
            }
        }
        GameRenderer.drawBlackTint(dim, 0.6f);
        // The panel is centred horizontally at x 160 and follows yOffset vertically.
        AlertLayouts.commonAlertMain.placeAt(160, yOffset, 0.5f, 0.5f);
        Viewport view = AlertLayouts.commonAlertMain;
        SpriteRenderer.drawTexture(view.textureId, false,view.x, view.y, view.width, view.height,0.5f, 0.5f);

        // The array returned by drawTexture is used here as x, y, width and height of what was
        // drawn, and later elements are positioned from it.
        float[] d = SpriteRenderer.drawTexture(R.drawable.play_badge, false,
                AlertLayouts.commonAlertMain.scaleX(140), AlertLayouts.commonAlertMain.scaleY(3),
                AlertLayouts.commonAlertMain.scaleWidth(160), AlertLayouts.commonAlertMain.scaleHeight(76),
                0.5f, 0.69f);
        FontStyles.wendyBlank.drawDoubleRow(20,"Friends",AlertLayouts.commonAlertMain.scaleX(142),d[1]+d[3]*0.55f,d[2],d[3],AlertLayouts.commonAlertMain.scaleFont(0.4f),-7,0xffffffff,255,0);
        // The value drawAndMeasure returns for the "You: " label becomes the x of the name bar, so
        // the bar starts where the label ends.
        d = SpriteRenderer.drawTexture(R.drawable.name_bar, false,
                FontStyles.carterRedLabel.drawAndMeasure(15,"You: ", AlertLayouts.commonAlertMain.scaleX(30), AlertLayouts.commonAlertMain.scaleY(44),
                        AlertLayouts.commonAlertMain.scaleWidth(40), AlertLayouts.commonAlertMain.scaleHeight(20),AlertLayouts.commonAlertMain.scaleFont(0.5f),-5,0xffffffff,255,2), AlertLayouts.commonAlertMain.scaleY(45),
                AlertLayouts.commonAlertMain.scaleWidth(64), AlertLayouts.commonAlertMain.scaleHeight(20), 0, 0.5f);

        // Names made only of ASCII letters, digits and whitespace use the carterRedLabel bitmap
        // style. Any other name goes through FontText with carterPaint.
        if (userName.matches("^[a-zA-Z0-9\\s]*$")) {
            FontStyles.grayLabel.drawAndMeasure(15,""+userName, d[0]+d[2]*0.5f, AlertLayouts.commonAlertMain.scaleY(44),
                    AlertLayouts.commonAlertMain.scaleWidth(50), AlertLayouts.commonAlertMain.height*(19/AlertLayouts.commonAlertMain.baseHeight),AlertLayouts.commonAlertMain.scaleFont(0.4f),-5,0xffffffff,255,0);
        }else{
            FontText.drawText(""+userName, d[0]+d[2]*0.5f, AlertLayouts.commonAlertMain.scaleY(45),
            AlertLayouts.commonAlertMain.width*(78/AlertLayouts.commonAlertMain.baseWidth), AlertLayouts.commonAlertMain.height*(19/AlertLayouts.commonAlertMain.baseHeight), AlertLayouts.commonAlertMain.scaleFont(0.4f), 0, 0xffffffff, 0,
                    FontStyles.carterPaint,1);
        }
        // The name-change button sits at the right end of the name bar (97% of its width) and is
        // enabled and updated every frame while this panel draws.
        GameMenu.nameChangeButton.placeAt(d[0]+d[2]*0.97f, AlertLayouts.commonAlertMain.scaleY(45), AlertLayouts.commonAlertMain.scaleWidth(20), AlertLayouts.commonAlertMain.scaleHeight(20), 0, 0.5f);
        GameMenu.nameChangeButton.setEnabled(true);
        GameMenu.nameChangeButton.update();

        SpriteRenderer.drawTexture(R.drawable.f_title, false,
               AlertLayouts.commonAlertMain.scaleX(140), AlertLayouts.commonAlertMain.scaleY(85),
               AlertLayouts.commonAlertMain.scaleWidth(190), AlertLayouts.commonAlertMain.scaleHeight(25),
                1, 0.5f, 0.5f);
        // In remove mode the header toggle is askButton, which returns to ask mode, and the column
        // title reads "Remove". In ask mode the toggle is unfriendButton and the title reads
        // "Ask". onTouch routes input to the same toggle.
        if (!showAskButton) {
            askButton.placeFlipped(false,AlertLayouts.commonAlertMain.scaleX(195), AlertLayouts.commonAlertMain.scaleY(44),
                    AlertLayouts.commonAlertMain.scaleWidth(28), AlertLayouts.commonAlertMain.scaleHeight(25),
                    0.5f, 0.5f);
            askButton.update();
            FontStyles.wendyBlank.drawDoubleRow(20,"Remove",AlertLayouts.commonAlertMain.scaleX(142),AlertLayouts.commonAlertMain.scaleY(85),AlertLayouts.commonAlertMain.scaleWidth(200),AlertLayouts.commonAlertMain.scaleHeight(150),AlertLayouts.commonAlertMain.scaleFont(0.35f),-7,0xffffffff,255,0);
        }else {
            unfriendButton.placeFlipped(false,
                    AlertLayouts.commonAlertMain.scaleX(195), AlertLayouts.commonAlertMain.scaleY(46),
                    AlertLayouts.commonAlertMain.scaleWidth(27), AlertLayouts.commonAlertMain.scaleHeight(25),
                    0.5f, 0.5f);
            unfriendButton.update();
            FontStyles.wendyBlank.drawDoubleRow(20,"Ask",AlertLayouts.commonAlertMain.scaleX(142),AlertLayouts.commonAlertMain.scaleY(85),AlertLayouts.commonAlertMain.scaleWidth(200),AlertLayouts.commonAlertMain.scaleHeight(150),AlertLayouts.commonAlertMain.scaleFont(0.4f),-7,0xffffffff,255,0);
        }
        addFriendButton.placeFlipped(false,
                AlertLayouts.commonAlertMain.scaleX(230), AlertLayouts.commonAlertMain.scaleY(46),
                AlertLayouts.commonAlertMain.scaleWidth(27), AlertLayouts.commonAlertMain.scaleHeight(25),
                0.5f, 0.5f);

        FriendsScreen.addFriendButton.update();
        FriendsScreen.friendScroller.updateScroll();

        int friendCount = 0;
        // The scroll range depends on the list size. With 9 friends, 6 rows show, the overhang is
        // 3 and the limits become -111..0. With 4 friends the overhang is 0 and the list cannot
        // scroll. friendCount counts every map entry, including ones the loop below skips.
        if (FriendDatabase.getActiveFriends() != null) {
            friendCount = FriendDatabase.getActiveFriends().size();
            int maxDisplayRows = (friendCount < 6) ? friendCount : 6;
            int scrollOverhang = friendCount - maxDisplayRows;
            FriendsScreen.friendScroller.setVerticalLimits(-(scrollOverhang * 37), 0);
        }

        int drawnFriends = 0;
        if (friendCount > 0) {
            // Row 0's scroller point already includes the scroll offset, and 100 puts the first
            // row below the header. Each later row is stepped 37 units down from startY.
            float startY = FriendsScreen.friendScroller.getRowPoint(0).y + 100f;
            // Here the rect's right and bottom fields carry a width and a height (320 wide, from y
            // 100 to y 305), not edges, and are passed to setScissor in that form.
            listRect.set(AlertLayouts.commonAlertMain.scaleX(5), AlertLayouts.commonAlertMain.scaleY(100), AlertLayouts.commonAlertMain.scaleWidth(320),
                    AlertLayouts.commonAlertMain.scaleY(305)-AlertLayouts.commonAlertMain.scaleY(100));
            SpriteRenderer.setScissor(listRect.left, listRect.top, listRect.right, listRect.bottom);
            // The map's own lock is held for the whole row loop.
            synchronized (FriendDatabase.getActiveFriends()) {
                Map<String, FriendEntry> friends = FriendDatabase.getActiveFriends();
                for (Map.Entry<String, FriendEntry> entry : friends.entrySet()) {
                    FriendEntry friend = entry.getValue();
                    // Entries whose key contains this marker, and entries whose status is
                    // accepted, are skipped without taking a row. onTouch applies the same two
                    // filters.
                    if (friend.key.contains("sguser")) {
                        continue;
                    }
                    if (FriendDatabase.friendStatuses.containsKey(friend.key) && FriendDatabase.friendStatuses.get(friend.key).accepted) {
                        continue;
                    }
                    // rowTop is taken before any expansion for this row is applied. An expanded
                    // row therefore pushes only the rows after it down.
                    float rowTop = startY + (drawnFriends * 37);
                    // The player's own entry is skipped here too, and drawnFriends is not
                    // incremented for it.
                    if (!GameProgress.getUserId().equals(friend.key)) {
                        String friendLabel = "" + friend.label;
                        float rowHeightAdjustment = 35;

                        // A row waiting for unfollow confirmation grows from 35 to 60 units tall,
                        // and startY moves down by 27. The next row then starts at rowTop + 37 +
                        // 27 = rowTop + 64, which leaves the same 4-unit gap as normal rows (37 -
                        // 35 = 2 plus the 25 extra height, so 64 - 60 = 4).
                        if (!showAskButton && friend.removed) {
                            startY += 27;
                            rowHeightAdjustment = 60;
                        }
                        float[] row = SpriteRenderer.drawTexture(R.drawable.friends_bg, false,
                                AlertLayouts.commonAlertMain.scaleX(140), AlertLayouts.commonAlertMain.scaleY(rowTop),
                                AlertLayouts.commonAlertMain.scaleWidth(200), AlertLayouts.commonAlertMain.scaleHeight(rowHeightAdjustment),
                                0.5f, 0.0f);

                        // The friend's name is hidden while the row shows the confirmation prompt,
                        // because the prompt prints the name itself.
                        if(!friend.removed) {
                            if (friendLabel.matches("^[a-zA-Z0-9\\s]*$")) {
                                FontStyles.carterRedLabel.drawAndMeasure(10, "" + friendLabel,
                                        row[0] + row[2] * 0.30f, row[1] + row[3] * 0.5f,
                                        AlertLayouts.commonAlertMain.scaleWidth(160) * 0.43f, row[3] * 0.9f, AlertLayouts.commonAlertMain.scaleFont(0.45f), -7,
                                        0xffffffff, 255, 0);
                            } else {
                                FontText.drawText("" + friendLabel, row[0] + row[2] * 0.32f, row[1] + row[3] * 0.5f,
                                        row[2] * 0.5f, row[3], AlertLayouts.commonAlertMain.scaleFont(0.45f), 0, 0xffffffff, 0,
                                        FontStyles.carterPaint, 1);
                            }
                        }
                        // When a friend's ask button has switched to the tick image and is not
                        // already animating, a zoom-in slide starts from the button's spot at 75%
                        // of the row width.
                        if (friend.askButton.getImageId() == R.drawable.tick && !friend.askButton.isAnimating()) {
                            friend.askButton.startSlide(GameHolder.getContext(), SlideTransition.Direction.ZOOM_IN);
                            friend.askButton.placeAt(row[0] + row[2] * 0.75f,
                                    row[1] + row[3] * 0.5f, row[2] * 0.1f, row[3] * 0.2f, 0.5f, 0.5f);
                            friend.askButton.slide.setStartPosition();
                            friend.askButton.slide.start();
                        }

                        if (showAskButton) {

                            FriendDatabase.friendStatuses.containsKey(friend.key);
                            // Time left until this friend can be asked again
                            long elapsedTime = friend.askedTime;
                            // The cooldown is 24 hours: 24 × 60 × 60 × 1000 = 86,400,000 ms.
                            // remaining is askedTime + cooldown - now, so it turns zero or
                            // negative once a day has passed since the ask.
                            long cooldownMs = 24L * 60L * 60L * 1000L;
                            long remaining = (elapsedTime - System.currentTimeMillis()) + cooldownMs;

                            if (remaining > 0) {
                                // As an example, remaining = 3,723,000 ms gives 3723 s, which
                                // yields seconds 3, minutes 62 % 60 = 2 and hours 1, so the timer
                                // shows "01:02:03". While the timer shows, the ask button is
                                // disabled and is not placed or updated.
                                int seconds = (int) ((remaining / 1000) % 60);
                                int minutes = (int) ((remaining / (1000 * 60)) % 60);
                                int hours = (int) ((remaining / (1000 * 60 * 60)) % 24);
                                String timeStr = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                                FontStyles.wendyBlank.drawAndMeasure(10, "" + timeStr,
                                        row[0] + row[2] * 0.75f, row[1] + row[3] * 0.5f,
                                        row[2] * 0.5f, row[3] * 0.95f, AlertLayouts.commonAlertMain.scaleFont(35 / 100f), -6, Color.rgb(255, 255, 255), 255,
                                        0);
                                friend.askButton.setEnabled(false);
                            } else {
                                friend.askButton.setEnabled(true);

                                friend.askButton.placeAt(row[0] + row[2] * 0.75f,
                                        row[1] + row[3] * 0.5f, row[2] * 0.3f, row[3] * 0.75f, 0.5f, 0.5f);
                                friend.askButton.update();
                            }

                        } else {
                            if (friend.removed) {
                                // The prompt's measured end becomes nx, so the friend's name is
                                // drawn right after "Unfollow".
                                float nx = FontStyles.carterRedLabel.drawAndMeasure(20, "Are you sure, Unfollow  ",
                                        row[0] + row[2] * 0.42f, row[1] + row[3] * 0.3f,
                                        row[2] * 0.9f, row[3] * 0.9f, AlertLayouts.commonAlertMain.scaleFont(0.33f), -7,
                                        0xffffffff, 255, 0);
                                if (friendLabel.matches("^[a-zA-Z0-9\\s]*$")) {
                                    FontStyles.carterRedLabel.drawAndMeasure(20, "" + friendLabel,
                                            nx, row[1] + row[3] * 0.285f,
                                            row[2] * 0.3f, row[3] * 0.9f, AlertLayouts.commonAlertMain.scaleFont(0.35f), -7,
                                            Color.rgb(168, 251, 94), 255, 2);
                                } else {
                                    FontText.drawText("" + friendLabel,
                                            nx, row[1] + row[3] * 0.295f,
                                            row[2] * 0.25f, row[3], AlertLayouts.commonAlertMain.scaleFont(0.45f), 0, 0xffffffff, 2,
                                            FontStyles.carterPaint, 1);
                                }

                                // No and yes sit side by side at 35% and 65% of the row width, in
                                // the lower part of the taller confirmation row.
                                friend.noButton.placeAt(row[0] + row[2] * 0.35f,
                                        row[1] + row[3] * 0.68f,
                                        row[2] * 0.235f, row[3] * 0.33f, 0.5f, 0.5f);
                                friend.noButton.update();

                                friend.yesButton.placeAt(row[0] + row[2] * 0.65f,
                                        row[1] + row[3] * 0.68f,
                                        row[2] * 0.235f, row[3] * 0.33f, 0.5f, 0.5f);

                                friend.yesButton.update();
                            } else {
                                friend.removeButton.placeAt(row[0] + row[2] * 0.75f,
                                        row[1] + row[3] * 0.5f,
                                        row[2] * 0.3f, row[3] * 0.75f, 0.5f, 0.5f);
                                friend.removeButton.update();
                            }
                        }
                        // Only rows that were actually drawn are counted here. The empty-state
                        // prompt below relies on this count, not on friendCount.
                        drawnFriends++;
                    }
                }

                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            // The scissor must be turned off here, or the empty-state text and close button drawn
            // afterwards would be clipped to the list area.
            SpriteRenderer.disableScissor();

        }
        // The empty-state prompt and addFriendsButton appear when no row was drawn. That covers a
        // list holding only skipped entries, not just an empty map.
        if (drawnFriends == 0) {
            FontStyles.carterRedLabel.drawAndMeasure(30,"Add your friends to",
                    AlertLayouts.commonAlertMain.scaleX(140), AlertLayouts.commonAlertMain.scaleY(175),
                    AlertLayouts.commonAlertMain.scaleWidth(200), AlertLayouts.commonAlertMain.scaleHeight(50),
                    AlertLayouts.commonAlertMain.scaleFont(0.35f), -7, Color.rgb(255,255,255), 255, 0);
            FontStyles.carterRedLabel.drawAndMeasure(20,"play with them",
                    AlertLayouts.commonAlertMain.scaleX(140), AlertLayouts.commonAlertMain.scaleY(192),
                    AlertLayouts.commonAlertMain.scaleWidth(200), AlertLayouts.commonAlertMain.scaleHeight(50),
                    AlertLayouts.commonAlertMain.scaleFont(0.35f), -7, Color.rgb(255,255,255), 255, 0);

            addFriendsButton.placeFlipped(false,
                    AlertLayouts.commonAlertMain.scaleX(140), AlertLayouts.commonAlertMain.scaleY(225),
                    AlertLayouts.commonAlertMain.scaleWidth(90), AlertLayouts.commonAlertMain.scaleHeight(32),
                    0.5f, 0.5f);
            FriendsScreen.addFriendsButton.update();
        }
        closeFriendsButton.placeFlipped(false,
                AlertLayouts.commonAlertMain.scaleX(260), AlertLayouts.commonAlertMain.scaleY(5),
                AlertLayouts.commonAlertMain.scaleWidth(27), AlertLayouts.commonAlertMain.scaleHeight(22),
                0.9f, 0.08f);
        closeFriendsButton.update();
    }
    public void drawSharePanel() {
        float yOffset;
        float dim;
        // The share panel uses the same slide-and-dim scheme as the friends panel, with
        // squareAlertWide's height and a 0.8 tint. When its closing slide finishes it only clears
        // its flag and resets the tween.
        if(sharePanel.isLooping()){
            yOffset = sharePanel.tweenWithDuration(10,10-AlertLayouts.squareAlertWide.height/2,230, 5,1);
            dim = LinearMap.ease(10-AlertLayouts.squareAlertWide.height/2,230,0,100,yOffset);
        }else{
            yOffset = sharePanel.tweenWithDuration(10,230,10-AlertLayouts.squareAlertWide.height/2, 5,0);
            dim = LinearMap.ease(230,10-AlertLayouts.squareAlertWide.height/2,100,0,yOffset);
            if(sharePanel.isFinished()) {
                FriendsScreen.sharePanelShown = false;
                sharePanel.resetWithLoop(false);
            }
        }
        GameRenderer.drawBlackTint(dim, 0.8f);
        AlertLayouts.squareAlertWide.placeAt(160, yOffset, 0.5f, 0.5f);
        Viewport view = AlertLayouts.squareAlertWide;
        SpriteRenderer.drawTexture(view.textureId, false,view.x, view.y, view.width, view.height,0.5f, 0.5f);

        float[] d = SpriteRenderer.drawTexture(R.drawable.play_badge, false,
                AlertLayouts.squareAlertWide.scaleX(170), AlertLayouts.squareAlertWide.scaleY(0),
                AlertLayouts.squareAlertWide.scaleWidth(170), AlertLayouts.squareAlertWide.scaleHeight(76),
                0.5f, 0.69f);
        FontStyles.wendyBlank.drawDoubleRow(20,"Find Friends",AlertLayouts.squareAlertWide.scaleX(170),d[1]+d[3]*0.55f,d[2],d[3],AlertLayouts.squareAlertWide.scaleFont(0.4f),-7,0xffffffff,255,0);
        SpriteRenderer.drawTexture(R.drawable.addsharecode_bg, false,
                AlertLayouts.squareAlertWide.scaleX(170), AlertLayouts.squareAlertWide.scaleY(230),
                AlertLayouts.squareAlertWide.scaleWidth(240), AlertLayouts.squareAlertWide.scaleHeight(121),
                0.5f, 0.5f);

        FontStyles.wendyBlank.drawDoubleRow(20,"Your Share code",AlertLayouts.squareAlertWide.scaleX(167),AlertLayouts.squareAlertWide.scaleY(242),AlertLayouts.squareAlertWide.scaleWidth(200),AlertLayouts.squareAlertWide.scaleHeight(150),AlertLayouts.squareAlertWide.scaleFont(0.4f),-7,0xffffffff,255,0);
        // The player's user id is shown as their share code. copyCodeButton is anchored by its
        // left edge at x 200, so it sits just right of the code.
        FontStyles.alphabetYellow.drawDoubleRow(20,""+GameProgress.getUserId(),AlertLayouts.squareAlertWide.scaleX(180),AlertLayouts.squareAlertWide.scaleY(270),AlertLayouts.squareAlertWide.scaleWidth(200),AlertLayouts.squareAlertWide.scaleHeight(150),AlertLayouts.squareAlertWide.scaleFont(0.5f),-6,0xffffffff,255,1);
        copyCodeButton.placeFlipped(false,
                AlertLayouts.squareAlertWide.scaleX(200), AlertLayouts.squareAlertWide.scaleY(270),
                AlertLayouts.squareAlertWide.scaleWidth(60), AlertLayouts.squareAlertWide.scaleHeight(27),
                0,0.5f);
        copyCodeButton.update();
        FontStyles.ralewayAlphabet.drawAndMeasure(40,"ADD FRIEND BY THEIR SHARE CODE",
                AlertLayouts.squareAlertWide.scaleX(170), AlertLayouts.squareAlertWide.scaleY(180),
                AlertLayouts.squareAlertWide.scaleWidth(250), AlertLayouts.squareAlertWide.scaleHeight(150),
                AlertLayouts.squareAlertWide.scaleFont(0.35f), -3,Color.rgb(248, 228, 40), 255, 0);

        FontStyles.ralewayAlphabet.drawAndMeasure(40,"INVITE YOUR FRIENDS TO EARN COINS",
                AlertLayouts.squareAlertWide.scaleX(170), AlertLayouts.squareAlertWide.scaleY(40),
                AlertLayouts.squareAlertWide.scaleWidth(250), AlertLayouts.squareAlertWide.scaleHeight(150),
                AlertLayouts.squareAlertWide.scaleFont(0.35f), -3,Color.rgb(248, 228, 40), 255, 0);

        // The four share buttons sit 50 units apart in one row at y 67, in the same order as the
        // positions array. Each gets a "+coinsPerFriend" label and a coin icon offset below it.
        Sprite[] sprites = new Sprite[]{ messageButton, mailButton, whatsAppButton, otherShareButton };
        int[][] positions = new int[][]{ { 95, 67 }, { 145, 67 }, { 195, 67 }, { 245, 67 } };
        for (int i = 0; i < 4; i++) {
            sprites[i].placeAt(AlertLayouts.squareAlertWide.scaleX(positions[i][0]),
                    AlertLayouts.squareAlertWide.scaleY(positions[i][1]),
                    AlertLayouts.squareAlertWide.scaleWidth(30),
                    AlertLayouts.squareAlertWide.scaleHeight(30), 0.5f, 0.5f);
            sprites[i].update();
            FontStyles.ralewayAlphabet.drawAndMeasure(10,"+"+ GameFlags.coinsPerFriend,AlertLayouts.squareAlertWide.scaleX(positions[i][0] - 6),AlertLayouts.squareAlertWide.scaleY(positions[i][1] + 25),AlertLayouts.squareAlertWide.scaleWidth(100),AlertLayouts.squareAlertWide.scaleHeight(50),AlertLayouts.squareAlertWide.scaleFont(0.3f),-0.6f,0xffffff00,255,0);
            SpriteRenderer.drawTexture(R.drawable.coin, false, AlertLayouts.squareAlertWide.scaleX(positions[i][0] + 15), AlertLayouts.squareAlertWide.scaleY(positions[i][1] + 25), AlertLayouts.squareAlertWide.scaleWidth(10), AlertLayouts.squareAlertWide.scaleHeight(10),0.5f,0.5f);
        }

        // The bar is anchored by its right edge and the submit button by its left edge at the same
        // x 180, so the two sit flush, and the typed code is centred in the bar.
        shareCodeBar.placeFlipped(false,AlertLayouts.squareAlertWide.scaleX(180), AlertLayouts.squareAlertWide.scaleY(210),AlertLayouts.squareAlertWide.scaleWidth(86), AlertLayouts.squareAlertWide.scaleHeight(27),1,0.5f);
        shareCodeBar.update();
        FontStyles.symbolsLabel.drawAndMeasure(15,""+shareCodeInput,shareCodeBar.drawData[0]+shareCodeBar.drawData[2]*0.5f, AlertLayouts.squareAlertWide.scaleY(210),
                shareCodeBar.drawData[2], AlertLayouts.squareAlertWide.scaleHeight(27),AlertLayouts.squareAlertWide.scaleFont(0.35f),-3,Color.DKGRAY,255,0);
        submitCodeButton.placeFlipped(false,AlertLayouts.squareAlertWide.scaleX(180), AlertLayouts.squareAlertWide.scaleY(210),AlertLayouts.squareAlertWide.scaleWidth(62), AlertLayouts.squareAlertWide.scaleHeight(27),0,0.5f);
        submitCodeButton.update();

        closeShareButton.placeFlipped(false,
                AlertLayouts.squareAlertWide.scaleX(302), AlertLayouts.squareAlertWide.scaleY(4),
                AlertLayouts.squareAlertWide.scaleWidth(27), AlertLayouts.squareAlertWide.scaleHeight(22),
                0.9f, 0.08f);

        closeShareButton.update();
        friendsTabButton.placeFlipped(false,
                AlertLayouts.squareAlertWide.scaleX(170), AlertLayouts.squareAlertWide.scaleY(127),
                AlertLayouts.squareAlertWide.scaleWidth(83), AlertLayouts.squareAlertWide.scaleHeight(30),
                0.5f, 0.5f);
        friendsTabButton.update();
    }
    /**
     * Touches reach a panel only after its slide has finished and while its shown flag is set. The
     * friends branch is checked first, so it wins when both panels are shown.
     */
    public void onTouch(float xAxis, float yAxis, MotionEvent e){
        if(friendsPanel.isFinished() && FriendsScreen.friendsPanelShown) {
            friendScroller.onTouch(xAxis,yAxis,e);
            // After every touch the scroller is pulled back within the limits that
            // drawFriendsPanel last set.
            friendScroller.snapToBounds();
            closeFriendsButton.onTouch(xAxis, yAxis, e.getAction());
            addFriendButton.onTouch(xAxis, yAxis, e.getAction());
            GameMenu.nameChangeButton.onTouch(xAxis, yAxis, e.getAction());
            // This mirrors the toggle drawn in the header: unfriendButton in ask mode and
            // askButton in remove mode.
            if (FriendsScreen.showAskButton) {
                unfriendButton.onTouch(xAxis, yAxis, e.getAction());
            } else {
                askButton.onTouch(xAxis, yAxis, e.getAction());
            }
            // This loop must skip the same entries the draw loop skips (own id, marker keys,
            // accepted statuses) so each friend's buttons line up with a drawn row and the
            // empty-state check matches the frame.
            int drawnFriends = 0;
            Map<String, FriendEntry> friends = FriendDatabase.getActiveFriends();
            for (Map.Entry<String, FriendEntry> entry : friends.entrySet()) {
                FriendEntry friend = entry.getValue();
                if (!GameProgress.getUserId().equals(friend.key)) {
                    if (friend.key.contains("sguser")) {
                        continue;
                    }
                    if (FriendDatabase.friendStatuses.containsKey(friend.key) && FriendDatabase.friendStatuses.get(friend.key).accepted) {
                        continue;
                    }
                    drawnFriends++;
                    if (FriendsScreen.showAskButton) {
                        // The touched button depends on the mode and on the friend's removed flag,
                        // just as in drawing: ask button, yes/no pair, or remove button.
                        friend.askButton.onTouch((int) xAxis, (int) yAxis, e.getAction());
                    } else {
                        if (friend.removed) {
                            friend.yesButton.onTouch((int) xAxis, (int) yAxis, e.getAction());
                            friend.noButton.onTouch((int) xAxis, (int) yAxis, e.getAction());
                        } else {
                            friend.removeButton.onTouch((int) xAxis, (int) yAxis, e.getAction());
                        }
                    }
                }
            }
            // addFriendsButton is only drawn when no rows appear, so it only takes touches then.
            if(drawnFriends == 0){
                addFriendsButton.onTouch(xAxis, yAxis, e.getAction());
            }
        }else if(sharePanel.isFinished() && FriendsScreen.sharePanelShown) {
            closeShareButton.onTouch((int) xAxis,(int) yAxis,e.getAction());
            messageButton.onTouch((int) xAxis,(int) yAxis, e.getAction());
            mailButton.onTouch((int) xAxis,(int) yAxis, e.getAction());
            whatsAppButton.onTouch((int) xAxis,(int) yAxis, e.getAction());
            otherShareButton.onTouch((int) xAxis,(int) yAxis, e.getAction());
            shareCodeBar.onTouch((int)xAxis, (int)yAxis, e.getAction());
            // friendsTabButton is skipped while the friends panel is shown, so it cannot restart
            // the friends panel while that panel is still sliding in over the share panel.
            if(!FriendsScreen.friendsPanelShown) {
                friendsTabButton.onTouch((int) xAxis, (int) yAxis, e.getAction());
            }
            copyCodeButton.onTouch((int)xAxis, (int)yAxis, e.getAction());
            submitCodeButton.onTouch((int)xAxis, (int)yAxis, e.getAction());
        }
    }
    /**
     * This must run before either draw method or onTouch. The positions set here are placeholders
     * that the draw methods overwrite every frame.
     */
    public void createButtons() {
        addFriendButton = new Sprite(R.drawable.f_add, 0, 0);
        addFriendButton.placeAt(230, 46,27,25,0.5f,0.5f);
        addFriendButton.setEnabled(true);
        addFriendButton.setListener(new SpriteListener() {
            @Override
            public void onSpriteTapped(Sprite sprite) {
                if(GameScreen.isSoundEnabled()) {
                    SoundPlayer.play(R.raw.button_sud);
                }
                // The share panel opens on a background thread while the friends panel starts its
                // closing slide, so the two overlays swap.
                FriendsScreen.openSharePanelAsync();
                FriendsScreen.friendsPanel.restart(false);
            }
        });

        addFriendsButton = new Sprite(R.drawable.btn_add_friends, 0, 0);
        addFriendsButton.placeAt(230, 46,27,25,0.5f,0.5f);
        addFriendsButton.setEnabled(true);
        addFriendsButton.setListener(new SpriteListener() {
            @Override
            public void onSpriteTapped(Sprite sprite) {
                if(GameScreen.isSoundEnabled()) {
                    SoundPlayer.play(R.raw.button_sud);
                }
                FriendsScreen.openSharePanelAsync();
                FriendsScreen.friendsPanel.restart(false);
            }
        });

        unfriendButton = new Sprite(R.drawable.f_unfriend, 0, 0);
        unfriendButton.placeAt(230, 46,27,25,0.5f,0.5f);
        unfriendButton.setEnabled(true);
        unfriendButton.setListener(new SpriteListener() {
            @Override
            public void onSpriteTapped(Sprite sprite) {
                if(GameScreen.isSoundEnabled()) {
                    SoundPlayer.play(R.raw.button_sud);
                }
                // This only switches the list into remove mode. No friend data changes until a
                // row's own buttons are used.
                FriendsScreen.showAskButton=false;
            }
        });

        askButton = new Sprite(R.drawable.f_ask, 0, 0);
        askButton.placeAt(230, 46,27,25,0.5f,0.5f);
        askButton.setEnabled(true);
        askButton.setListener(new SpriteListener() {
            @Override
            public void onSpriteTapped(Sprite sprite) {
                if(GameScreen.isSoundEnabled()) {
                    SoundPlayer.play(R.raw.button_sud);
                }
                // Leaving remove mode also clears every row's pending unfollow prompt.
                FriendsScreen.resetFollowStates();
            }
        });

        // The bar, submit, copy and friends-tab sprites share this instance as their listener and
        // are dispatched by image id in onSpriteTapped.
        shareCodeBar = new Sprite(R.drawable.text_bar,0, 3);
        shareCodeBar.placeAt(230, 46, 86, 27, 0.5f, 0.5f);
        shareCodeBar.setEnabled(true);
        shareCodeBar.setListener(this);

        submitCodeButton= new Sprite(R.drawable.btn_add_friend, 0,0);
        submitCodeButton.placeAt(230,46,62,27,0,0.5f);
        submitCodeButton.setEnabled(true);
        submitCodeButton.setListener(this);

        copyCodeButton= new Sprite(R.drawable.btn_copy, 0,0);
        copyCodeButton.placeAt(230,46,60,27,0,0.5f);
        copyCodeButton.setEnabled(true);
        copyCodeButton.setListener(this);

        friendsTabButton = new Sprite(R.drawable.btn_friends, 0, 0);
        friendsTabButton.placeAt(230, 46, 83,30,0.5f,0.5f);
        friendsTabButton.setEnabled(true);
        friendsTabButton.setListener(this);

        whatsAppButton = new Sprite(R.drawable.share_whatsup, 0, 3);
        whatsAppButton.setEnabled(true);
        messageButton = new Sprite(R.drawable.share_msg, 0, 3);
        messageButton.setEnabled(true);
        mailButton = new Sprite(R.drawable.share_mail, 0, 3);
        mailButton.setEnabled(true);
        otherShareButton = new Sprite(R.drawable.share_other, 0, 3);
        otherShareButton.setEnabled(true);

        // The two close buttons only start their panel's closing slide. Hiding the panel and the
        // follow-up work happen in the draw methods once the slide ends.
        closeShareButton = new Sprite(R.drawable.btn_close, 0, 3);
        closeShareButton.placeAt(230, 46,25,25,0.5f,0.5f);
        closeShareButton.setEnabled(true);
        closeShareButton.setListener(new SpriteListener() {
            @Override
            public void onSpriteTapped(Sprite sprite) {
                if(GameScreen.isSoundEnabled()) {
                    SoundPlayer.play(R.raw.button_sud);
                }
                FriendsScreen.sharePanel.restart(false);
            }
        });
        closeFriendsButton = new Sprite(R.drawable.btn_close, 0, 3);
        closeFriendsButton.placeAt(230, 46,22,22,0.5f,0.5f);
        closeFriendsButton.setEnabled(true);
        closeFriendsButton.setListener(new SpriteListener() {
            @Override
            public void onSpriteTapped(Sprite sprite) {
                if(GameScreen.isSoundEnabled()) {
                    SoundPlayer.play(R.raw.button_sud);
                }
                FriendsScreen.friendsPanel.restart(false);
            }
        });
        messageButton.setListener(new SpriteListener() {
            @Override
            public void onSpriteTapped(Sprite sprite) {
                if(GameScreen.isSoundEnabled()) {
                    SoundPlayer.play(R.raw.button_sud);
                }
                // The share is skipped if the helpers have not been created yet, but the channel
                // is logged in either case.
                if(messageShare!=null) {
                    messageShare.share((byte) 0);
                }
                IGT_GameActivity.logShareVia("MESSAGE");
            }
        });
        whatsAppButton.setListener(new SpriteListener() {
            @Override
            public void onSpriteTapped(Sprite sprite) {
                if(GameScreen.isSoundEnabled()) {
                    SoundPlayer.play(R.raw.button_sud);
                }
                if(whatsAppShare!=null) {
                    whatsAppShare.share((byte) 2);
                }
                IGT_GameActivity.logShareVia("WHATSAPP");
            }
        });
        mailButton.setListener(new SpriteListener() {
            @Override
            public void onSpriteTapped(Sprite sprite) {
                if(GameScreen.isSoundEnabled()) {
                    SoundPlayer.play(R.raw.button_sud);
                }
                if(mailShare!=null) {
                    mailShare.share((byte) 1);
                }
                IGT_GameActivity.logShareVia("MAIL");
            }
        });
        otherShareButton.setListener(new SpriteListener() {
            @Override
            public void onSpriteTapped(Sprite sprite) {
                if(GameScreen.isSoundEnabled()) {
                    SoundPlayer.play(R.raw.button_sud);
                }
                if(otherShare!=null) {
                    otherShare.share((byte) 4);
                }
                IGT_GameActivity.logShareVia("OTHERS");
            }
        });
    }
}
