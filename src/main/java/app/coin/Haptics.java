/*
 * Runs the shop panel, the life offer and the touch side of the power offer from shared static
 * state. attach builds every button with this object as listener, so it must run before any draw
 * or touch method, which use those sprites directly. openTab slides the panel in through
 * GameRenderer.flingScroller and schedules each item slot's pop-in; drawPanel reads the scroller
 * every frame. onTouch sends a touch to whichever view is open, and onSpriteTapped dispatches a
 * tap by the sprite's type and identity to tab changes, coin payments (pay) or billing (purchase).
 */
package app.coin;

import android.content.Context;
import android.graphics.Color;
import android.os.Vibrator;

import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.GameHolder;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import com.ralrozo.swipedgeo.LifeManager;
import com.ralrozo.swipedgeo.R;

import ads.RewardedAdManager;
import app.achievements.LuckyWheel;
import app.alerts.Tween;
import app.render.SpriteRenderer;
import game.board.SplPowerManager;
import game.sprite.Sprite;
import game.sprite.SpriteListener;

/**
 * The shop and the offers around it.
 * The shop panel (drawPanel) has four tabs: 0 lives, 1 coins, 2 wheel spins, 3 combo packs.
 * Lives and spins are paid with coins; coins, unlimited lives and combos go through billing,
 * whose answer arrives in IGT_GameActivity.grantPurchase.
 * The life offer (drawPopup) opens when a level is asked for with no lives left.
 * The power offer (SplPowerManager.drawPowerInfo) sells packs of the power in powerInfo.
 */
public class Haptics implements SpriteListener {
    // {lives, coins}
    public static final int[][] lifePacks = {{5, 200}, {20, 500}, {100, 1000}};
    // {coins} given for a rewarded video
    public static final int[][] rewardTable = {{GameFlags.rewardCoins}};
    // {spins, coins}
    static final int[][] spinPacks = {{5, 300}, {10, 500}, {50, 2000}};
    /**
     * Parallel arrays for the coins tab, indexed by item slot 0 to 5.
     */
    static final String[] coinSkus = {"igt.500coins", "igt.1250coins", "igt.2000coins", "igt.5000coins", "igt.10000coins", "igt.20000coins"};
    static final int[] coinAmounts = {500, 1250, 2000, 5000, 10000, 20000};
    static final int[] coinImages = {R.drawable.coin300draw, R.drawable.coin1000draw, R.drawable.coin2000draw, R.drawable.coin6000draw, R.drawable.coin12000draw, R.drawable.coin20000draw};
    static final String[] lifeSkus = {"igt.3dayslives", "igt.7dayslives", "igt.30dayslives"};
    static final String[] comboSkus = {"igt.7daycombo", "igt.30dayscombo"};
    /**
     * Item count per tab. It bounds the loops of drawPanel and onTouch and must not exceed the six
     * entries of itemButtons, itemTweens and itemShowTimes.
     */
    static final int[] tabItems = {6, 6, 3, 2};

    /**
     * Horizontal value given to the scroller for both ends of the slide, so the panel only moves
     * vertically; 160 is the screen's center.
     */
    public static float scrollX;
    public static int selectedTab;
    /**
     * Each slot's pop-in tween, and the time before which the slot stays hidden and ignores
     * touches.
     */
    public static final Tween[] itemTweens = new Tween[6];
    public static final long[] itemShowTimes = new long[6];
    private static boolean shopOpen;

    /**
     * True while the life offer is drawn, including its closing animation; drawPopup clears it
     * when that ends.
     */
    public static boolean overlayOpen;
    public static final Tween overlayTween = new Tween();
    /**
     * Progress of the life offer's slide, from 0 (off screen) to 100 (in place).
     */
    public static float animProgress;
    public static boolean fromLevel;
    public static Sprite watchAdButton;
    private static Sprite lifeBuyButton;

    // The power shown by the power offer, 100 for none.
    public static int powerInfo = 100;
    /**
     * Buy buttons of the power offer; the type of each is its row in the power's thresholds table.
     */
    public static final Sprite[] rowSprites = new Sprite[3];

