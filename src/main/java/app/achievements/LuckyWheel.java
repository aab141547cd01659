/*
 * Runs a prize-wheel popup and the small animations around it, with all state kept in static
 * fields that the per-frame draw methods and the touch handler share. onWheelTouch turns a drag
 * into rotation, and on release sets state to a braking mode. drawWheel is called each frame: it
 * decelerates the wheel, finds the slice under the pointer, and, when a real spin stops, calls
 * awardSlice. awardSlice picks the reward, sets the flight curve, resets slotProgress and raises
 * active, so drawWheel then calls animateRewards to fly the icons and apply the reward once. The
 * free-spin timer is a timestamp in the settings store. checkFreeSpin, drawDailyGifts,
 * updateWheelIcon and drawBuyPanel use it, together with the shared spinAnim tween, to offer or
 * grant extra spins.
 */
package app.achievements;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameHolder;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import com.ralrozo.swipedgeo.LifeManager;
import com.ralrozo.swipedgeo.R;

import java.util.ArrayList;

import app.alerts.AlertLayouts;
import app.alerts.Particle;
import app.alerts.Tween;
import app.coin.CoinBoard;
import app.coin.FontStyles;
import app.coin.Haptics;
import app.coin.SoundPlayer;
import app.coin.StateHolder;
import app.render.SpriteRenderer;
import app.easing.LinearMap;
import game.board.LevelUpScreen;
import game.board.SplPowerManager;

/**
 * Holds one wheel's worth of state in static fields, so every caller works on the same wheel and
 * no instance is ever created.
 */
public class LuckyWheel {

    /**
     * Number of icons animateRewards flies for the current reward, capped at 5 because
     * slotProgress has five entries.
     */
    public static int slotCount;

    /**
     * Current rotation in degrees; drawWheel keeps it in the 0–360 range after every frame's
     * update.
     */
    public static float wheelAngle = 0;

    /**
     * True while reward icons are in flight; animateRewards clears it once every slot has reached
     * the end of the curve.
     */
    public static boolean active = false;

    /**
     * Screen position of the ACTION_DOWN that started the current drag; the release uses it to
     * measure swipe length.
     */
    private static float touchStartX = 0f;

    private static float touchStartY = 0f;

    /**
     * Position of the previous move event, used to compute the angle swept since the last move.
     */
    private static float lastTouchX = 0f;

    private static float lastTouchY = 0f;

    /**
     * Rotation step in degrees added to wheelAngle each frame while braking; during a drag it
     * holds the last move's angle delta, and on release it is replaced by the swipe speed.
     */
    private static float spinVelocity = 0f;

    /**
     * Frame time at ACTION_DOWN, used with the release frame time to get the swipe duration.
     */
    private static long touchDownTime = 0L;

    /**
     * Wheel mode: -1 idle, 1 dragging, 2 braking after a wrong-direction swipe, 3 braking after a
     * too-slow swipe, 4 a paid spin slowing down, 5 settled for one frame after awarding.
     */
    public static int state;

    /**
     * Set from the sign of the last move's angle delta (true when negative); a release with it set
     * counts as a wrong-direction swipe.
     */
    private static boolean clockwise = false;

    /**
     * Icon selector read by animateRewards: 0 coin, 1 heart, 5 wheel button, 101–103 atlas
     * sprites; -1 when nothing is flying.
     */
    public static int rewardType = -1;

    /**
     * Slice index seen on the previous frame, compared in drawWheel to play a tick when the
     * pointer crosses into a new slice; -1 forces a tick on the next frame.
     */
    private static float lastSliceIndex = -1f;

    // upper angle of each slice, in degrees
    private static final int[] sliceAngles = { 26, 47, 81, 104, 138, 152, 178, 213, 238, 266, 295, 312, 341, 360 };

    /**
     * Reward amount per slice, parallel to sliceAngles and sliceLabels; all three arrays have 14
     * entries, so an index from the angle lookup is valid in each.
     */
    private static final int[] sliceAmounts = { 15, 2, 10, 1, 5, 1, 25, 1, 30, 1, 10, 1, 20, 1 };

    /**
     * Text shown under the wheel for the slice at the pointer.
     */
    private static final String[] sliceLabels = { "15 Coins", "2 Lives", "10 Coins", "1 Life", "5 Coins", "1 Knife", "25 Coins", "1 Life", "30 Coins", "1 Genie", "10 Coins", "1 Life", "20 Coins", "1 Hammer" };

    /**
     * Raised by checkFreeSpin when a free spin is due; drawDailyGifts clears it after its
     * slide-out finishes.
     */
    public static boolean showFreeSpin = false;

    /**
     * Time the spin-icon rotation cycle last ended; the rotation waits 1500 ms after it before
     * running again.
     */
    private static long glowStartTime = 0;

    /**
     * Position 0–1 of the hand hint along its curve; reset to 0 whenever the hint is shown again
     * so it starts from the beginning.
     */
    public static float handProgress = 0;

    /**
     * True while the buy-spins panel is showing or sliding out; drawBuyPanel clears it when its
     * slide-out finishes, and touches on the wheel are blocked meanwhile.
     */
    public static boolean closing = false;

    /**
     * Set when a paid spin starts and cleared by fadeOutSpinLabel once the floating "-1 Spin" text
     * has fully faded.
     */
    public static boolean pendingCollect = false;

    /**
     * Progress 0–1 of the wheel-button icon flying from the popup to its corner target in
     * updateWheelIcon.
     */
    private static float bounceProgress = 0;

    /**
     * Distance the "-1 Spin" label has risen, 0 to 80; also drives its fade.
     */
    private static float fadeTimer = 0;

    /**
     * Time input, 0–30, to the eased rotation of the spin icon; shared by drawDailyGifts and
     * drawBuyPanel.
     */
    private static float glowTimer;

    /**
     * True when the wheel is idle and waiting for a swipe; drawHand shows the hint only then.
     */
    public static boolean spinReady;

    /**
     * One tween shared by the daily-gift popup, the buy panel and the free-spin icon flow;
     * isLooping selects slide-in versus slide-out in each draw method.
     */
    public static final Tween spinAnim = new Tween();

    /**
     * Start of the current blink cycle of the wrong-direction or too-slow hint text.
     */
    private static long lastSpinTime = 0;

    // control points of the cubic curve the reward icons fly along
    public static final float[] curveStart = { 90, 300 };

    public static final float[] curveControl1 = { 20, 350 };

    public static final float[] curveControl2 = { 350, 450 };

    /**
     * These default points are overwritten in place by setCurve before every reward flight, so the
     * arrays stay final but their contents change.
     */
    public static final float[] curveEnd = { 130, 0 };

    /**
     * Progress 0–1 of each flying icon along the curve; only the first slotCount entries are
     * drawn.
     */
    public static final float[] slotProgress = { 0, 0, 0, 0, 0 };

    /**
     * Raised by initSlices when the star particles are created; updateWheelIcon clears it once
     * every particle has landed.
     */
    public static boolean wheelActive = false;

