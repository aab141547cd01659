/*
 * Represents one row of the friends HUD, built in one of two forms. The five-argument constructor
 * makes an inbox-request row. Its send-life button clears bit 1 of the friend's inbox flags, marks
 * the friend confirmed and saves both records; refreshStatus later clears bit 2 the same way and
 * marks the friend declined, or drops an inbox entry whose flags are 10. The three-argument
 * constructor makes an active row whose strawberry button acts on the mode set through setMode.
 * The request paths end in notifyResult, which resets status and rank and then either shows a
 * toast or arms the lucky wheel.
 */
package app.hud;

import android.widget.Toast;

import com.ralrozo.swipedgeo.InAppUpdate;
import com.ralrozo.swipedgeo.GameHolder;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import com.ralrozo.swipedgeo.R;

import app.achievements.LuckyWheel;
import app.achievements.GiftGame;
import app.achievements.SceneManager;

import app.coin.GameFlags;
import app.coin.Haptics;
import app.coin.StateHolder;

import app.alerts.Tween;

import game.sprite.Sprite;
import game.sprite.SpriteListener;

public class FriendItem {

    private final String id;
    private final String label;
    private String friendId;
    private String friendName;
    private boolean active;

    public Tween tween;
    private int status;
    private int rank;
    public float endX;

    public float endY;
    public boolean visible;
    public long timestamp = 0;

    public Sprite button;
    public boolean busy = false;
    /**
     * Read by the strawberry button's tap handler: 1 opens the lucky wheel screen, 2 starts an
     * in-app update check, and any other value, including the default 0, does nothing.
     */
    public int mode = 0;
    public float startX;
    public float startY;
    public static int MODE_NONE = 0;
    public static int MODE_REQUEST = 1;
    public static int MODE_GIFT = 2;

    /**
     * The parameters are stored crosswise: label becomes friendId, the key into the inbox and
     * status maps; id becomes the label field; and name fills both id and friendName, the name
     * shown in the toast.
     */
    public FriendItem(String label, String name, int status, String id, int rank) {

        this.friendId = label;
        this.friendName = name;
        this.status = status;

        tween = new Tween();
        this.id = name;
        this.rank = rank;
        this.active = false;
        this.label = id;

        button = new Sprite(R.drawable.btn_sendlife, 0, 0);
        button.setEnabled(true);
        button.setListener(new SpriteListener() {
            @Override
            public void onSpriteTapped(Sprite sprite) {

                if (FriendDatabase.inbox.containsKey(friendId) == true) {
                    FriendRecord msg = FriendDatabase.inbox.get(friendId);

                    // Acts only when the flags are 1 or 3. XOR with 1 clears the low bit, so 3
                    // becomes 2, leaving bit 2 for refreshStatus, and 1 becomes 0.
                    if (msg.requestFlags == 3 || msg.requestFlags == 1) {
                        msg.requestFlags ^= 1;
                        UserRecord user = null;

                        // Reuses the stored status record when there is one, otherwise creates one
                        // and registers it under the friend's id before both records are saved.
                        if (FriendDatabase.friendStatuses.containsKey(friendId)) {
                            user = (UserRecord)FriendDatabase.friendStatuses.get(friendId);
                            user.confirmed = true;
                            user.name = friendId;

                        } else {
                            user = new UserRecord();
                            user.confirmed = true;
                            user.name = friendId;
                            FriendDatabase.friendStatuses.put(user.name, user);
                        }

                        FriendDatabase.saveMessage(GameHolder.getContext(), msg, true);
                        FriendDatabase.saveStatus(GameHolder.getContext(), user, true);
                        // After the send the low bit is clear, so a repeated tap would no longer
                        // pass the flag check.
                        button.setEnabled(false);

                        notifyResult(true);
                    }
                }
            }
        });

    }

    public String getLabel() {
        return label;

    }

    public int getStatus() {
        return status;
    }

    public int getRank() {
        return rank;
    }