    // Unlimited lives bought: 1, 2, 3 for 3, 7, 30 days, 0 once counted.
    public static int unlimitedMode;
    public static boolean unlimitedActive;

    /**
     * Only three tab buttons exist, so in this class the combos tab (3) can only be selected
     * through openTab(3).
     */
    private static final Sprite[] tabButtons = new Sprite[3];
    private static final Sprite[] itemButtons = new Sprite[6];
    private static Vibrator vibrator;

    static {
        for (int i = 0; i < itemTweens.length; i++)
            itemTweens[i] = new Tween();
    }

    /**
     * The sprite type is the index into its own array, which is how onSpriteTapped finds the slot.
     */
    public void attach(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        int[] tabImages = {R.drawable.inapp_topleft_disable, R.drawable.inapp_top_disable, R.drawable.inapp_topright_disable};
        for (int i = 0; i < 3; i++) {
            tabButtons[i] = button(tabImages[i], i);
            rowSprites[i] = button(R.drawable.btn_inapp_buy, i);
        }
        for (int i = 0; i < itemButtons.length; i++)
            itemButtons[i] = button(R.drawable.btn_inapp_buy, i);
        // Both offer buttons have type 0, but they are not itemButtons[0], so onSpriteTapped
        // reaches them through its identity checks.
        watchAdButton = button(R.drawable.btn_free_life, 0);
        lifeBuyButton = button(R.drawable.btn_inapp_buy, 0);
    }

    private Sprite button(int image, int type) {
        Sprite s = new Sprite(image, type, 3.0f);
        s.setEnabled(true);
        s.setListener(this);
        return s;
    }

    public static void open() {
        shopOpen = true;
    }

    public static boolean isDialogOpen() {
        return shopOpen;
    }

    public static void closeDialog() {
        shopOpen = false;
    }

    /**
     * The scroll runs from y 620 by -494 to 126 over 500 ms; drawPanel subtracts 86, so the panel
     * top moves from 534 (below the 480-high screen) to 40. Items start appearing 1000 ms later.
     */
    public static void openTab(int tab) {
        scrollX = 160;
        GameRenderer.flingScroller.startScroll((int) scrollX, 620, (int) scrollX, -494, 500);
        open();
        selectTab(tab, 1000);
    }

    /**
     * Resets all six slots, even those the tab doesn't use. Slot i appears at now + delay + 100*i;
     * with delay 0, slot 5 appears after 500 ms.
     */
    private static void selectTab(int tab, long delay) {
        selectedTab = tab;
        for (int i = 0; i < itemTweens.length; i++) {
            itemTweens[i].resetState();
            itemShowTimes[i] = System.currentTimeMillis() + delay + (100 * i);
        }
    }

    /** Opens the life offer; callers set watchAdButton and animProgress. */
    public static void show() {
        // restart(true) makes drawPopup take its opening branch; restart(false) makes it take the
        // closing one.
        overlayOpen = true;
        overlayTween.restart(true);
    }

    /** A rewarded video for free coins; GameRenderer.onRewardDismissed grants rewardTable[0][0]. */
    public static void showFreeCoins() {
        // Read again on each call because the table captured GameFlags.rewardCoins at class load,
        // before remote config could change it.
        rewardTable[0][0] = GameFlags.rewardCoins;
        if (RewardedAdManager.isLoaded()) {
            RewardedAdManager.show(GameHolder.getContext());
        } else {
            RewardedAdManager.load(GameHolder.getContext());
        }
    }

    /** Counts a bought unlimited-lives period from serverTime, or from the end of the running one. */
    public static void tickUnlimited(Long serverTime) {
        // Mode 1 gives 3 days, 2 gives 7, and any other value 30.
        long days = unlimitedMode == 1 ? 3 : (unlimitedMode == 2 ? 7 : 30);
        // Counts from the later of the server time and the saved end, so periods stack: with 2
        // days left, a 7-day purchase ends 9 days from now.
        long start = Math.max(serverTime, LifeManager.getPrefLong("UnLtdLifeTime"));
        LifeManager.setPrefLong("UnLtdLifeTime", start + days * 24 * 60 * 60 * 1000L);
        // Cleared so the same purchase is not counted twice.
        unlimitedMode = 0;
    }