    /**
     * Maps the stopped wheelAngle to a slice, records the reward, and primes the icon flight that
     * animateRewards plays on the following frames.
     */
    private static void awardSlice() {
        short slice = 0;

        // Picks the first slice whose upper angle minus 13 is at least the wheel angle; for
        // example, at 40° slice 0 gives 13 and slice 1 gives 34, both below 40, and slice 2 gives
        // 68, so slice 2 ("10 Coins") wins.
        for (slice = 0; slice < (short) sliceAngles.length; slice++) {

            if ((float) (sliceAngles[slice] - 13) >= (float) (wheelAngle)) {
                break;
            }
        }
        // past the last slice the angle wraps to the first one
        if (slice >= sliceAngles.length) {
            slice = 0;
        }
        // Even slices pay coins, slices 1, 3, 7 and 11 pay lives, and slices 5, 9 and 13 each pay
        // a single item with its own reward code.
        switch (slice) {
        case 0:
        case 2:
        case 4:
        case 6:
        case 8:
        case 10:
        case 12:
            // Coin payout: the icon is a coin, the amount is added to the running total kept under
            // id 0, and rewardCode 500 is set for the screen transition.
            setRewardType(0);
            saveRewardId(0, sliceAmounts[slice]);
            GameScreen.setRewardType(1, sliceAmounts[slice]);
            // Clearing rewardApplied lets animateRewards apply this reward exactly once, when the
            // first icon reaches the middle of its flight.
            ScreenTransform.rewardApplied = false;

            ScreenTransform.rewardCode = 500;
            setCurve(90, 300, 120, 400, 200, 50, 135, 35);
            break;
        case 1:
        case 3:
        case 7:
        case 11:
            // Life payout: heart icons, the amount is added to the total kept under id 1, and the
            // amount is also written straight to GameScreen.rewardAmount.
            setRewardType(1);
            saveRewardId(1, sliceAmounts[slice]);
            GameScreen.setRewardType(2, sliceAmounts[slice]);
            GameScreen.rewardAmount = sliceAmounts[slice];
            ScreenTransform.rewardApplied = false;

            ScreenTransform.rewardCode = 501;
            setCurve(90, 300, 120, 400, 200, 50, 135, 35);
            break;
        // The three item slices go only to GameScreen.setRewardType; unlike coins and lives, they
        // add nothing to the saved luckyWheelId totals.
        case 5:
            setRewardType(103);

            GameScreen.setRewardType(103, sliceAmounts[slice]);
            setCurve(90, 300, 120, 400, 200, 50, 135, 35);
            ScreenTransform.rewardApplied = false;
            break;
        case 9:
            setRewardType(101);

            GameScreen.setRewardType(101, sliceAmounts[slice]);
            setCurve(90, 300, 120, 400, 200, 50, 135, 35);
            ScreenTransform.rewardApplied = false;
            break;
        case 13:
            setRewardType(102);

            GameScreen.setRewardType(102, sliceAmounts[slice]);
            setCurve(90, 300, 120, 400, 200, 50, 135, 35);
            ScreenTransform.rewardApplied = false;
            break;
        }
        // Caps the icon count at 5; for example, "15 Coins" flies 5 icons while "2 Lives" flies 2,
        // and each slot restarts from the start of the curve.
        active = true;
        slotCount = sliceAmounts[slice] < 5 ? sliceAmounts[slice] : 5;
        for (int i = 0; i < 5; i++) {
            slotProgress[i] = 0;
        }
    }

    /**
     * Adds amount to the running total stored under "luckyWheelId" plus id (0 for coins, 1 for
     * lives); a missing key reads as 0, so the first call stores the amount itself.
     */
    public static void saveRewardId(int id, int amount) {
        int savedId = getSavedRewardId(id);
        int newId = savedId + amount;
        IGT_GameActivity.settings.setInt("luckyWheelId" + id, newId, true);
    }

    /**
     * Pays coinCost coins for a spin and plays the flight of five wheel icons toward their target,
     * using the same reward flow as a slice payout.
     */
    public static void startFreeSpin(int coinCost, int amount) {
        CoinBoard.spendCoins(coinCost);

        // Clears the saved timestamp so getFreeSpinRemaining goes negative and no countdown is
        // shown.
        clearFreeSpinTime();
        GameScreen.setRewardType(3, amount);
        // A restart with false makes the shared tween run its slide-out branch, closing whichever
        // popup is using it.
        spinAnim.restart(false);
        active = true;

        slotCount = 5;
        for (int i = 0; i < 5; i++) {
            slotProgress[i] = 0;
        }
        ScreenTransform.rewardApplied = false;

        // Type 5 makes animateRewards draw the wheel-button sprite instead of coins or hearts.
        setRewardType(5);
        setCurve(125, 252, 210, 320, 180, 80, 135, 40);
        if (GameScreen.isSoundEnabled()) {
            SoundPlayer.play(R.raw.swipe_spin_sud);
        }
    }

    /**
     * Starts a five-coin flight from the given screen point, so coins appear to come out of
     * whatever was touched; reward is passed on to GameScreen as the amount.
     */
    public static void startSpinAt(float x, float y, int reward) {
        active = true;
        slotCount = 5;

        GameScreen.rewardAmount = Haptics.rewardTable[0][0];
        ScreenTransform.rewardApplied = false;

        ScreenTransform.rewardCode = 500;
        setRewardType(0);
        GameScreen.setRewardType(1, reward);
        // The first control point sits 50 units right of and below the start, so the flight bends
        // away from the origin before heading to (135, 35).
        setCurve(x, y, x + 50, y + 50, 160, 50, 135, 35);

        for (int i = 0; i < 5; i++)
            slotProgress[i] = 0;
    }

    /**
     * Milliseconds until the next free spin; when no timestamp is stored the value is -1, so the
     * result is far below zero and callers treat the spin as available.
     */
    public static long getFreeSpinRemaining() {
        return getFreeSpinTime() - System.currentTimeMillis();
    }

    /**
     * Moves and draws the swipe-hint hand along a curve through the three given points, only while
     * spinReady is true.
     */
    private static void drawHand(float startX, float startY, float controlX, float controlY, float endX, float endY) {
        float deltaTime = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;

        if (spinReady) {
            // Advances 0.0005 per unit of frame time, so one pass along the curve takes 2000 units
            // before wrapping back to 0.
            handProgress += deltaTime * 0.0005f;
            if (handProgress >= 1) {
                handProgress = 0;
            }
            // Board.curvePoint returns the point at handProgress on the curve defined by the
            // start, control and end points.
            PointF pointF = Board.curvePoint(handProgress, startX, startY, controlX, controlY, endX, endY);
            SpriteRenderer.drawTexture(R.drawable.hand_hd, true, pointF.x, pointF.y, 40f, 40f, 0.1875f, 0.11f);
        }
    }

