package app.achievements;

import android.graphics.PointF;

import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import com.ralrozo.swipedgeo.R;
import com.ralrozo.swipedgeo.Board;

import app.alerts.AnimatedSprite;
import app.alerts.FadeController;
import app.alerts.ParticleSystem;
import app.alerts.Tween;
import app.coin.GameProgress;
import app.coin.SoundPlayer;
import app.render.SpriteRenderer;

import map.view.Bounds;
import map.view.Scene;

/*
  GIFT / REWARD ANIMATION CONTROLLER
  - Controls gift flying + unboxing animation
  - Uses FadeController for smooth show/hide logic
  - Sets up a particle burst when the gift starts
  - Plays sounds when reward appears
  - Grants reward to player
  - Opens LuckyWheel after unboxing
 */
public class GiftGame
{
    //Rate at which the scaling angle grows per frame time

    private static final float SCALE_DIAGONAL = 0.09f;

    //Speed for gift flying across screen

    private static final float SPEED_GIFT = 0.001f;

    //Angle used for scaling gift

    private static float angle;

    //Progress of gift from 0 to 1

    private static float progress;

    //Tracks if gift already arrived

    private static boolean arrived;

    //Time when gift arrives

    private static long arrival;

    /*
      PUBLIC STATE FLAGS
     */

    public static boolean rewardGiven;
    /**
     * Both flags are cleared again by start(); finished is also cleared when the opening animation
     * begins.
     */
    public static boolean active;
    public static boolean finished;
    public static int rewardLevel;
    public static boolean blastPlayed;

    //Gift world coordinates

    private static float[] giftCoordinates;

    //Reward type
    public static int giftType;
    private static long beginTime;

    //Fade visibility control
    final static FadeController clock = new FadeController();

    //Animated particle burst
    public final static ParticleSystem burst = new ParticleSystem(50);

    //Animated sprite for unboxing
    private static final AnimatedSprite gameSprite = new AnimatedSprite(false);

    //Model for gift movement

    private final Tween waveModel = new Tween();

    /*
    ADD COLLECTED GIFTS
    Saves number of gifts collected total
    */

    public static void addCollectedGifts(int amount)
    {
        // Read-then-write on the stored count, so a negative amount lowers it. The key must match
        // the one read in getCollectedGiftCount().
        int count = getCollectedGiftCount() + amount;
        IGT_GameActivity.settings.setInt("collectedgiftcount", count, true);
    }

    /*
     DRAW + UPDATE GIFT BOX ANIMATION
     Controls:
     Flying gift
     unboxing animation
     reward reveal
     */