    public static void vibrate(int times) {
        // One pulse of 200 ms per count, not separate pulses.
        if (vibrator != null)
            vibrator.vibrate(200L * times);
    }

    private static String price(String sku, String fallback) {
        IGT_GameActivity activity = GameHolder.getGameActivity();
        // Without a billing source the fallback text is shown; purchase likewise does nothing in
        // that case.
        if (activity.billingSource == null)
            return fallback;
        return activity.billingSource.getPrice(sku, fallback);
    }

    private static void purchase(String sku) {
        IGT_GameActivity activity = GameHolder.getGameActivity();
        if (activity.billingSource != null)
            activity.billingSource.purchase(GameHolder.getActivity(), sku);
    }

    /** Pays coins for something, or turns to the coins tab when there are too few. */
    private static boolean pay(int coins) {
        // With 250 coins and a cost of 300, this switches to the coins tab (or opens the shop on
        // it), spends nothing and returns false.
        if (CoinBoard.getGameCoins() < coins) {
            if (shopOpen)
                selectTab(1, 0);
            else
                openTab(1);
            return false;
        }
        CoinBoard.spendCoins(coins);
        return true;
    }

    public static void drawPanel() {
        // The scroller is advanced before top is read, so the panel follows the slide.
        GameRenderer.flingScroller.computeScrollOffset();
        float top = GameRenderer.flingScroller.getCurrY() - 86;
        GameRenderer.drawBlackTint(100, 0.6f);
        SpriteRenderer.drawTexture(R.drawable.alert_square, false, 160, top, 300, 400, 0.5f, 0f);
        SpriteRenderer.drawTexture(R.drawable.inapp_top_bar, false, 160, top, 300, 40, 0.5f, 0f);
        int[] on = {R.drawable.inapp_topleft_enable, R.drawable.inapp_top_enable, R.drawable.inapp_topright_enable};
        int[] off = {R.drawable.inapp_topleft_disable, R.drawable.inapp_top_disable, R.drawable.inapp_topright_disable};
        String[] names = {"LIVES", "COINS", "SPINS"};
        for (int i = 0; i < 3; i++) {
            tabButtons[i].setImageId(selectedTab == i ? on[i] : off[i]);
            tabButtons[i].placeAt(70 + 90 * i, top + 20, 88, 30, 0.5f, 0.5f);
            tabButtons[i].update();
            FontStyles.grayLabel.drawDoubleRow(10, names[i], 70 + 90 * i, top + 20, 80, 24, 0.35f, -6, Color.WHITE, 255, 0);
        }
        SpriteRenderer.drawTexture(R.drawable.coin, false, 40, top + 55, 18, 18, 0.5f, 0.5f);
        FontStyles.scoreDigits.drawDoubleRow(10, "" + CoinBoard.getGameCoins(), 90, top + 55, 80, 20, 0.3f, -7, Color.WHITE, 255, 0);
        long now = System.currentTimeMillis();
        for (int i = 0; i < tabItems[selectedTab]; i++) {
            // Slots before their show time get scale 0 and are skipped, so their buttons are
            // neither placed nor updated.
            float scale = now < itemShowTimes[i] ? 0 : itemTweens[i].tweenByTypeRealtime(1000, 1, 0, 1, 0.3f, 1);
            if (scale <= 0)
                continue;
            // Two-column grid, 140 apart, with rows 95 apart: slot 3 sits at x 230, y top+215.
            float x = 90 + 140 * (i % 2);
            float y = top + 120 + 95 * (i / 2);
            SpriteRenderer.drawTexture(R.drawable.inapp_combo_bg, false, x, y, 130 * scale, 85 * scale, 0.5f, 0.5f);
            drawItem(i, x, y, scale);
            itemButtons[i].placeAt(x, y + 28, 70 * scale, 26 * scale, 0.5f, 0.5f);
            itemButtons[i].update();
        }
        // Close button 4 is shared with GameScreen; onTouch checks the same sprite while the shop
        // is open.
        Sprite close = GameScreen.closeButtons[4];
        close.placeAt(295, top + 8, 25, 25, 0.5f, 0.5f);
        close.update();
    }