    /**
     * Draws the wheel popup and its controls each frame, runs the spin state machine and tick
     * sounds, and hands off to the reward bar and icon flight when they are pending.
     */
    public static void drawWheel() {
        boolean looping = StateHolder.bufferE.isLooping();
        int numberSlices = 0;
        float slideX;
        float dimAlpha;

        // While bufferE is in its looping phase the panel slides in from off-screen left to x 160,
        // and the tint alpha is remapped from 0 to 100 over the same range.
        if (looping) {
            slideX = StateHolder.bufferE.tweenWithDuration(3f, -AlertLayouts.alertCommonWide.width / 2f, 160f, 3f, 1);
            dimAlpha = LinearMap.remap(-AlertLayouts.alertCommonWide.width / 2f, 160f, 0f, 100f, slideX);
        } else {
            // On the way out the ranges are reversed; once the tween finishes the scene is
            // switched with setScreen(0, 0), so this is the only place the popup closes itself.
            slideX = StateHolder.bufferE.tweenWithDuration(3f, 160f, -AlertLayouts.alertCommonWide.width / 2f, 3f, 0);
            dimAlpha = LinearMap.remap(160f, -AlertLayouts.alertCommonWide.width / 2f, 100f, 0f, slideX);
            if (StateHolder.bufferE.isFinished()) {
                SceneManager.setScreen(0, 0);
            }
        }
        // Dims the game behind the popup in step with the slide, so the tint and the panel always
        // move together.
        GameRenderer.drawBlackTint(dimAlpha, 0.6f);
        AlertLayouts.alertCommonWide.setPosition(slideX, 250.0f, 0.5f, 0.5f);

        SpriteRenderer.drawTexture(AlertLayouts.alertCommonWide.textureId, false, AlertLayouts.alertCommonWide.x, AlertLayouts.alertCommonWide.y, AlertLayouts.alertCommonWide.width,
                AlertLayouts.alertCommonWide.height, 0.5f, 0.5f);
        // The rectangle returned for the badge is reused to place and size the title, keeping the
        // text inside the badge at any scale.
        float[] badgeRect = SpriteRenderer.drawTexture(R.drawable.play_badge, false,
                AlertLayouts.alertCommonWide.localX(140.0f), AlertLayouts.alertCommonWide.localY(-2.0f),
                AlertLayouts.alertCommonWide.scaleWidth(170.0f), AlertLayouts.alertCommonWide.scaleHeight(76.0f), 0.5f,
                0.6f);
        FontStyles.wendyBlank.drawDoubleColumn(R.string.txt_LuckyWheel, GameHolder.getContext()
                        .getString(R.string.txt_LuckyWheel), AlertLayouts.alertCommonWide.localX(142.0f),
                badgeRect[1] + badgeRect[3] * 0.55f, badgeRect[2] * 1.20f, badgeRect[3] * 1.20f,
                AlertLayouts.alertCommonWide.scaleText(0.4f), -7f, -1, 255.0f, 0);
        SpriteRenderer.drawSpriteNoFlip(1503957081, AlertLayouts.alertCommonWide.localX(80.0f),
                AlertLayouts.alertCommonWide.localY(48.0f), AlertLayouts.alertCommonWide.scaleWidth(65.0f),
                AlertLayouts.alertCommonWide.scaleHeight(19.0f), 0.5f, 0.5f);
        SpriteRenderer.drawTexture(R.drawable.btn_luckywheel, false,
                AlertLayouts.alertCommonWide.localX(50.0f), AlertLayouts.alertCommonWide.localY(48.0f),
                AlertLayouts.alertCommonWide.scaleWidth(25.0f), AlertLayouts.alertCommonWide.scaleHeight(25.0f), 0.5f,
                0.5f);
        // Places the tap area over the same box as the counter bar drawn just above, so the
        // visible bar and the touchable region line up.
        GameScreen.wheelBarButton.placeSprite(AlertLayouts.alertCommonWide.localX(80.0f),
                AlertLayouts.alertCommonWide.localY(48.0f), AlertLayouts.alertCommonWide.scaleWidth(65.0f),
                AlertLayouts.alertCommonWide.scaleHeight(19.0f), 0.5f, 0.5f, true);
        // Shows how many spins the player holds, read from power slot 3, the same slot
        // onWheelTouch consumes.
        int coinCount = SplPowerManager.getPowerCount(3);
        FontStyles.wendyPlainLabel.drawAndMeasure(5, "" + coinCount,
                AlertLayouts.alertCommonWide.localX(80.0f), AlertLayouts.alertCommonWide.localY(48.0f),
                AlertLayouts.alertCommonWide.scaleWidth(45.0f), AlertLayouts.alertCommonWide.scaleHeight(19.0f),
                AlertLayouts.alertCommonWide.scaleText(0.38f), -5f, -1, 255.0f, 0);
        GameScreen.plusButtons[2].placeFlipped(false,
                AlertLayouts.alertCommonWide.localX(110.0f), AlertLayouts.alertCommonWide.localY(48.0f),
                AlertLayouts.alertCommonWide.scaleWidth(20.0f), AlertLayouts.alertCommonWide.scaleHeight(20.0f), 0.5f,
                0.5f);
        GameScreen.plusButtons[2].update();
        // The countdown panel appears only while a free-spin timestamp lies in the future.
        if (getFreeSpinRemaining() > 0) {
            SpriteRenderer.drawSpriteNoFlip(1503957081,
                    AlertLayouts.alertCommonWide.localX(205.0f), AlertLayouts.alertCommonWide.localY(48.0f),
                    AlertLayouts.alertCommonWide.scaleWidth(75.0f), AlertLayouts.alertCommonWide.scaleHeight(35.0f),
                    0.5f, 0.5f);
            // Splits the remaining milliseconds; for example, 3,725,000 ms gives 5 s, 2 min and 1
            // h, shown as "01:02:05"; hours are taken mod 24, which is enough for the 24-hour
            // timer saveFreeSpinTime sets.
            int sec = (int) (getFreeSpinRemaining() / 1000 % 60);
            int min = (int) (getFreeSpinRemaining() / (1000 * 60) % 60);
            int hrs = (int) (getFreeSpinRemaining() / (1000 * 60 * 60) % 24);
            String timeStr = String.format("%02d:%02d:%02d", hrs, min, sec);
            FontStyles.wendyPlainLabel.drawAndMeasure(15, "+1 Spin in",
                    AlertLayouts.alertCommonWide.localX(205.0f),
                    AlertLayouts.alertCommonWide.localY(41.0f),
                    AlertLayouts.alertCommonWide.width * 0.25f,
                    AlertLayouts.alertCommonWide.height * 0.15f,
                    AlertLayouts.alertCommonWide.scaleText(0.30f), -6f, -1,
                    255.0f, 0);
            FontStyles.wendyPlainLabel.drawAndMeasure(10, "" + timeStr,
                    AlertLayouts.alertCommonWide.localX(205.0f),
                    AlertLayouts.alertCommonWide.localY(53.0f),
                    AlertLayouts.alertCommonWide.width * 0.25f,
                    AlertLayouts.alertCommonWide.height * 0.15f,
                    AlertLayouts.alertCommonWide.scaleText(0.32f), -6f, -1,
                    255.0f, 0);
        }
        // The wheel centre is derived from compactAlert's local space; compactAlert is then moved
        // onto that point so later localX and localY calls measure from the wheel.
        float fx = AlertLayouts.compactAlert.localX(140.0f);
        float fy = AlertLayouts.compactAlert.localY(180.0f);
        AlertLayouts.compactAlert.setPosition(fx, fy, 0.5f, 0.5f);

        // Rotates the wheel sprite about its middle by wheelAngle, so every change to wheelAngle
        // in the state machine shows on the next draw.
        SpriteRenderer.drawTextureRotated(277963832, wheelAngle, true, fx, fy, 196f, 196f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.5f, 0.5f);
        SpriteRenderer.drawSpriteNoFlip(-1027087676,
                AlertLayouts.alertCommonWide.localX(55.0f), AlertLayouts.alertCommonWide.localY(265.0f),
                AlertLayouts.alertCommonWide.scaleWidth(40.0f), AlertLayouts.alertCommonWide.scaleHeight(40.0f),
                0.32f, 0.67f);
        SpriteRenderer.drawSpriteNoFlip(R.drawable.aero,
                AlertLayouts.alertCommonWide.localX(203.0f), AlertLayouts.alertCommonWide.localY(220.0f),
                AlertLayouts.alertCommonWide.scaleWidth(100.0f), AlertLayouts.alertCommonWide.scaleHeight(100.0f),
                0.5f, 0.5f);

        GameScreen.closeButtons[2].placeFlipped(false,
                AlertLayouts.alertCommonWide.localX(260.0f), AlertLayouts.alertCommonWide.localY(5.0f),
                AlertLayouts.alertCommonWide.scaleWidth(27.0f), AlertLayouts.alertCommonWide.scaleHeight(22.0f),
                0.90f, 0.08f);
        GameScreen.closeButtons[2].update();

        // Frame time scaled by 0.001 is the braking factor; each braking case multiplies velocity
        // by roughly one minus a multiple of it every frame.
        float decay = (GameRenderer.currentFrameTime - GameRenderer.previousFrameTime) * 0.001f;
        // Only states 2–5 change anything here; state -1 (idle) and 1 (dragging) leave the wheel
        // where onWheelTouch put it.
        switch (state) {
        case -1:
            break;
        case 2:
            // spun the wrong way: brake hard and show the hint
            spinVelocity = spinVelocity - decay * spinVelocity * 3.0f;
            // Velocity is negative in this state, so braking pulls it toward zero from below, and
            // once it rises above -1 the wheel stops and returns to idle with the hint.
            if (spinVelocity > -1.0f) {
                spinVelocity = 0.0f;
                state = -1;
                spinReady = true;
                handProgress = 0;
            }
            // The hint is visible for 300 ms, and once 500 ms have passed the cycle start is
            // reset, so the text blinks for as long as the wheel keeps braking.
            if (System.currentTimeMillis() - lastSpinTime < 300L) {
                FontStyles.wrongDirectLabel.drawCached(R.string.txt_WrongDir, GameHolder
                                .getContext().getString(R.string.txt_WrongDir),
                        AlertLayouts.alertCommonWide.localX(140.0f),
                        AlertLayouts.alertCommonWide.localY(140.0f),
                        AlertLayouts.alertCommonWide.scaleWidth(280.0f),
                        AlertLayouts.alertCommonWide.scaleHeight(140.0f),
                        AlertLayouts.alertCommonWide.scaleText(0.5f), -5f,
                        -1, 255.0f, 0);
            } else {
                if (System.currentTimeMillis() - lastSpinTime > 500L) {
                    lastSpinTime = System.currentTimeMillis();
                }
            }
            wheelAngle += spinVelocity;
            break;
        case 3:
            // swipe too slow: brake and show the hint
            spinVelocity = spinVelocity - decay * spinVelocity * 2.0f;
            if (System.currentTimeMillis() - lastSpinTime < 500L) {
                FontStyles.wrongDirectLabel.drawCached(R.string.txt_Slow, GameHolder.getContext()
                                .getString(R.string.txt_Slow),
                        AlertLayouts.alertCommonWide.localX(140.0f),
                        AlertLayouts.alertCommonWide.localY(140.0f),
                        AlertLayouts.alertCommonWide.scaleWidth(280.0f),
                        AlertLayouts.alertCommonWide.scaleHeight(140.0f),
                        AlertLayouts.alertCommonWide.scaleText(0.5f), -5f,
                        -1, 255.0f, 0);
            } else {
                if (System.currentTimeMillis() - lastSpinTime > 800L) {
                    lastSpinTime = System.currentTimeMillis();
                }
            }
            if (spinVelocity < 0.07f) {
                spinVelocity = 0.0f;
                state = -1;
                spinReady = true;
                handProgress = 0;
            }
            wheelAngle += spinVelocity;
            break;
        case 4:
            // real spin: slow down and award the slice it stops on
            spinVelocity = spinVelocity - decay * spinVelocity;
            if (spinVelocity < 0.07f) {
                spinVelocity = 0.0f;
                state = 5;
                int sector = (int) (wheelAngle / 45.0f);
                int[] arr = { 1, 2, 5, 1, 2, 3, 3, 2 };
                if (sector < 8) {
                    int sectorValue = arr[sector];
                }
                // The payout is decided from the angle at the moment of stopping, before this
                // frame's last step is added, and state 5 then holds the wheel for one frame.
                awardSlice();
                if (GameScreen.isSoundEnabled()) {
                    SoundPlayer.play(R.raw.swipe_spin_sud);
                    SoundPlayer.play(R.raw.coin_sud);
                }
            }
            wheelAngle += spinVelocity;
            break;
        // One frame after the award the wheel returns to idle and the hand hint restarts from its
        // beginning.
        case 5:
            state = -1;
            spinReady = true;
            handProgress = 0;
            break;
        }
        // Keeps the angle in range after a forward spin; for example, 365° becomes 5°.
        if (wheelAngle > 360f) {
            wheelAngle = wheelAngle - 360f;
        }
        // Any negative angle is set to exactly 360°, which the slice lookups treat as the last
        // range, mapping to slice 0.
        if (wheelAngle < 0f) {
            wheelAngle = 360f;
        }
        // Repeats awardSlice's lookup for the label; if no slice matches (angle above 347°),
        // numberSlices keeps its initial 0, matching awardSlice's wrap to slice 0.
        int sliceIndex = 0;
        for (sliceIndex = 0; sliceIndex < (int) sliceAngles.length; sliceIndex++) {

            if ((float) (sliceAngles[sliceIndex] - 13) >= (float) (wheelAngle)) {
                numberSlices = sliceIndex;
                break;
            }
        }
        // A tick plays each time the pointer enters a different slice, except while the close
        // button is pressed.
        if ((float) (lastSliceIndex) != (float) (numberSlices)) {
            if (GameScreen.isSoundEnabled()) {
                if (!GameScreen.closeButtons[2].tapped) {
                    SoundPlayer.play(R.raw.spin_sud_single2);
                }
            }
            lastSliceIndex = numberSlices;
        }
        // The label bar sits below the wheel at the wheel's own x, and the text on it shows the
        // slice currently at the pointer.
        GameScreen.luckyWheelBar.placeAt(fx, AlertLayouts.alertCommonWide.localY(312.0f), AlertLayouts.alertCommonWide.scaleWidth(70.0f), AlertLayouts.alertCommonWide.scaleHeight(30.0f), 0.5f, 0.5f);
        GameScreen.luckyWheelBar.update();
        FontStyles.alfaBlank.drawAndMeasure(10, "" + sliceLabels[numberSlices], fx,
                AlertLayouts.alertCommonWide.localY(310.0f),
                AlertLayouts.alertCommonWide.width * 0.30f,
                AlertLayouts.alertCommonWide.height * 0.20f,
                AlertLayouts.alertCommonWide.scaleText(0.35f), -4f, -1,
                255.0f, 0);
        // The hand travels along a curve defined by three points in compactAlert's local space, so
        // it follows the wheel's position.
        drawHand(AlertLayouts.compactAlert.localX(170f), AlertLayouts.compactAlert.localY(77f), AlertLayouts.compactAlert.localX(174f), AlertLayouts.compactAlert.localY(159f), AlertLayouts.compactAlert.localX(100f),
                AlertLayouts.compactAlert.localY(170f));
        // Draws the reward bar on top of the wheel whenever a reward is waiting to be shown.
        if (GameScreen.rewardQueued) {
            GameScreen.drawRewardBar();
        }
        // Icon flight runs after everything else so the icons draw over the panel.
        if (active) {
            animateRewards();
        }
    }