    public static void updateGift()
    {

        //Get frame time

        float dt = GameRenderer.currentFrameTime -
                GameRenderer.previousFrameTime;

        //Update scaling angle over time

        angle += SCALE_DIAGONAL * dt;

        //Increase movement progress

        progress += dt * SPEED_GIFT;

        //Once angle hits 90 degrees the gift opens

        if (angle >= 90)
        {
            // Clamped so the sine term peaks at 1. The box then stays at (40 + 120) * scale = 160
            // * scale. With SCALE_DIAGONAL 0.09 this takes a frame-time total of 1000, the same
            // total SPEED_GIFT 0.001 needs to bring progress to 1.
            angle = 90;

            //Save arrival time once

            if (!arrived)
            {
                // Recorded only on the first frame the angle reaches 90. The 500 ms hold below is
                // measured from this moment.
                arrival = System.currentTimeMillis();
                arrived = true;
            }
        }

        //Clamp progress

        if (progress >= 1)
            progress = 1;

        //Calculate gift movement path

        PointF giftcoordinates =
                Board.curvePoint(progress, giftCoordinates[0], giftCoordinates[1],
                        SpriteRenderer.toDeviceX(160), SpriteRenderer.toDeviceY(440),
                        SpriteRenderer.toDeviceX(160),
                        SpriteRenderer.toDeviceY(240));

        //Calculate gift scaling

        float width = (40 + 120 * (float) Math.sin(Math.toRadians(angle))) *
                Scene.getScale();

        // Same formula as width, so the box stays square: 40 * scale at angle 0, 160 * scale at
        // 90.
        float height = (40 + 120 * (float) Math.sin(Math.toRadians(angle))) *
                Scene.getScale();

        // There are three phases: flying while the angle is under 90, a 500 ms hold at full size,
        // then the opening sprite.
        if (angle < 90)
        {
            //Draw falling gift box

            SpriteRenderer.drawTexture(R.drawable.giftbox,false,
                    SpriteRenderer.toLogicalX(giftcoordinates.x),
                    SpriteRenderer.toLogicalY(giftcoordinates.y),
                    SpriteRenderer.toLogicalX(width),
                    SpriteRenderer.toLogicalY(height),
                    0,
                    0,
                    0.25f,
                    0.5f,
                    0.5f,
                    0.5f);
        }
        else if(angle >= 90 && System.currentTimeMillis() - arrival <= 500)
        {
            //Hold gift box on screen before opening

            SpriteRenderer.drawTexture(R.drawable.giftbox,false,
                    SpriteRenderer.toLogicalX(giftcoordinates.x),
                    SpriteRenderer.toLogicalY(giftcoordinates.y),
                    SpriteRenderer.toLogicalX(width),
                    SpriteRenderer.toLogicalY(height),
                    0,
                    0,
                    0.25f,
                    0.5f,
                    0.5f,
                    0.5f);
        }
        else
        {
            //Gift animation only plays once

            if(!blastPlayed)
            {

                //Reset animation frame

                finished = false;
                gameSprite.reset();
                // Set before grantReward() so the reward and sound fire once per start(); only
                // start() clears it.
                blastPlayed = true;

                if (GameScreen.isSoundEnabled())
                    SoundPlayer.play(R.raw.paperblast_sud);

                //Give reward and open wheel

                grantReward();
            }

            //Draw opening gift animation

            gameSprite.drawGridFrame(R.drawable.giftbox,"",
                    SpriteRenderer.toLogicalX(giftcoordinates.x),
                    SpriteRenderer.toLogicalY(giftcoordinates.y),
                    SpriteRenderer.toLogicalX(width),
                    SpriteRenderer.toLogicalY(height),
                    0.5f,
                    0.5f,
                    16,
                    8,
                    2);

            SpriteRenderer.toLogicalX(giftcoordinates.x - width/2 + 70);
            SpriteRenderer.toLogicalY(giftcoordinates.y - height);
        }
    }

    /*
     GET TOTAL NUMBER OF COLLECTED GIFTS
    */

    public static int getCollectedGiftCount() {
        // Returns 0 when nothing has been saved yet.
        return IGT_GameActivity.settings.getInt("collectedgiftcount", 0,false);
    }


    /**
     * Frame delta / 1000 * 2, e.g. a delta of 16 gives a step of 0.032. The wave amplitude is 10 *
     * scene scale.
     */
    private float computeProgressStep() {

        float rawStep = (GameRenderer.currentFrameTime - GameRenderer.previousFrameTime) / 1000.0f;
        rawStep *= 2.0f;

        float waveAmount = Scene.getScale() * 10.0f;
        float result = waveModel.updateWave(rawStep, waveAmount, 1.0f, 0.9f);

        // Whenever the wave time reads 0, beginTime restarts, so update() holds the box still for
        // another second before bobbing resumes.
        if (waveModel.getWaveTime() == 0.0f) {
            beginTime = System.currentTimeMillis();
        }

        return result;
    }

    /*
      START GIFT ANIMATION
      gridStartId, gridEndId = ids used to look up the gift's path
      inObjectCount = gift type
      rewardLvl = reward level
     */

