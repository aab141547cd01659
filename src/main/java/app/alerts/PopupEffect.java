/*
 * Animates and draws one popup alert, one frame per call to drawAndAdvance, with the style chosen
 * by its type. restart places the popup, sets the type-4 motion values, rewinds its Tween and sets
 * playing. reset runs from the constructors and at the end of type 4, and zeroes the motion state.
 * Each type runs an entry tween and then, after startTime records when entry ended, a hold and an
 * exit tween on the same rewound Tween, with inPhase telling the two apart. When type 5 finishes
 * its exit it also changes shared tutorial and board state in GameMode, Board, RegionFiller and
 * TargetSequence.
 */
package app.alerts;

import android.graphics.Color;
import android.graphics.Point;

import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameMode;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.swipedgeo.R;

import java.util.Arrays;

import app.board.RegionFiller;
import app.board.TargetSequence;
import app.coin.FontStyles;
import app.coin.StateHolder;
import app.render.SpriteRenderer;

import app.easing.LinearMap;

public class PopupEffect {

    // Represents a single popup alert in the game (animation, text, image, timing)
    private String label; // Text label for the alert
    /**
     * Second text line, drawn only by type 5, 20 units below the first.
     */
    private String subLabel;
    private final float textSize; // Text size used for label display
    private final float labelWidth; // Width allocated for label rendering
    /**
     * Fixed scale for the second line in type 5; the image constructor copies labelWidth here so
     * both lines match.
     */
    private final float subLabelWidth;
    private int imageId; // Resource ID of image to show for alert
    private float posX, posY; // Current screen position of the popup (animated)
    private float width, height; // Size of the image if one is used
    private final int type; // Popup type: determines which animation/style is applied (1/2 = image, 3/5 = text, 4 = glow with text)
    private boolean inPhase = false; // Tracks if animation has moved to "exit" phase (fade/shrink out)
    private long startTime; // System time when entry animation finished (for knowing how long to show before exit)

        /**
         * Index into FontStyles.bannerLabels, the font used by types 3 and 4.
         */
        private final int layer;
        /**
         * Angles in radians used only by type 4: tilt drives the label scale, spin the glow's
         * value in the sprite call, phase the vertical sway; tilt and spin each stop at 1.57, a
         * quarter turn.
         */
        private float tilt, phase, spin;
        /**
         * Vertical reach of the type-4 sway; restart sets it to -300, so a positive sine lowers
         * yPos.
         */
        private float amplitude;
        /**
         * Delta units a type-4 quarter turn takes; it is 0 after reset, which also keeps phase
         * from advancing.
         */
        private  float duration;

    /**
     * Only type 5 reads it, and popups built with the image constructor keep the default 0.
     */
    private int delay;// Delay before exit animation starts (used for text)

    // Animation timer
    private final Tween timer;
    /**
     * Set by restart; types 1, 2, 3 and 5 clear it when their exit tween finishes, and type 4
     * clears it when spin reaches a quarter turn. Type 5 leaves it set if the active target
     * matches none of its branches.
     */
    public boolean playing;

    // Constructor for image popups
    public PopupEffect(String label,String subLabel, int imageId, float width, float height, int type,int layer,float textSize,float labelWidth) {
        this.width = width;
        this.height = height;
        this.imageId = imageId;
        this.label=label;
        this.subLabel=subLabel;
        this.type=type;
        this.layer = layer;
        this.textSize=textSize;
        this.labelWidth=labelWidth;
        this.subLabelWidth = labelWidth;
        // Each popup owns its Tween instance, so several popups keep separate progress.
        this.timer = new Tween();
        // Zeroes position and motion state; playing stays at its default false until restart.
        reset();
    }
    /**
     * Leaves timer and playing unchanged. restart is what makes a popup active again.
     */
    private void reset() {
        // posX and posY stay 0 until restart sets them to 160 and 240.
        posX=0;
        posY=0;
        tilt=0f;
        phase = 0f;
        inPhase = false;
        amplitude=0;
        // A duration of 0 keeps the type-4 phase step switched off.
        duration=0;
        spin=0;
    }
    // Constructor for text-only popups
    public PopupEffect(String label, String subLabel,int type,int layer,float textSize,float labelWidth,float subLabelWidth,int delay) {
        this.label=label;
        this.subLabel=subLabel;
        this.type=type;
        this.layer = layer;
        this.delay=delay;
        this.textSize=textSize;
        this.labelWidth=labelWidth;
        this.subLabelWidth=subLabelWidth;
        this.timer = new Tween();
        reset();
    }