    /**
     * Draws the daily free-spin popup sliding in from the top, with a fade effect placed from the
     * caller's button rectangle and a collect button.
     */
    public static void drawDailyGifts(float[] buttonRect) {
        // The fade centre is derived from the caller's rectangle: y is a small offset plus half of
        // entry 1, and x is 310 minus half of entry 0.
        final float yOffset = 3;
        final float buttonHalf = buttonRect[1] / 2;
        final float buttonTopY = 310 - buttonRect[0] / 2;
        final Tween tween = spinAnim;

        float resultX;
        float easeResult;
        // Slides the panel's y from above the screen to 240 and maps that onto 0–100 for the fade
        // strength; the out branch runs the same path in reverse.
        if (tween.isLooping()) {
            resultX = tween.tweenWithDuration(4f, -AlertLayouts.fbAlertCompact.height / 2f, 240f, 3f, 1);
            easeResult = LinearMap.remap(-AlertLayouts.fbAlertCompact.height / 2f, 240f, 0f, 100f, resultX);
        } else {
            resultX = tween.tweenWithDuration(4f, 240f, -AlertLayouts.fbAlertCompact.height / 2f, 3f, 0);
            easeResult = LinearMap.remap(240f, -AlertLayouts.fbAlertCompact.height / 2f, 100f, 0f, resultX);
            // After the slide-out, the popup is hidden and the tween is restarted in its in phase,
            // ready for the next time showFreeSpin is raised.
            if (tween.isFinished()) {
                showFreeSpin = false;
                tween.restart(true);
            }
        }
        GameRenderer.drawFadeTransition(buttonTopY, yOffset + buttonHalf, 60f, 60f, 0.5f, 0.5f, easeResult);
        AlertLayouts.fbAlertCompact.setPosition(160f, resultX, 0.5f, 0.5f);

        SpriteRenderer.drawTexture(AlertLayouts.fbAlertCompact.textureId, false, AlertLayouts.fbAlertCompact.x, AlertLayouts.fbAlertCompact.y,
                AlertLayouts.fbAlertCompact.width, AlertLayouts.fbAlertCompact.height, 0.5f, 0.5f);
        float[] badgeRect = SpriteRenderer.drawTexture(R.drawable.play_badge, false,
                AlertLayouts.fbAlertCompact.localX(140.0f), AlertLayouts.fbAlertCompact.localY(0.0f),
                AlertLayouts.fbAlertCompact.scaleWidth(160.0f), AlertLayouts.fbAlertCompact.scaleHeight(72.0f), 0.5f,
                0.67f);
        FontStyles.wendyBlank.drawDoubleColumn(R.string.txt_DailyGifts, GameHolder.getContext()
                        .getString(R.string.txt_DailyGifts), AlertLayouts.fbAlertCompact.localX(140.0f),
                badgeRect[1] + badgeRect[3] * 0.55f, badgeRect[2] * 1.20f, badgeRect[3] * 1.20f,
                AlertLayouts.fbAlertCompact.scaleText(0.43f), -7f, -1, 255.0f, 0);
        // After a 1500 ms pause, glowTimer advances by a hundredth of the frame delta until it
        // passes 30, then resets and starts another pause.
        if (System.currentTimeMillis() - glowStartTime > 1500L) {
            glowTimer += (float) GameRenderer.getFrameDelta() / 100;
            if (glowTimer > 30) {
                glowTimer = 0;
                glowStartTime = System.currentTimeMillis();
            }
        }
        // The camera frame here is given a rotation of 0, so the icon is drawn upright even though
        // glowTimer keeps advancing.
        SpriteRenderer.beginCameraFrame(0, AlertLayouts.fbAlertCompact.localX(140f), AlertLayouts.fbAlertCompact.localY(75f), 0, 0, 0, 1);
        SpriteRenderer.drawTexture(R.drawable.btn_luckywheel, false,
                AlertLayouts.fbAlertCompact.localX(140f), AlertLayouts.fbAlertCompact.localY(75.0f),
                AlertLayouts.fbAlertCompact.scaleWidth(50f), AlertLayouts.fbAlertCompact.scaleHeight(50.0f), 0.5f,
                0.5f);
        SpriteRenderer.restoreDefaultView();
        FontStyles.carterRedLabel.drawCached(R.string.txt_HaveSpin, GameHolder.getContext()
                        .getString(R.string.txt_HaveSpin), AlertLayouts.fbAlertCompact.localX(140f),
                AlertLayouts.fbAlertCompact.localY(33f), AlertLayouts.fbAlertCompact.width * 0.8f,
                AlertLayouts.fbAlertCompact.height * 0.3f, AlertLayouts.fbAlertCompact.scaleText(0.45f), -6f, -1,
                255f, 0);
        FontStyles.wendyBlank.drawDoubleColumn(R.string.txt_1_Spin, GameHolder.getContext()
                        .getString(R.string.txt_1_Spin), AlertLayouts.fbAlertCompact.localX(140f),
                AlertLayouts.fbAlertCompact.localY(110f), AlertLayouts.fbAlertCompact.height * 0.9f,
                AlertLayouts.fbAlertCompact.height * 0.3f, AlertLayouts.fbAlertCompact.scaleText(0.4f), -6f,
                Color.rgb(255, 255, 255), 255f, 0);
        GameScreen.inAppButton.placeFlipped(false, AlertLayouts.fbAlertCompact.localX(140f),
                AlertLayouts.fbAlertCompact.localY(140.0f), AlertLayouts.fbAlertCompact.scaleWidth(75.0f),
                AlertLayouts.fbAlertCompact.scaleHeight(32.0f), 0.5f, 0.5f);
        GameScreen.inAppButton.update();
        // Scales the label text by the button's drawn width over its nominal width of 75, so the
        // text grows and shrinks with the button.
        float textScale = GameScreen.inAppButton.drawData[2] * 0.370000f
                / AlertLayouts.fbAlertCompact.scaleWidth(75.0f);
        FontStyles.wendyEmptyLabel.drawDoubleColumn(R.string.txt_Collect,
                GameHolder.getContext().getString(R.string.txt_Collect),
                GameScreen.inAppButton.drawData[0] + GameScreen.inAppButton.drawData[2] * 0.50f,
                GameScreen.inAppButton.drawData[1] + GameScreen.inAppButton.drawData[3] * 0.480000f,
                GameScreen.inAppButton.drawData[2], GameScreen.inAppButton.drawData[3],
                AlertLayouts.fbAlertCompact.scaleText(textScale), -6f,
                Color.rgb(255, 255, 255), 255f, 0);
    }