    public String getId() {
        return id;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Builds an active row with status -1; friendId and friendName stay null in this form.
     */
    public FriendItem(String id, String name, int rank) {
        this.id = id;
        this.label = name;
        this.active = true;
        this.status = -1;
        this.rank = rank;

        tween = new Tween();

        button = new Sprite(R.drawable.btn_strawberry, 0, 0);
        button.setEnabled(true);
        button.setListener(new SpriteListener() {
            @Override
            public void onSpriteTapped(Sprite sprite) {
                if (mode == 1) {

                    StateHolder.bufferE.restart(true);
                    LuckyWheel.placeWheelButton();
                    LuckyWheel.setCurve(90, 300.0f, 20, 350.0f, 350.0f, 450.0f, 130, 0);
                    SceneManager.setScreen(15, 0);
                    LuckyWheel.spinReady = true;
                    LuckyWheel.handProgress = 0;
                    LuckyWheel.state = -1;

                } else if (mode == 2) {
                   InAppUpdate appUpManager = IGT_GameActivity.inAppUpdate;
                   // The update manager may be absent, in which case the tap does nothing.
                   if (appUpManager!=null){
                       appUpManager.startUpdateCheck(true);

                   }

                }
            }
        });

    }

    /**
     * Handles a pending decline for friendId. busy is cleared whenever an inbox record exists,
     * whatever its flags.
     */
    public void refreshStatus() {

        if (FriendDatabase.inbox.containsKey(friendId) == true) {
            busy = false;
            FriendRecord msg = (FriendRecord)FriendDatabase.inbox.get(friendId);

            // Flags 3 or 2: XOR with 2 clears bit 2, so 3 becomes 1, which still lets a send
            // follow, and 2 becomes 0. The friend is marked declined, both records are saved, and
            // the tween restarts.
            if (msg.requestFlags == 3 || msg.requestFlags == 2) {
                msg.requestFlags ^= 2;
                UserRecord user = null;

                if (FriendDatabase.friendStatuses.containsKey(friendId)) {
                    user = (UserRecord)FriendDatabase.friendStatuses.get(friendId);
                    user.declined = true;
                    user.name = friendId;

                } else {
                    user = new UserRecord();
                    user.declined = true;
                    user.name = friendId;
                    FriendDatabase.friendStatuses.put(user.name, user);
                }

                FriendDatabase.saveMessage(GameHolder.getContext(), msg, true);
                FriendDatabase.saveStatus(GameHolder.getContext(), user, true);

                notifyResult(false);
                tween.restart(true);
            } else if (msg.requestFlags == 10) {

                notifyResult(false);

                FriendDatabase.inbox.remove(friendId);
                FriendDatabase.removeMessage(GameHolder.getContext(), friendId);
            }
        }
    }

    /**
     * Status and rank are zeroed first, whatever the outcome. true shows a short toast naming
     * friendName, and any exception from building or showing it is printed and swallowed. false
     * arms the lucky wheel with five slots and the first reward table entry.
     */
    public void notifyResult(boolean status) {
        this.status = 0;
        this.rank = 0;

        if (status) {
            try {
                Toast.makeText(GameHolder.getContext(), "Coin sent to " + this.friendName, Toast.LENGTH_SHORT).show();


            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LuckyWheel.active = true;
            LuckyWheel.slotCount = 5;
            GameScreen.rewardAmount = Haptics.rewardTable[0][0];
            GiftGame.rewardGiven = false;
			GiftGame.giftType = 500;
            LuckyWheel.setRewardType(0);
            GameScreen.setRewardType(1, GameFlags.rewardCoins);
            // startX and startY are read here, so their values at call time set where the curve
            // begins. The end point lies 50 units further on each; on a row whose position was
            // never set, both start values are 0.
            LuckyWheel.setCurve(this.startY, this.startX, this.startY + 50, this.startX + 50,  160, 50, 135, 35);

            // Overwrite the progress
            for (int n = 0; n < 5; n++) {
                LuckyWheel.slotProgress[n] = 0;
            }
        }
    }
    public void setMode(int mode) {
        this.mode = mode;
    }
}