    // Animates and renders the popup based on its type
    public static void drawAndAdvance(PopupEffect a) {
        // Every case follows one pattern: before inPhase, run the entry tween and, when it
        // finishes, stamp startTime, set inPhase and rewind the timer; after it, hold until the
        // wait has passed, then run the exit tween and clear playing when it finishes.
        switch (a.type) {
            case 1://grows in, then drops down and fades
                if(!a.inPhase){
                    // The tween value, run between 0.2 and 1, is the scale factor; the height term
                    // width*height/width equals height, so both sides scale together and the image
                    // keeps its proportions.
                    float widthProg = a.timer.tweenByTypeRealtime(500f, 10, 0.2f, 1f, 5, 29);
                    float[] scaled = SpriteRenderer.scaleToPixels((widthProg * a.width),(widthProg * a.width*a.height/a.width));
                    SpriteRenderer.drawSpriteNoFlip(a.imageId, a.posX, a.posY, scaled[0], scaled[1], 0.5f, 0.5f);
                    if (a.timer.isFinished()) {
                        // Marks the end of entry; the hold check measures from here.
                        a.startTime=System.currentTimeMillis();
                        // Fixes the image at y 240 for hold and exit; restart already puts it
                        // there, so entry and hold line up.
                        a.posY=240;
                        a.inPhase = true;
                        // Rewinds the shared timer so the exit tween starts from its beginning
                        // instead of from its finished state.
                        a.timer.resetState();
                    }
                }else{
                    // Holds at full size and opacity for 75 ms before sliding.
                    if(System.currentTimeMillis()-a.startTime >=75){
                        // Here the tween value is the y position itself, going from 240 toward
                        // 180.
                        float animProg = a.timer.tweenByTypeRealtime(1000f, 10, 240f, 180f, 13, 28);
                        // The arguments pair y 240 with alpha 255 and y 190 with 0; at y 215 that
                        // gives 127.5, which the draw call divides by 255 to 0.5.
                        float alpha = LinearMap.mapRange(240f, 190f, 255f, 0f, animProg);
                        float[] scaled = SpriteRenderer.scaleToPixels(a.width,a.height);
                        SpriteRenderer.drawSpriteNoFlip(a.imageId, a.posX, animProg, scaled[0], scaled[1], alpha/255f, 0.5f, 0.5f);
                        if (a.timer.isFinished()) {
                            a.playing = false;
                        }
                    }else{
                        float[] scaled = SpriteRenderer.scaleToPixels(a.width,a.height);
                        SpriteRenderer.drawSpriteNoFlip(a.imageId, a.posX, a.posY, scaled[0], scaled[1], 1f, 0.5f, 0.5f);
                    }
                }
                break;
            case 2://drops in, then shrinks and fades
                if(!a.inPhase){
                    // Entry uses the tween value as y, dropping from 150 to 240, while alpha
                    // climbs from 50 at y 150 to 255 at y 240; at y 195 that is 152.5, about 0.6
                    // opacity.
                    float animProg = a.timer.tweenByTypeRealtime(1000f, 10, 150f, 240f, 8, 1);
                    float alpha = LinearMap.mapRange(150f, 240f, 50f, 255f, animProg);
                    float[] scaled = SpriteRenderer.scaleToPixels(a.width,a.height);
                    SpriteRenderer.drawSpriteNoFlip(a.imageId, a.posX, animProg, scaled[0], scaled[1], alpha/255f, 0.5f, 0.5f);
                    if (a.timer.isFinished()) {
                        a.startTime=System.currentTimeMillis();
                        a.inPhase = true;
                        a.timer.resetState();
                    }
                }else{
                    // Holds 400 ms, longer than type 1's 75 ms, before shrinking.
                    if(System.currentTimeMillis()-a.startTime >=400){
                        // Scale goes from 1 to 0.3 and alpha follows it from 255 to 0; at scale
                        // 0.65 alpha is 127.5.
                        float widthProg = a.timer.tweenByTypeRealtime(500f, 10, 1f, 0.3f, 5, 29);
                        float alpha = LinearMap.mapRange(1f, 0.3f, 255f, 0f, widthProg);
                        float[] scaled = SpriteRenderer.scaleToPixels((widthProg * a.width),(widthProg * a.width*a.height/a.width));
                        SpriteRenderer.drawSpriteNoFlip(a.imageId, a.posX, a.posY, scaled[0], scaled[1], alpha / 255f, 0.5f, 0.5f);
                        if (a.timer.isFinished()) {
                            a.playing = false;
                        }
                    }else{
                        float[] scaled = SpriteRenderer.scaleToPixels(a.width,a.height);
                        SpriteRenderer.drawSpriteNoFlip(a.imageId, a.posX, a.posY, scaled[0], scaled[1], 1f, 0.5f, 0.5f);
                    }
                }
                break;
            case 3://single scaled label
                if(!a.inPhase){
                    // Text scale grows from 0.2 to 0.5 and is passed in the scale argument of
                    // drawAndMeasure.
                    float animProg = a.timer.tweenByTypeRealtime(500f, 10, 0.2f, 0.5f, 5, 19);
                    // Concatenating with an empty string turns a null label into the text null
                    // instead of passing null on.
                    FontStyles.bannerLabels[a.layer].drawAndMeasure(20,""+a.label,a.posX,a.posY, 300f, 360f,animProg, a.textSize,
                            Color.WHITE,255f, 0);
                    if (a.timer.isFinished()) {
                        a.startTime=System.currentTimeMillis();
                        a.posY=240;
                        a.inPhase = true;
                        a.timer.resetState();
                    }
                }else{
                    // After 200 ms at scale 0.5 the label shrinks back to 0.2 while fading from
                    // 255 to 0.
                    if(System.currentTimeMillis()-a.startTime >=200){
                        float animProg = a.timer.tweenByTypeRealtime(600f, 10, 0.5f, 0.2f, 5, 18);
                        float alpha = LinearMap.mapRange(0.5f, 0.2f, 255f, 0f, animProg);
                        FontStyles.bannerLabels[a.layer].drawAndMeasure(20,""+a.label,a.posX,a.posY, 300f, 360f,animProg, a.textSize,
                                Color.WHITE,alpha, 0);
                        if (a.timer.isFinished()) {
                            a.playing = false;
                        }
                    }else{
                        // The hold frame uses the fixed end scale 0.5, so the label does not jump
                        // between entry and exit.
                        FontStyles.bannerLabels[a.layer].drawAndMeasure(20,""+a.label,a.posX,a.posY, 300f, 360f,0.5f, a.textSize,
                                Color.WHITE,255f, 0);
                    }
                }
                break;
            case 5:// two-line text that drops in and fades out
                if(!a.inPhase){//text shown
                    // Same drop-in as type 2: the tween value is the y of the first line, and the
                    // second line sits 20 below it.
                    float animProg = a.timer.tweenByTypeRealtime(1000f, 10, 150f, 240f, 8, 1);
                    float alpha = LinearMap.mapRange(150f, 240f, 50f, 255f, animProg);
                    // With the play target both lines use wendyBlank in white; any other target
                    // uses grayLabel in rgb(248, 253, 27).
                    if(TargetSequence.activeTarget==TargetSequence.TARGET_PLAY) {
                        // labelWidth and subLabelWidth fill the argument that type 3 uses for its
                        // animated scale, so here they act as fixed scales for each line.
                        FontStyles.wendyBlank.drawAndMeasure(20, "" + a.label, a.posX, animProg, 300f, 360f, a.labelWidth, a.textSize,
                                Color.WHITE, alpha, 0);
                        FontStyles.wendyBlank.drawAndMeasure(40, "" + a.subLabel, a.posX, animProg+20, 300f, 360f, a.subLabelWidth, a.textSize,
                                Color.WHITE, alpha, 0);
                    }else{
                        FontStyles.grayLabel.drawAndMeasure(20, "" + a.label, a.posX, animProg, 300f, 360f, a.labelWidth, a.textSize,
                                Color.rgb(248, 253, 27), alpha, 0);
                        FontStyles.grayLabel.drawAndMeasure(40, "" + a.subLabel, a.posX, animProg+20, 300f, 360f, a.subLabelWidth, a.textSize,
                                Color.rgb(248, 253, 27), alpha, 0);
                    }
                    if (a.timer.isFinished()) {
                        a.startTime=System.currentTimeMillis();
                        a.inPhase = true;
                        a.timer.resetState();
                    }
                }else{//text inactive
                    // The hold time comes from delay, which only the text constructor sets.
                    if(System.currentTimeMillis()-a.startTime >=a.delay){
                        // Exit shrinks the first line's scale from labelWidth to 0.2.
                        float animProg = a.timer.tweenByTypeRealtime(1000f, 10, a.labelWidth, 0.2f, 5, 29);
                        // The second line's scale follows it, pairing labelWidth with
                        // subLabelWidth and 0.2 with 0.15; with labelWidth 0.5 and subLabelWidth
                        // 0.4, a midway 0.35 gives 0.275 here and a transAlpha of 127.5 below.
                        float alpha = LinearMap.mapRange(a.labelWidth, 0.2f, a.subLabelWidth, 0.15f, animProg);
                        float transAlpha = LinearMap.mapRange(a.labelWidth, 0.2f, 255f, 0f, animProg);
                        if(TargetSequence.activeTarget==TargetSequence.TARGET_PLAY){
                            FontStyles.wendyBlank.drawAndMeasure(20, "" + a.label, a.posX, a.posY, 300f, 360f, animProg, a.textSize,
                                    Color.WHITE, transAlpha, 0);
                            FontStyles.wendyBlank.drawAndMeasure(40, "" + a.subLabel, a.posX, a.posY+20, 300f, 360f, alpha, a.textSize,
                                    Color.WHITE, transAlpha, 0);
                        } else {
                            FontStyles.grayLabel.drawAndMeasure(20, "" + a.label, a.posX, a.posY, 300f, 360f, animProg, a.textSize,
                                    Color.rgb(248, 253, 27), transAlpha, 0);
                            FontStyles.grayLabel.drawAndMeasure(40, "" + a.subLabel, a.posX, a.posY+20, 300f, 360f, alpha, a.textSize,
                                    Color.rgb(248, 253, 27), transAlpha, 0);
                        }
                        // Once the exit finishes, the active tutorial target decides what follows.
                        if (a.timer.isFinished()) {
                            if(TargetSequence.activeTarget==TargetSequence.TARGET_LETS_TRY) {
                                // Rewinds bufferO without checking its state, then turns the hint
                                // on and timestamps it.
                                StateHolder.bufferO.resetState();
                                GameMode.hintActive=true;
                                GameMode.hintStartTime = System.currentTimeMillis();
                                // Cleared before adding so the tutorial path is not appended to an
                                // earlier one; each path cell is also flagged onPath on the board.
                                GameMode.highlightPath.clear();
                                for (int[] path : GameMode.tutorialPath) {
                                    GameMode.highlightPath.add(path);
                                    Board.grid[path[0]][path[1]].onPath = true;
                                }
                                GameMode.resetLongestTails();
                                // tutorialPath[0] holds the two grid indices of the path's
                                // starting cell.
                                Board.grid[GameMode.tutorialPath[0][0]][GameMode.tutorialPath[0][1]].pathStart = true;
                                a.playing = false;
                                GameMode.tutorialText="Swipe over longest chain of fruits";
                            }else if(TargetSequence.activeTarget==TargetSequence.TARGET_LETS_MONKEY){
                                a.playing = false;
                            }else if(TargetSequence.activeTarget==TargetSequence.TARGET_SWIPE_10) {
                                // bufferO is rewound only when it reports looping, unlike the
                                // lets-try branch.
                                if (StateHolder.bufferO.isLooping()) StateHolder.bufferO.resetState();
                                a.playing = false;
                                GameMode.hintActive = true;
                                GameMode.hintStartTime = System.currentTimeMillis();
                                GameMode.tutorialText = "Swipe 10 or more fruit chain";
                                GameMode.tutorialText2="to summon Monkey";
                                // floodFromStart runs first; the highlight list, the start cell
                                // and the inRegion flags are all set afterwards from regionCells
                                // and RegionFiller.region.
                                RegionFiller.floodFromStart();
                                GameMode.highlightPath.clear();
                                GameMode.highlightPath.addAll(Arrays.asList(GameMode.regionCells()));
                                GameMode.resetLongestTails();
                                Board.grid[GameMode.regionCells()[0][0]][GameMode.regionCells()[0][1]].pathStart = true;
                                // Each region Point uses x as the first grid index and y as the
                                // second.
                                for (int fillIndex = 0; fillIndex < RegionFiller.region.size(); fillIndex++) {
                                    Point blank = RegionFiller.region.get(fillIndex);
                                    Board.grid[blank.x][blank.y].inRegion = true;
                                }
                            }else if(TargetSequence.activeTarget==TargetSequence.TARGET_OVER_SAME) {
                                a.playing = false;
                                // Switching to the play target makes later type-5 popups draw in
                                // white wendyBlank; the sequence is then paused.
                                TargetSequence.setActiveTarget(TargetSequence.TARGET_PLAY);
                                TargetSequence.sequencePaused=true;
                            }else if(TargetSequence.activeTarget==TargetSequence.TARGET_PLAY) {
                                if(StateHolder.bufferO.isLooping()) StateHolder.bufferO.resetState();
                                // The play target ends by rewinding a looping bufferO, clearing
                                // Board.unleashH and turning GameMode off.
                                Board.unleashH=false;

                                GameMode.enabled=false;
                                a.playing = false;
                            }
                        }
                    }else{
                        // Hold frames draw both lines at full opacity and their fixed scales,
                        // matching how the entry ended.
                        if(TargetSequence.activeTarget==TargetSequence.TARGET_PLAY) {
                            FontStyles.wendyBlank.drawAndMeasure(20, "" + a.label, a.posX, a.posY, 300f, 360f,
                                    a.labelWidth, a.textSize, Color.WHITE, 255f, 0);
                            FontStyles.wendyBlank.drawAndMeasure(40, "" + a.subLabel, a.posX, a.posY + 20, 300f, 360f,
                                    a.subLabelWidth, a.textSize, Color.WHITE, 255f, 0);
                        } else {
                            FontStyles.grayLabel.drawAndMeasure(20, "" + a.label, a.posX, a.posY, 300f, 360f,
                                    a.labelWidth, a.textSize, Color.rgb(248, 253, 27), 255f, 0);
                            FontStyles.grayLabel.drawAndMeasure(40, "" + a.subLabel, a.posX, a.posY+20, 300f, 360f,
                                    a.subLabelWidth, a.textSize, Color.rgb(248, 253, 27), 255f, 0);
                        }
                    }
                }
                break;
            case 4: //glowing label with sinusoidal motion
                // Every angle step below is multiplied by this factor.
                float interpolation = GameRenderer.getFrameDelta(); // Passing Time Factor

                // tilt 0 gives scale 0.2 and tilt 1.57 gives about 0.5.
                float scaleX = (float) Math.sin(a.tilt) * 0.3f + 0.2f; // Scale pulsing effect

                // With amplitude -300, phase reaching about 0.157 rad by the end gives a sine of
                // about 0.156, so yPos moves from 240 to about 193.
                float yPos = a.posY + a.amplitude * (float) Math.sin(a.phase); // sinusoidal motion
                // cos(spin) falls from 1 to about 0 during the spin phase and goes in the same
                // argument where types 1 and 2 pass their alpha.
                float horizontalFlip = (float) Math.cos(a.spin);
                SpriteRenderer.drawSpriteNoFlip(R.drawable.glow3, a.posX, yPos, 200f, 200f,horizontalFlip, 0.5f, 0.5f);

                // Draw text label with dynamic scale
                FontStyles.bannerLabels[a.layer].drawAndMeasure(20, "" + a.label, a.posX, yPos,
                        300f, 360f, scaleX, a.textSize,Color.WHITE, 255f, 0);
                    if(!a.inPhase) {//scale up
                        // Each frame adds 1.57/duration times the delta; with duration 600, tilt
                        // reaches 1.57 once the deltas total 600.
                        a.tilt += 1.57f / a.duration * interpolation;
                        if (a.tilt >= 1.57f) {
                            a.inPhase = true;
                        }
                    }
                    // Checked right after the first block, so on the frame that ends the scale-up,
                    // spin also takes its first step.
                    if(a.inPhase) {
                        a.spin += 1.57f / a.duration * interpolation;
                        if (a.spin >= 1.57f) {
                            // Zeroes tilt, spin, phase, amplitude, duration and position, so the
                            // phase step below is skipped on this last frame.
                            a.reset();
                            a.playing = false;
                        }
                    }

                // Keeps the step off while duration is 0, as it is after reset.
                if (a.duration > 0) {
                    // One tenth of the quarter-turn rate: 0.0785 rad per 600 delta units, so over
                    // the scale-up and spin, about 1200 units, phase reaches about 0.157.
                    a.phase += 0.785f / a.duration * interpolation * 0.1f; // Sinusoidal advancement
                }
                break;
            default:
                break;
        }
    }
    public static void restart(PopupEffect a){
        // These type-4 values are set for every type; types 1, 2, 3 and 5 ignore amplitude,
        // duration and spin.
        a.posX=160;
        a.posY=240;
        a.amplitude=-300;
        a.duration = 600f;
        // tilt and phase are not set here; they rely on reset having zeroed them at construction
        // or at the end of a type-4 run.
        a.spin=0;
        // Rewinding the timer and clearing inPhase make any type start again from its entry phase.
        a.timer.resetState();
        a.inPhase = false;
        a.playing = true;
    }
}