    /**
     * Flies the wheel-button icon from the popup toward its corner while shrinking it, then plays
     * the star particles and grants one spin once all of them have landed.
     */
    public static void updateWheelIcon() {
        float deltaTime = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;
        // Sampled before this frame's advance, so the icon is still drawn on the frame where
        // progress first reaches 1.
        boolean wasAnimating = bounceProgress < 1;
        float dx = 0;
        float dy = 0;
        // Advances 0.001 per unit of frame time, so the flight lasts 1000 units.
        bounceProgress += deltaTime * 0.001f;
        if (bounceProgress >= 1) {
            bounceProgress = 1;
            int landedCount = 0;
            Particle[] particles = LevelUpScreen.fruits;
            for (int i = 0; i < (int) particles.length; i++) {

                // Shape 0 particles converge on the fixed point (290, 23) with a 30 setting, and
                // the others head for GameScreen.spinTarget with 19.
                if (particles[i].shape == 0) {
                    dx = particles[i].positionTweenX.tweenByTypeRealtime(particles[i].scaleFactor, 1, 290f, particles[i].speedX, 1, 30);
                    dy = particles[i].positionTweenY.tweenByTypeRealtime(particles[i].scaleFactor, 1, 23f, particles[i].speedY, 1, 30);

                } else {
                    dx = particles[i].positionTweenX.tweenByTypeRealtime(particles[i].scaleFactor, 1, GameScreen.spinTarget.x, particles[i].speedX, 1, 19);
                    dy = particles[i].positionTweenY.tweenByTypeRealtime(particles[i].scaleFactor, 1, GameScreen.spinTarget.y, particles[i].speedY, 1, 19);
                }
                // A star stays visible until both of its axis tweens have finished.
                if (!particles[i].positionTweenX.isFinished() || !particles[i].positionTweenY.isFinished()) {
                    float[] starRect = new float[6];
                    starRect[0] = dx;
                    starRect[1] = dy;
                    starRect[2] = particles[i].size;
                    starRect[3] = particles[i].size;
                    starRect[4] = 0.5f;
                    starRect[5] = 0.5f;
                    SpriteRenderer.drawSpriteNoFlip(R.drawable.star_ice, starRect);
                }
                if (particles[i].positionTweenX.isFinished()
                        && particles[i].positionTweenY.isFinished()) {
                    landedCount++;
                }
            }
            Tween anim = spinAnim;
            if (anim.isFinished()) {
                anim.restart(false);
            }
            // Every particle in the array must have landed before the spin is granted and the
            // free-spin timer is cleared.
            if (landedCount >= (int) LevelUpScreen.fruits.length) {
                wheelActive = false;
                SplPowerManager.addPower(3, 1);
                clearFreeSpinTime();
            }
        }
        // Size runs from 80 down to 40 along a sine ease; for example, at progress 0.5 it is 80 −
        // 0.707 × 40 ≈ 51.7.
        float size = 40 * 2 - (float) Math.sin(Math.toRadians(90 * bounceProgress)) * (40);
        // Cubic Bezier from (160, 240) through control points (80, 260) and (180, 400) to (290,
        // 23), the same point the shape-0 stars fly to.
        PointF position = Board.cubicBezier(bounceProgress, 160f, 240f, 80f, 320 - 60, 180f, 400, 290f, 23f);
        if (wasAnimating) {
            SpriteRenderer.drawTexture(R.drawable.btn_luckywheel, true, position.x, position.y, size, size, 0.5f, 0.5f);
        }
    }