    public static void start(int gridStartId, int gridEndId, int inObjectCount
            , int rewardLvl)
    {
        //Reset movement values

        angle = 0;
        // All per-gift state is reset so a new start() replays the flight from the beginning and
        // can grant again. The path array then needs at least two entries, read as the start x and
        // y.
        progress = 0;
        arrived = false;
        blastPlayed = false;
        finished = false;
        arrival = 0;

        //Get path coordinates

        giftCoordinates = Bounds.pathFor(gridStartId, gridEndId);

        //Store gift type and reward level

        giftType = inObjectCount;
        // Kept for grantReward(), which runs only when the opening phase begins.
        rewardLevel = rewardLvl;
        active = true;

        //Particle burst settings

        burst.deactivateAll();

        // Earlier particles are deactivated first so a new burst doesn't mix with leftovers.
        burst.emitFountain(

                160f, 210f,

                40, 40,

                4f, 10f,

                2, 4,

                5,

                921750175,

                922673696,

                923597217,

                924520738,

                925444259,

                135261503,

                1434391340,

                1801816891

        );

        if (GameScreen.isSoundEnabled())
            SoundPlayer.play(R.raw.giftbox_sud);
    }

    /*
      GRANT REWARD TO PLAYER
      Determines reward type and saves it
     */

    private static void grantReward()
    {
        // Only gift types 500 to 505 record a reward. Any other type records nothing and leaves
        // the wheel's reward type as it was, yet the wheel still opens below.
        if(giftType == 500)
        {
            GameScreen.setRewardType(1,rewardLevel);
            LuckyWheel.setRewardType(0);
        }

        if(giftType == 501)
        {
            GameScreen.setRewardType(2,rewardLevel);
            LuckyWheel.setRewardType(1);
        }

        if(giftType == 505) {
            GameScreen.setRewardType(3, rewardLevel);
            LuckyWheel.setRewardType(5);
        }

        if(giftType == 502) {
        GameScreen.setRewardType(101, rewardLevel);
        LuckyWheel.setRewardType(101);
        }

        if(giftType == 503) {
        GameScreen.setRewardType(102, rewardLevel);
        LuckyWheel.setRewardType(102);
        }

        if(giftType == 504) {
        GameScreen.setRewardType(103, rewardLevel);
        LuckyWheel.setRewardType(103);
        }

        //Open lucky wheel

        LuckyWheel.active = true;
        // The wheel's slot count comes from the reward level, capped at 5 to fit the five
        // slotProgress entries. Levels under 5 pass through unchanged.
        LuckyWheel.slotCount = rewardLevel;

        if(LuckyWheel.slotCount >= 5)
            LuckyWheel.slotCount = 5;

        // All five slots are cleared whatever slotCount is.
        for(int i = 0;i < 5;i++)
            LuckyWheel.slotProgress[i] = 0;

        rewardGiven = false;
        LuckyWheel.setCurve(150,
                223,
                200,
                280,
                160,
                50,
                135,
                35);
    }

    /*
      MAIN UPDATE LOOP
      Draws gift boxes on unlocked map levels
     */

    public void update() {

        // Nothing is drawn until the fade reports visible.
        clock.updateAlphaSteps(10.0f, 15, 16);
        if (!clock.isVisible()) return;

        float step = 0.0f;

        // Zero means not yet started. The first visible frame seeds it, so bobbing begins one
        // second later.
        if (beginTime == 0L) {
            beginTime = System.currentTimeMillis();
        }

        if (System.currentTimeMillis() - beginTime >= 1000L) {
            step = computeProgressStep();
        }

        // Assumes levelPoints holds at least 506 entries.
        for (int i = 0; i < 506; i++) {

            if (MapManager.levelPoints[i].unlocked) {

                LevelStats levelStats = GameProgress.getEntry(MapManager.levelPoints[i].levelId);

                // Only entries of type 101 that are not done show a box; levels with no stats
                // entry are skipped.
                if (levelStats != null && levelStats.pointType == 101 && !levelStats.visited) {

                    levelStats.bounds.set(levelStats.mapX, levelStats.mapY, 20.0f, 20.0f, 0.5f, 1.0f);

                    // The step is subtracted from y, so the box rises and falls by the wave
                    // amount.
                    SpriteRenderer.drawTexture(R.drawable.giftbox, false,
                            levelStats.bounds.x, levelStats.bounds.y - step,
                            levelStats.bounds.width, levelStats.bounds.height,
                            0.0f, 0.0f, 0.25f, 0.5f, clock.getProgress(), 0.5f, 1.0f);
                }
            }
        }
    }
}