    private static void drawItem(int i, float x, float y, float scale) {
        String label;
        String cost;
        int icon;
        boolean coins = false;
        switch (selectedTab) {
            case 0:
                // Slots 0 to 2 are coin-paid life packs, and 3 to 5 are unlimited periods billed
                // through lifeSkus[i - 3].
                icon = i < 3 ? R.drawable.heart : R.drawable.inapp_ul_life_bg1;
                label = i < 3 ? "x" + lifePacks[i][0] : (i == 3 ? "3 Days" : (i == 4 ? "7 Days" : "30 Days"));
                coins = i < 3;
                cost = i < 3 ? "" + lifePacks[i][1] : price(lifeSkus[i - 3], "BUY");
                break;
            case 1:
                icon = coinImages[i];
                label = "" + coinAmounts[i];
                // Passed to getPrice as the fallback, or shown directly when there is no billing
                // source.
                String[] fallback = {"$0.99", "$1.99", "$2.99", "BUY", "BUY", "BUY"};
                cost = price(coinSkus[i], fallback[i]);
                break;
            case 2:
                icon = R.drawable.btn_luckywheel;
                label = "x" + spinPacks[i][0];
                coins = true;
                cost = "" + spinPacks[i][1];
                break;
            default:
                icon = R.drawable.leaf_combo;
                label = i == 0 ? "7 Days" : "30 Days";
                cost = price(comboSkus[i], i == 0 ? "BUY" : "$44.99");
                break;
        }
        SpriteRenderer.drawTexture(icon, false, x - 30 * scale, y - 12 * scale, 40 * scale, 40 * scale, 0.5f, 0.5f);
        FontStyles.wendyDigitsLabel.drawDoubleRow(10, label, x + 25 * scale, y - 12 * scale, 60 * scale, 30 * scale, 0.32f * scale, -6, Color.WHITE, 255, 0);
        // Coin-paid items get a coin icon, and their price moves 6 units right to make room for
        // it.
        if (coins)
            SpriteRenderer.drawTexture(R.drawable.coin, false, x - 22 * scale, y + 28 * scale, 16 * scale, 16 * scale, 0.5f, 0.5f);
        FontStyles.grayLabel.drawDoubleRow(10, cost, x + (coins ? 6 : 0) * scale, y + 28 * scale, 60 * scale, 22 * scale, 0.3f * scale, -6, Color.WHITE, 255, 0);
    }

    public static void drawPopup() {
        // Opening grows animProgress from 0 to 100; closing shrinks it back and ends the offer
        // once the tween finishes.
        if (overlayTween.isLooping()) {
            animProgress = overlayTween.tweenByTypeRealtime(1000, 1, 0, 100, 0.4f, 1);
        } else {
            animProgress = overlayTween.tweenByTypeRealtime(1000, 1, 100, 0, 0.3f, 30);
            if (overlayTween.isFinished())
                overlayOpen = false;
        }
        GameRenderer.drawBlackTint(animProgress, 0.6f);
        // Slides the offer from y 640 (progress 0) up to 240 (progress 100).
        float y = 240 + (100 - animProgress) * 4;
        SpriteRenderer.drawTexture(R.drawable.alert_common, false, 160, y, 280, 260, 0.5f, 0.5f);
        FontStyles.wendyBlank.drawDoubleRow(20, "No More Lives", 160, y - 95, 240, 40, 0.45f, -6, Color.WHITE, 255, 0);
        SpriteRenderer.drawTexture(R.drawable.heart, false, 160, y - 45, 50, 50, 0.5f, 0.5f);
        // Time left in the current 10-minute life cycle, counted from lifeAddTime. For example,
        // 250000 ms after it, 350000 ms remain and "05:50" is shown.
        long wait = 600000L - (System.currentTimeMillis() - IGT_GameActivity.settings.getLong("lifeAddTime", System.currentTimeMillis(), false)) % 600000L;
        FontStyles.grayLabel.drawDoubleRow(10, String.format("%02d:%02d", wait / 60000, wait / 1000 % 60), 160, y - 10, 100, 30, 0.35f, -6, Color.WHITE, 255, 0);
        watchAdButton.placeAt(160, y + 35, 110, 36, 0.5f, 0.5f);
        watchAdButton.update();
        lifeBuyButton.placeAt(160, y + 85, 90, 30, 0.5f, 0.5f);
        lifeBuyButton.update();
        SpriteRenderer.drawTexture(R.drawable.coin, false, 133, y + 85, 16, 16, 0.5f, 0.5f);
        // Shows the first life pack's deal, for example "200 = x5".
        FontStyles.grayLabel.drawDoubleRow(10, lifePacks[0][1] + " = x" + lifePacks[0][0], 168, y + 85, 70, 22, 0.3f, -6, Color.WHITE, 255, 0);
        Sprite close = GameScreen.closeButtons[5];
        close.placeAt(285, y - 115, 25, 25, 0.5f, 0.5f);
        close.update();
    }