    /**
     * Draws the buy-spins panel sliding in on spinAnim, with a rotating wheel icon and one
     * purchase row per buy button; closing it resets the wheel to idle.
     */
    public static void drawBuyPanel() {
        float slideY;
        float dimAlpha;
        boolean looping = spinAnim.isLooping();
        if (looping) {
            slideY = spinAnim.tweenWithDuration(4f, -AlertLayouts.fbAlertMedium.height / 2f, 240f, 3f, 1);
            dimAlpha = LinearMap.remap(-AlertLayouts.fbAlertMedium.height / 2f, 240f, 0f, 100f, slideY);
        } else {
            slideY = spinAnim.tweenWithDuration(4f, 240f, -AlertLayouts.fbAlertMedium.height / 2f, 3f, 0);
            dimAlpha = LinearMap.remap(240f, -AlertLayouts.fbAlertMedium.height / 2f, 100f, 0f, slideY);
            // Once the slide-out ends, the panel flag is cleared and the tween state reset, and
            // the wheel becomes swipeable again with the hint restarted.
            if (spinAnim.isFinished()) {
                closing = false;
                spinAnim.resetState();
                spinReady = true;
                handProgress = 0;
            }
        }
        GameRenderer.drawBlackTint(dimAlpha, 0.6f);
        AlertLayouts.fbAlertMedium.setPosition(160f, slideY, 0.5f, 0.5f);
        SpriteRenderer.drawTexture(AlertLayouts.fbAlertMedium.textureId, false, AlertLayouts.fbAlertMedium.x, AlertLayouts.fbAlertMedium.y, AlertLayouts.fbAlertMedium.width, AlertLayouts.fbAlertMedium.height, 0.5f, 0.5f);
        GameScreen.popupCloseButtons[1].placeAt(AlertLayouts.fbAlertMedium.localX(180f), AlertLayouts.fbAlertMedium.localY(-3f), AlertLayouts.fbAlertMedium.scaleWidth(35f), AlertLayouts.fbAlertMedium.scaleHeight(30f), 1f, 0f);
        GameScreen.popupCloseButtons[1].update();
        if (System.currentTimeMillis() - glowStartTime > 1500L) {
            glowTimer += (float) GameRenderer.getFrameDelta() / 100f;
            if (glowTimer > 30) {
                glowTimer = 0;
                glowStartTime = System.currentTimeMillis();
            }
        }
        // easeInOutCubic maps glowTimer 0–30 onto 0–1440 degrees, so each active cycle spins the
        // icon four full turns, slowing in and out.
        SpriteRenderer.beginCameraFrame(Tween.easeInOutCubic(glowTimer, 0, 1440, 30), AlertLayouts.fbAlertMedium.localX(90f), AlertLayouts.fbAlertMedium.localY(45f), 0, 0, 0, 1);
        SpriteRenderer.drawTexture(R.drawable.btn_luckywheel, false,
                AlertLayouts.fbAlertMedium.localX(90f), AlertLayouts.fbAlertMedium.localY(45f),
                AlertLayouts.fbAlertMedium.scaleWidth(58f), AlertLayouts.fbAlertMedium.scaleHeight(58f), 0.5f,
                0.5f);
        SpriteRenderer.restoreDefaultView();
        // Vertical positions of the three purchase rows, in the panel's local space.
        int[] items = { 132, 175, 217 };
        // Each row is {spins, coin price}: 5 spins for 300, 10 for 500, 50 for 2000; the spin
        // count is shown as "x5" and so on.
        int[][] coins = { { 5, 300 }, { 10, 500 }, { 50, 2000 } };
        // Indexes items and coins by button index, so buyButtons must not have more than three
        // entries.
        for (int i = 0; i < GameScreen.buyButtons.length; i++) {
            float[] barRect = SpriteRenderer.drawTexture(R.drawable.buy_bar, false, AlertLayouts.fbAlertMedium.localX(90f), AlertLayouts.fbAlertMedium.localY(items[i]), AlertLayouts.fbAlertMedium.scaleWidth(154f),
                    AlertLayouts.fbAlertMedium.scaleHeight(44f), 0.5f, 0.5f);
            FontStyles.carterMiniLabel.drawDoubleRow(5, "x" + coins[i][0], barRect[0] + barRect[2] * 0.14f, AlertLayouts.fbAlertMedium.localY(items[i]), AlertLayouts.fbAlertMedium.scaleWidth(75f), AlertLayouts.fbAlertMedium.scaleHeight(75f),
                    AlertLayouts.fbAlertMedium.scaleText(0.50f), -6f, -1, 255.0f, 2);
            GameScreen.buyButtons[i].placeAt(barRect[0] + barRect[2] * 0.70f, barRect[1] + barRect[3] * 0.50f, AlertLayouts.fbAlertMedium.scaleWidth(75f), AlertLayouts.fbAlertMedium.scaleHeight(33f), 0.5f, 0.5f);
            GameScreen.buyButtons[i].update();
            // The coin icon and price sit at 20% and 61% across the drawn button, and the price
            // text is scaled by the button's drawn width over 75.
            float coinX = GameScreen.buyButtons[i].drawData[0] + GameScreen.buyButtons[i].drawData[2] * 0.20f;
            float priceX = GameScreen.buyButtons[i].drawData[0] + GameScreen.buyButtons[i].drawData[2] * 0.61f;
            float priceScale = GameScreen.buyButtons[i].drawData[2] * AlertLayouts.fbAlertMedium.scaleText(0.36f) / AlertLayouts.fbAlertMedium.scaleWidth(75.0f);
            SpriteRenderer.drawTexture(R.drawable.coin, false, coinX, AlertLayouts.fbAlertMedium.localY(items[i]), AlertLayouts.fbAlertMedium.scaleWidth(20f), AlertLayouts.fbAlertMedium.scaleHeight(20f), 0.5f, 0.5f);
            FontStyles.carterSymbols.drawDoubleRow(10, "" + coins[i][1], priceX, AlertLayouts.fbAlertMedium.localY(items[i]), AlertLayouts.fbAlertMedium.scaleWidth(55f), AlertLayouts.fbAlertMedium.scaleHeight(55f),
                    priceScale, -6f, -1, 255.0f, 0);
        }
        FontStyles.wendyLabel.drawCached(R.string.txt_LuckyWheel2, GameHolder.getContext()
                        .getString(R.string.txt_LuckyWheel2), AlertLayouts.fbAlertMedium.localX(90f), AlertLayouts.fbAlertMedium.localY(82f), AlertLayouts.fbAlertMedium.scaleWidth(150f),
                AlertLayouts.fbAlertMedium.scaleHeight(150f), AlertLayouts.fbAlertMedium.scaleText(0.50f), -6f, -1, 255.0f,
                0);
        FontStyles.wendyShadowLabel.drawDoubleColumn(R.string.txt_CollectItems, GameHolder.getContext()
                        .getString(R.string.txt_CollectItems), AlertLayouts.fbAlertMedium.localX(90f), AlertLayouts.fbAlertMedium.localY(99f), AlertLayouts.fbAlertMedium.width,
                AlertLayouts.fbAlertMedium.height, AlertLayouts.fbAlertMedium.scaleText(0.33f), -6f, -1, 255.0f, 0);
    }

    /**
     * Draws "-1 Spin" rising from the panel and fading out, then clears pendingCollect so the
     * label is not shown again.
     */
    public static void fadeOutSpinLabel() {
        float deltaTime = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;
        fadeTimer += deltaTime * 0.04f;
        if (fadeTimer >= 80) {
            fadeTimer = 80;
        }
        // Alpha falls linearly with height; for example, at fadeTimer 40 it is (1 − 0.5) × 255 =
        // 127.
        int alpha = (int) ((1 - fadeTimer / 80) * 255);
        FontStyles.wendyPlainLabel.drawAndMeasure(10, "-1 Spin", AlertLayouts.alertCommonWide.x,
                AlertLayouts.alertCommonWide.y - fadeTimer,
                AlertLayouts.alertCommonWide.width * 0.25f,
                AlertLayouts.alertCommonWide.height * 0.15f,
                AlertLayouts.alertCommonWide.scaleText(0.38f), -5f,
                Color.rgb(255, 255, 255), alpha, 0);
        // The label is drawn fully transparent on the last frame, then the timer resets for the
        // next spin.
        if (fadeTimer >= 80) {
            fadeTimer = 0;
            pendingCollect = false;
        }
    }

    /**
     * Reads the running reward total for id 0 (coins) or id 1 (lives), defaulting to 0 when
     * nothing has been saved.
     */
    public static int getSavedRewardId(int id) {
        int savedRewardId = IGT_GameActivity.settings.getInt("luckyWheelId" + id, 0, false);
        return savedRewardId;
    }

    /**
     * The stored free-spin time in epoch milliseconds, or -1 when none is pending.
     */
    private static long getFreeSpinTime() {
        return IGT_GameActivity.settings
                                .getLong("luckyWheelFreeSpinTime", -1, false);
    }

