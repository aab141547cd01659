/*
 * Holds shared `Tween` animation objects as static fields. Most stay null until `initPools`
 * creates them. `initPools` also makes several descriptive names point at the same objects, so two
 * names can drive one animation. Calling `initPools` again replaces the instances, and references
 * taken earlier keep the old ones.
 */
package app.coin;

import app.alerts.Tween;

public class StateHolder {
    /**
     * The array is final but its three elements are null until `initPools` fills them.
     * `powerSlotTweens` later refers to this same array.
     */
    public static final Tween[] slotArray = new Tween[3];
    /**
     * Created at class load, unlike most fields here, so it is usable before `initPools`.
     */
    public static final Tween rootPool = new Tween();
    public static Tween bufferB;
    public static Tween bufferC;
    public static Tween bufferD;
    public static Tween pendingB;
    public static Tween pendingC;
    public static Tween bufferE;
    public static Tween bufferF;
    public static Tween bufferG;
    public static Tween bufferH;
    public static Tween bufferI;
    public static Tween bufferJ;
    public static Tween bufferK;
    public static Tween bufferL;
    public static Tween bufferM;
    public static Tween bufferN;
    public static Tween bufferO;
    public static Tween bufferP;
    public static Tween bufferQ;
    public static Tween bufferU;
    public static Tween bufferV;
    public static Tween bufferX;
    public static Tween bufferY;
    public static Tween pendingF;
    public static Tween bufferW;
    /**
     * Also created at class load and never replaced by `initPools`.
     */
    public static final Tween tempHolder = new Tween();
    public static Tween pendingA;
    public static Tween pendingD;
    public static Tween bufferZ;
    /**
     * Not final, but `initPools` only fills the existing array's elements.
     */
    public static Tween[] slotArrayAlt = new Tween[3];
    public static Tween bufferR;
    // Names other files give these tweens: some are one of the buffers above, the rest their own.
    public static Tween menuTween, fbAlert, menuBackTween, powerPanelTween, wheelTween, achievementTween;
    public static Tween[] powerSlotTweens;
    public static Tween alertTween, messagesOpen, messagesClose, buyDialog, messageTween, exitTween, blastTween, bonusTween, leaveLevelTween;
    public static Tween achievementsTween, continueTween, mapMenuTween, rewardTween, rewardCountTween, rewardScaleTween, pauseAlert, reviveAlert, coinDisplay, coinIndicator;

    public static void initPools() {
        bufferV = new Tween();
        bufferF = new Tween();
        bufferG = new Tween();
        bufferB = new Tween();
        pendingF = new Tween();
        pendingC = new Tween();
        pendingD = new Tween();
        pendingB = new Tween();
        pendingA = new Tween();
        bufferC = new Tween();
        bufferD = new Tween();
        bufferY = new Tween();
        bufferX = new Tween();
        bufferE = new Tween();
        bufferN = new Tween();
        bufferO = new Tween();
        bufferH = new Tween();
        bufferI = new Tween();
        bufferJ = new Tween();
        bufferK = new Tween();
        bufferM = new Tween();
        bufferP = new Tween();
        bufferQ = new Tween();
        bufferR = new Tween();
        for (int hh = 0; hh < 3; hh++)
            slotArray[hh] = new Tween();
        for (int hh = 0; hh < 3; hh++)
            slotArrayAlt[hh] = new Tween();
        bufferU = new Tween();
        bufferL = new Tween();
        bufferZ = new Tween();
        // `menuTween` and `fbAlert` both point at `bufferH`, so starting or resetting one affects
        // the other. This must follow the `bufferH` assignment above, or both would be null.
        menuTween = fbAlert = bufferH;
        menuBackTween = bufferJ;
        powerPanelTween = bufferN;
        wheelTween = bufferE;
        achievementTween = bufferL;
        // Shares the array object rather than copying it, so the power slots and `slotArray`
        // always hold the same tweens.
        powerSlotTweens = slotArray;
        alertTween = new Tween();
        messagesOpen = new Tween();
        messagesClose = new Tween();
        buyDialog = new Tween();
        messageTween = new Tween();
        exitTween = new Tween();
        blastTween = new Tween();
        bonusTween = new Tween();
        leaveLevelTween = new Tween();
        achievementsTween = new Tween();
        continueTween = new Tween();
        mapMenuTween = new Tween();
        rewardTween = new Tween();
        rewardCountTween = new Tween();
        rewardScaleTween = new Tween();
        pauseAlert = new Tween();
        // Must come after `continueTween` is created; the revive alert and the continue animation
        // then share one `Tween`.
        reviveAlert = continueTween;
        coinDisplay = new Tween();
        coinIndicator = new Tween();
    }

}