    public void onTouch(float x, float y, int action) {
        // Only one view takes touches, checked in the order shop, life offer, power offer. Hidden
        // item slots are skipped, as in drawPanel.
        if (shopOpen) {
            for (Sprite s : tabButtons)
                s.onTouch(x, y, action);
            for (int i = 0; i < tabItems[selectedTab]; i++)
                if (System.currentTimeMillis() >= itemShowTimes[i])
                    itemButtons[i].onTouch(x, y, action);
            GameScreen.closeButtons[4].onTouch(x, y, action);
        } else if (overlayOpen) {
            watchAdButton.onTouch(x, y, action);
            lifeBuyButton.onTouch(x, y, action);
            GameScreen.closeButtons[5].onTouch(x, y, action);
        } else if (SplPowerManager.powerEnabled) {
            for (Sprite s : rowSprites)
                s.onTouch(x, y, action);
            GameScreen.popupCloseButtons[3].onTouch(x, y, action);
        }
    }

    @Override
    public void onSpriteTapped(Sprite sprite) {
        if (GameScreen.isSoundEnabled())
            SoundPlayer.play(R.raw.button_sud);
        int i = sprite.getType();
        // Item buttons are checked first because their types cover 0 to 5. Tabs and rows need the
        // i < 3 guard because their arrays hold only three sprites.
        if (sprite == itemButtons[i]) {
            buyItem(i);
        } else if (i < 3 && sprite == tabButtons[i]) {
            selectTab(i, 0);
        } else if (i < 3 && sprite == rowSprites[i]) {
            SplPowerManager.PowerInfo info = SplPowerManager.powerInfos.get(powerInfo);
            // Each thresholds row is {count, coins}. A successful payment adds the power and
            // closes the power offer; a missing entry or too few coins leaves it open.
            if (info != null && pay(info.thresholds[i][1])) {
                SplPowerManager.addPower(powerInfo, info.thresholds[i][0]);
                SplPowerManager.powerEnabled = false;
                powerInfo = 100;
                SplPowerManager.popTween.resetState();
            }
        } else if (sprite == watchAdButton) {
            // Sets rewardMode 1 before the video, which showFreeCoins does not do.
            GameRenderer.rewardMode = 1;
            if (RewardedAdManager.isLoaded())
                RewardedAdManager.show(GameHolder.getContext());
            else
                RewardedAdManager.load(GameHolder.getContext());
        } else if (sprite == lifeBuyButton && pay(lifePacks[0][1])) {
            LifeManager.addLives(lifePacks[0][0]);
            // Plays the closing animation after the lives are added.
            overlayTween.restart(false);
        }
    }

    private static void buyItem(int i) {
        switch (selectedTab) {
            case 0:
                if (i >= 3)
                    purchase(lifeSkus[i - 3]);
                else if (pay(lifePacks[i][1]))
                    LifeManager.addLives(lifePacks[i][0]);
                break;
            case 1:
                purchase(coinSkus[i]);
                break;
            case 2:
                // Checks coins but leaves both the spend and the spin count to
                // LuckyWheel.startFreeSpin. Unlike pay, a shortfall only switches tabs.
                if (CoinBoard.getGameCoins() >= spinPacks[i][1])
                    LuckyWheel.startFreeSpin(spinPacks[i][1], spinPacks[i][0]);
                else
                    selectTab(1, 0);
                break;
            default:
                purchase(comboSkus[i]);
                break;
        }
    }
}