    /**
     * Handles wheel-popup touches using MotionEvent action codes 0 (down), 1 (up) and 2 (move):
     * drags rotate the wheel, and the release decides between a wrong-direction, too-slow or paid
     * spin.
     */
    public static void onWheelTouch(float x, float y, MotionEvent event) {
        Rect panelRect = new Rect();
        Rect headerRect = new Rect();
        RectF closeRect = new RectF();
        panelRect.left = (int) AlertLayouts.alertCommonWide.localX(0f);
        panelRect.right = (int) AlertLayouts.alertCommonWide.localX(280f);
        panelRect.top = (int) AlertLayouts.alertCommonWide.localY(0f);
        panelRect.bottom = (int) AlertLayouts.alertCommonWide.localY(280f);
        // All input is ignored while the popup is still sliding.
        if (StateHolder.bufferE.isFinished() == false) {
            return;
        }
        // Lifting a finger outside the panel cancels an unreleased drag and brings the hint back,
        // but does not interrupt a spin already braking.
        if (panelRect.contains((int) x, (int) y) == false) {
            if (event.getAction() == 1) {
                if (!spinReady && state <= 1) {
                    spinReady = true;
                    handProgress = 0;
                    state = -1;
                }
            }
            return;
        }
        // The top-left 120 × 50 region of the panel falls through to the final release check
        // instead of driving the wheel.
        headerRect.left = (int) AlertLayouts.alertCommonWide.localX(0f);
        headerRect.right = (int) AlertLayouts.alertCommonWide.localX(120f);
        headerRect.top = (int) AlertLayouts.alertCommonWide.localY(0f);
        headerRect.bottom = (int) AlertLayouts.alertCommonWide.localY(50f);
        if (headerRect.contains((int) x, (int) y) == false) {
            // While the buy panel is open, any touch only hides the hint.
            if (closing == false) {
                // States 4 and 5 (a paid spin and its settle frame) ignore touches until the spin
                // has finished.
                if (state < 4) {
                    // Compared with the raw screen y, not the panel's local y.
                    if (y > 50) {
                        // touch area of the close button, slightly enlarged
                        float closeLeft = GameScreen.closeButtons[2].x
                                - GameScreen.closeButtons[2].targetX
                                * GameScreen.closeButtons[2].scaleX;
                        float closeTop = GameScreen.closeButtons[2].y
                                - GameScreen.closeButtons[2].targetY
                                * GameScreen.closeButtons[2].scaleY;
                        closeRect.set(closeLeft, closeTop,
                                GameScreen.closeButtons[2].targetX + closeLeft + 10,
                                GameScreen.closeButtons[2].targetY + closeTop + 10);
                        if (closeRect.contains(x, y)) {
                            if (event.getAction() == 1) {
                                if (!spinReady && state <= 1) {
                                    spinReady = true;
                                    handProgress = 0;
                                    state = -1;
                                }
                            }
                        }
                        // no spins left: a touch outside the close button opens the buy panel
                        if (SplPowerManager.getPowerCount(3) <= 0 && !closeRect.contains(x, y)) {
                            // Restarting the tween in its in phase with closing set opens the buy
                            // panel, and the touch is consumed so it cannot start a drag.
                            spinAnim.restart(true);
                            closing = true;
                            if (GameScreen.isSoundEnabled()) {
                                SoundPlayer.play(R.raw.windowout_sud2);
                            }
                            return;
                        }
                        // A new press resets velocity, mode and tick tracking; lastSliceIndex of
                        // -1 makes the next frame play a tick.
                        if (event.getAction() == 0) {
                            touchStartX = x;
                            touchStartY = y;
                            lastTouchX = x;
                            lastTouchY = y;
                            touchDownTime = GameRenderer.currentFrameTime;
                            spinVelocity = 0;
                            state = -1;
                            lastSliceIndex = -1;
                            if (closeRect.contains(x, y) == false) {
                                spinReady = false;
                            }
                        }
                        // Rotation follows the finger's angle around (160, 240), so the wheel
                        // turns with the finger rather than with straight-line distance.
                        if (event.getAction() == 2) {
                            if (closeRect.contains(x, y) == false) {
                                // rotate by the angle swept around the wheel centre
                                float lastAngle = (float) Math.atan2(
                                        (double) (lastTouchY - 240f),
                                        (double) (lastTouchX - 160f));
                                float touchAngle = (float) Math.atan2(
                                        (double) (y - 240f),
                                        (double) (x - 160f));
                                lastTouchX = x;
                                lastTouchY = y;
                                float angleDelta = (float) Math
                                        .toDegrees((double) (touchAngle - lastAngle));
                                // Brings the delta into −180..180 so crossing the ±180° seam of
                                // atan2 does not jump; for example, moving from 170° to −170°
                                // gives −340°, which becomes +20°.
                                if (angleDelta > 180f) {
                                    angleDelta -= 360f;
                                } else if (angleDelta < -180f) {
                                    angleDelta += 360f;
                                }
                                spinVelocity = angleDelta;
                                state = 1;
                                spinReady = false;
                                clockwise = angleDelta < 0;
                                wheelAngle += spinVelocity;
                            }
                        }
                        // On release, swipe speed is the straight-line distance from press to
                        // release divided by elapsed frame time over 60, with a zero elapsed time
                        // replaced by 1.
                        if (event.getAction() == 1) {
                            if (closeRect.contains(x, y) == false) {
                                float distance = ((float) Math
                                        .sqrt((double) ((x - touchStartX)
                                                * (x - touchStartX) + (y - touchStartY)
                                                * (y - touchStartY))));
                                // For example, a 120-unit swipe lasting 120 units of frame time
                                // gives elapsed 2 and speed 60, above the threshold of 30, so it
                                // becomes a paid spin.
                                float elapsed = (GameRenderer.currentFrameTime - touchDownTime)
                                        / 60.0f;
                                spinVelocity = distance
                                        / (elapsed > 0 ? elapsed : 1);
                                // A wrong-direction release spins the wheel backward at the swipe
                                // speed and brakes it hard without consuming a spin.
                                if (clockwise == true) {
                                    state = 2;
                                    spinVelocity = -spinVelocity;
                                    lastSpinTime = System.currentTimeMillis();
                                } else {
                                    // Below speed 30 the wheel coasts forward and stops without
                                    // paying out or consuming a spin.
                                    if (spinVelocity < 30) {
                                        state = 3;
                                        lastSpinTime = System.currentTimeMillis();
                                    } else {
                                        // The spin is spent at release; when the last one is used,
                                        // the 24-hour free-spin timer starts.
                                        SplPowerManager.consumePower(3, 1);
                                        state = 4;
                                        if (SplPowerManager.getPowerCount(3) == 0) {
                                            saveFreeSpinTime();
                                        }
                                        if (!pendingCollect) {
                                            pendingCollect = true;
                                        }
                                    }
                                }
                                if (state == -1) {
                                    spinReady = true;
                                    handProgress = 0;
                                }
                            }
                        }
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            } else {
                spinReady = false;
                return;
            }
        }
        // Releasing inside the header cancels an unreleased drag the same way as a release outside
        // the panel.
        if (event.getAction() == 1) {
            if (!spinReady && state <= 1) {
                spinReady = true;
                handProgress = 0;
                state = -1;
            }
        }
    }

    // cubic Bezier coordinate (0 = x, 1 = y) of the given slot along the reward curve
    private static float bezierPoint(int index, int sliceIndex) {
        // At t = 0.5 the four weights are 0.125, 0.375, 0.375 and 0.125; with the default x points
        // 90, 20, 350 and 130 that gives 166.25.
        float point = ((float) (Math.pow(1 - slotProgress[sliceIndex], 3)))
                * curveStart[index] + 3
                * (float) (Math.pow(1 - slotProgress[sliceIndex], 2))
                * slotProgress[sliceIndex] * curveControl1[index] + 3
                * (1 - slotProgress[sliceIndex]) * slotProgress[sliceIndex]
                * slotProgress[sliceIndex] * curveControl2[index]
                + ((float) (Math.pow(slotProgress[sliceIndex], 3)))
                * curveEnd[index];
        return point;
    }

    /**
     * Advances and draws each reward icon along the shared curve, applies the reward once, and,
     * when every icon has arrived, tidies up and processes one pending achievement.
     */
    public static void animateRewards() {
        float[] size = new float[6];
        size[0] = 30;
        float deltaTime = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;
        // Flight length grows with the icon count: 500 per icon, or on screen 15, 1000 per icon
        // below five icons and 800 at five.
        int duration = slotCount * 500;
        if (SceneManager.screenId == 15) {
            if (slotCount < 5) {
                duration = slotCount * 1000;
            } else {
                duration = slotCount * 800;
            }
        }
        // This local flag shadows the static field; it records whether any slot is still moving,
        // and the field is cleared through LuckyWheel.active below.
        boolean active = false;
        // Per-frame step as a fraction of the flight; for example, with 5 icons and duration 2500,
        // a 16-unit frame adds 0.0064.
        float increment = (1f / duration) * deltaTime;
        for (int i = 0; i < slotCount; i++) {
            if (slotProgress[i] < 1) {
                // Past the midpoint an icon shrinks from 32 toward 12 as progress reaches 1, while
                // the staggered slots below grow as (progress + 0.5) × 40 before that.
                if (slotProgress[i] >= 0.5f) {
                    size[i] = (1.3f - slotProgress[i]) * (40);
                }
                float x = bezierPoint(0, i);
                float y = bezierPoint(1, i);
                if (slotProgress[i] < 1) {
                    // The icon is chosen by rewardType; the three item types use a sub-rectangle
                    // of a sprite sheet through the extra texture arguments.
                    switch (rewardType) {
                    case 0:
                        SpriteRenderer.drawTexture(R.drawable.coin, true, x, y, size[i], size[i], 0, 0);
                        break;
                    case 1:
                        SpriteRenderer.drawTexture(R.drawable.heart, true, x, y, size[i], size[i], 0, 0);
                        break;
                    case 5:
                        SpriteRenderer.drawTexture(R.drawable.btn_luckywheel, true, x, y, size[i], size[i], 0, 0);
                        break;
                    case 101:
                        SpriteRenderer.drawTexture(-1522974889, true, x, y, size[i], size[i], 0, 0, 0.125f, 1f, 0f, 0f);
                        break;
                    case 102:
                        SpriteRenderer.drawTexture(-1498771680, true, x, y, size[i], size[i], 0, 0, 0.125f, 0.5f, 0f, 0f);
                        break;
                    case 103:
                        SpriteRenderer.drawTexture(635491391, true, x, y, size[i], size[i], 0, 0, 0.125f, 0.5f, 0f, 0f);
                        break;
                    }
                }
                // each icon starts once the one before it is 16% along the curve
                slotProgress[0] += increment;
                if (slotProgress[0] >= 0.16f) {
                    slotProgress[1] += increment;
                    size[1] = (slotProgress[1] + 0.5f) * (40);
                }
                if (slotProgress[1] >= 0.16f) {
                    slotProgress[2] += increment;
                    size[2] = (slotProgress[2] + 0.5f) * (40);
                }
                if (slotProgress[2] >= 0.16f) {
                    slotProgress[3] += increment;
                    size[3] = (slotProgress[3] + 0.5f) * (40);
                }
                if (((float) slotProgress[3]) >= ((float) (0.16f))) {
                    slotProgress[4] += increment;
                    size[4] = (slotProgress[4] + 0.50f) * (40);
                }
                // The reward is applied when the lead icon is halfway, and rewardApplied keeps the
                // save from repeating on later frames.
                if (slotProgress[0] >= 0.5f) {
                    if (!ScreenTransform.rewardApplied) {
                        StateHolder.bufferQ.restart(true);
                        GameScreen.saveProgress();
                        ScreenTransform.rewardApplied = true;
                    }
                }
                // A slot that reaches the end is clamped to 1, so it stops being drawn and no
                // longer keeps the flight active.
                if (slotProgress[i] >= 1) {
                    slotProgress[i] = 1;
                    StateHolder.bufferR.resetState();
                } else {
                    active = true;
                }
            }
        }
        // Runs on the first frame with no slot still moving, and also at once when slotCount is 0,
        // since the loop never sets the flag.
        if (active == false) {
            LuckyWheel.active = false;
            rewardType = -1;
            StateHolder.bufferR.resetState();
            // Only the head of the pending achievement queue is processed, once per completed
            // flight.
            if (Achievements.pendingUnlock) {
                ArrayList<Achievements.Achievement> pendingAch = Achievements.pendingAchievements;
                if (pendingAch.size() > 0) {
                    Achievements.Achievement currentAchievement = pendingAch.get(0);
                    String[] split = Achievements.getStatus(currentAchievement.statusKey);
                    currentAchievement.pendingTick = true;
                    currentAchievement.slideAnim.resetState();
                    Achievements.saveLastId(Achievements.getSavedId() + 1);
                    GameScreen.saveProgress();
                    // Rebuilds the "~"-separated status with its first seven fields unchanged and
                    // the eighth set to "true"; getStatus must return at least seven fields.
                    String newStatus = split[0] + "~" + split[1] + "~" + split[2] + "~" + split[3]
                            + "~" + split[4] + "~" + split[5] + "~" + split[6] + "~" + "true";
                    Achievements.saveStatus(currentAchievement.statusKey, newStatus, true);
                    pendingAch.remove(0);
                    Achievements.slideOffset = 0;
                    Achievements.slideAlpha = 0;
                }
            }

            // When the free-spin icon flow is active, the shared tween is switched to slide-out
            // once its slide-in has finished.
            Tween anim = spinAnim;
            if (anim.isLooping()) {
                if (anim.isFinished()) {
                    if (shown) {
                        if (wheelActive) {
                            anim.restart(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Offers a free spin only when the timer has run out or was never set, and the player holds no
     * spins; it restarts the icon flight and slides the daily-gift popup in.
     */
    public static void checkFreeSpin() {
        if (getFreeSpinRemaining() <= 0) {
            if (SplPowerManager.getPowerCount(3) < 1) {
                showFreeSpin = true;
                bounceProgress = 0;
                spinAnim.restart(true);
            }
        }
    }

    /**
     * Storing -1 marks that no free spin is pending, which makes getFreeSpinRemaining negative.
     */
    public static void clearFreeSpinTime() {
        IGT_GameActivity.settings
                .setLong("luckyWheelFreeSpinTime", -1, true);

    }

    /**
     * Resets the wheel angle and flight, sizes a square from the screen diagonal, and places the
     * close button near its top-right corner.
     */
    public static void placeWheelButton() {
        wheelAngle = 0;
        active = false;
        // Diagonal of the 320 × 480 logical screen, about 576.9.
        float standardSize = (float) (Math.sqrt(320 * 320 + 480 * 480));
        int screenWidth = IGT_GameActivity.screenWidth;
        int screenHeight = IGT_GameActivity.screenHeight;
        float screenSize = (float) (Math.sqrt(screenWidth * screenWidth
                + screenHeight * screenHeight));
        // Keeps the wheel at the same share of the diagonal as 320 on the logical screen; for
        // example, a 1080 × 1920 screen (diagonal about 2202.9) gives about 1222 pixels.
        float size = 320 / standardSize * screenSize;
        float availableWidth = (float) (IGT_GameActivity.screenWidth
                - SpriteRenderer.toScissorX(5));
        float availableHeight = (float) (IGT_GameActivity.screenHeight
                - SpriteRenderer.toScissorY(20));
        float availableSize = Math.min(availableWidth, availableHeight);
        // If the screen minus its margins is smaller, that size is used instead; the expression
        // reduces to availableSize because standardSize and screenSize cancel.
        if (availableSize < size) {
            size = availableSize / screenSize * standardSize / standardSize * screenSize;
        }
        // Converts the pixel size back to logical units and adds 30 to the height.
        float scaleX = (float) ((int) SpriteRenderer.toLogicalX(size));
        float scaleY = (float) ((int) SpriteRenderer.toLogicalY(size)) + 30.0f;
        int scaledWidth = (int) (scaleX * 1.0f);
        int scaledHeight = (int) (scaleY * 1.0f);
        float x = 160f;
        float y = 240f;
        float wheelSize = 30.0f;
        // The close button sits at 45% of the width right of and 41% of the height above the
        // logical centre (160, 240), at size 30.
        GameScreen.closeButtons[2].placeAt(x + scaledWidth * 0.45f, y - scaledHeight * 0.40999997f, wheelSize, wheelSize, 0.5f,
                0.5f);
    }

    /**
     * Creates one star particle per slot of LevelUpScreen.fruits, each starting at (290, 23) with
     * a random target on a ring around that point, and raises wheelActive so updateWheelIcon waits
     * for them.
     */
    public static void initSlices() {
        for (int index = 0; index < (int) LevelUpScreen.fruits.length; index++) {
            int angle = (Board.randomInt(360));
            int radius = (Board.randomInt(15) + 30);
            float cos = (float) Math.cos(Math.toRadians(angle));
            float sin = (float) Math.sin(Math.toRadians(angle));
            // Target ring radius is 30 plus Board.randomInt(15), at a random whole-degree angle.
            float targetX = (radius * cos) + 290f;
            float targetY = (radius * sin) + 23f;
            int starSize = Board.randomInt(5) + 15;
            int shape = (Board.randomInt(1));
            // Start delay is 800 plus 50 times Board.randomInt(4), so the stars leave at staggered
            // times.
            float delay = Board.randomInt(4) * 50 + 800;
            LevelUpScreen.fruits[index] = new Particle(290f, 23f, targetX, targetY, starSize, 1f, shape, delay);
            // Both axis tweens are reset so updateWheelIcon starts each star from the beginning.
            LevelUpScreen.fruits[index].positionTweenX.resetState();
            LevelUpScreen.fruits[index].positionTweenY.resetState();
        }
        wheelActive = true;
    }

    /**
     * Sets the next free spin for 24 hours from now, 86,400,000 ms, which fits in an int before it
     * is widened to long.
     */
    private static void saveFreeSpinTime() {
        IGT_GameActivity.settings
                .setLong("luckyWheelFreeSpinTime",
                        System.currentTimeMillis() + 24 * 60 * 60 * 1000, true);

    }

    /** Set when the wheel popup has been opened from the map. */
    public static boolean shown;

    /** Puts the wheel back to idle before it opens: no drag, no payout, hand hint from the start. */
    public static void reset() {
        state = -1;
        active = false;
        closing = false;
        spinReady = true;
        handProgress = 0;
    }

    /**
     * Sets which icon animateRewards draws; awardSlice and the start methods call it before each
     * flight.
     */
    public static void setRewardType(int type) {
        rewardType = type;
    }

    /**
     * Writes the four Bezier points into the shared arrays in place; bezierPoint reads them every
     * frame, so a call during a flight changes the path of the icons already in the air.
     */
    public static void setCurve(float x0, float y0, float cx1, float cy1, float cx2, float cy2,
                                float x3, float y3) {
        curveStart[0] = x0;
        curveStart[1] = y0;
        curveControl1[0] = cx1;
        curveControl1[1] = cy1;
        curveControl2[0] = cx2;
        curveControl2[1] = cy2;
        curveEnd[0] = x3;
        curveEnd[1] = y3;
    }
}
