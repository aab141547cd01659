/*
 * Runs the game's front end: the main menu, the world map with its intro tour and HUD, the level
 * popup, the reward tab and the buttons inside a level. Nearly all state is static and shared with
 * GameRenderer, Board, SplPowerManager, Haptics and the map classes. prepare fixes the background
 * window and intro timers before createButtons builds every Sprite button with this screen as
 * listener. Each frame onDraw picks what to draw from screenState and GameRenderer's screen state,
 * onTouch routes a touch to the buttons valid in that state, and onSpriteTapped acts on the tapped
 * button's image id and type. Screen changes are queued by setPanelFlags and played as a black
 * curtain by updateTransition and handleTransition, while rewards go through setRewardType,
 * drawRewardBar and applyPendingReward.
 */
package com.ralrozo.an.swipedgeo;

import android.content.Context;
import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameMode;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.widget.Scroller;
import android.widget.Toast;

import com.ralrozo.an.gllibrary.music.BackgroundMusic;
import com.talrolin.slib.IGT_Preference;

import ads.AdManager;
import ads.RewardedAdManager;
import app.easing.LinearMap;
import app.alerts.AnimatedSprite;
import app.alerts.BeeManager;
import app.alerts.Particle;
import core.IntroState;
import app.alerts.FishManager;
import app.alerts.Tween;
import app.alert.PrivacyPolicyView;
import app.alert.RateItScreen;
import app.render.QuadRenderer;
import app.render.SpriteRenderer;
import app.achievements.MapManager;
import app.coin.CoinBoard;
import app.coin.FontStyles;
import app.coin.FriendsScreen;
import hud.Layout;
import app.coin.Haptics;
import app.coin.SoundPlayer;
import app.coin.GameProgress;
import app.coin.StateHolder;
import game.board.SplPowerManager;
import app.achievements.Achievements;
import app.alerts.FadeController;
import app.alerts.GatePopup;
import app.achievements.LevelStats;
import app.achievements.LuckyWheel;
import map.MapHud;
import map.MapMenu;
import map.MapPoints;
import app.achievements.MapRenderer;
import app.achievements.SceneManager;
import app.achievements.MapLevels;
import map.RewardAnimation;
import map.view.Bounds;
import mapview.Camera;
import map.view.MapView;
import app.board.SnowFallLevel;
import app.board.TargetSequence;
import app.board.ReducingCandyMode;
import app.board.BringMeDownLevels;
import app.board.BoardLogic;
import app.board.CatchTheFlagMode;
import app.board.SpiderGame;
import app.board.FreezingLevels;
import app.board.ButterflyMode;
import app.hud.CloudRestore;
import app.hud.HudScreen;
import social.MapScreen;
import app.hud.MoreGamesPanel;
import app.hud.LeaderboardScreen;
import app.hud.InviteFriendsSync;
import app.hud.FriendSync;
import app.alerts.IntroScreen;
import game.board.LevelUpScreen;
import game.sprite.GameMenu;
import game.sprite.SlideTransition;
import game.sprite.Sprite;
import game.sprite.SpriteListener;

import com.ralrozo.swipedgeo.InAppUpdate;
import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameHolder;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import com.ralrozo.swipedgeo.LifeManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/**
 * Only the main-menu and intro-logo animation state lives in instance fields; buttons, rewards,
 * transitions and map state are static and are read directly by the renderer, the board and the
 * map classes. onSpriteTapped and onTouch belong to this object because createButtons gives every
 * Sprite it builds this screen as its listener, so one screen receives every button tap.
 */
public class GameScreen extends GameHolder implements SpriteListener {
    /**
     * hudTween runs from hudFrom to hudTo with ease type hudEase in onDraw, and the result lifts
     * the coin, life and wheel bars by that many units. Every return to the map in this class sets
     * 80, 0 and 4, so the bars drop from 80 units above the screen edge and settle at offset 0.
     */
    public static float hudFrom;
    public static float hudTo;
    public static int hudEase;
    /**
     * Holds the result of hudScene.update() for the current frame. When it is true, onDraw snaps
     * mapCamera back, hides the map HUD and clears the map particles, and the arrival branch is
     * skipped for that frame.
     */
    public static boolean mapChanged;
    /**
     * Created by startIntro, so it is null before that call. onDraw advances it on every map frame
     * while the intro world is ready or MapMenu.touring is set, and resets it when the tour
     * reaches point 9.
     */
    public static Tween tourTween;
    public static float sway;
    /**
     * These button sprites stay null until createButtons runs. onTouch, onDraw and the draw
     * helpers call them with no null check, so createButtons has to run before the first frame or
     * touch reaches this screen.
     */
    public static Sprite restoreButton;
    public static Sprite cancelButton;
    public static Sprite exitYesButton;
    public static Sprite restartButton;
    /**
     * Sub-screen used while GameRenderer is in state 1: 0 draws the main menu and routes its
     * touches, 1 does the same for the map. The constructor sets 0 and changeState sets any other
     * value.
     */
    private static int screenState;
    public static Sprite skipIntroButton;
    private static Sprite connectFriendsButton;
    public static Sprite skipTourButton;
    /**
     * Kind of reward on the tab: 1 coins, 2 lives, 3 the count that SplPowerManager keeps under id
     * 3 and shows with the lucky wheel icon, and 101 to 103 the three special powers. 100 means no
     * reward. drawRewardBar writes 100 when the tab has slid away, and applyPendingReward credits
     * nothing for it.
     */
    private static int rewardKind;
    public static Sprite boyPosButton;
    private static Sprite playButton;
    public static Sprite achievementsButton;
    private static Sprite moreGamesButton;
    public static Sprite leaderboardButton;
    public static Sprite shopButton;
    public static Sprite exitNoButton;
    public static Sprite mapPlayButton;
    public static Sprite freeCoinsButton;
    public static Sprite retryButton;
    public static Sprite nextLevelButton;
    /**
     * Level the map should focus on once the pending move completes.
     */
    public static LevelStats pendingLevelStats;
    public static Sprite homeButton;
    /**
     * Three invisible touch areas over the power slots inside a level. Their type is the slot, 0
     * to 2, and their taps reach onSpriteTapped under image id 1000.
     */
    public static Sprite[] powerButtons;
    /**
     * Small plus buttons under the power slots. A tap opens the purchase prompt for power 101 +
     * type, or opens the shop if that prompt is already up.
     */
    public static Sprite[] powerPlusButtons;
    public static Sprite quitYesButton;
    public static Sprite quitNoButton;
    public static Sprite okButton;
    public static Sprite privacyButton;
    /**
     * rewardQueued keeps the reward tab on screen until its slide-out ends. rewardAmount is what
     * gets credited, and rewardLabel is the balance read when the reward was queued. The tab
     * therefore shows rewardLabel rising to rewardLabel + rewardAmount; a 50-coin reward on 250
     * coins counts from 250 up to 300.
     */
    public static boolean rewardQueued;
    public static int rewardAmount;
    public static int rewardLabel;
    /**
     * The three continue offers on the out-of-moves screen. onSpriteTapped charges 50, 75 and 100
     * coins for types 0, 1 and 2.
     */
    public static Sprite[] kiwiButtons;
    public static Sprite endGameButton;
    public static Sprite freeSwipesButton;
    public static Sprite luckyWheelButton;
    public static Sprite coinBarButton;
    public static Sprite lifeBarButton;
    public static Sprite wheelBarButton;
    public static Sprite luckyWheelBar;
    public static Sprite regionButton;
    public static Sprite worldButton;
    public static Sprite inAppButton;
    /**
     * Lucky wheel purchase buttons. Types 0, 1 and 2 check for 300, 500 and 2000 coins before
     * starting a spin purchase, and open the coin tab of the shop when there are too few.
     */
    public static final Sprite[] buyButtons = new Sprite[3];
    /**
     * Plus buttons on the map HUD bars. Type 0 opens shop tab 0, type 1 opens tab 1, and type 2
     * opens the wheel purchase panel on the lucky wheel screen.
     */
    public static final Sprite[] plusButtons = new Sprite[3];
    /**
     * Popup close buttons, each with type equal to its index: 0 closes the gate popup, 1 the wheel
     * purchase panel, 2 the level popup, 3 the power purchase prompt. Type 4 has no branch in
     * onSpriteTapped.
     */
    public static final Sprite[] popupCloseButtons = new Sprite[5];
    /**
     * Close buttons of the full screens, each with type equal to its index. onSpriteTapped handles
     * types 0, 1, 2, 4, 5 and 7; the other indexes do nothing when tapped.
     */
    public static final Sprite[] closeButtons = new Sprite[8];
    /**
     * The queued screen change written by setPanelFlags. [0] is 1 while the black curtain closes
     * and [1] is 1 while it reopens; [1] also keeps the map HUD hidden. [2] is the screenState
     * passed to changeState on reaching the map, and [3] is 2 for a level board and any other
     * value for the map.
     */
    public static final int[] panelFlags = new int[4];
    public static final Tween hudTween = new Tween();
    /**
     * Pause menu shared by the map and level screens. onTouch hands it each touch first and stops
     * there while GameMenu.menuOpen is set.
     */
    static final GameMenu menu = new GameMenu();
    /**
     * Close-button positions in the 320×480 layout, read by row index. popupCloseButtons uses rows
     * 0 to 4 and closeButtons rows 0 to 7, so the last rows are never read.
     */
    private static final int[][] closeButtonPositions = {
            {270, 86}, {285, 80}, {280, 60}, {265, 8}, {260, 53}, {290, 90}, {290, 90}, {290, 90}, {290, 90}, {290, 90}, {290, 90}
    };
    /**
     * The four corners of the tilted map quad, filled by computeCornerPoints: indexes 0 and 1 lie
     * on the top edge and 2 and 3 on the bottom edge.
     */
    private static final PointF[] corners = new PointF[4];
    /**
     * transitionTween drives the black curtain in updateTransition. menuTween is the main menu's
     * exit timeline drawn over the map, restarted forward by startNewGame. idleTween is only
     * reset, in resetMenu.
     */
    private static final Tween transitionTween = new Tween();
    private static final Tween menuTween = new Tween();
    private static final Tween idleTween = new Tween();
    /**
     * Level id of the popup last opened by finishLevel. While it is above 0, the popup and result
     * buttons log their taps with it, using code 1 for play, 2 for next level, 3 for retry and 4
     * for home.
     */
    public static int trackedLevel = 0;
    public static boolean continueRewardPending = false;
    /**
     * Asks onDraw to move the map on its next map frame. onDraw clears it once moveTo or jumpTo
     * has been issued, so setting it twice before a frame still gives one move.
     */
    public static boolean mapMoveRequested = false;
    /**
     * The texture window of the main-menu background, set by updateScreenBounds from
     * computeViewRect. aspectRatio is height / width / 1.5: 1.0 for a 320×480 screen and about
     * 1.19 for 1080×1920.
     */
    public static float uMin = 0.0F;
    public static float uMax = 0.0F;
    public static float vMin = 0.0F;
    public static float vMax = 0.0F;
    public static float aspectRatio = 0.0F;
    /**
     * Endpoints of tourTween. onDraw resets both to 100 when the tour reaches point 9, and ends
     * MapMenu.touring once the tween value falls to 0 or below.
     */
    public static float tourFrom = 100.0F;
    public static float tourTo = 100.0F;
    /**
     * Records which of the two buttons, friends or play, opened the nickname prompt instead of
     * doing its normal action. onSpriteTapped clears both flags at the start of every tap.
     */
    public static boolean friendsNameRequested = false;
    public static boolean playNameRequested = false;
    /**
     * Counts taps on the lucky wheel bar for the bonus in onSpriteTapped; the count goes back to 0
     * once the bonus is paid.
     */
    public static int luckyTapCount = 0;
    /**
     * Whether MapLevels.lastPosition is on screen. onDraw refreshes it on each frame that draws
     * the map HUD.
     */
    private static boolean focusVisible = false;
    /**
     * Right edges of the coin bar and the life bar on the map HUD. startIntro fits them to the
     * screen and drawLifeBar reads them.
     */
    private static float coinBarX = 0.0F;
    private static float lifeBarX = 0.0F;
    private static float extraBarX = 0.0F;
    private static int badgeCount = 99;
    /**
     * Both flags are raised by setPendingLevel. While hasPendingLevel is set, the jump that onDraw
     * makes at the tour's start or end point targets pendingLevelStats. Both flags drop when the
     * map reports arrival.
     */
    public static boolean hasPendingLevel = false;
    public static boolean pendingLevelReady = false;
    /**
     * Wave timers for the bobbing friends and shop buttons. startIntro creates them with first
     * waves 2 s and 5 s ahead, and a tap on play moves both to now.
     */
    private Tween firstTimer;
    private Tween secondTimer;
    final float zoomStep;
    /**
     * Pieces of the intro logo: the formation animation that rises under the boy, the map bounds
     * of the formation and of the boy, and floatTween for the rise.
     */
    private final AnimatedSprite formationSprite;
    private final Bounds boyBounds;
    private final Bounds formationBounds;
    private final AnimatedSprite boySprite;
    private final Tween floatTween;
    public float[] speedSteps;
    /**
     * Length of the main-menu timeline, in the same units as elapsed. Button alphas are elapsed /
     * duration, so at elapsed 500 the buttons are fully shown.
     */
    public float duration;
    /**
     * Tweens and state for drawMainMenu. The two leaf tweens and the fan tween loop. titleBob
     * swings between -0.1 and 0.1 with titleBobDir as its direction, scaleAnim steps between 1 and
     * 4 with scaleDir as its direction, and leafSwayX is the sway amplitude.
     */
    Tween leafTweenA;
    Tween leafTweenB;
    Tween fanTween;
    float titleBob;
    float titleBobDir;
    float scaleDir;
    float leafSwayX;
    float scaleAnim;
    /**
     * Intro-logo timing. logoPhase is set while the formation plays, and logoTimerRunning then
     * holds for one second from logoStartTime. transitionPending together with lastTransitionTime
     * makes an 800 ms pause after each map arrival. logoActive makes onDraw call
     * drawIntroAnimation.
     */
    private long lastTransitionTime;
    private boolean logoPhase;
    private long logoStartTime;
    private boolean logoTimerRunning;
    private boolean transitionPending;
    private boolean logoActive;


    /**
     * Sets only the instance animation state. The button sprites come later from createButtons,
     * and firstTimer, secondTimer and tourTween come later from startIntro.
     */
    public GameScreen(Context context) {
        super(context);
        this.zoomStep = 0.1F;
        this.formationSprite = new AnimatedSprite(false);
        this.boyBounds = new Bounds();
        this.formationBounds = new Bounds();
        this.boySprite = new AnimatedSprite(false);
        this.floatTween = new Tween();
        this.speedSteps = new float[]{10.0F, 20.0F, 30.0F, 40.0F, 50.0F, 80.0F, 90.0F, 110.0F, 150.0F, 180.0F};
        this.duration = 500.0F;
        this.leafTweenA = new Tween();
        this.leafTweenB = new Tween();
        this.fanTween = new Tween();
        this.titleBob = 1.0F;
        this.titleBobDir = 1.0F;
        this.scaleDir = 1.0F;
        this.leafSwayX = 2.0F;
        this.scaleAnim = 1.0F;
        this.lastTransitionTime = 0L;
        this.logoPhase = false;
        this.logoStartTime = 0L;
        this.logoTimerRunning = false;
        this.transitionPending = false;
        this.logoActive = false;
        // screenState is static, so each new screen starts back on the main menu even if an
        // earlier instance left it on the map.
        GameScreen.screenState = 0;
    }

    /**
     * Reads the Music setting, which defaults to true, and returns false while
     * IGT_GameActivity.settings is still null. The sound and notification getters read settings
     * with no such check, so they need settings to be loaded.
     */
    public static boolean isMusicEnabled() {
        IGT_Preference pref = IGT_GameActivity.settings;
        if (pref != null) {
            return pref.getBoolean("Music", true, false);
        }
        return false;
    }

    public static boolean isNotificationEnabled() {
        return IGT_GameActivity.settings.getBoolean("Notification", true, false);
    }

    public static boolean isSoundEnabled() {
        return IGT_GameActivity.settings.getBoolean("Sound", true, false);
    }

    /**
     * Used by the next-level button on the results screen. It queues the curtain back to the map
     * (state 1, kind 1) and shows the map HUD. If no gate popup is up, popupPending asks
     * updateTransition to open the next level's popup once the map is back. With the gate popup
     * up, no popup is queued, and the level popup's close button is placed at 290, 90 instead.
     */
    public static void openNextLevel() {
        setPanelFlags(true, false, 1, 1);
        MapHud.setVisible(true);
        popupPending = false;
        if (!gatePopup.active) {
            popupPending = true;
        } else {
            popupCloseButtons[2].placeWithPivot(290.0F, 90.0F, 25.0F, 25.0F, 0.5F, 0.5F, 0.0F, 0.0F, 1.0F, 1.0F);
        }
        isMusicEnabled();
    }

    /**
     * Registers each asset under a fixed integer id that later draw calls pass in place of an
     * R.drawable id. For example, drawIntroAnimation draws the boy's idle sheet with -1534745112,
     * and drawRewardBar uses the ids of the genie, hammer and knife sheets. The last five calls
     * load packed atlases together with their JSON frame lists.
     */
    public static void loadGameTextures(Context context) {
        SpriteRenderer.loadTextureFromAsset(context, 1292063121, "Map/Map_Objects/Map_Gates/sa_gate1_closed.png", false);
        SpriteRenderer.loadTextureFromAsset(context, 1219455180, "Map/Map_Objects/Map_Gates/na_gate1_closed.png", false);
        SpriteRenderer.loadTextureFromAsset(context, 1348537899, "Map/Map_Objects/Map_Gates/na_gate2_closed.png", false);
        SpriteRenderer.loadTextureFromAsset(context, 1477620618, "Map/Map_Objects/Map_Gates/na_gate3_closed.png", false);
        SpriteRenderer.loadTextureFromAsset(context, 402903701, "Map/Map_Objects/Map_Gates/asia_gate1_closed.png", false);
        SpriteRenderer.loadTextureFromAsset(context, 531986420, "Map/Map_Objects/Map_Gates/asia_gate2_closed.png", false);
        SpriteRenderer.loadTextureFromAsset(context, 661069139, "Map/Map_Objects/Map_Gates/asia_gate3_closed.png", false);
        SpriteRenderer.loadTextureFromAsset(context, 790151858, "Map/Map_Objects/Map_Gates/asia_gate4_closed.png", false);
        SpriteRenderer.loadTextureFromAsset(context, 846077035, "Map/Map_Objects/Map_Gates/au_gate1_closed.png", false);
        SpriteRenderer.loadTextureFromAsset(context, 820619759, "Map/Map_Objects/Map_Gates/sa_gate1_open.png", false);
        SpriteRenderer.loadTextureFromAsset(context, -1650961430, "Map/Map_Objects/Map_Gates/na_gate1_open.png", false);
        SpriteRenderer.loadTextureFromAsset(context, -1847474935, "Map/Map_Objects/Map_Gates/na_gate2_open.png", false);
        SpriteRenderer.loadTextureFromAsset(context, -2043988440, "Map/Map_Objects/Map_Gates/na_gate3_open.png", false);
        SpriteRenderer.loadTextureFromAsset(context, 1163828211, "Map/Map_Objects/Map_Gates/asia_gate1_open.png", false);
        SpriteRenderer.loadTextureFromAsset(context, 967314706, "Map/Map_Objects/Map_Gates/asia_gate2_open.png", false);
        SpriteRenderer.loadTextureFromAsset(context, 770801201, "Map/Map_Objects/Map_Gates/asia_gate3_open.png", false);
        SpriteRenderer.loadTextureFromAsset(context, 574287696, "Map/Map_Objects/Map_Gates/asia_gate4_open.png", false);
        SpriteRenderer.loadTextureFromAsset(context, 610100041, "Map/Map_Objects/Map_Gates/au_gate1_open.png", false);
        SpriteRenderer.loadTextureFromAsset(context, 641911462, "Game/Characters/boy_clap.png", false);
        SpriteRenderer.loadTextureFromAsset(context, 1999285284, "Game/Characters/boy_excitment.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 659234684, "Game/Characters/boy_fall.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, -1534745112, "Game/Characters/boy_ideal.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 936035740, "Game/Characters/boy_joy.png", false);
        SpriteRenderer.loadTextureFromAsset(context, -777127255, "Game/Characters/boy_jump.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 56677415, "Game/Characters/boy_jumpspin.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, -1980279637, "Game/Characters/boy_pointdown.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 1777775378, "Game/Characters/boy_pointup.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 725251634, "Game/Characters/boy_run.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 1611566023, "Game/Characters/boy_sad.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 167848789, "Game/Characters/boy_stop.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 1103368431, "Game/GameTextures/Butterfly/bee_1.png", false);
        SpriteRenderer.loadTextureFromAsset(context, -646044808, "Game/GameTextures/count_glow.png", false);
        SpriteRenderer.loadTextureFromAsset(context, -1522974889, "Game/SplPowers/genie_1024x128.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 1202179530, "Game/NegPowers/Goblin/goblin_joy_256.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 529414699, "Game/NegPowers/chuzzle/chuzzle_ideal.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, -175676999, "Game/NegPowers/chuzzle/chuzzle_anger.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, -1934904819, "Game/NegPowers/Alien/alien_ideal.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 1636522203, "Game/NegPowers/Bird/bird_ideal.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 2014384233, "Game/NegPowers/Goblin/goblin_ideal_256.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 369394730, "Game/LevelPowers/WitchMini/santa_static.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 211428528, "Game/LevelPowers/Monkey/monkey_static.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 1830665182, "Game/LevelPowers/Chimp/angel_static.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 203344165, "Game/LevelPowers/Horizontal/sprite.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 992298857, "Game/LevelPowers/Vertical/smoke_vert.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 460171068, "Game/LevelPowers/Horizontal/smoke_hori.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 377184028, "Game/GameTextures/RevealIt/hidd_2x2.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 405813179, "Game/GameTextures/RevealIt/hidd_2x3.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 434442330, "Game/GameTextures/RevealIt/hidd_2x4.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 463071481, "Game/GameTextures/RevealIt/hidd_2x5.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, -2146343782, "Game/GameTextures/RevealIt/hidd_3x3.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, -2117714631, "Game/GameTextures/RevealIt/hidd_3x4.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, -2089085480, "Game/GameTextures/RevealIt/hidd_3x5.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, -2060456329, "Game/GameTextures/RevealIt/hidd_3x6.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, -432162598, "Game/GameTextures/RevealIt/hidd_4x2.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, -374904296, "Game/GameTextures/RevealIt/hidd_4x4.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, -346275145, "Game/GameTextures/RevealIt/hidd_4x5.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, -317645994, "Game/GameTextures/RevealIt/hidd_4x6.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 1339276888, "Game/GameTextures/RevealIt/hidd_5x3.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 1367906039, "Game/GameTextures/RevealIt/hidd_5x4.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, -1241509224, "Game/GameTextures/RevealIt/hidd_6x2.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, -1212880073, "Game/GameTextures/RevealIt/hidd_6x3.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, -1126992620, "Game/GameTextures/RevealIt/hidd_6x6.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 896163559, "Game/GameTextures/bluestar.png", false);
        SpriteRenderer.loadTextureFromAsset(context, -640023607, "Game/SplPowers/genie_static.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 635491391, "Game/SplPowers/knife_anim.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, -1498771680, "Game/SplPowers/hammer_anim.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 1408420715, "Game/NegPowers/Goblin/goblin_red_ideal.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 277963832, "Lucky Wheel/wheelbody.png", false);
        SpriteRenderer.loadTextureFromAsset(context, -1027087676, "Lucky Wheel/arrow.png", false);
        SpriteRenderer.loadTextureFromAsset(context, 1503957081, "Lucky Wheel/luckywheel_timebg.png", false);
        SpriteRenderer.loadAtlas(context, 1416733338, "Game/Fruits/fruits.png", "Game/Fruits/fruitsJson.json");
        SpriteRenderer.loadAtlas(context, 240896657, "Common/edges.png", "Common/edgesJson.json");
        SpriteRenderer.loadAtlas(context, 17827667, "Map/Map_Objects/mapObjects.png", "Map/Map_Objects/mapObjectsJson.json");
        SpriteRenderer.loadAtlas(context, -1053373691, "Achievements/achievementsPacker.png",
                "Achievements/achievementsPackerJson.json");
        SpriteRenderer.loadAtlas(context, -1770283475, "Game/GameTextures/game.png", "Game/GameTextures/gameJson.json");
    }

    /**
     * Resets the map state first, then loads the map point texture and allocates render targets by
     * slot number. onDraw renders the zoomed-in map into slot 1 and warps it onto MapView.corners.
     * Slot 2 is sized to Layout's target size and the other slots to the full screen.
     */
    public static void createRenderTargets(Context context) {
        prepareMap();
        SpriteRenderer.loadTextureFromStream(context, -1600638034, "Map/Map_Objects/map_point.ktx", true);
        SpriteRenderer.createRenderTargetEx(3, IGT_GameActivity.screenWidth, IGT_GameActivity.screenHeight, true, true);
        SpriteRenderer.createRenderTarget(4, IGT_GameActivity.screenWidth, IGT_GameActivity.screenHeight, true);
        SpriteRenderer.createRenderTarget(6, IGT_GameActivity.screenWidth, IGT_GameActivity.screenHeight, true);
        SpriteRenderer.createRenderTarget(1, IGT_GameActivity.screenWidth, IGT_GameActivity.screenHeight, false);
        SpriteRenderer.createRenderTarget(5, IGT_GameActivity.screenWidth, IGT_GameActivity.screenHeight, true);
        SpriteRenderer.createRenderTarget(2, Layout.targetWidth, Layout.targetHeight, true);
    }

    /**
     * Loads the UI textures by resource id, and draw calls later use the same id. The two
     * background images are scaled to 480×480 on load, and drawMainMenu shows only the uMin..uMax
     * by vMin..vMax window of them.
     */
    public static void loadUiTextures(Context context) {
        System.currentTimeMillis();
        SpriteRenderer.loadTextureFromResource(context, R.drawable.endpoint_map_subpoints_blue);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.endpoint_map_subpoints);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_mapport);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.about);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.about_text);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.addsharecode_bg);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.aero);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.alert_2);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.alert_common);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.alert_square);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.bar_tap);
        SpriteRenderer.loadTextureScaled(context, R.drawable.bg_mainland, 480, 480);
        SpriteRenderer.loadTextureScaled(context, R.drawable.bg_mainscreen, 480, 480);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.bg_target_taps);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.blackfishswim);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.border_left);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.border_right);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.border_top);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.boy_levelup);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.bronze);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_acheivement_alert);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_acheivement_mainmenu2);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_acheivement_map);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_add_friend);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_add_friends);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_asklife);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_buy_no);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_buy_yes);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_cancel);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_close);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_close_2);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_close_3);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_connect_friends);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_copy);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_endgame);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_exit_no);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_exit_yes);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_restart);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_f_ask);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_f_remove);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_free_coins);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_free_life);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_free_swipes);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_friends);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_home_80);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_inapp);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_inapp_buy);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_inapp_buy_red);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_inbox_spin);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_introvideo);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_kiwi);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_leaderboard_alert);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_leaderboard_mainmenu1);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_leaderboard_map);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_level_leader);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_luckywheel);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_mapplay);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_messages);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_moregames_round);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_namechange);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_nextlevel);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_no);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_ok);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_play);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_plus);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_privatepolicy);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_profile_map);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_quit_no);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_quit_yes);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_region);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_restore);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_retry);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_send_feedback);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_sendlife);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_shop);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_skip_intro);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_store_link);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_strawberry);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_strawberry_long);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_world);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.btn_yes);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.buy_bar);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.c1);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.c2);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.c3);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.c4);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.c5);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.chain_tab_android);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.circle);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.coin);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.coin_bar);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.coin300draw);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.coin1000draw);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.coin2000draw);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.coin6000draw);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.coin12000draw);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.coin20000draw);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.combo_plus);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.cr);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.delicious);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.disable);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.dolphin_100);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.dot);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.f_add);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.f_ask);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.f_title);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.f_unfriend);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.fan);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.fb_alert);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.fb_bar);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.fbalert);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.finish_dock);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.formation);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.friends_bg);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.gameover);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.giftbox);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.glow3);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.gold);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.grapes);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.hand_hd);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.hand_tap);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.heart);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.holding_boy);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.home);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.inapp_combo_bg);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.inapp_top_bar);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.inapp_top_disable);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.inapp_top_enable);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.inapp_topleft_disable);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.inapp_topleft_enable);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.inapp_topright_disable);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.inapp_topright_enable);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.inapp_ul_life_bg1);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.info);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.inner_notification);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.juicy);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.label);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.leaderboard_bg);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.leaderboard_tag);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.leaf_coins);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.leaf_combo);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.leaf_power);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.leaf1);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.leaf2);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.leaf3);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.leaf4);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.leaf5);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.me_level_leader_bg);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.level_leader_bg);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.levelup);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.levelup_bg);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.life_purchase_bg_green);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.luckywheel_bar);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.map_boy_pos);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.map_point_glow);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.level_bg);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.me_level_bg);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.moregame_title);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.mouthwatering);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.music);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.name_bar);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.no_moretaps_alert);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.notification);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.notify_boy2);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.pause);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.play_badge);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.play_base);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.playerboard_fs2_1);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.power_base);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.power_count);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.ptl_1_green);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.ptl_1_orange);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.ptl_1_purple);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.ptl_1_watermelon);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.ptl_1_yellow);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.ptl_2_green);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.ptl_2_orange);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.ptl_2_purple);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.ptl_2_watermelon);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.ptl_2_yellow);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.pulpy);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.rateit_alert);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.removeads_bar);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.retry);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.scoreboard_ice);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.scoreboard_rock);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.scoreboard_wood);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.settings);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.share_getlife);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.share_mail);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.share_msg);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.share_other);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.share_whatsup);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.silver);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.sound);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.spark);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.spark_yellow);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.spl_powers);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.splpower_dock);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.star_center);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.star_disable_center);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.star_disable_left);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.star_disable_right);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.star_ice);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.star_left);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.star_point);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.star_right);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.star3_disable);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.star3_enable);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.tag_type2);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.tap_bg_forest);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.tap_bg_ice);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.tap_bg_wood);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.tasty);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.text_bar);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.text_friends);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.text_moregames);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.text_shop);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.tick);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.tile_blue);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.tile_green);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.tile_purple);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.tile_red);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.tile_yellow);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.tint);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.tint_black);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.title);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.top_forest);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.top_ice);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.top_wood);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.icon_update);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.line1);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.line2);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.line3);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.line4);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.bg_leader_friends);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.bg_leader_me);
    }

    /**
     * Loads the two sea frames, kept apart from loadUiTextures.
     */
    public static void loadSeaTextures(Context context) {
        SpriteRenderer.loadTextureFromResource(context, R.drawable.sea_1);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.sea_2);
    }

    /**
     * Copies string entries into the editor; entries that are not strings are reported and skipped.
     */
    public static void copyPreferences(Map<String, ?> map, SharedPreferences.Editor editor) {
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            try {
                Map.Entry entry = (Map.Entry) iterator.next();
                // The loop only fills the editor; the caller has to commit or apply it for
                // anything to be stored. Because the catch is inside the loop, one failed entry
                // does not stop the entries after it.
                editor.putString((String) entry.getKey(), (String) entry.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws the reward tab: it slides down from the top, credits the reward once it is in place,
     * counts the label up while the icon grows, then slides out. rewardTween gives the direction:
     * restarted with true it slides in, restarted with false it slides out. Only the finished
     * slide-out clears rewardQueued.
     */
    public static void drawRewardBar() {
        float barY;
        float countAdd;
        // Sliding in, the tab moves from y -100 to -40. countAdd stays 0, so the label still shows
        // the old balance.
        if (StateHolder.rewardTween.isLooping()) {
            barY = StateHolder.rewardTween.tweenWithDuration(5.0F, -100.0F, -40.0F, 3.0F, 4);
            countAdd = 0.0F;
        } else {
            // Sliding out, the tab goes back from -40 to -100 and shows the full amount added.
            barY = StateHolder.rewardTween.tweenWithDuration(5.0F, -40.0F, -100.0F, 3.0F, 30);
            countAdd = rewardAmount;
            if (StateHolder.rewardTween.isFinished()) {
                rewardQueued = false;
                rewardKind = 100;
            }
            // Checked on every slide-out frame: a RewardAnimation still playing is stopped, and
            // the level popup opens in its place.
            if (RewardAnimation.playing) {
                finishLevel(true, false);
                RewardAnimation.playing = false;
                RewardAnimation.finish(1);
            }
        }
        float iconGrow;
        // With the tab fully down, the first frame credits the reward through applyPendingReward.
        // The counting flag makes this happen once per queued reward, and setRewardType clears
        // counting and both tweens for the next reward.
        if (StateHolder.rewardTween.isLooping() && StateHolder.rewardTween.isFinished()) {
            if (!RewardAnimation.counting && !StateHolder.rewardCountTween.isFinished()) {
                RewardAnimation.counting = true;
                applyPendingReward();
            }
            if (RewardAnimation.counting) {
                // countAdd climbs from 0 to rewardAmount. With rewardLabel 250 and an amount of
                // 50, the text reads 250, 251 and so on up to 300.
                countAdd = StateHolder.rewardCountTween.tweenWithDuration(5.0F, 0.0F, rewardAmount, 5.0F, 30);
            }
            // iconGrow runs from 0 to 8. Each icon is drawn at a base size plus iconGrow, and the
            // base plus 8 equals the slot measured for the layout, for example 22 + 8 = 30 for the
            // genie power.
            iconGrow = StateHolder.rewardScaleTween.tweenWithDuration(2.0F, 0.0F, 8.0F, 1.0F, 4);
            // The slide-out starts only once the count and the grow are both done and neither the
            // lucky wheel nor the coin board is animating, so the tab waits on screen until then.
            if (StateHolder.rewardCountTween.isFinished() && StateHolder.rewardScaleTween.isFinished()
                    && RewardAnimation.counting && !LuckyWheel.active && !CoinBoard.animating) {
                StateHolder.rewardTween.restart(false);
            }
        } else {
            // Outside the counting phase the icon keeps its full size.
            iconGrow = 8.0F;
        }
        // The tab is anchored at its top centre at x 160, and the icon and label sit at 80% of the
        // tab's height.
        float[] tabRect = SpriteRenderer.drawTexture(R.drawable.chain_tab_android, true, 160.0F, barY, 100.0F, 100.0F, 0.5F, 0.0F);
        float textY = tabRect[1] + tabRect[3] * 0.8F;
        // LuckyWheel.curveEnd is written in place with the icon centre each frame, so anything
        // reading it sees where the reward icon is now.
        float[] rewardPos = LuckyWheel.curveEnd;
        rewardPos[1] = textY;
        // Each kind centres an icon, a 3-unit gap and a label in the tab: startX = tabX + (tabW -
        // (icon + label + 3)) / 2. A 100-wide tab with a 30 icon and a 40 label gives startX =
        // tabX + 13.5. The width measured is that of rewardLabel, not the rising value, so the
        // layout does not shift while the count runs.
        int kind = rewardKind;
        if (kind != 1) {
            if (kind != 2) {
                if (kind != 3) {
                    switch (kind) {
                        case 101: {
                            float[] iconSize = SpriteRenderer.scaleToPixels(30.0F, 30.0F);
                            float labelWidth = FontStyles.alfaBlank.measureWidth("" + rewardLabel, 0.45F, -3.0F, 2);
                            float startX = tabRect[0] + (tabRect[2] - (iconSize[0] + labelWidth + 3.0F)) / 2.0F;
                            // Slots 4 to 7 hold the texture window, in the same order as bgParams
                            // in drawMainMenu. Here the window is the left eighth of the sheet
                            // registered for genie_1024x128.webp, at full height.
                            float[] params = new float[10];
                            float size = iconGrow + 22.0F;
                            // The icon keeps its left edge at startX while it grows, so its centre
                            // moves right by half of iconGrow.
                            float iconX = params[0] = size * 0.5F + startX;
                            params[1] = textY;
                            params[2] = size;
                            params[3] = size;
                            params[4] = 0.0F;
                            params[5] = 0.0F;
                            params[6] = 0.125F;
                            params[7] = 1.0F;
                            params[8] = 0.5F;
                            params[9] = 0.5F;
                            SpriteRenderer.drawTexture(-1522974889, true, params);
                            FontStyles.alfaBlank.drawAndMeasure(5, "" + (rewardLabel + (int) countAdd), startX + iconSize[0] + 3.0F, textY,
                                    tabRect[2] * 0.8F, tabRect[3] * 0.4F, 0.5F, -4.0F, -1, 255.0F, 2);
                            rewardPos[0] = iconX;
                            break;
                        }
                        // Hammer power: the same 30-unit slot, drawing the left eighth and top
                        // half of its sheet.
                        case 102: {
                            float[] iconSize = SpriteRenderer.scaleToPixels(30.0F, 30.0F);
                            float labelWidth = FontStyles.alfaBlank.measureWidth("" + rewardLabel, 0.45F, -3.0F, 2);
                            float startX = tabRect[0] + (tabRect[2] - (iconSize[0] + labelWidth + 3.0F)) / 2.0F;
                            float[] params = new float[10];
                            float size = iconGrow + 22.0F;
                            float iconX = params[0] = size * 0.5F + startX;
                            params[1] = textY;
                            params[2] = size;
                            params[3] = size;
                            params[4] = 0.0F;
                            params[5] = 0.0F;
                            params[6] = 0.125F;
                            params[7] = 0.5F;
                            params[8] = 0.5F;
                            params[9] = 0.5F;
                            SpriteRenderer.drawTexture(-1498771680, true, params);
                            FontStyles.alfaBlank.drawAndMeasure(5, "" + (rewardLabel + (int) countAdd), startX + iconSize[0] + 3.0F, textY,
                                    tabRect[2] * 0.8F, tabRect[3] * 0.4F, 0.5F, -4.0F, -1, 255.0F, 2);
                            rewardPos[0] = iconX;
                            break;
                        }
                        // Knife power: a 28-unit slot, reached by a base of 20 plus the full grow
                        // of 8.
                        case 103: {
                            float[] iconSize = SpriteRenderer.scaleToPixels(28.0F, 28.0F);
                            float labelWidth = FontStyles.alfaBlank.measureWidth("" + rewardLabel, 0.45F, -3.0F, 2);
                            float startX = tabRect[0] + (tabRect[2] - (iconSize[0] + labelWidth + 3.0F)) / 2.0F;
                            float[] params = new float[10];
                            float size = iconGrow + 20.0F;
                            float iconX = params[0] = size * 0.5F + startX;
                            params[1] = textY;
                            params[2] = size;
                            params[3] = size;
                            params[4] = 0.0F;
                            params[5] = 0.0F;
                            params[6] = 0.125F;
                            params[7] = 0.5F;
                            params[8] = 0.5F;
                            params[9] = 0.5F;
                            SpriteRenderer.drawTexture(635491391, true, params);
                            FontStyles.alfaBlank.drawAndMeasure(5, "" + (rewardLabel + (int) countAdd), startX + iconSize[0] + 3.0F, textY,
                                    tabRect[2] * 0.8F, tabRect[3] * 0.4F, 0.5F, -4.0F, -1, 255.0F, 2);
                            rewardPos[0] = iconX;
                            break;
                        }
                        default:
                            break;
                    }
                } else {
                    // Kind 3 draws the lucky wheel button image in a 26-unit slot: a base of 18
                    // plus the grow.
                    float[] iconSize = SpriteRenderer.scaleToPixels(26.0F, 26.0F);
                    float labelWidth = FontStyles.alfaBlank.measureWidth("" + rewardLabel, 0.45F, -3.0F, 2);
                    float startX = tabRect[0] + (tabRect[2] - (iconSize[0] + labelWidth + 3.0F)) / 2.0F;
                    float[] params = new float[6];
                    float size = iconGrow + 18.0F;
                    float iconX = params[0] = size * 0.5F + startX;
                    params[1] = textY;
                    params[2] = size;
                    params[3] = size;
                    params[4] = 0.5F;
                    params[5] = 0.5F;
                    SpriteRenderer.drawTexture(R.drawable.btn_luckywheel, true, params);
                    FontStyles.alfaBlank.drawAndMeasure(5, "" + (rewardLabel + (int) countAdd), startX + iconSize[0] + 3.0F, textY,
                            tabRect[2] * 0.8F, tabRect[3] * 0.4F, 0.5F, -4.0F, -1, 255.0F, 2);
                    rewardPos[0] = iconX;
                }
            } else {
                // Lives draw the heart image in the same 26-unit slot as kind 3.
                float[] iconSize = SpriteRenderer.scaleToPixels(26.0F, 26.0F);
                float labelWidth = FontStyles.alfaBlank.measureWidth("" + rewardLabel, 0.45F, -3.0F, 2);
                float startX = tabRect[0] + (tabRect[2] - (iconSize[0] + labelWidth + 3.0F)) / 2.0F;
                float[] params = new float[6];
                float size = iconGrow + 18.0F;
                float iconX = params[0] = size * 0.5F + startX;
                params[1] = textY;
                params[2] = size;
                params[3] = size;
                params[4] = 0.5F;
                params[5] = 0.5F;
                SpriteRenderer.drawTexture(R.drawable.heart, true, params);
                FontStyles.alfaBlank.drawAndMeasure(5, "" + (rewardLabel + (int) countAdd), startX + iconSize[0] + 3.0F, textY,
                        tabRect[2] * 0.8F, tabRect[3] * 0.4F, 0.5F, -4.0F, -1, 255.0F, 2);
                rewardPos[0] = iconX;
            }
        } else {
            // Coins get a smaller 23-unit slot and a narrower label box with a smaller text scale.
            // Unlike the other kinds, the coin keeps its centre fixed at the slot centre, so it
            // grows in place instead of spreading to the right.
            float[] iconSize = SpriteRenderer.scaleToPixels(23.0F, 23.0F);
            float labelWidth = FontStyles.alfaBlank.measureWidth("" + rewardLabel, 0.45F, -4.0F, 2);
            float startX = tabRect[0] + (tabRect[2] - (iconSize[0] + labelWidth + 3.0F)) / 2.0F;
            float[] params = new float[6];
            params[0] = iconSize[0] * 0.5F + startX;
            params[1] = textY;
            params[3] = params[2] = iconGrow + 15.0F;
            params[4] = 0.5F;
            params[5] = 0.5F;
            SpriteRenderer.drawTexture(R.drawable.coin, true, params);
            FontStyles.alfaBlank.drawAndMeasure(10, "" + (rewardLabel + (int) countAdd), iconSize[0] + startX + 3.0F, textY,
                    tabRect[2] * 0.6F, tabRect[3] * 0.4F, 0.45F, -4.0F, -1, 255.0F, 2);
            rewardPos[0] = startX + iconSize[0] * 0.5F;
        }
        // Once the slide-out has cleared rewardQueued, kind and amount return to none, so a later
        // call to applyPendingReward would credit nothing.
        if (!rewardQueued) {
            rewardKind = 100;
            rewardAmount = 0;
        }
    }

    /**
     * Opens a file from the app's assets through the GameHolder context. On IOException it prints
     * the trace and returns null, so callers have to check for null and close any stream they
     * receive.
     */
    public static InputStream openAsset(String path) {
        InputStream stream;
        try {
            stream = GameHolder.getContext().getAssets().open(path);
        } catch (IOException e) {
            e.printStackTrace();
            stream = null;
        }
        return stream;
    }

    /**
     * Only mode 1 does anything: plus buttons 0 and 1 move to x 120 and 240 at y 13, and the first
     * leaderboard button moves to the left edge at y 130.
     */
    public static void layoutPlusButtons(int mode) {
        if (mode == 1) {
            for (int index = 0; index < 2; index++) {
                plusButtons[index].placeAt(index * 120 + 120, 13.0F, 24.0F, 24.0F, 0.5F, 0.5F);
            }
            HudScreen.leaderboardButtons[0].placeAt(0.0F, 130.0F, 30.0F, 30.0F, 0.0F, 0.0F);
        }
    }

    public static void setPendingLevel(LevelStats level) {
        pendingLevelStats = level;
        hasPendingLevel = true;
        pendingLevelReady = true;
    }

    /**
     * Stores the sub-screen, then sets up its entry: 0 resets the menu timeline and moves the
     * friends button to 200, 280, and 1 enters MapScreen. Any other value is only stored.
     */
    public static void changeState(int state) {
        GameScreen.screenState = state;
        if (state == 0) {
            resetMenu();
            connectFriendsButton.placeAt(200.0F, 280.0F, 100.0F, 50.0F, 0.5F, 0.5F);
        }

        if (state == 1) {
            MapScreen.enter();
        }

    }

    /**
     * Builds the trapezoid that the tilted map is drawn into, widening the top edge by tan(angle)
     * × 480 on each side. At 10° the offset is 84, so the top runs from x -84 to 404 and the
     * bottom from 0 to 320 before conversion to device pixels. Each call replaces the PointF
     * objects.
     */
    public static void computeCornerPoints(float angleDeg) {
        int offset = (int) (Math.tan((float) Math.toRadians(angleDeg)) * 480.0);

        for (int index = 0; index < 4; ++index) {
            corners[index] = new PointF();
        }

        corners[0].x = SpriteRenderer.toDeviceX(-offset);
        corners[1].x = SpriteRenderer.toDeviceX(offset + 320);
        corners[2].x = SpriteRenderer.toDeviceX(0.0F);
        corners[3].x = SpriteRenderer.toDeviceX(320.0F);
        corners[0].y = SpriteRenderer.toDeviceY(0.0F);
        corners[1].y = SpriteRenderer.toDeviceY(0.0F);
        corners[2].y = SpriteRenderer.toDeviceY(480.0F);
        corners[3].y = SpriteRenderer.toDeviceY(480.0F);
    }

    /**
     * Only queues a screen change for updateTransition and marks it active; nothing switches here.
     * This class calls it with (true, false, 1, 1) to return to the map and with (true, false, 1,
     * 2) to enter a level board.
     */
    public static void setPanelFlags(boolean showPanel, boolean hudHidden, int userState, int kind) {
        panelFlags[0] = showPanel ? 1 : 0;
        panelFlags[1] = hudHidden ? 1 : 0;
        panelFlags[2] = userState;
        panelFlags[3] = kind;
        transitionActive = true;
    }

    /**
     * Queues a reward for drawRewardBar and records the current balance of that kind as
     * rewardLabel, before anything is credited. If a slide-in is still running, the tween is left
     * alone and only the kind and amount change. Otherwise the tab starts over with counting off
     * and its count and grow tweens reset. A kind not listed keeps the previous rewardLabel.
     */
    public static void setRewardType(int kind, int amount) {
        rewardAmount = amount;
        rewardKind = kind;
        rewardQueued = true;
        switch (kind) {
            case 1:
                rewardLabel = CoinBoard.getGameCoins();
                break;
            case 2:
                rewardLabel = LifeManager.getLives();
                break;
            case 3:
                rewardLabel = SplPowerManager.getPowerCount(3);
                break;
            case 101:
                rewardLabel = SplPowerManager.getPowerCount(101);
                break;
            case 102:
                rewardLabel = SplPowerManager.getPowerCount(102);
                break;
            case 103:
                rewardLabel = SplPowerManager.getPowerCount(103);
                break;
            default:
                break;
        }

        if (!StateHolder.rewardTween.isLooping() || StateHolder.rewardTween.isFinished()) {
            StateHolder.rewardTween.restart(true);
            RewardAnimation.counting = false;
            StateHolder.rewardCountTween.resetState();
            StateHolder.rewardScaleTween.resetState();
        }

    }

    /**
     * Returns the visible texture window (u0, v0, u1, v1) for a screen of the given size.
     */
    private static float[] computeViewRect(float screenWidth, float screenHeight) {
        float[] result = new float[4];
        // Portrait screens crop equal strips from the left and right while keeping the full
        // height: u0 = (h - w) / h / 2. A 320×480 screen gives 0.1667, so the window is 0.1667 to
        // 0.8333. A 720×1280 screen would give 0.21875, which is clamped to 0.1953125 to
        // 0.8046875. Landscape and square screens use the whole texture.
        if (screenWidth < screenHeight) {
            result[1] = 0.0F;
            result[3] = 1.0F;
            result[0] = (screenHeight - screenWidth) / screenHeight / 2.0F;
            result[2] = 1.0F - result[0];
            if (result[0] > 0.1953125F) {
                result[0] = 0.1953125F;
                result[2] = 0.8046875F;
            }
        } else {
            result[0] = 0.0F;
            result[1] = 0.0F;
            result[2] = 1.0F;
            result[3] = 1.0F;
        }

        return result;
    }

    public static void setMusicEnabled(boolean value) {
        IGT_GameActivity.settings.setBoolean("Music", value, true);
    }

    /**
     * Turning notifications off cancels the scheduled ones. Turning them on schedules them again
     * and asks LifeManager to schedule its life refresh.
     */
    public static void setNotificationEnabled(boolean value) {
        IGT_GameActivity.settings.setBoolean("Notification", value, true);
        if (!value) {
            IGT_GameActivity.cancelNotifications();
        } else {
            IGT_GameActivity.scheduleNotifications();
            LifeManager.scheduleLifeRefresh();
        }

    }

    public static void setSoundEnabled(boolean value) {
        IGT_GameActivity.settings.setBoolean("Sound", value, true);
    }

    /**
     * Credits the queued reward; drawRewardBar calls it once the tab has settled. Kind 3 also lets
     * LuckyWheel check for its free spin. Kind 100 and any unknown kind credit nothing.
     */
    private static void applyPendingReward() {
        int kind = rewardKind;
        if (kind != 1) {
            if (kind != 2) {
                if (kind != 3) {
                    switch (kind) {
                        case 101:
                            SplPowerManager.addPower(101, rewardAmount);
                            break;
                        case 102:
                            SplPowerManager.addPower(102, rewardAmount);
                            break;
                        case 103:
                            SplPowerManager.addPower(103, rewardAmount);
                            break;
                        default:
                            break;
                    }
                } else {
                    SplPowerManager.addPower(3, rewardAmount);
                    LuckyWheel.checkFreeSpin();
                }
            } else {
                LifeManager.addLives(rewardAmount);
            }
        } else {
            CoinBoard.addGameCoins(rewardAmount);
        }

    }


    /**
     * Draws the bobbing friends button at a point on the menu timeline. At elapsed 500 the button
     * sits at background point u 0.34375, and at 300 it sits at the centre x 160, its frame
     * turning from 0 to 360 in between. The button and its label are drawn only for elapsed above
     * 300. onDraw passes 500 on the main menu; on the map, menuTween runs from 500 down to 0, so
     * the buttons spin into the centre and fade.
     */
    private void drawFriendsButton(float elapsed) {
        float timeSec = (float) GameRenderer.getFrameDelta() / 1000.0F;
        float bobTime = timeSec * 2.0F;
        float animatedOffset;
        if (elapsed != 0.0F) {
            // The wave offset is subtracted from y, so the button lifts. At elapsed 0 the wave
            // gets a delay value of 2000 instead of 10.
            animatedOffset = this.firstTimer.updateWaveWithDelay(bobTime, 40.0F, 0.5F, 1.1F, 10);
        } else {
            animatedOffset = this.firstTimer.updateWaveWithDelay(bobTime, 30.0F, 0.5F, 1.1F, 2000);
        }

        // Maps a point of the background texture into layout x within the cropped window. For
        // 320×480, u 0.34375 lands at (0.34375 - 0.1667) / 0.6667 × 320, about 85.
        float friendsBtnX = LinearMap.map(uMin, uMax, 0.0F, 320.0F, 0.34375F);
        float friendsBtnY = LinearMap.map(vMin, vMax, 0.0F, 480.0F, 0.525F);
        float angle = LinearMap.map(this.duration, 300.0F, 0.0F, 360.0F, elapsed);
        float interpolatedX = LinearMap.map(this.duration, 300.0F, friendsBtnX, 160.0F, elapsed);
        connectFriendsButton.placeAt(interpolatedX, friendsBtnY - animatedOffset, 38.0F, 38.0F, 0.5F, 0.95F);
        connectFriendsButton.setAlpha(elapsed / this.duration);
        connectFriendsButton.setFrameTime(angle);
        if (angle < 360.0F && elapsed > 300.0F) {
            connectFriendsButton.update();
            Sprite button = connectFriendsButton;
            float[] bounds = button.drawData;
            float labelY = bounds[1] + bounds[3] * 1.0F;
            SpriteRenderer.drawTexture(R.drawable.text_friends, true, button.x, labelY, 60.0F, 15.0F, elapsed / 500.0F, 0.5F, 0.0F);
        }

    }

    /**
     * Lays out the shop button the same way as drawFriendsButton, at background point u 0.65625.
     * It has its own wave timer, passes a delay value of 3000 at elapsed 0, and leaves the
     * button's alpha unchanged.
     */
    private void drawShopButton(float elapsed) {
        float timeSec = (float) GameRenderer.getFrameDelta() / 1000.0F;
        float bobTime = timeSec * 2.0F;
        float animatedOffset;
        if (elapsed != 0.0F) {
            animatedOffset = this.secondTimer.updateWaveWithDelay(bobTime, 30.0F, 0.5F, 1.1F, 10);
        } else {
            animatedOffset = this.secondTimer.updateWaveWithDelay(bobTime, 30.0F, 0.5F, 1.1F, 3000);
        }

        float shopBtnX = LinearMap.map(uMin, uMax, 0.0F, 320.0F, 0.65625F);
        float shopBtnY = LinearMap.map(vMin, vMax, 0.0F, 480.0F, 0.525F);
        float angle = LinearMap.map(this.duration, 300.0F, 0.0F, 360.0F, elapsed);
        float interpolatedX = LinearMap.map(this.duration, 300.0F, shopBtnX, 160.0F, elapsed);
        shopButton.placeAt(interpolatedX, shopBtnY - animatedOffset, 38.0F, 38.0F, 0.5F, 0.95F);
        shopButton.setFrameTime(angle);
        if (angle < 360.0F && elapsed > 300.0F) {
            shopButton.update();
            Sprite button = shopButton;
            float[] bounds = button.drawData;
            float labelY = bounds[1] + bounds[3] * 1.0F;
            SpriteRenderer.drawTexture(R.drawable.text_shop, true, button.x, labelY, 60.0F, 15.0F, elapsed / 500.0F, 0.5F, 0.0F);
        }

    }

    /**
     * Plays the intro logo at the boy's map point while the intro world is ready, in two phases.
     * First the formation rises 60 units under the boy while the boy grows with the formation's
     * frame. Then the boy holds at full size for one second, after which the tour advances and a
     * map move is queued.
     */
    private void drawIntroAnimation() {
        if (GameHolder.getGameActivity().introController.world.ready) {
            if (this.logoPhase) {
                this.boyBounds.set(2226.0F, 3648.0F, 72.0F, 72.0F, 0.5F, 1.0F);
                // The rise runs from 0 to 60 and is subtracted from the formation's base y of
                // 3670, so the formation climbs above the boy's base at 3648.
                float riseOffset = this.floatTween.tweenByType(500.0F, 1.0F, 0.0F, 60.0F, 1.0F, 15);
                this.formationBounds.set(2226.0F, 3670.0F - riseOffset, 72.0F, 72.0F, 0.5F, 1.0F);
                if (MapRenderer.overlapsView(this.boyBounds.x, this.boyBounds.y, this.boyBounds.width, this.boyBounds.height, 0.5F, 1.0F)) {
                    // The boy's height follows formation frames 0 to 7 onto 0 to 72. At frame 3.5
                    // he is 36 units high, and keeping his 72×72 ratio he is also 36 wide.
                    float boyHeight = LinearMap.map(0.0F, 7.0F, 0.0F, this.boyBounds.height, this.formationSprite.frame);
                    float boyWidth = boyHeight * (this.boyBounds.width / this.boyBounds.height);
                    // texture id registered for Game/Characters/boy_ideal.webp
                    this.boySprite.drawLabeledOnce(-1534745112, "", false, this.boyBounds.x, this.boyBounds.y, boyWidth, boyHeight, 0.5F, 1.0F, 8.0F);
                }

                boolean drewAnimation;
                if (MapRenderer.overlapsView(this.formationBounds.x, this.formationBounds.y, this.formationBounds.width, this.formationBounds.height, 0.5F, 1.0F)) {
                    drewAnimation = this.formationSprite.drawLabeledOnce(R.drawable.formation, "", false, this.formationBounds.x, this.formationBounds.y, this.formationBounds.width, this.formationBounds.height, 0.5F, 1.0F, 12.0F);
                } else {
                    drewAnimation = false;
                }

                // The phase ends when drawLabeledOnce reports false for the formation, or at once
                // if the formation lies outside the view. The one-second hold is timed from this
                // frame.
                if (!drewAnimation) {
                    this.logoPhase = false;
                    this.logoStartTime = System.currentTimeMillis();
                    this.logoTimerRunning = true;
                    this.floatTween.resetState();
                }

            } else {
                // Hold phase: only the boy is drawn, at his full 72-unit size.
                this.boyBounds.set(2226.0F, 3648.0F, 72.0F, 72.0F, 0.5F, 1.0F);
                if (MapRenderer.overlapsView(this.boyBounds.x, this.boyBounds.y, this.boyBounds.width, this.boyBounds.height, 0.5F, 1.0F)) {
                    this.boySprite.drawLabeledOnce(-1534745112, "", false, this.boyBounds.x, this.boyBounds.y, this.boyBounds.width, this.boyBounds.height, 0.5F, 1.0F, 6.0F);
                }

                // logoTimerRunning makes the tour advance fire only once per logo phase.
                if (System.currentTimeMillis() - this.logoStartTime > 1000L && this.logoTimerRunning) {
                    this.logoTimerRunning = false;
                    GameRenderer.hudScene.advance();
                    mapMoveRequested = true;
                }

            }
        }
    }

    /**
     * updateTransition calls this every frame; it acts only once transitionTween has finished.
     * When the curtain is fully closed (forward), it switches screens and flips the flags so the
     * curtain opens next. When the curtain is fully open again, it starts a queued board and
     * clears the flags.
     */
    public static void handleTransition(boolean forward) {
        if (forward) {
            transitionTween.enabled = true;
        } else {
            transitionTween.enabled = true;
        }

        Tween tween = transitionTween;
        if (tween.isFinished()) {
            if (forward) {
                int[] flags = panelFlags;
                flags[0] = 0;
                // flags[0] drops to 0 so the next updateTransition runs the curtain back open.
                // flags[1] rises to 1 so the map HUD stays hidden until the curtain is open.
                flags[1] = 1;
                // Kind 2 switches to the board screen and hands over to showInterstitialOrEnter.
                if (flags[3] == 2) {
                    GameRenderer.setScreenState(2);
                    GameHolder.getRenderer().showInterstitialOrEnter(false, true);
                } else {
                    // Map side: request a move to the current tour point, switch to screen state 1
                    // and the stored sub-screen, reset RewardAnimation's target, and set up the
                    // HUD's drop from 80 units.
                    mapMoveRequested = true;
                    if (GameRenderer.getScreenState() == 2) GameMode.reset();    // leaving a level ends its tutorial or booster challenge
                    GameRenderer.setScreenState(1);
                    changeState(flags[2]);
                    RewardAnimation.target = -1;
                    hudTo = 0.0F;
                    hudFrom = 80.0F;
                    hudEase = 4;
                    hudTween.resetState();
                    // Entering map sub-screen 1 while the intro world is not ready queues 5 bonus
                    // lives.
                    if (flags[2] == 1 && !GameHolder.getGameActivity().introController.world.ready) {
                        LifeManager.bonusLives = 5;
                        LifeManager.bonusPending = true;
                    }

                    // onTouch routes the result buttons at LevelUpScreen phase 6; any phase of 6
                    // or above goes back to 0 on reaching the map.
                    if (LevelUpScreen.phase >= 6) {
                        LevelUpScreen.phase = 0;
                    }
                }

                // Resetting here makes the opening half start from the closed end of the curtain.
                tween.resetState();
            } else if (!forward) {
                // Curtain fully open: a kind 2 change starts the board now that it is visible.
                // Every flag is then cleared, so updateTransition marks the transition inactive,
                // and the HUD drop is set up again.
                tween.resetState();
                int[] flags = panelFlags;
                if (flags[3] == 2) {
                    Board.begin(2);
                }

                flags[0] = 0;
                flags[1] = 0;
                flags[2] = 0;
                flags[3] = 0;
                hudTo = 0.0F;
                hudFrom = 80.0F;
                hudEase = 4;
                hudTween.resetState();
            }
        }

    }

    /**
     * Draws the main menu at a point on the menu timeline: background, fan, leaf borders sliding
     * in from three edges, swaying leaves and grapes, the bobbing title, and last the buttons. At
     * 500 everything is in place, and lower values push the borders outward and fade the scene.
     */
    private void drawMainMenu(float elapsed) {
        float bobDir = this.titleBobDir;
        // titleBob moves by 0.0015 per frame and turns at ±0.1, so a full swing from -0.1 to 0.1
        // takes about 133 frames.
        if (bobDir == 1.0F) {
            this.titleBob += 0.0015F;
            if (this.titleBob >= 0.1F) {
                this.titleBob = 0.1F;
                this.titleBobDir = -1.0F;
            }
        } else if (bobDir == -1.0F) {
            this.titleBob -= 0.0015F;
            if (this.titleBob <= -0.1F) {
                this.titleBob = -0.1F;
                this.titleBobDir = 1.0F;
            }
        }

        // Border slide: 0 at elapsed 500 and 90 at elapsed 200, using the same linear map as
        // drawFriendsButton. A negative result is replaced by 90, which leaves the borders pushed
        // out.
        float slideIn = LinearMap.map(this.duration, 200.0F, 0.0F, 90.0F, elapsed);
        if (slideIn < 0.0F) {
            slideIn = 90.0F;
        }

        // Slots: centre 160, 240, size 320×480, texture window uMin to vMax, alpha, pivot 0.5,
        // 0.5. The land layer drawn over it uses the same window but sits 50 units lower, at y
        // 290.
        float[] bgParams = new float[11];
        bgParams[0] = 160.0F;
        bgParams[1] = 240.0F;
        bgParams[2] = 320.0F;
        bgParams[3] = 480.0F;
        bgParams[4] = uMin;
        bgParams[5] = vMin;
        bgParams[6] = uMax;
        bgParams[7] = vMax;
        float fadeIn = bgParams[8] = elapsed / 500.0F;
        bgParams[9] = 0.5F;
        bgParams[10] = 0.5F;
        SpriteRenderer.drawTexture(R.drawable.bg_mainscreen, false, bgParams);
        float[] bgRect = SpriteRenderer.drawTexture(R.drawable.bg_mainland, false, 160.0F, 290.0F, 320.0F, 480.0F, uMin, vMin, uMax, vMax, fadeIn, 0.5F, 0.5F);
        float fanX = LinearMap.map(uMin, uMax, 0.0F, 320.0F, 0.75878906F);
        LinearMap.map(vMin, vMax, 0.0F, 480.0F, 0.6767578F);
        // The fan turns from 0 to 360 and restarts. The two leaf tweens run 0 to 100 at different
        // speeds, and pingPong turns each one into a sway from minus the amplitude to plus the
        // amplitude and back.
        float fanRotation = this.fanTween.tweenWithDuration(10.0F, 0.0F, 360.0F, 10.0F, 30);
        float swaySlow = this.leafTweenB.tweenWithDuration(4.0F, 0.0F, 100.0F, 13.0F, 29);
        float swayFast = this.leafTweenA.tweenWithDuration(5.0F, 0.0F, 100.0F, 10.0F, 20);
        float swayA = LinearMap.pingPong(0.0F, 50.0F, 100.0F, -this.leafSwayX, this.leafSwayX, -this.leafSwayX, swaySlow);
        float swayB = LinearMap.pingPong(0.0F, 50.0F, 100.0F, -this.scaleAnim, this.scaleAnim, -this.scaleAnim, swaySlow);
        float swayC = LinearMap.pingPong(0.0F, 50.0F, 100.0F, -this.scaleAnim, this.scaleAnim, -this.scaleAnim, swayFast);
        float swayD = LinearMap.pingPong(0.0F, 50.0F, 100.0F, -this.leafSwayX, this.leafSwayX, -this.leafSwayX, swayFast);
        float alpha = elapsed / this.duration;
        SpriteRenderer.drawTextureRotated(R.drawable.fan, fanRotation, true, fanX, bgRect[1] + bgRect[3] * 0.676F, 53.0F, 53.0F, 0.0F, 0.0F, 1.0F, 1.0F, alpha, 0.5F, 0.5F);
        if (this.fanTween.isFinished()) {
            this.fanTween.restart(true);
        }

        // Each slow leaf cycle moves scaleAnim by 0.25 between 1 and 4, so the leaves that use it
        // widen their sway over twelve cycles and then narrow it over twelve more.
        if (this.leafTweenB.isFinished()) {
            float scaleDirection = this.scaleDir;
            if (scaleDirection == 1.0F) {
                this.scaleAnim += 0.25F;
                if (this.scaleAnim >= 4.0F) {
                    this.scaleAnim = 4.0F;
                    this.scaleDir = -1.0F;
                }
            } else if (scaleDirection == -1.0F) {
                this.scaleAnim -= 0.25F;
                if (this.scaleAnim <= 1.0F) {
                    this.scaleAnim = 1.0F;
                    this.scaleDir = 1.0F;
                }
            }

            this.leafTweenB.restart(true);
        }

        if (this.leafTweenA.isFinished()) {
            this.leafTweenA.restart(true);
        }

        SpriteRenderer.drawTextureWithLevel(R.drawable.title, false, this.titleBob, 162.0F, 110.0F - 2.0F * slideIn, Layout.titleWidth, Layout.titleHeight, alpha, 0.5F, 0.5F);
        // Left border: 2 units past the left edge plus slideIn, its height stretched by swayC. Its
        // leaves and grapes are placed at fractions of its scaled rect, so they move with it.
        float leftOffset = -2.0F - slideIn;
        float leftHeight = 450.0F + swayC;
        float[] leftRect = SpriteRenderer.scaleCoords(true, leftOffset, -60.0F, 65.0F, leftHeight, 0.0F, 0.0F);
        SpriteRenderer.lockAndDrawTexture(R.drawable.leaf1, swayB, 0.0F, 0.0F, true, leftRect[0] + leftRect[2] * 0.01F, leftRect[1] + leftRect[3] * 0.11F, 64.0F, 64.0F, 0.0F, 0.0F, 1.0F, 1.0F, alpha, 0.0F, 0.0F);
        SpriteRenderer.lockAndDrawTexture(R.drawable.leaf2, swayA, 0.4F, 0.1F, true, leftRect[0] + leftRect[2] * 0.01F, leftRect[1] + leftRect[3] * 0.85F, 64.0F, 64.0F, 0.0F, 0.0F, 1.0F, 1.0F, alpha, 0.4F, 0.0F);
        SpriteRenderer.lockAndDrawTexture(R.drawable.leaf5, swayC, 0.06F, 0.1F, true, leftRect[0] + leftRect[2] * 0.01F, leftRect[1] + leftRect[3] * 0.19F, 64.0F, 64.0F, 0.0F, 0.0F, 1.0F, 1.0F, alpha, 0.06F, 0.2F);
        SpriteRenderer.drawTexture(R.drawable.grapes, true, leftRect[0] + leftRect[2] * 0.01F, leftRect[1] + leftRect[3] * 0.8F, 45.0F, 72.0F, 0.0F, 0.0F, 1.0F, 1.0F, alpha, 0.05F, 0.2F);
        SpriteRenderer.drawTexture(R.drawable.grapes, true, leftRect[0] + leftRect[2] * 0.01F, leftRect[1] + leftRect[3] * 0.45F, 50.0F, 80.0F, 0.0F, 0.0F, 1.0F, 1.0F, alpha, 0.05F, 0.2F);
        SpriteRenderer.drawTexture(R.drawable.border_left, true, leftOffset, -60.0F, 65.0F, leftHeight, 0.0F, 0.0F, 1.0F, 1.0F, alpha, 0.0F, 0.0F);
        // The right border is anchored on its right edge at 322 + slideIn. The top border is
        // centred at x 160 with its top at -5 - slideIn. Each carries its own leaves in the same
        // way as the left border.
        float rightOffset = 322.0F + slideIn;
        float rightHeight = 347.0F + swayB;
        float[] rightRect = SpriteRenderer.scaleCoords(true, rightOffset, 0.0F, 72.0F, rightHeight, 1.0F, 0.0F);
        SpriteRenderer.lockAndDrawTexture(R.drawable.leaf4, swayD, 0.4F, 0.1F, true, rightRect[0] + rightRect[2] * 0.98F, rightRect[1] + rightRect[3] * 0.43F, 64.0F, 64.0F, 0.0F, 0.0F, 1.0F, 1.0F, alpha, 0.6F, 0.1F);
        SpriteRenderer.drawTextureVariant(R.drawable.leaf2, swayB, 0.7F, 0.0F, true, rightRect[0] + rightRect[2] * 0.98F, rightRect[1] + rightRect[3] * 0.38F, 58.0F, 58.0F, 0.0F, 0.0F, 1.0F, 1.0F, alpha, 0.7F, 0.0F);
        SpriteRenderer.drawTextureVariant(R.drawable.leaf2, swayC, 0.7F, 0.0F, true, rightRect[0] + rightRect[2] * 0.98F, rightRect[1] + rightRect[3] * 0.84F, 64.0F, 64.0F, 0.0F, 0.0F, 1.0F, 1.0F, alpha, 0.7F, 0.0F);
        SpriteRenderer.drawTextureVariant(R.drawable.leaf5, swayB, 0.8F, 0.1F, true, rightRect[0] + rightRect[2] * 0.98F, rightRect[1] + rightRect[3] * 0.28F, 54.0F, 54.0F, 0.0F, 0.0F, 1.0F, 1.0F, alpha, 0.8F, 0.2F);
        SpriteRenderer.drawTextureVariant(R.drawable.grapes, swayA, 0.5F, 0.0F, true, rightRect[0] + rightRect[2] * 0.96F, rightRect[1] + rightRect[3] * 0.55F, 40.0F, 64.0F, 0.0F, 0.0F, 1.0F, 1.0F, alpha, 0.95F, 0.2F);
        SpriteRenderer.drawTextureVariant(R.drawable.grapes, swayD, 0.3F, 0.0F, true, rightRect[0] + rightRect[2] * 1.0F, rightRect[1] + rightRect[3] * 0.15F, 40.0F, 64.0F, 0.0F, 0.0F, 1.0F, 1.0F, alpha, 1.0F, 0.2F);
        SpriteRenderer.drawTexture(R.drawable.border_right, true, rightOffset, 0.0F, 72.0F, rightHeight, 0.0F, 0.0F, 1.0F, 1.0F, alpha, 1.0F, 0.0F);
        float topOffset = -5.0F - slideIn;
        float topWidth = 512.0F + swayB;
        float[] topRect = SpriteRenderer.scaleCoords(true, 160.0F, topOffset, topWidth, 62.0F, 0.5F, 0.0F);
        SpriteRenderer.lockAndDrawTexture(R.drawable.leaf3, swayC, 0.65F, 0.1F, true, topRect[0] + topRect[2] * 0.61F, topRect[1] + topRect[3] * 0.01F, 64.0F, 64.0F, 0.0F, 0.0F, 1.0F, 1.0F, alpha, 0.65F, 0.2F);
        SpriteRenderer.lockAndDrawTexture(R.drawable.leaf3, swayD, 0.65F, 0.1F, true, topRect[0] + topRect[2] * 0.813F, topRect[1] + topRect[3] * 0.01F, 50.0F, 50.0F, 0.0F, 0.0F, 1.0F, 1.0F, alpha, 0.65F, 0.2F);
        SpriteRenderer.drawTexture(R.drawable.grapes, true, topRect[0] + topRect[2] * 0.7F, topRect[1] + topRect[3] * 0.01F, 40.0F, 64.0F, 0.0F, 0.0F, 1.0F, 1.0F, alpha, 0.05F, 0.3F);
        SpriteRenderer.drawTexture(R.drawable.border_top, true, 160.0F, topOffset, topWidth, 62.0F, 0.0F, 0.0F, 1.0F, 1.0F, alpha, 0.5F, 0.0F);
        SpriteRenderer.lockAndDrawTexture(R.drawable.leaf2, swayB, 0.7F, 0.2F, true, topRect[0] + topRect[2] * 0.48F, topRect[1], 64.0F, 64.0F, 0.0F, 0.0F, 1.0F, 1.0F, alpha, 0.7F, 0.2F);
        SpriteRenderer.drawTexture(R.drawable.grapes, true, topRect[0] + topRect[2] * 0.3F, topRect[1] + topRect[3] * 0.01F, 35.0F, 56.0F, 0.0F, 0.0F, 1.0F, 1.0F, alpha, 0.05F, 0.3F);
        this.drawMainMenuButtons(elapsed);
    }

    /**
     * Draws the coin and life bars lifted by yOffset, moves their invisible touch areas onto them,
     * and prints the coins, the lives and the refill state. Both bars are anchored at their
     * top-right corner, at coinBarX and lifeBarX.
     */
    private static void drawLifeBar(float yOffset) {
        float[] coinParams = new float[6];
        coinParams[0] = coinBarX;
        float barY = coinParams[1] = -yOffset;
        coinParams[2] = 80.0F;
        coinParams[3] = 46.0F;
        coinParams[4] = 1.0F;
        coinParams[5] = 0.0F;
        float[] coinBarRect = SpriteRenderer.drawTexture(R.drawable.bar_tap, true, coinParams);
        float[] lifeBarRect = SpriteRenderer.drawTexture(R.drawable.bar_tap, true, lifeBarX, barY, 80.0F, 46.0F, 1.0F, 0.0F);
        // Each icon sits 7.5% into its bar and 1 unit above the bar's vertical middle.
        float heartX = lifeBarRect[0] + lifeBarRect[2] * 0.075F;
        float heartY = lifeBarRect[1] + lifeBarRect[3] / 2.0F - 1.0F;
        float coinX = coinBarRect[0] + coinBarRect[2] * 0.075F;
        float coinY = coinBarRect[1] + coinBarRect[3] / 2.0F - 1.0F;
        float[] heartRect = SpriteRenderer.drawTexture(R.drawable.heart, true, heartX, heartY, 30.0F, 30.0F, 0.5F, 0.5F);
        SpriteRenderer.drawTexture(R.drawable.coin, true, coinX, coinY, 25.0F, 25.0F, 0.5F, 0.5F);
        // The coin touch area starts half the heart's drawn width left of the coin centre, and the
        // life touch area starts at the heart centre.
        coinBarButton.placeSprite(coinX - heartRect[2] * 0.5F, coinBarRect[1], 80.0F, 46.0F, 0.0F, 0.0F, true);
        lifeBarButton.placeSprite(heartX, lifeBarRect[1], 80.0F, 46.0F, 0.0F, 0.0F, true);
        int coins = CoinBoard.getGameCoins();
        FontStyles.wendyPlainLabel.drawAndMeasure(10, "" + coins, coinBarRect[0] + coinBarRect[2] * 0.46F, coinY + 1.0F, coinBarRect[2] * 0.57F, coinBarRect[3] * 0.95F, 0.37F, -7.0F, Color.rgb(255, 255, 255), 255.0F, 0);
        int lives = LifeManager.getLives();
        // Unlimited lives show the full text and no count in the heart; otherwise the heart shows
        // the count.
        if (!LifeManager.isUnlimited(System.currentTimeMillis())) {
            FontStyles.daysLabel.drawAndMeasure(5, "" + lives, heartX, heartY + 1.0F, heartRect[2] * 0.9F, lifeBarRect[3] * 0.95F, 0.45F, -7.0F, Color.rgb(255, 255, 255), 255.0F, 0);
        }

        if (LifeManager.isUnlimited(System.currentTimeMillis())) {
            FontStyles.wendyPlainLabel.drawCached(R.string.life_full, GameHolder.getContext().getString(R.string.life_full), lifeBarRect[0] + lifeBarRect[2] * 0.46F, heartY + 1.0F, lifeBarRect[2] * 0.57F, lifeBarRect[3] * 0.95F, 0.38F, -7.0F, Color.rgb(255, 255, 255), 255.0F, 0);
        } else if (lives >= 12) {
            FontStyles.wendyPlainLabel.drawCached(R.string.life_full, GameHolder.getContext().getString(R.string.life_full), lifeBarRect[0] + lifeBarRect[2] * 0.46F, heartY + 1.0F, lifeBarRect[2] * 0.57F, lifeBarRect[3] * 0.95F, 0.38F, -7.0F, Color.rgb(255, 255, 255), 255.0F, 0);
        } else {
            // Time to the next life: 10 minutes (600000 ms) after lifeAddTime, measured against
            // the frame time. A life added 4 minutes ago leaves 360 s and shows 06:00, and an
            // overdue time clamps to 00:00. With no stored time the default is now, which shows
            // about 10:00.
            long lifeAddTime = IGT_GameActivity.settings.getLong("lifeAddTime", System.currentTimeMillis(), false);
            long seconds = (600000L - (GameRenderer.currentFrameTime - lifeAddTime)) / 1000L;
            if (seconds < 0L) {
                seconds = 0L;
            }

            String timeFormatted = String.format("%02d:%02d", seconds / 60L, seconds % 60L);
            FontStyles.wendyPlainLabel.drawAndMeasure(10, "" + timeFormatted, lifeBarRect[0] + lifeBarRect[2] * 0.46F, heartY + 1.0F, lifeBarRect[2] * 0.57F, lifeBarRect[3] * 0.95F, 0.37F, -7.0F, Color.rgb(255, 255, 255), 255.0F, 0);
        }

    }

    public static int getScreenState() {
        return screenState;
    }

    /**
     * Makes a new Random on each call. bound must be positive, or nextInt throws
     * IllegalArgumentException.
     */
    public static int randomInt(int bound) {
        return new Random().nextInt(bound);
    }

    /**
     * Opens the map from the main menu. It centres on the last played level, or on 2266, 2750 when
     * that level has no entry, and resets the map state. It then queues the curtain to map
     * sub-screen 1 and starts menuTween forward, so the menu plays its exit over the map.
     */
    public static void startNewGame() {
        LevelStats slot = GameProgress.getEntry(MapLevels.getLastPlayedPoint());
        int startX;
        int startY;
        if (slot != null) {
            startX = slot.mapX;
            startY = slot.mapY;
        } else {
            startX = 2266;
            startY = 2750;
        }

        GameRenderer.hudScene.setPosition(startX, startY);
        // The map is 6656×4096 units.
        GameRenderer.hudScene.setMapSize(6656.0F, 4096.0F);
        prepareMap();
        setPanelFlags(true, false, 1, 1);
        menuTween.restart(true);
        MapHud.setVisible(true);
        FishManager.buildPaths();
        isMusicEnabled();
        RewardAnimation.target = -1;
        hudTo = 0.0F;
        hudFrom = 80.0F;
        hudEase = 4;
        hudTween.resetState();
        // 5 bonus lives are queued when music is on and the intro world is not ready.
        if (isMusicEnabled() && !GameHolder.getGameActivity().introController.world.ready) {
            LifeManager.bonusLives = 5;
            LifeManager.bonusPending = true;
        }

        if (LevelUpScreen.phase >= 6) {
            LevelUpScreen.phase = 0;
        }

        // While the map tour is running, its hint tween restarts unless it is already running
        // forward.
        if (MapMenu.touring) {
            Tween hint = MapMenu.hintTween;
            if (hint != null && !hint.isLooping()) {
                MapMenu.hintTween.restart(true);
            }
        }

    }

    /**
     * Computes the background window and the aspect ratio for the current screen. prepare calls it
     * before anything maps layout positions through uMin to vMax.
     */
    public static void updateScreenBounds() {
        float[] viewRect = computeViewRect(IGT_GameActivity.screenWidth, IGT_GameActivity.screenHeight);
        uMin = viewRect[0];
        vMin = viewRect[1];
        uMax = viewRect[2];
        vMax = viewRect[3];
        aspectRatio = (float) IGT_GameActivity.screenHeight / IGT_GameActivity.screenWidth / 1.5F;
    }

    /**
     * Acts on a tapped button by its image id and then its type. Every tap first clears the
     * nickname flags and, if sound is on, plays the click sound. Each case that opens the shop
     * follows one pattern: the shop scrolls in on flingScroller with y going from 620 to 126 over
     * 500 ms, a tab is chosen, and the item tweens are staggered.
     */
    @Override
    public void onSpriteTapped(Sprite sprite) {
        friendsNameRequested = false;
        playNameRequested = false;
        if (isSoundEnabled()) {
            SoundPlayer.play(R.raw.button_sud);
        }

        switch (sprite.getImageId()) {
            // Power slot tap, where type is the slot 0 to 2. The loop disarms the first armed slot
            // (animating with flag 1): it undoes its challenge step and sets the selection back to
            // 100. Tapping the armed slot itself therefore only disarms it, because that slot
            // stays animating and the arming below is skipped.
            case 1000: {
                int powerId = SplPowerManager.powerSlotKeys[sprite.getType()][0];
                int slot = sprite.getType();
                for (int i = 0; i < 3; i++) {
                    if (SplPowerManager.powerAnimating[i]) {
                        int[] states = SplPowerManager.powerUsedFlags;
                        if (states[i] == 1) {
                            if (GameMode.challengeActive) {
                                GameMode.advanceChallenge(-1);
                            }
                            SplPowerManager.setSelectedPower(100);
                            StateHolder.slotArray[i].restart(true);
                            states[i] = 0;
                            break;
                        }
                    }
                }
                boolean[] selected = SplPowerManager.powerAnimating;
                if (!selected[slot]) {
                    int[] states = SplPowerManager.powerUsedFlags;
                    if (states[slot] == 0) {
                        // No arming while mode 8 is refreshing, while mode 2's bees are done, or
                        // while mode 4's special is active.
                        if (Board.gameMode == 8 && BringMeDownLevels.needsRefresh) {
                            return;
                        }
                        if (Board.gameMode == 2 && BeeManager.finished) {
                            return;
                        }
                        if (Board.gameMode == 4 && Board.specialActive) {
                            return;
                        }
                        // An empty slot opens the purchase prompt for its power instead of arming
                        // it.
                        if (SplPowerManager.getPowerCount(powerId) <= 0) {
                            SplPowerManager.powerEnabled = true;
                            Haptics.powerInfo = powerId;
                            break;
                        }
                        // Arming marks the slot, resets its animation and selects the power. Mode
                        // 9 refreshes its hints for the new power, and an active challenge moves
                        // one step on.
                        selected[slot] = true;
                        states[slot] = 1;
                        StateHolder.slotArray[slot].resetState();
                        SplPowerManager.setSelectedPower(powerId);
                        if (Board.gameMode == 9) {
                            BoardLogic.refreshHints();
                        }
                        if (GameMode.challengeActive) {
                            GameMode.advanceChallenge(1);
                        }
                    }
                }
                break;
            }
            case 221133:
            case R.drawable.btn_shop: {
                Haptics.scrollX = 160.0F;
                GameRenderer.flingScroller.startScroll((int) Haptics.scrollX, 620, (int) Haptics.scrollX, -494, 500);
                Haptics.open();
                if (!RewardedAdManager.isLoaded()) {
                    RewardedAdManager.load(GameHolder.getContext());
                }
                Haptics.selectedTab = 1;
                // Each item appears 1 s after the tap plus 100 ms per index, so item 3 shows at
                // 1.3 s.
                for (int item = 0; item < Haptics.itemTweens.length; ++item) {
                    Haptics.itemTweens[item].resetState();
                    Haptics.itemShowTimes[item] = System.currentTimeMillis() + 1000L + item * 100L;
                }
                break;
            }
            // Life bar area: opens the shop on tab 0, without asking for a rewarded ad load.
            case 221144: {
                Haptics.scrollX = 160.0F;
                GameRenderer.flingScroller.startScroll((int) Haptics.scrollX, 620, (int) Haptics.scrollX, -494, 500);
                Haptics.open();
                Haptics.selectedTab = 0;
                for (int item = 0; item < Haptics.itemTweens.length; ++item) {
                    Haptics.itemTweens[item].resetState();
                    Haptics.itemShowTimes[item] = System.currentTimeMillis() + 1000L + item * 100L;
                }
                break;
            }
            // Wheel bar area: opens tab 2 without staggering the items.
            case 221155: {
                Haptics.scrollX = 160.0F;
                GameRenderer.flingScroller.startScroll((int) Haptics.scrollX, 620, (int) Haptics.scrollX, -494, 500);
                Haptics.open();
                Haptics.selectedTab = 2;
                break;
            }
            case R.drawable.btn_acheivement_mainmenu2:
                StateHolder.achievementsTween.restart(false);
                Achievements.refreshAll(GameHolder.getContext(), false);
                SceneManager.setScreen(16, 0);
                break;
            case R.drawable.btn_cancel:
                CloudRestore.showRestoreDialog(GameHolder.getContext());
                break;
            // Close buttons act by type. 0 leaves the achievements screen (16) with a save, or
            // closes a pending port panel. 1 leaves screen 17, and 2 shows a due ad and reverses
            // bufferE. 4 closes the shop dialog. 5 reverses the overlay and, if it was opened from
            // a level, heads back to the map. 7 resets the map menu once every region is finished.
            case R.drawable.btn_close: {
                int type = sprite.getType();
                if (type == 0) {
                    if (SceneManager.getScreenId() == 16) {
                        Achievements.needsSave = true;
                        StateHolder.bufferL.restart(false);
                    } else if (GameRenderer.hudPanel.portPending) {
                        GameRenderer.hudPanel.portPending = false;
                    }
                } else if (type == 1) {
                    if (SceneManager.getScreenId() == 17) {
                        SceneManager.setScreen(0, 0);
                    }
                } else if (type == 2) {
                    IGT_GameActivity.showAdIfDue();
                    if (StateHolder.bufferE.isFinished()) {
                        StateHolder.bufferE.restart(false);
                    }
                } else if (type == 4) {
                    Haptics.closeDialog();
                } else if (type == 5) {
                    Haptics.overlayTween.restart(false);
                    if (Haptics.fromLevel) {
                        Haptics.fromLevel = false;
                        setPanelFlags(true, false, 1, 1);
                    }
                } else if (type == 7 && MapLevels.allRegionsFinished()) {
                    StateHolder.mapMenuTween.resetState();
                }
                break;
            }
            // Popup close buttons by type: 0 closes the gate popup, 1 the wheel purchase panel
            // while it is closing, and 2 the level popup on the map.
            case R.drawable.btn_close_2: {
                int type = sprite.getType();
                if (type == 0) {
                    GatePopup popup = gatePopup;
                    if (popup.active) {
                        popup.active = false;
                    }
                } else if (type == 1) {
                    if (LuckyWheel.closing) {
                        LuckyWheel.spinAnim.restart(false);
                    }
                } else if (type == 2) {
                    if (SceneManager.getScreenId() == 0 && MapLevels.levelPopupOpen) {
                        finishLevel(false, false);
                    }
                } else if (type == 3) {
                    // Cancels a pending power purchase, putting Haptics.powerInfo back from
                    // 101–103 to 100.
                    SplPowerManager.powerEnabled = false;
                    Haptics.powerInfo = 100;
                    SplPowerManager.popTween.resetState();
                    StateHolder.bufferN.resetState();
                    LuckyWheel.spinAnim.resetState();
                }
                break;
            }
            case R.drawable.btn_connect_friends:
                // If the name is still the default "Player" after the nickname was asked, the tap
                // opens the nickname input instead of the friends panel.
                if (IGT_GameActivity.settings.getNameInString("playerName", "Player", false).equals("Player")
                        && IGT_GameActivity.nicknameAsked) {
                    friendsNameRequested = true;
                    GameHolder.getGameActivity().introController.inputState.submitNickname();
                    break;
                }
                FriendsScreen.friendsPanel.restart(true);
                FriendsScreen.friendsPanelShown = true;
                InviteFriendsSync.syncIfStale();
                FriendsScreen.resetFollowStates();
                break;
            case R.drawable.btn_endgame:
                // Acts only on the continue screen (hintCount 5): it gives up the continue and
                // resets the round.
                if (Board.hintCount == 5) {
                    Board.resetRound();
                    StateHolder.continueTween.resetState();
                    BeeManager.clearFinished();
                    if (isSoundEnabled()) {
                        SoundPlayer.play(R.raw.bubbleblast_sud);
                    }
                    if (Board.gameMode == 6) {
                        Particle[] items = SnowFallLevel.flakes;
                        for (int item = 0; item < items.length; ++item) {
                            // Snow flakes restart from the top, staggered by 300 ms each.
                            items[item].creationTime = System.currentTimeMillis() + item * 300;
                            items[item].posY = 0.0F;
                        }
                    }
                }
                break;
            case R.drawable.btn_exit_no:
                // The exit dialog reverses only once its opening has finished.
                if (GameRenderer.showExitDialog && StateHolder.exitTween.isFinished()) {
                    StateHolder.exitTween.restart(false);
                }
                break;
            case R.drawable.btn_exit_yes:
                // Exit finishes the activity right after starting the dialog's close.
                if (GameRenderer.showExitDialog) {
                    if (StateHolder.exitTween.isFinished()) {
                        StateHolder.exitTween.restart(false);
                    }
                    GameHolder.getGameActivity().finish();
                }
                break;
            case R.drawable.btn_free_coins:
                GameRenderer.rewardMode = 0;
                Haptics.showFreeCoins();
                break;
            case R.drawable.btn_free_swipes:
                // Without a connection nothing is shown. With a loaded ad, continueRewardPending marks
                // the reward as free swipes. Otherwise the tap starts a load for the next try.
                if (!AdManager.isNetworkConnected(GameHolder.getContext())) {
                    Toast.makeText(GameHolder.getContext(), "No Internet", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (RewardedAdManager.isLoaded()) {
                    continueRewardPending = true;
                    RewardedAdManager.show(GameHolder.getContext());
                    break;
                }
                Toast.makeText(GameHolder.getContext(), "Video Ad Not Available!", Toast.LENGTH_SHORT).show();
                RewardedAdManager.load(GameHolder.getContext());
                break;
            case R.drawable.btn_home_80: {
                // Home from the results screen: logs code 4, queues the curtain to the map, and
                // restarts the map menu when every region is finished and no gate popup is up.
                int level = trackedLevel;
                if (level > 0) {
                    IGT_GameActivity.logHintTap(level, 4);
                }
                if (!RewardedAdManager.isLoaded()) {
                    RewardedAdManager.load(GameHolder.getContext());
                }
                setPanelFlags(true, false, 1, 1);
                MapHud.setVisible(true);
                if (!gatePopup.active && MapLevels.allRegionsFinished()) {
                    StateHolder.mapMenuTween.restart(true);
                }
                break;
            }
            case R.drawable.btn_inapp:
                LuckyWheel.initSlices();
                break;
            case R.drawable.btn_inapp_buy: {
                // Wheel purchase: checks for 300, 500 or 2000 coins by type and passes that price
                // with 5, 10 or 50 as the second argument. With too few coins, shop tab 1 opens
                // instead.
                int type = sprite.getType();
                if (type == 0) {
                    if (CoinBoard.getGameCoins() >= 300) {
                        LuckyWheel.startFreeSpin(300, 5);
                        break;
                    }
                    Haptics.openTab(1);
                } else if (type == 1) {
                    if (CoinBoard.getGameCoins() >= 500) {
                        LuckyWheel.startFreeSpin(500, 10);
                        break;
                    }
                    Haptics.openTab(1);
                } else if (type == 2) {
                    if (CoinBoard.getGameCoins() >= 2000) {
                        LuckyWheel.startFreeSpin(2000, 50);
                        break;
                    }
                    Haptics.openTab(1);
                }
                break;
            }
            case R.drawable.btn_kiwi: {
                // Continue offer: types 0, 1 and 2 cost 50, 75 and 100 coins, read once before
                // anything changes. With 60 coins, type 0 goes ahead and types 1 and 2 open shop
                // tab 1. Each mode frees a stuck board its own way. Most branches raise extraMoves
                // only when it is 0 or below, while modes without a branch get 3, 5 or 10
                // outright.
                int coins = CoinBoard.getGameCoins();
                int type = sprite.getType();
                if (type == 0) {
                    if (coins >= 50) {
                        int mode = Board.gameMode;
                        if (mode == 2) {
                            BeeManager.releaseBees(1);
                            ButterflyMode.lives = 1;
                            ButterflyMode.gameOver = false;
                        } else if (mode == 12) {
                            CatchTheFlagMode.openCellsFromCount(3);
                        } else if (mode == 7) {
                            if (!FreezingLevels.canMove) {
                                if (Board.extraMoves <= 0) {
                                    FreezingLevels.breakIce(Board.baseMoves);
                                    Board.extraMoves = 3;
                                } else {
                                    FreezingLevels.breakIce(Board.baseMoves);
                                }
                                FreezingLevels.canMove = true;
                            } else if (Board.extraMoves <= 0) {
                                FreezingLevels.breakIce(2);
                                Board.extraMoves = 3;
                            }
                        } else if (mode == 6) {
                            if (!SnowFallLevel.hasReadyCubeInActiveRow() && SnowFallLevel.hasAvailableMove()) {
                                if (Board.extraMoves <= 0) {
                                    Board.extraMoves = 3;
                                    SnowFallLevel.dropSnowRows(2);
                                }
                            } else {
                                SnowFallLevel.dropSnowRows(Board.baseMoves);
                                if (Board.extraMoves <= 0) {
                                    Board.extraMoves = 3;
                                }
                            }
                        } else if (mode == 13) {
                            if (!SpiderGame.hasOpenRegion()) {
                                if (Board.extraMoves <= 0) {
                                    SpiderGame.tapFirstGroups(Board.baseMoves);
                                    Board.extraMoves = 3;
                                } else {
                                    SpiderGame.tapFirstGroups(Board.baseMoves);
                                }
                            } else if (Board.extraMoves <= 0) {
                                SpiderGame.tapFirstGroups(2);
                                if (Board.extraMoves <= 0) {
                                    Board.extraMoves = 3;
                                }
                            }
                        } else if (mode == 11) {
                            if (ReducingCandyMode.hasMoves && ReducingCandyMode.hasCandies()) {
                                if (Board.extraMoves <= 0) {
                                    Board.extraMoves = 3;
                                }
                            } else {
                                ReducingCandyMode.fillRequested = true;
                                ReducingCandyMode.fillCount = 0;
                                // Mode 11 refill: 30% of totalMoves for type 0, 50% for type 1 and
                                // 70% for type 2, so 20 moves give 6, 10 or 14.
                                ReducingCandyMode.bonusFillCount = (int) (Board.totalMoves * 0.3F);
                                ReducingCandyMode.spawnDrops();
                                if (Board.extraMoves <= 0) {
                                    Board.extraMoves = 3;
                                }
                            }
                        } else {
                            Board.extraMoves = 3;
                        }
                        // Back to play: countdown, sequence stopped, round reset, coins spent and
                        // idle ticks cleared. hintCount 2 is the playing state for which onTouch
                        // routes the power buttons.
                        Board.countdown = 3;
                        TargetSequence.stopSequence();
                        Board.resetRound();
                        CoinBoard.spendCoins(50);
                        Board.idleTicks = 0;
                        Board.hintCount = 2;
                        Board.setPlaying(true);
                        StateHolder.continueTween.resetState();
                        break;
                    }
                    // Short of coins: preload a rewarded ad and open the shop on tab 1.
                    if (!RewardedAdManager.isLoaded()) {
                        RewardedAdManager.load(GameHolder.getContext());
                    }
                    Haptics.scrollX = 160.0F;
                    GameRenderer.flingScroller.startScroll((int) Haptics.scrollX, 620, (int) Haptics.scrollX, -494, 500);
                    Haptics.open();
                    Haptics.selectedTab = 1;
                    for (int item = 0; item < Haptics.itemTweens.length; ++item) {
                        Haptics.itemTweens[item].resetState();
                        Haptics.itemShowTimes[item] = System.currentTimeMillis() + 1000L + item * 100L;
                    }
                    break;
                }
                if (type == 1) {
                    if (coins >= 75) {
                        int mode = Board.gameMode;
                        if (mode == 2) {
                            BeeManager.releaseBees(2);
                            ButterflyMode.lives = 2;
                            ButterflyMode.gameOver = false;
                        } else if (mode == 12) {
                            CatchTheFlagMode.openCellsFromCount(5);
                        } else if (mode == 7) {
                            if (!FreezingLevels.canMove) {
                                if (Board.extraMoves <= 0) {
                                    FreezingLevels.breakIce(Board.baseMoves + 1);
                                    Board.extraMoves = 3;
                                } else {
                                    FreezingLevels.breakIce(Board.baseMoves + 1);
                                }
                                FreezingLevels.canMove = true;
                            } else if (Board.extraMoves <= 0) {
                                FreezingLevels.breakIce(2);
                                if (Board.extraMoves <= 0) {
                                    Board.extraMoves = 5;
                                }
                            }
                        } else if (mode == 6) {
                            if (!SnowFallLevel.hasReadyCubeInActiveRow() && SnowFallLevel.hasAvailableMove()) {
                                if (Board.extraMoves <= 0) {
                                    Board.extraMoves = 5;
                                    SnowFallLevel.dropSnowRows(2);
                                }
                            } else {
                                SnowFallLevel.dropSnowRows(Board.baseMoves + 1);
                                if (Board.extraMoves <= 0) {
                                    Board.extraMoves = 3;
                                }
                            }
                        } else if (mode == 13) {
                            if (!SpiderGame.hasOpenRegion()) {
                                if (Board.extraMoves <= 0) {
                                    SpiderGame.tapFirstGroups(Board.baseMoves + 1);
                                    Board.extraMoves = 3;
                                } else {
                                    SpiderGame.tapFirstGroups(Board.baseMoves + 1);
                                }
                            } else if (Board.extraMoves <= 0) {
                                Board.extraMoves = 5;
                                SpiderGame.tapFirstGroups(2);
                            }
                        } else if (mode == 11) {
                            if (ReducingCandyMode.hasMoves && ReducingCandyMode.hasCandies()) {
                                if (Board.extraMoves <= 0) {
                                    Board.extraMoves = 5;
                                }
                            } else {
                                ReducingCandyMode.fillRequested = true;
                                ReducingCandyMode.fillCount = 0;
                                ReducingCandyMode.bonusFillCount = (int) (Board.totalMoves * 0.5F);
                                ReducingCandyMode.spawnDrops();
                                if (Board.extraMoves <= 0) {
                                    Board.extraMoves = 3;
                                }
                            }
                        } else {
                            Board.extraMoves = 5;
                        }
                        TargetSequence.stopSequence();
                        Board.resetRound();
                        Board.countdown = 3;
                        CoinBoard.spendCoins(75);
                        Board.idleTicks = 0;
                        Board.hintCount = 2;
                        Board.setPlaying(true);
                        StateHolder.continueTween.resetState();
                        break;
                    }
                    if (!RewardedAdManager.isLoaded()) {
                        RewardedAdManager.load(GameHolder.getContext());
                    }
                    Haptics.scrollX = 160.0F;
                    GameRenderer.flingScroller.startScroll((int) Haptics.scrollX, 620, (int) Haptics.scrollX, -494, 500);
                    Haptics.open();
                    Haptics.selectedTab = 1;
                    for (int item = 0; item < Haptics.itemTweens.length; ++item) {
                        Haptics.itemTweens[item].resetState();
                        Haptics.itemShowTimes[item] = System.currentTimeMillis() + 1000L + item * 100L;
                    }
                    break;
                }
                if (type == 2) {
                    if (coins >= 100) {
                        int mode = Board.gameMode;
                        if (mode == 2) {
                            BeeManager.releaseBees(3);
                            ButterflyMode.lives = 3;
                            ButterflyMode.gameOver = false;
                        } else if (mode == 12) {
                            CatchTheFlagMode.openCellsFromCount(10);
                        } else if (mode == 7) {
                            if (!FreezingLevels.canMove) {
                                if (Board.extraMoves <= 0) {
                                    FreezingLevels.breakIce(Board.baseMoves + 2);
                                    Board.extraMoves = 3;
                                } else {
                                    FreezingLevels.breakIce(Board.baseMoves + 2);
                                }
                                FreezingLevels.canMove = true;
                            } else if (Board.extraMoves <= 0) {
                                FreezingLevels.breakIce(2);
                                if (Board.extraMoves <= 0) {
                                    Board.extraMoves = 10;
                                }
                            }
                        } else if (mode == 6) {
                            if (!SnowFallLevel.hasReadyCubeInActiveRow() && SnowFallLevel.hasAvailableMove()) {
                                if (Board.extraMoves <= 0) {
                                    Board.extraMoves = 10;
                                    SnowFallLevel.dropSnowRows(2);
                                }
                            } else {
                                SnowFallLevel.dropSnowRows(Board.baseMoves + 2);
                                if (Board.extraMoves <= 0) {
                                    Board.extraMoves = 3;
                                }
                            }
                        } else if (mode == 13) {
                            if (!SpiderGame.hasOpenRegion()) {
                                if (Board.extraMoves <= 0) {
                                    Board.extraMoves = 3;
                                    SpiderGame.tapFirstGroups(Board.baseMoves + 2);
                                } else {
                                    SpiderGame.tapFirstGroups(Board.baseMoves + 2);
                                }
                            }
                            if (Board.extraMoves <= 0) {
                                Board.extraMoves = 10;
                                SpiderGame.tapFirstGroups(2);
                            }
                        } else if (mode == 11) {
                            if (ReducingCandyMode.hasMoves && ReducingCandyMode.hasCandies()) {
                                if (Board.extraMoves <= 0) {
                                    Board.extraMoves = 10;
                                }
                            } else {
                                ReducingCandyMode.fillRequested = true;
                                ReducingCandyMode.fillCount = 0;
                                ReducingCandyMode.bonusFillCount = (int) (Board.totalMoves * 0.7F);
                                ReducingCandyMode.spawnDrops();
                                if (Board.extraMoves <= 0) {
                                    Board.extraMoves = 3;
                                }
                            }
                        } else {
                            Board.extraMoves = 10;
                        }
                        TargetSequence.stopSequence();
                        Board.resetRound();
                        Board.countdown = 3;
                        CoinBoard.spendCoins(100);
                        Board.idleTicks = 0;
                        Board.hintCount = 2;
                        Board.setPlaying(true);
                        StateHolder.continueTween.resetState();
                        break;
                    }
                    if (!RewardedAdManager.isLoaded()) {
                        RewardedAdManager.load(GameHolder.getContext());
                    }
                    Haptics.scrollX = 160.0F;
                    GameRenderer.flingScroller.startScroll((int) Haptics.scrollX, 620, (int) Haptics.scrollX, -494, 500);
                    Haptics.open();
                    Haptics.selectedTab = 1;
                    for (int item = 0; item < Haptics.itemTweens.length; ++item) {
                        Haptics.itemTweens[item].resetState();
                        Haptics.itemShowTimes[item] = System.currentTimeMillis() + 1000L + item * 100L;
                    }
                }
                break;
            }
            case R.drawable.btn_leaderboard_mainmenu1:
                if (GameHolder.getGameActivity() != null && GameHolder.getGameActivity().getCloudSync() != null) {
                    GameHolder.getGameActivity().getCloudSync().showLeaderboards();
                }
                break;
            case R.drawable.btn_luckywheel:
                StateHolder.bufferE.restart(true);
                LuckyWheel.reset();
                // Opens the lucky wheel screen (15) with a fresh wheel and its reward curve.
                // rewardType -1 marks no reward yet; onTouch reads it to offer the close, plus and
                // bar buttons.
                LuckyWheel.setCurve(90.0F, 300.0F, 20.0F, 350.0F, 350.0F, 450.0F, 130.0F, 0.0F);
                SceneManager.setScreen(15, 0);
                LuckyWheel.shown = true;
                LuckyWheel.wheelAngle = 0.0F;
                LuckyWheel.rewardType = -1;
                break;
            case R.drawable.btn_mapplay: {
                if (!RewardedAdManager.isLoaded()) {
                    RewardedAdManager.load(GameHolder.getContext());
                }
                // Play in the level popup: closes the popup and queues the curtain into the board
                // (kind 2), then logs code 1.
                finishLevel(false, true);
                int level = trackedLevel;
                if (level > 0) {
                    IGT_GameActivity.logHintTap(level, 1);
                }
                break;
            }
            case R.drawable.btn_moregames_round: {
                // The more-games panel is created on first use and rebuilt for the screen size on
                // every tap.
                if (GameHolder.getGameActivity().introController != null) {
                    if (GameHolder.getGameActivity().introController.renderer == null) {
                        GameHolder.getGameActivity().introController.renderer = new MoreGamesPanel();
                    }
                    GameHolder.getGameActivity().introController.renderer.buildView(IGT_GameActivity.screenWidth, IGT_GameActivity.screenHeight);
                }
                long lastShown = IGT_GameActivity.settings.getLong("moregamesnewtime", System.currentTimeMillis(), false);
                // The badge flag is cleared on every tap and set again only after a week. With no
                // stored time the default is now, so nothing is flagged.
                IGT_GameActivity.settings.setBoolean("moregamesshow", false, true);
                // Flag the "more games" badge again once a week has passed.
                if (System.currentTimeMillis() - lastShown >= 604800000L) {
                    IGT_GameActivity.settings.setBoolean("moregamesshow", true, true);
                    IGT_GameActivity.settings.setLong("moregamesnewtime", System.currentTimeMillis(), false);
                }
                break;
            }
            case R.drawable.btn_nextlevel: {
                int level = trackedLevel;
                if (level > 0) {
                    IGT_GameActivity.logHintTap(level, 2);
                }
                // Next level: logs code 2 and dismisses the results slide if it is still shown.
                Tween result = LevelUpScreen.slideTween;
                if (result != null && result.isLooping()) {
                    LevelUpScreen.resultsShown = false;
                    LevelUpScreen.slideTween.resetState();
                }
                if (!RewardedAdManager.isLoaded()) {
                    RewardedAdManager.load(GameHolder.getContext());
                }
                openNextLevel();
                break;
            }
            case R.drawable.btn_ok:
                GameRenderer.needsPrivacyPrompt = false;
                break;
            case R.drawable.btn_play:
                // Play works in one of three ways. If the name is still the default after asking,
                // the nickname input comes first. If the intro video has not played, music pauses
                // and intro phase 0 moves to 4. Otherwise the map opens and both button bob timers
                // restart now.
                if (IGT_GameActivity.settings.getNameInString("playerName", "Player", false).equals("Player")
                        && IGT_GameActivity.nicknameAsked) {
                    playNameRequested = true;
                    IGT_GameActivity.logIntroStep(0);
                    GameHolder.getGameActivity().introController.inputState.submitNickname();
                } else if (!IGT_GameActivity.settings.getBoolean("VideoPlayed", false, true)) {
                    BackgroundMusic music = IGT_GameActivity.backgroundMusic;
                    if (music != null) {
                        music.pause();
                    }
                    if (GameHolder.getGameActivity().introController.world.phase == 0) {
                        IGT_GameActivity.logIntroStep(2);
                        GameHolder.getGameActivity().introController.world.phase = 4;
                    }
                } else {
                    startNewGame();
                    this.secondTimer.resetWaveState();
                    this.secondTimer.nextTime = System.currentTimeMillis();
                    this.firstTimer.resetWaveState();
                    this.firstTimer.nextTime = System.currentTimeMillis();
                }
                // An interstitial is preloaded on every play tap, whichever way the tap went.
                AdManager.loadInterstitial(GameHolder.getContext());
                break;
            case R.drawable.btn_plus:
                // On the map, plus type 2 opens the wheel purchase panel, and types 0 and 1 open
                // the shop on the matching tab.
                if (GameRenderer.getScreenState() == 1) {
                    if (sprite.getType() == 2) {
                        LuckyWheel.spinAnim.restart(true);
                        LuckyWheel.closing = true;
                        break;
                    }
                    Haptics.scrollX = 160.0F;
                    GameRenderer.flingScroller.startScroll((int) Haptics.scrollX, 620, (int) Haptics.scrollX, -494, 500);
                    Haptics.open();
                    if (sprite.getType() == 0) {
                        Haptics.selectedTab = 0;
                        for (int item = 0; item < Haptics.itemTweens.length; ++item) {
                            Haptics.itemTweens[item].resetState();
                            Haptics.itemShowTimes[item] = System.currentTimeMillis() + 1000L + item * 100L;
                        }
                        break;
                    }
                    if (sprite.getType() == 1) {
                        if (!RewardedAdManager.isLoaded()) {
                            RewardedAdManager.load(GameHolder.getContext());
                        }
                        Haptics.selectedTab = 1;
                        for (int item = 0; item < Haptics.itemTweens.length; ++item) {
                            Haptics.itemTweens[item].resetState();
                            Haptics.itemShowTimes[item] = System.currentTimeMillis() + 1000L + item * 100L;
                        }
                    }
                    break;
                }
                // In a level while playing (hintCount 2), a plus first disarms any armed power and
                // stops there. If the purchase prompt is already up, it opens the shop instead.
                // Otherwise it opens the prompt for power 101 + type, so power plus 1 asks for
                // 102.
                if (GameRenderer.getScreenState() == 2) {
                    int boardState = Board.hintCount;
                    if (boardState == 2) {
                        for (int i = 0; i < 3; i++) {
                            if (SplPowerManager.powerAnimating[i]) {
                                int[] states = SplPowerManager.powerUsedFlags;
                                if (states[i] == 1) {
                                    if (GameMode.challengeActive) {
                                        GameMode.advanceChallenge(-1);
                                    }
                                    SplPowerManager.setSelectedPower(100);
                                    StateHolder.slotArray[i].restart(true);
                                    states[i] = 0;
                                    return;
                                }
                            }
                        }
                        if (SplPowerManager.powerEnabled) {
                            Haptics.scrollX = 160.0F;
                            GameRenderer.flingScroller.startScroll((int) Haptics.scrollX, 620, (int) Haptics.scrollX, -494, 500);
                            Haptics.open();
                            if (!RewardedAdManager.isLoaded()) {
                                RewardedAdManager.load(GameHolder.getContext());
                            }
                            Haptics.selectedTab = 1;
                            for (int item = 0; item < Haptics.itemTweens.length; ++item) {
                                Haptics.itemTweens[item].resetState();
                                Haptics.itemShowTimes[item] = System.currentTimeMillis() + 1000L + item * 100L;
                            }
                            break;
                        }
                        SplPowerManager.powerEnabled = true;
                        LuckyWheel.spinAnim.restart(true);
                        int type = sprite.getType();
                        if (type == 0) {
                            Haptics.powerInfo = 101;
                        } else if (type == 1) {
                            Haptics.powerInfo = 102;
                        } else if (type == 2) {
                            Haptics.powerInfo = 103;
                        }
                        break;
                    }
                    // On the continue screen (hintCount 5), plus opens the shop on tab 0 or 1
                    // according to its type.
                    if (boardState == 5) {
                        Haptics.scrollX = 160.0F;
                        GameRenderer.flingScroller.startScroll((int) Haptics.scrollX, 620, (int) Haptics.scrollX, -494, 500);
                        Haptics.open();
                        if (sprite.getType() == 0) {
                            Haptics.selectedTab = 0;
                        }
                        if (sprite.getType() == 1) {
                            Haptics.selectedTab = 1;
                        }
                        for (int item = 0; item < Haptics.itemTweens.length; ++item) {
                            Haptics.itemTweens[item].resetState();
                            Haptics.itemShowTimes[item] = System.currentTimeMillis() + 1000L + item * 100L;
                        }
                    }
                }
                break;
            case R.drawable.btn_privatepolicy:
                if (GameHolder.getGameActivity().introController != null) {
                    if (GameHolder.getGameActivity().introController.engine == null) {
                        GameHolder.getGameActivity().introController.engine = new PrivacyPolicyView();
                    }
                    GameHolder.getGameActivity().introController.engine.createLayout(IGT_GameActivity.screenWidth, IGT_GameActivity.screenHeight);
                }
                break;
            case R.drawable.btn_quit_no:
                if (Board.quitToMenu) {
                    Board.quitToMenu = false;
                }
                if (Board.quitToMap) {
                    Board.quitToMap = false;
                }
                break;
            case R.drawable.btn_quit_yes:
                // Acts only for type 0 and only when a quit is pending.
                if (sprite.getType() != 0 || !Board.quitToMenu && !Board.quitToMap) {
                    break;
                }
                // Quitting after 5 or more moves adds one to the level's points and stores the
                // entry.
                if (Board.movesUsed >= 5) {
                    LevelStats level = GameProgress.getEntry(MapRenderer.getSelectedMode());
                    level.points++;
                    GameProgress.putLevel(level.levelId, level);
                    GameProgress.storeEntry(level.levelId);
                }
                // quitToMap takes a life unless lives are unlimited. With 3 lives, 2 remain and
                // the heart animation runs with count 2. With 1 life, none remain, so the
                // Haptics.show panel opens with its watch-ad button enabled only when a rewarded
                // ad is due. Unlimited lives skip the animation and queue kind 2 at once.
                if (Board.quitToMap) {
                    Board.quitToMap = false;
                    int lives = LifeManager.getLives();
                    if (LifeManager.hasLives()) {
                        LifeManager.heartAnimProgress = 0.0F;
                        LifeManager.lifeAnimActive = false;
                        if (!LifeManager.isUnlimited(System.currentTimeMillis())) {
                            lives--;
                            LifeManager.lifeAnimActive = true;
                            LifeManager.pendingLifeUse = true;
                        }
                    }
                    if (LifeManager.hasLives() && lives > 0) {
                        if (LifeManager.lifeAnimActive) {
                            LifeManager.heartAnimCount = 2;
                        } else {
                            setPanelFlags(true, false, 1, 2);
                        }
                    } else {
                        if (!RewardedAdManager.isLoaded()) {
                            RewardedAdManager.load(GameHolder.getContext());
                        }
                        Haptics.show();
                        if (!RewardedAdManager.isRewardDue()) {
                            Haptics.watchAdButton.setEnabled(false);
                        } else {
                            Haptics.watchAdButton.setEnabled(true);
                        }
                        Haptics.fromLevel = true;
                        Haptics.animProgress = 0.0F;
                    }
                }
                // quitToMenu brings the map HUD back and uses a life with heart count 1; with
                // unlimited lives it queues the curtain to the map at once instead. Music resumes
                // if it is enabled.
                if (Board.quitToMenu) {
                    Board.quitToMenu = false;
                    MapHud.setVisible(true);
                    LifeManager.heartAnimProgress = 0.0F;
                    LifeManager.lifeAnimActive = false;
                    if (!LifeManager.isUnlimited(System.currentTimeMillis())) {
                        LifeManager.lifeAnimActive = true;
                        LifeManager.pendingLifeUse = true;
                    }
                    if (LifeManager.lifeAnimActive) {
                        LifeManager.heartAnimCount = 1;
                    } else {
                        setPanelFlags(true, false, 1, 1);
                    }
                    if (isMusicEnabled()) {
                        BackgroundMusic music = IGT_GameActivity.backgroundMusic;
                        if (music != null) {
                            music.play(100);
                        }
                    }
                }
                break;
            case R.drawable.btn_region:
                LeaderboardScreen.setMode(1);
                break;
            case R.drawable.btn_restart: {
                // Dismisses the in-app update prompt and clears its queued restart.
                InAppUpdate updater = IGT_GameActivity.inAppUpdate;
                if (updater != null) {
                    updater.updateDownloaded = false;
                    updater.updateFlowStarted = false;
                    InAppUpdate.transition.restart(false);
                    InAppUpdate.restartQueued = false;
                }
                break;
            }
            case R.drawable.btn_restore:
                // Restore needs a network connection. It marks both restore steps not done, sets
                // progress to zero and opens the restore panel.
                if (AdManager.isNetworkConnected(GameHolder.getContext())) {
                    CloudRestore.restoring = true;
                    CloudRestore.pendingRestore = true;
                    boolean[] done = CloudRestore.restoreDone;
                    done[0] = false;
                    done[1] = false;
                    CloudRestore.restoreProgress[0] = 0;
                    StateHolder.bufferZ.restart(false);
                    break;
                }
                Toast.makeText(GameHolder.getContext(), "Unable to Restore...Check your internet connection...", Toast.LENGTH_SHORT).show();
                break;
            case R.drawable.btn_retry: {
                // Retry: logs code 3 and hides the results slide. With lives left, it enters the
                // board state at once through Board.begin(0) and flags music to resume. Without
                // lives, it opens the Haptics.show panel.
                int level = trackedLevel;
                if (level > 0) {
                    IGT_GameActivity.logHintTap(level, 3);
                }
                Tween result = LevelUpScreen.slideTween;
                if (result != null && result.isLooping()) {
                    LevelUpScreen.resultsShown = false;
                    LevelUpScreen.slideTween.resetState();
                }
                if (LifeManager.hasLives()) {
                    if (!RewardedAdManager.isLoaded()) {
                        RewardedAdManager.load(GameHolder.getContext());
                    }
                    GameRenderer.setScreenState(2);
                    Board.begin(0);
                    if (isMusicEnabled() && BackgroundMusic.isReady()) {
                        Board.resumeMusic = true;
                    }
                    break;
                }
                if (!RewardedAdManager.isLoaded()) {
                    RewardedAdManager.load(GameHolder.getContext());
                }
                Haptics.show();
                if (!RewardedAdManager.isRewardDue()) {
                    Haptics.watchAdButton.setEnabled(false);
                } else {
                    Haptics.watchAdButton.setEnabled(true);
                }
                Haptics.animProgress = 0.0F;
                break;
            }
            case R.drawable.btn_skip_intro: {
                // Type 0 skips the intro world to its end. Type 1 is the tour skip: it jumps the
                // tour to point 10, which onDraw turns into a flight to the next available level.
                int type = sprite.getType();
                if (type == 0) {
                    IntroScreen.musicEnabled = false;
                    GameHolder.getGameActivity().introController.world.skipToEnd();
                } else if (type == 1) {
                    GameRenderer.hudScene.point = 10;
                    IntroState.videoPlaying = false;
                    IGT_GameActivity.logIntroStep(5);
                }
                break;
            }
            case R.drawable.btn_world:
                LeaderboardScreen.setMode(2);
                break;
            case R.drawable.cleardata:
                // Signs out, deletes the app's data directory and ends the process, so nothing
                // after killProcess runs.
                GameHolder.getGameActivity().getCloudSync().signOut();
                IGT_GameActivity.deleteRecursively(new File("/data/data/" + GameHolder.getContext().getPackageName()));
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            case R.drawable.luckywheel_bar:
                // Hidden bonus: more than 100 taps on the bar grant 1000 coins.
                if (++luckyTapCount > 100) {
                    IGT_GameActivity.settings.setInt("gamecoins", CoinBoard.getGameCoins() + 1000, true);
                    luckyTapCount = 0;
                }
                break;
            case R.drawable.map_boy_pos:
                mapMoveRequested = true;
                break;
            default:
                break;
        }

    }

    /**
     * Routes a touch to the buttons valid in the current state. Each button hit-tests in its own
     * onTouch and reports taps through onSpriteTapped. GameRenderer state 1 covers the main menu
     * and the map and state 2 a level; any other state takes no touches.
     */
    public void onTouch(float x, float y, int action) {
        int gameState = GameRenderer.getScreenState();
        if (gameState != 1) {
            if (gameState == 2) {
                // The in-game menu gets the touch first, unless the map HUD's profile panel is
                // open (phase 2) or the menu is locked.
                if (HudScreen.phase != 2 && !GameMenu.animating) {
                    menu.onTouch(x, y, action);
                    if (GameMenu.menuOpen) {
                        return;
                    }
                }

                // Level sub-states by Board.hintCount: 2 is playing, 4 and 7 are the end screens,
                // and 5 is the continue offer, which takes touches only after its tween has
                // settled.
                int boardState = Board.hintCount;
                if (boardState != 2) {
                    if (boardState != 7) {
                        if (boardState != 4) {
                            if (boardState == 5 && StateHolder.continueTween.isFinished()) {
                                freeSwipesButton.onTouch(x, y, action);
                                endGameButton.onTouch(x, y, action);
                                for (int i = 0; i < 3; i++) {
                                    kiwiButtons[i].onTouch(x, y, action);
                                }
                                for (int i = 0; i < 2; i++) {
                                    plusButtons[i].onTouch(x, y, action);
                                }
                            }
                        } else if (LevelUpScreen.phase == 4 && SceneManager.getScreenId() != 0) {
                            closeButtons[0].onTouch(x, y, action);
                        } else if (LevelUpScreen.phase == 6) {
                            if (RateItScreen.rateItAlertShowing) {
                                return;
                            }
                            regionButton.onTouch(x, y, action);
                            worldButton.onTouch(x, y, action);
                            HudScreen.leaderboardButtons[1].onTouch(x, y, action);
                            retryButton.onTouch(x, y, action);
                            freeCoinsButton.onTouch(x, y, action);
                            if (MapLevels.allRegionsFinished()) {
                                homeButton.onTouch(x, y, action);
                            } else {
                                nextLevelButton.onTouch(x, y, action);
                            }
                        }
                    } else if (SceneManager.getScreenId() != 0) {
                        closeButtons[0].onTouch(x, y, action);
                    } else if (LevelUpScreen.phase == 6) {
                        if (RateItScreen.rateItAlertShowing) {
                            return;
                        }
                        freeCoinsButton.onTouch(x, y, action);
                        retryButton.onTouch(x, y, action);
                        homeButton.onTouch(x, y, action);
                        regionButton.onTouch(x, y, action);
                        worldButton.onTouch(x, y, action);
                        HudScreen.leaderboardButtons[1].onTouch(x, y, action);
                    }
                } else {
                    // No power taps while mode 11 is refilling or mode 4's word animation runs.
                    // They are also blocked while a power is active, the menu is open, the board
                    // refuses input, or a mode 10 level is fully revealed and solved.
                    if (Board.gameMode == 11 && (ReducingCandyMode.isFilling || ReducingCandyMode.fillRequested)) {
                        return;
                    }
                    if (Board.gameMode == 4 && Board.specialActive && app.board.WordManiaGame.animating) {
                        return;
                    }
                    if (!SplPowerManager.powerActive && !GameMenu.menuOpen && Board.acceptsInput()
                            && (Board.gameMode == 10 && (app.board.RevealItMode.percent < 100 || !app.board.RevealItMode.solved) || Board.gameMode != 10)) {
                        // During a challenge that waits for a tap, only the power button the
                        // challenge names responds.
                        if (GameMode.challengeActive && GameMode.waitingTap) {
                            switch (GameMode.challengeId) {
                                case 101:
                                    powerButtons[0].onTouch(x, y, action);
                                    break;
                                case 102:
                                    powerButtons[1].onTouch(x, y, action);
                                    break;
                                case 103:
                                    powerButtons[2].onTouch(x, y, action);
                                    break;
                                default:
                                    break;
                            }
                        } else if (!GameMode.challengeActive) {
                            // The plus gets the touch first, and the slot under it gets the touch
                            // only if the plus did not take the tap.
                            for (int i = 0; i < 3; i++) {
                                powerPlusButtons[i].onTouch(x, y, action);
                                if (!powerPlusButtons[i].tapped) {
                                    powerButtons[i].onTouch(x, y, action);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Map and menu: sub-screen 0 is the main menu and 1 is the map. The map's popups are
            // checked from the top down, and the first open one takes the touch alone.
            int screen = getScreenState();
            if (screen != 0) {
                if (screen == 1) {
                    if (PrivacyPolicyView.visible) {
                        return;
                    }
                    if (LuckyWheel.showFreeSpin) {
                        inAppButton.onTouch(x, y, action);
                        return;
                    }
                    // Any touch during a reward animation asks the animation to skip.
                    if (RewardAnimation.playing || RewardAnimation.waiting) {
                        RewardAnimation.skipRequested = true;
                        return;
                    }
                    int popup = SceneManager.screenId;
                    if (popup == 15) {
                        // On the lucky wheel screen, the purchase panel's buttons respond while it
                        // is closing. Otherwise the close, plus and bar buttons respond only
                        // before a reward is chosen.
                        if (LuckyWheel.closing) {
                            Sprite[] buttons = buyButtons;
                            int length = buttons.length;
                            for (int i = 0; i < length; i++) {
                                buttons[i].onTouch(x, y, action);
                            }
                            popupCloseButtons[1].onTouch(x, y, action);
                        } else if (LuckyWheel.rewardType < 0) {
                            closeButtons[2].onTouch(x, y, action);
                            plusButtons[2].onTouch(x, y, action);
                            if (!plusButtons[2].tapped) {
                                wheelBarButton.onTouch(x, y, action);
                            }
                            luckyWheelBar.onTouch(x, y, action);
                        }
                    } else if (popup == 16) {
                        closeButtons[0].onTouch(x, y, action);
                    } else if (popup == 17) {
                        closeButtons[1].onTouch(x, y, action);
                    } else if (MapLevels.levelPopupOpen) {
                        mapPlayButton.onTouch(x, y, action);
                        popupCloseButtons[2].onTouch(x, y, action);
                        HudScreen.leaderboardButtons[1].onTouch(x, y, action);
                    } else if (SceneManager.screenId == 0) {
                        // During the intro video phase only the skip button works, and during the
                        // tour only the tour skip works, in phase 1.
                        if (GameHolder.getGameActivity().introController.world.phase == 2 && !IntroScreen.introDone && IntroScreen.musicEnabled) {
                            skipIntroButton.onTouch(x, y, action);
                            return;
                        }
                        if (GameHolder.getGameActivity().introController.world.ready) {
                            if (GameHolder.getGameActivity().introController.world.phase == 1) {
                                skipTourButton.onTouch(x, y, action);
                            }
                            return;
                        }
                        if (!MapMenu.touring) {
                            if (HudScreen.phase != 2 && !GameMenu.animating) {
                                menu.onTouch(x, y, action);
                                if (GameMenu.menuOpen) {
                                    return;
                                }
                            }
                            if (HudScreen.phase == 2) {
                                return;
                            }
                            // Each bar's invisible area gets the touch only if the plus over it
                            // did not take the tap.
                            luckyWheelButton.onTouch(x, y, action);
                            plusButtons[0].onTouch(x, y, action);
                            if (!plusButtons[0].tapped) {
                                lifeBarButton.onTouch(x, y, action);
                            }
                            plusButtons[1].onTouch(x, y, action);
                            if (!plusButtons[1].tapped) {
                                coinBarButton.onTouch(x, y, action);
                            }
                        }
                    }
                }
            } else {
                // Main menu: the privacy prompt, the more-games panel, the exit dialog and the
                // achievements screen each take the touch alone, checked in that order.
                if (GameRenderer.needsPrivacyPrompt) {
                    privacyButton.onTouch(x, y, action);
                    okButton.onTouch(x, y, action);
                    return;
                }
                if (MoreGamesPanel.isVisible()) {
                    return;
                }
                if (GameRenderer.showExitDialog) {
                    exitYesButton.onTouch(x, y, action);
                    exitNoButton.onTouch(x, y, action);
                    return;
                }
                if (SceneManager.screenId == 16) {
                    closeButtons[0].onTouch(x, y, action);
                    return;
                }
                playButton.onTouch(x, y, action);
                moreGamesButton.onTouch(x, y, action);
                connectFriendsButton.onTouch(x, y, action);
                shopButton.onTouch(x, y, action);
                achievementsButton.onTouch(x, y, action);
                leaderboardButton.onTouch(x, y, action);
            }
        }

    }

    /**
     * Draws one frame. Sub-screen 0 draws the main menu fully in place. Sub-screen 1 draws the
     * map. Outside the video and in intro phases 1 or 5 it adds the tour steps, HUD and popups.
     * Last comes the menu's exit animation, while menuTween runs forward.
     */
    public void onDraw() {
        int screen = getScreenState();
        if (screen != 0) {
            if (screen == 1) {
                Tween tween = menuTween;
                float menuProgress;
                if (tween.isLooping()) {
                    // menuTween goes from 500 to 0. When it finishes, the end of this method
                    // restarts it backward, which stops the overlay.
                    menuProgress = tween.tweenWithDuration(8.0F, 500.0F, 0.0F, 15.0F, 19);
                    tween.isFinished();
                } else {
                    menuProgress = 0.0F;
                }

                if (!IntroState.videoPlaying) {
                    if (GameHolder.getGameActivity().introController.world.phase == 5 || GameHolder.getGameActivity().introController.world.phase == 1) {
                        // A queued move picks its target from the tour point, and the start and
                        // end points are checked first. Those two stop the tour and jump without
                        // animation to the next available level, or to the pending level if one is
                        // set. Points up to 7 fly to MapPoints.positions[point - 1], so point 3
                        // uses entry 2. Points 8 and 9 use entries 6 and 7 with their flags, and
                        // point 10 flies to the next available level with its region focused.
                        if (mapMoveRequested) {
                            MapView mapView = GameRenderer.hudScene;
                            int point = mapView.point;
                            int targetX;
                            int targetY;
                            boolean atPointEight;
                            boolean atPointNine;
                            boolean animate;
                            if (point != mapView.startPoint && point != mapView.endPoint) {
                                if (point <= 7) {
                                    int[][] positions = MapPoints.positions;
                                    int current = GameRenderer.hudScene.point;
                                    targetX = positions[current - 1][0];
                                    targetY = positions[current - 1][1];
                                    atPointEight = false;
                                    atPointNine = false;
                                    animate = true;
                                } else if (point == 8) {
                                    int[][] positions = MapPoints.positions;
                                    targetX = positions[6][0];
                                    targetY = positions[6][1];
                                    atPointEight = true;
                                    atPointNine = false;
                                    animate = true;
                                } else if (point == 9) {
                                    int[][] positions = MapPoints.positions;
                                    targetX = positions[7][0];
                                    targetY = positions[7][1];
                                    atPointEight = false;
                                    atPointNine = true;
                                    animate = true;
                                } else if (point != 10) {
                                    atPointEight = false;
                                    atPointNine = false;
                                    animate = true;
                                    targetX = 0;
                                    targetY = 0;
                                } else {
                                    int levelId = MapLevels.findAvailableLevel(MapLevels.getLastPlayedPoint());
                                    LevelStats levelStats = MapLevels.levelStats.get(levelId);
                                    if (levelStats != null) {
                                        targetX = levelStats.mapX;
                                        targetY = levelStats.mapY;
                                    } else {
                                        targetY = 0;
                                        targetX = 0;
                                    }
                                    MapRenderer.regionFocus = true;
                                    atPointEight = false;
                                    atPointNine = false;
                                    animate = true;
                                }
                            } else {
                                mapView.stopTour();
                                GameRenderer.hudScene.resetZoom();
                                LevelStats levelStats = GameProgress.getEntry(MapLevels.findAvailableLevel(MapLevels.getLastPlayedPoint()));
                                targetX = levelStats.mapX;
                                targetY = levelStats.mapY;
                                if (hasPendingLevel) {
                                    LevelStats pending = pendingLevelStats;
                                    if (pending != null) {
                                        targetX = pending.mapX;
                                        targetY = pending.mapY;
                                    }
                                }
                                atPointEight = false;
                                atPointNine = false;
                                animate = false;
                            }

                            if (animate) {
                                GameRenderer.hudScene.moveTo(targetX, targetY, 200, 200, atPointEight, atPointNine);
                            } else {
                                GameRenderer.hudScene.jumpTo(targetX, targetY, atPointEight, atPointNine);
                            }

                            mapMoveRequested = false;
                        }

                        mapChanged = GameRenderer.hudScene.update();
                        float zoom = Camera.getZoom();
                        MapView mapView = GameRenderer.hudScene;
                        // Up to the zoom threshold the map draws directly. Above it, the map is
                        // drawn into render target 1 and warped onto the four MapView corners.
                        if (zoom <= mapView.zoomThreshold) {
                            mapView.draw();
                        } else {
                            SpriteRenderer.bindRenderTarget(1);
                            GameRenderer.hudScene.draw();
                            SpriteRenderer.unbindToLogical();
                            PointF[] mapCorners = MapView.corners;
                            QuadRenderer.drawQuad(1, mapCorners[0].x, mapCorners[0].y, mapCorners[1].x, mapCorners[1].y, mapCorners[2].x, mapCorners[2].y, mapCorners[3].x, mapCorners[3].y, 0.0F, 0.0F, 1.0F, 1.0F);
                        }

                        if (mapChanged) {
                            Camera.apply(mapCamera);
                            MapHud.shown = false;
                            mapCamera.reset();
                            particles.deactivateAll();
                        } else if (MapView.arrived) {
                            Camera.apply(mapCamera);
                            if (MapRenderer.tourStep == 1) {
                                MapRenderer.tourStep = 2;
                            }

                            MapHud.setVisible(true);
                            MapView.arrived = false;
                            MapHud.shown = true;
                            this.transitionPending = true;
                            this.lastTransitionTime = System.currentTimeMillis();
                            if (hasPendingLevel) {
                                hasPendingLevel = false;
                                pendingLevelReady = false;
                            }
                        }

                        if (GameHolder.getGameActivity().introController.world.ready) {
                            // After the pause, the start point plays the intro logo and any other
                            // point advances the tour and queues the next move. At the end point
                            // the move-hint setting is cleared, the intro world stops being ready,
                            // and the tour hint restarts.
                            if (System.currentTimeMillis() - this.lastTransitionTime >= 800L && this.transitionPending) {
                                this.transitionPending = false;
                                MapView tourView = GameRenderer.hudScene;
                                if (tourView.point == tourView.startPoint) {
                                    this.logoPhase = true;
                                    this.floatTween.resetState();
                                    this.logoActive = true;
                                } else {
                                    tourView.advance();
                                    mapMoveRequested = true;
                                }

                                if (GameRenderer.hudScene.point == 9) {
                                    tourTween.resetState();
                                    tourFrom = 100.0F;
                                    tourTo = 100.0F;
                                }

                                MapView endView = GameRenderer.hudScene;
                                if (endView.point == endView.endPoint) {
                                    if (IGT_GameActivity.settings.getBoolean("mapmovehint", true, false)) {
                                        IGT_GameActivity.settings.setBoolean("mapmovehint", false, true);
                                    }

                                    GameHolder.getGameActivity().introController.world.ready = false;
                                    if (MapMenu.touring) {
                                        Tween hint = MapMenu.hintTween;
                                        if (hint != null && !hint.isLooping()) {
                                            MapMenu.hintTween.restart(true);
                                        }
                                    }
                                }
                            }

                            tourTween.tweenWithDuration(10.0F, tourFrom, tourTo, 15.0F, 28);
                        } else if (MapMenu.touring && tourTween.tweenWithDuration(10.0F, tourFrom, tourTo, 15.0F, 28) <= 0.0F) {
                            MapMenu.touring = false;
                        }

                        particles.updateFloating(GameRenderer.getFrameDelta());
                        Camera.apply(hudCamera);
                        Camera.applyOffset(hudCamera, 0.0F);
                        FishManager.updateFish();
                        if (this.logoActive) {
                            drawIntroAnimation();
                        }

                        // The HUD is drawn only when the curtain is not reopening, the intro world
                        // is not ready and no tour is running. hudOffset slides everything down
                        // from 80.
                        if (panelFlags[1] != 1 && !GameHolder.getGameActivity().introController.world.ready && !MapMenu.touring) {
                            float hudOffset = hudTween.tweenByType(500.0F, 1.0F, hudFrom, hudTo, 1.0F, hudEase);
                            drawLifeBar(hudOffset);
                            float[] wheelSize = SpriteRenderer.scaleToPixels(40.0F, 40.0F);
                            // The wheel button sits 3 units below the top edge with its right edge
                            // near x 310. spinTarget follows it each frame, so free-spin stars fly
                            // to where it is now.
                            luckyWheelButton.placeAt(310.0F - wheelSize[0] / 2.0F, wheelSize[1] / 2.0F + 3.0F - hudOffset, 40.0F, 40.0F, 0.5F, 0.5F);
                            spinTarget.set(310.0F - wheelSize[0] / 2.0F, wheelSize[1] / 2.0F + 3.0F - hudOffset);
                            luckyWheelButton.update();
                            int spins = SplPowerManager.getPowerCount(3);
                            FontStyles.alfaBlank.drawAndMeasure(5, "" + spins, 310.0F - wheelSize[0] / 2.0F, wheelSize[1] / 2.0F + 3.0F - hudOffset, 20.0F, 20.0F, 0.3F, -4.0F, -1, 255.0F, 0);
                            // Shows the free-spin wait as hh:mm:ss, so 3,725,000 ms left reads
                            // 01:02:05. It is hidden on the wheel screen itself.
                            if (SceneManager.screenId != 15 && LuckyWheel.getFreeSpinRemaining() > 0L) {
                                int seconds = (int) (LuckyWheel.getFreeSpinRemaining() / 1000L % 60L);
                                int minutes = (int) (LuckyWheel.getFreeSpinRemaining() / 60000L % 60L);
                                String countdown = String.format("%02d:%02d:%02d", (int) (LuckyWheel.getFreeSpinRemaining() / 3600000L % 24L), minutes, seconds);
                                FontStyles.alfaBlank.drawCached(R.string.txt_MapSpinText, GameHolder.getContext().getString(R.string.txt_MapSpinText), 310.0F - wheelSize[0] / 2.0F, wheelSize[1] + 8.0F - hudOffset, wheelSize[0] * 1.5F, wheelSize[1] * 0.5F, 0.25F, -4.0F, -256, 255.0F, 0);
                                FontStyles.alfaBlank.drawAndMeasure(10, "" + countdown, 310.0F - wheelSize[0] / 2.0F, wheelSize[1] + 20.0F - hudOffset, wheelSize[0] * 1.5F, wheelSize[1] * 0.5F, 0.3F, -4.0F, -256, 255.0F, 0);
                            }

                            menu.update();
                            HudScreen.animateSlide();
                            if (LuckyWheel.showFreeSpin) {
                                LuckyWheel.drawDailyGifts(wheelSize);
                            }

                            if (LuckyWheel.wheelActive) {
                                LuckyWheel.updateWheelIcon();
                            }

                            RectF visibleRect = MapView.visibleRect;
                            SpriteRenderer.toDeviceX(visibleRect.centerX());
                            SpriteRenderer.toDeviceY(visibleRect.centerY());
                            SpriteRenderer.toDeviceX(visibleRect.width());
                            SpriteRenderer.toDeviceY(visibleRect.height());
                            RectF focusRect = MapView.focusRect;
                            SpriteRenderer.toDeviceX(focusRect.centerX());
                            SpriteRenderer.toDeviceY(focusRect.centerY());
                            SpriteRenderer.toDeviceX(focusRect.width());
                            SpriteRenderer.toDeviceY(focusRect.height());
                            PointF regionFocus = MapLevels.lastPosition;
                            focusVisible = MapView.isOnScreen(regionFocus.x, regionFocus.y);
                        } else {
                            // With the HUD hidden, the tour skip button is drawn for points 2 to
                            // 7.
                            int point = GameRenderer.hudScene.point;
                            if (point > 1 && point <= 7) {
                                skipTourButton.update();
                            }
                        }

                        // Overlays are drawn in this order: gate popup, port panel, level popup,
                        // reward tab, and the intro world's phase on top.
                        if (gatePopup.active) {
                            gatePopup.draw();
                        }
                        // A tapped dock opens its mode's endpoint panel over the map.
                        if (GameRenderer.hudPanel.portPending) {
                            GameRenderer.hudPanel.drawMap();
                        }

                        if (MapLevels.levelPopupOpen && !LuckyWheel.showFreeSpin) {
                            drawLevelPopup();
                        }
                        // The wheel screen draws the reward tab itself.
                        if (rewardQueued && SceneManager.screenId != 15) {
                            drawRewardBar();
                        }

                        GameHolder.getGameActivity().introController.world.drawPhase();
                    }
                } else {
                    // During the video or other intro phases, only the map is drawn, along with
                    // its camera reset or arrival and the particles.
                    float zoom = Camera.getZoom();
                    MapView mapView = GameRenderer.hudScene;
                    if (zoom <= mapView.zoomThreshold) {
                        mapView.draw();
                    } else {
                        SpriteRenderer.bindRenderTarget(1);
                        GameRenderer.hudScene.draw();
                        SpriteRenderer.unbindToLogical();
                        PointF[] mapCorners = MapView.corners;
                        QuadRenderer.drawQuad(1, mapCorners[0].x, mapCorners[0].y, mapCorners[1].x, mapCorners[1].y, mapCorners[2].x, mapCorners[2].y, mapCorners[3].x, mapCorners[3].y, 0.0F, 0.0F, 1.0F, 1.0F);
                    }

                    if (mapChanged) {
                        Camera.apply(mapCamera);
                        MapHud.shown = false;
                        mapCamera.reset();
                        particles.deactivateAll();
                    } else if (MapView.arrived) {
                        Camera.apply(mapCamera);
                        MapHud.setVisible(true);
                        MapView.arrived = false;
                        MapHud.shown = true;
                    }

                    particles.updateFloating(GameRenderer.getFrameDelta());
                    Camera.apply(hudCamera);
                    Camera.applyOffset(hudCamera, 0.0F);
                }

                // The menu exit is drawn over whatever came before. Once it finishes,
                // restart(false) turns it off.
                if (tween.isLooping()) {
                    this.drawMainMenu(menuProgress);
                    if (tween.isFinished()) {
                        tween.restart(false);
                    }
                }
            }
        } else {
            this.drawMainMenu(500.0F);
        }

    }

    /**
     * Draws the play, friends, shop, leaderboard, more-games and achievements buttons at timePos
     * on the menu timeline, where 500 is the resting layout.
     */
    public void drawMainMenuButtons(float timePos) {
        float mainuiPosX = LinearMap.map(uMin, uMax, 0.0F, 320.0F, 0.5F);
        float mainuiPosY = LinearMap.map(vMin, vMax, 0.0F, 480.0F, 0.47916666F);
        float playSize;
        // At rest and untapped, the play button pulses between 90 and 100 units, turning direction
        // each time its interpolator finishes.
        if (playButton.slide.isFinished()) {
            Sprite button = playButton;
            if (!button.tapped) {
                if (button.interpolator.isLooping()) {
                    playSize = playButton.interpolator.tweenByType(2000.0F, 10.0F, 90.0F, 100.0F, 10.0F, 20);
                    if (playButton.interpolator.isFinished()) {
                        playButton.interpolator.restart(false);
                    }
                } else {
                    playSize = playButton.interpolator.tweenByType(2000.0F, 10.0F, 100.0F, 90.0F, 10.0F, 19);
                    if (playButton.interpolator.isFinished()) {
                        playButton.interpolator.restart(true);
                    }
                }
            } else {
                playSize = 100.0F;
            }
        } else {
            playSize = 100.0F;
        }

        this.drawFriendsButton(timePos);
        this.drawShopButton(timePos);
        // Below 320 the play button spins (0 at 320, 640 at 0), fades and shrinks from 100 to 40.
        // At 160 it is 70 units across with alpha 0.5.
        float spin = LinearMap.map(320.0F, 0.0F, 0.0F, 640.0F, timePos);
        playButton.setFrameTime(spin);
        if (timePos < 320.0F) {
            float fade = LinearMap.map(320.0F, 0.0F, 100.0F, 0.0F, timePos);
            playButton.setAlpha(fade / 100.0F);
            playSize = LinearMap.map(320.0F, 0.0F, 100.0F, 40.0F, timePos);
        } else {
            playButton.setAlpha(1.0F);
        }

        playButton.placeAt(mainuiPosX, mainuiPosY, playSize, playSize, 0.5F, 0.5F);
        playButton.update();
        // The hand hint shows only with the menu fully in place (timePos equal to duration) and
        // the setting still on.
        if (timePos == this.duration && IGT_GameActivity.settings.getBoolean("showhandinmainmenu", true, false)) {
            float[] rect = playButton.drawData;
            GameMode.drawHandTap(R.drawable.hand_tap, true, rect[0] + rect[2] * 0.6F, rect[1] + rect[3] * 0.6F, 45.0F, 45.0F);
        }

        LinearMap.map(uMin, uMax, 0.0F, 320.0F, 0.296875F);
        LinearMap.map(vMin, vMax, 0.0F, 480.0F, 0.5833333F);
        // These three buttons sit at fixed x 100, 160 and 220 on y 300; only their alpha follows
        // the timeline.
        leaderboardButton.placeAt(100.0F, 300.0F, 32.0F, 32.0F, 0.5F, 0.5F);
        leaderboardButton.setAlpha(timePos / this.duration);
        leaderboardButton.update();
        LinearMap.map(uMin, uMax, 0.0F, 320.0F, 0.5F);
        moreGamesButton.placeAt(160.0F, 300.0F, 38.0F, 38.0F, 0.5F, 0.5F);
        moreGamesButton.setAlpha(timePos / this.duration);
        moreGamesButton.update();
        Sprite moreGames = moreGamesButton;
        float[] screenSub = moreGames.drawData;
        float labelY = screenSub[1] + screenSub[3] * 1.07F;
        SpriteRenderer.drawTexture(R.drawable.text_moregames, true, moreGames.x, labelY, 66.0F, 17.0F, timePos / 500.0F, 0.5F, 0.0F);
        LinearMap.map(uMin, uMax, 0.0F, 320.0F, 0.703125F);
        achievementsButton.placeAt(220.0F, 300.0F, 32.0F, 32.0F, 0.5F, 0.5F);
        achievementsButton.setAlpha(timePos / this.duration);
        achievementsButton.update();
    }

    /**
     * Creates every button once, each with this screen as listener. The second Sprite argument is
     * the type that onSpriteTapped reads through getType. Board.buttonsReady is set at the end.
     */
    public void createButtons(Context appContext) {
        menu.createButtons(appContext);
        restoreButton = new Sprite(R.drawable.btn_restore, 0, 0.0F);
        restoreButton.placeAt(160.0F, 240.0F, 0.0F, 0.0F, 0.5F, 0.5F);
        restoreButton.setEnabled(true);
        restoreButton.setListener(this);
        cancelButton = new Sprite(R.drawable.btn_cancel, 0, 0.0F);
        cancelButton.placeAt(160.0F, 240.0F, 0.0F, 0.0F, 0.5F, 0.5F);
        cancelButton.setEnabled(true);
        cancelButton.setListener(this);
        boyPosButton = new Sprite(R.drawable.map_boy_pos, 0, 3.0F);
        float[] boySize = SpriteRenderer.scaleToPixels(50.0F, 50.0F);
        boyPosButton.placeAt(320.0F, 480.0F, boySize[0], boySize[1], 1.0F, 1.0F);
        boyPosButton.startSlide(GameHolder.getContext(), SlideTransition.Direction.ZOOM_IN);
        boyPosButton.setEnabled(true);
        boyPosButton.setListener(this);
        float centerX = LinearMap.map(uMin, uMax, 0.0F, 320.0F, 0.5F);
        float centerY = LinearMap.map(vMin, vMax, 0.0F, 480.0F, 0.475F);
        skipIntroButton = new Sprite(R.drawable.btn_skip_intro, 0, 0.0F);
        float[] skipSize = SpriteRenderer.scaleToPixels(84.0F, 30.0F);
        skipIntroButton.placeAt(320.0F, 450.0F, skipSize[0], skipSize[1], 1.0F, 0.5F);
        skipIntroButton.startSlide(GameHolder.getContext(), SlideTransition.Direction.ZOOM_IN);
        skipIntroButton.setEnabled(true);
        skipIntroButton.setListener(this);
        skipTourButton = new Sprite(R.drawable.btn_skip_intro, 1, 0.0F);
        skipTourButton.placeAt(320.0F, 450.0F, skipSize[0], skipSize[1], 1.0F, 0.5F);
        skipTourButton.startSlide(GameHolder.getContext(), SlideTransition.Direction.ZOOM_IN);
        skipTourButton.setEnabled(true);
        skipTourButton.setListener(this);
        restartButton = new Sprite(R.drawable.btn_restart, 0, 0.0F);
        restartButton.placeAt(104.0F, 300.0F, 40.0F, 40.0F, 0.5F, 0.5F);
        restartButton.setEnabled(true);
        restartButton.setListener(this);
        exitYesButton = new Sprite(R.drawable.btn_exit_yes, 0, 0.0F);
        exitYesButton.placeAt(104.0F, 300.0F, 40.0F, 40.0F, 0.5F, 0.5F);
        exitYesButton.setEnabled(true);
        exitYesButton.setListener(this);
        exitNoButton = new Sprite(R.drawable.btn_exit_no, 0, 0.0F);
        exitNoButton.placeAt(104.0F, 300.0F, 40.0F, 40.0F, 0.5F, 0.5F);
        exitNoButton.setEnabled(true);
        exitNoButton.setListener(this);
        privacyButton = new Sprite(R.drawable.btn_privatepolicy, 5, 0.0F);
        privacyButton.placeAt(104.0F, 300.0F, 40.0F, 40.0F, 0.5F, 0.5F);
        privacyButton.setEnabled(true);
        privacyButton.setListener(this);
        okButton = new Sprite(R.drawable.btn_ok, 6, 0.0F);
        okButton.placeAt(104.0F, 300.0F, 40.0F, 40.0F, 0.5F, 0.5F);
        okButton.setEnabled(true);
        okButton.setListener(this);

        // Buy and plus buttons start at x 130, 250 and 370, 120 apart on y 13; layoutPlusButtons
        // later moves plus buttons 0 and 1.
        for (int index = 0; index < buyButtons.length; ++index) {
            buyButtons[index] = new Sprite(R.drawable.btn_inapp_buy, index, 0.0F);
            buyButtons[index].placeAt(index * 120 + 130, 13.0F, 30.0F, 30.0F, 0.5F, 0.5F);
            buyButtons[index].setEnabled(true);
            buyButtons[index].setListener(this);
        }

        leaderboardButton = new Sprite(R.drawable.btn_leaderboard_mainmenu1, 0, 3.0F);
        leaderboardButton.placeAt(centerX, centerY, 100.0F, 100.0F, 0.5F, 0.5F);
        leaderboardButton.setEnabled(true);
        leaderboardButton.setPulse(true);
        leaderboardButton.setListener(this);
        achievementsButton = new Sprite(R.drawable.btn_acheivement_mainmenu2, 0, 3.0F);
        achievementsButton.placeAt(centerX, centerY, 100.0F, 100.0F, 0.5F, 0.5F);
        achievementsButton.setEnabled(true);
        achievementsButton.setPulse(true);
        achievementsButton.setListener(this);
        shopButton = new Sprite(R.drawable.btn_shop, 0, 3.0F);
        shopButton.placeAt(centerX, centerY, 100.0F, 100.0F, 0.5F, 0.5F);
        shopButton.setEnabled(true);
        shopButton.setPulse(true);
        shopButton.setListener(this);
        playButton = new Sprite(R.drawable.btn_play, 0, 3.0F);
        playButton.placeAt(centerX, centerY, 100.0F, 100.0F, 0.5F, 0.5F);
        playButton.setEnabled(true);
        playButton.setPulse(true);
        playButton.setListener(this);
        playButton.startSlide(appContext, SlideTransition.Direction.ZOOM_IN);
        float moreGamesX = LinearMap.map(uMin, uMax, 0.0F, 320.0F, 0.34179688F);
        float moreGamesY = LinearMap.map(vMin, vMax, 0.0F, 480.0F, 0.72265625F);
        moreGamesButton = new Sprite(R.drawable.btn_moregames_round, 0, 3.0F);
        moreGamesButton.placeAt(moreGamesX, moreGamesY, 37.0F, 37.0F, 0.5F, 0.95F);
        moreGamesButton.setEnabled(true);
        moreGamesButton.setPulse(true);
        moreGamesButton.setListener(this);
        mapPlayButton = new Sprite(R.drawable.btn_mapplay, 0, 3.0F);
        mapPlayButton.placeAt(104.0F, 300.0F, 40.0F, 40.0F, 0.5F, 0.5F);
        mapPlayButton.setEnabled(true);
        mapPlayButton.setListener(this);

        for (int index = 0; index < plusButtons.length; ++index) {
            plusButtons[index] = new Sprite(R.drawable.btn_plus, index, 3.0F);
            plusButtons[index].placeAt(index * 120 + 130, 13.0F, 30.0F, 30.0F, 0.5F, 0.5F);
            plusButtons[index].setEnabled(true);
            plusButtons[index].setListener(this);
        }

        freeCoinsButton = new Sprite(R.drawable.btn_free_coins, 0, 3.0F);
        freeCoinsButton.placeAt(104.0F, 300.0F, 40.0F, 40.0F, 0.5F, 0.5F);
        freeCoinsButton.setEnabled(true);
        freeCoinsButton.setListener(this);
        // Invisible touch areas over the coin, life and wheel bars.
        coinBarButton = new Sprite(221133, 0, 3.0F);
        coinBarButton.drawImage = false;
        coinBarButton.placeSprite(80.0F, 10.0F, 100.0F, 50.0F, 0.0F, 0.0F, true);
        coinBarButton.setPulse(true);
        coinBarButton.setEnabled(true);
        coinBarButton.setListener(this);
        lifeBarButton = new Sprite(221144, 0, 3.0F);
        lifeBarButton.drawImage = false;
        lifeBarButton.placeSprite(160.0F, 10.0F, 50.0F, 50.0F, 0.0F, 0.0F, true);
        lifeBarButton.setPulse(true);
        lifeBarButton.setEnabled(true);
        lifeBarButton.setListener(this);
        wheelBarButton = new Sprite(221155, 0, 3.0F);
        wheelBarButton.drawImage = false;
        wheelBarButton.placeSprite(160.0F, 10.0F, 50.0F, 50.0F, 0.0F, 0.0F, true);
        wheelBarButton.setEnabled(true);
        wheelBarButton.setListener(this);
        luckyWheelBar = new Sprite(R.drawable.luckywheel_bar, 0, 3.0F);
        luckyWheelBar.placeSprite(160.0F, 10.0F, 50.0F, 50.0F, 0.0F, 0.0F, true);
        luckyWheelBar.setEnabled(true);
        luckyWheelBar.setListener(this);
        luckyWheelButton = new Sprite(R.drawable.btn_luckywheel, 0, 3.0F);
        luckyWheelButton.placeAt(290.0F, 20.0F, 40.0F, 40.0F, 0.5F, 0.0F);
        luckyWheelButton.setEnabled(true);
        luckyWheelButton.setPulse(true);
        luckyWheelButton.setListener(this);
        luckyWheelButton.startSlide(GameHolder.getContext(), SlideTransition.Direction.ZOOM_IN);
        luckyWheelButton.setStage((byte) 1);
        retryButton = new Sprite(R.drawable.btn_retry, 0, 3.0F);
        retryButton.placeAt(100.0F, 210.0F, 40.0F, 40.0F, 0.5F, 0.5F);
        retryButton.setEnabled(true);
        retryButton.setPulse(true);
        retryButton.setListener(this);
        nextLevelButton = new Sprite(R.drawable.btn_nextlevel, 0, 3.0F);
        nextLevelButton.placeAt(220.0F, 210.0F, 40.0F, 40.0F, 0.5F, 0.5F);
        nextLevelButton.setEnabled(true);
        nextLevelButton.setPulse(true);
        nextLevelButton.setListener(this);
        homeButton = new Sprite(R.drawable.btn_home_80, 0, 3.0F);
        homeButton.placeAt(100.0F, 210.0F, 40.0F, 40.0F, 0.5F, 0.5F);
        homeButton.setEnabled(true);
        homeButton.setPulse(true);
        homeButton.setListener(this);
        powerButtons = new Sprite[3];

        // Power slot areas sit at x 120, 200 and 280 (index × 80 + 120) on y 433, and their plus
        // buttons sit at 145, 225 and 305 on y 469.
        for (int index = 0; index < powerButtons.length; ++index) {
            powerButtons[index] = new Sprite(1000, index, 3.0F);
            powerButtons[index].drawImage = false;
            powerButtons[index].placeSprite(index * 85 + index * -5 + 120, 433.0F, 50.0F, 50.0F, 0.5F, 0.5F, true);
            powerButtons[index].setEnabled(true);
            powerButtons[index].setListener(this);
        }

        powerPlusButtons = new Sprite[3];

        for (int index = 0; index < 3; ++index) {
            powerPlusButtons[index] = new Sprite(R.drawable.btn_plus, index, 3.0F);
            if (index == 0) {
                powerPlusButtons[index].placeAt(index * 78 + 145, 469.0F, 20.0F, 20.0F, 0.5F, 0.5F);
            } else if (index == 1) {
                powerPlusButtons[index].placeAt(index * 80 + 145, 469.0F, 20.0F, 20.0F, 0.5F, 0.5F);
            } else {
                powerPlusButtons[index].placeAt(index * 80 + 145, 469.0F, 20.0F, 20.0F, 0.5F, 0.5F);
            }

            powerPlusButtons[index].setEnabled(true);
            powerPlusButtons[index].setPulse(true);
            powerPlusButtons[index].setListener(this);
        }

        for (int index = 0; index < popupCloseButtons.length; ++index) {
            popupCloseButtons[index] = new Sprite(R.drawable.btn_close_2, index, 3.0F);
            popupCloseButtons[index].placeWithPivot(closeButtonPositions[index][0], closeButtonPositions[index][1], 25.0F, 25.0F, 0.5F, 0.5F, 0.0F, 0.0F, 1.0F, 1.0F);
            popupCloseButtons[index].setEnabled(true);
            popupCloseButtons[index].setListener(this);
        }

        // Both sets of close buttons take type equal to their index and their position from the
        // matching row of closeButtonPositions.
        for (int index = 0; index < closeButtons.length; ++index) {
            closeButtons[index] = new Sprite(R.drawable.btn_close, index, 3.0F);
            closeButtons[index].placeWithPivot(closeButtonPositions[index][0], closeButtonPositions[index][1], 25.0F, 25.0F, 0.5F, 0.5F, 0.0F, 0.0F, 1.0F, 1.0F);
            closeButtons[index].setEnabled(true);
            closeButtons[index].setListener(this);
        }

        kiwiButtons = new Sprite[3];

        // The continue offers sit at x 80, 160 and 240 on y 290.
        for (int index = 0; index < 3; ++index) {
            kiwiButtons[index] = new Sprite(R.drawable.btn_kiwi, index, 3.0F);
            kiwiButtons[index].placeAt(index * 80 + 80, 290.0F, 56.0F, 26.0F, 0.5F, 0.5F);
            kiwiButtons[index].setEnabled(true);
            kiwiButtons[index].setListener(this);
        }

        freeSwipesButton = new Sprite(R.drawable.btn_free_swipes, 0, 3.0F);
        freeSwipesButton.placeAt(160.0F, 336.0F, 72.0F, 36.0F, 0.5F, 0.5F);
        freeSwipesButton.setEnabled(true);
        freeSwipesButton.setListener(this);
        endGameButton = new Sprite(R.drawable.btn_endgame, 0, 0.0F);
        endGameButton.placeAt(160.0F, 336.0F, 72.0F, 36.0F, 0.5F, 0.5F);
        endGameButton.setEnabled(true);
        endGameButton.setListener(this);
        quitYesButton = new Sprite(R.drawable.btn_quit_yes, 0, 3.0F);
        quitYesButton.placeAt(100.0F, 300.0F, 60.0F, 30.0F, 0.5F, 0.5F);
        quitYesButton.setEnabled(true);
        quitYesButton.setListener(this);
        inAppButton = new Sprite(R.drawable.btn_inapp, 0, 0.0F);
        inAppButton.placeAt(160.0F, 240.0F, 60.0F, 30.0F, 0.5F, 0.5F);
        inAppButton.setEnabled(true);
        inAppButton.setStage((byte) 3);
        inAppButton.setListener(this);
        quitNoButton = new Sprite(R.drawable.btn_quit_no, 0, 0.0F);
        quitNoButton.placeAt(220.0F, 300.0F, 60.0F, 30.0F, 0.5F, 0.5F);
        quitNoButton.setEnabled(true);
        quitNoButton.setListener(this);
        regionButton = new Sprite(R.drawable.btn_region, 0, 0.0F);
        regionButton.placeSprite(40.0F, 268.0F, 80.0F, 25.0F, 0.5F, 0.5F, true);
        regionButton.setEnabled(true);
        regionButton.setListener(this);
        worldButton = new Sprite(R.drawable.btn_world, 0, 0.0F);
        worldButton.placeSprite(40.0F, 268.0F, 80.0F, 25.0F, 0.5F, 0.5F, true);
        worldButton.setEnabled(true);
        worldButton.setListener(this);
        connectFriendsButton = new Sprite(R.drawable.btn_connect_friends, 0, 0.0F);
        connectFriendsButton.placeAt(200.0F, 280.0F, 100.0F, 100.0F, 0.5F, 0.5F);
        connectFriendsButton.setEnabled(true);
        connectFriendsButton.setPulse(true);
        connectFriendsButton.setListener(this);
        Board.buttonsReady = true;
    }

    /**
     * Creates the button bob timers and the tour tween, picks where the intro starts, and fits the
     * map HUD bars to the left of the wheel button. It has to run before onDraw, which reads
     * tourTween and both timers.
     */
    public void startIntro() {
        this.firstTimer = new Tween();
        this.secondTimer = new Tween();
        tourTween = new Tween();
        this.firstTimer.nextTime = System.currentTimeMillis() + 2000L;
        this.secondTimer.nextTime = System.currentTimeMillis() + 5000L;
        // If the intro video has not played, the intro world resets with its hint on; otherwise it
        // starts at phase 1, not ready.
        if (!IGT_GameActivity.settings.getBoolean("VideoPlayed", false, true)) {
            GameHolder.getGameActivity().introController.world.hintShown = true;
            GameHolder.getGameActivity().introController.world.reset();
        } else {
            GameHolder.getGameActivity().introController.world.ready = false;
            GameHolder.getGameActivity().introController.world.hintShown = false;
            GameHolder.getGameActivity().introController.world.phase = 1;
        }

        float[] wheelSize = SpriteRenderer.scaleToPixels(40.0F, 40.0F);
        float[] wheelRect = SpriteRenderer.scaleCoords(310.0F - wheelSize[0] / 2.0F, wheelSize[1] / 2.0F + 3.0F - 0.0F, 40.0F, 40.0F, 0.5F, 0.0F);
        // Shrink the bar icons until both bars fit left of the lucky wheel button.
        for (int step = 0; step < 9; step++) {
            float iconEdge = 40 - step * 5;
            float[] iconSize = SpriteRenderer.scaleToPixels(iconEdge, iconEdge);
            float[] barSize = SpriteRenderer.scaleToPixels(80.0F, 26.0F);
            float[] badgeSize = SpriteRenderer.scaleToPixels(14.0F, 14.0F);
            // The icon edge tries 40, 35 and so on down to 0, and stops at the first size that
            // leaves more than 15 units of room left of the wheel for two bars and two icons. With
            // the wheel's left edge at 270, bars of 80 and icons of 40 leave 30, so the first try
            // stands. If no size fits, the values for edge 0 are kept. coinBarX is one icon left
            // of the wheel plus a quarter badge, and lifeBarX is a further bar and icon to the
            // left.
            float remaining = wheelRect[0] - barSize[0] * 2.0F - iconSize[0] * 2.0F;
            coinBarX = wheelRect[0] - iconSize[0] + badgeSize[0] * 0.25F;
            lifeBarX = wheelRect[0] - iconSize[0] - barSize[0] - iconSize[0];
            if (remaining > 15.0F) {
                break;
            }
        }
    }

    // ---- Level popup, map flight and state shared with the other screens ----

    /** Display names and badge text scales of modes 1..13 (index 0 is unused). */
    public static final String[] modeNames = {"", "Classic", "Bee", "Gem Mania", "Word Mania", "Mining",
            "Snow Fall", "Freezing", "Bring It Down", "64 Gems", "Reveal It", "Reducing", "Catch The Flag", "Spider"};
    /**
     * drawLevelPopup draws each name at its scale minus 0.1, so "Catch The Flag" is drawn at 0.28.
     */
    public static final float[] modeScales = {0.5F, 0.5F, 0.5F, 0.45F, 0.45F, 0.5F, 0.45F, 0.5F, 0.4F, 0.5F,
            0.45F, 0.45F, 0.38F, 0.5F};
    /**
     * Read by openNextLevel, onDraw and the home and close buttons; it has to be assigned before
     * the map runs.
     */
    public static GatePopup gatePopup;
    /** Map label fade; WorldMap and DockManager draw labels and ripples while it is visible. */
    public static final FadeController clock = new FadeController();
    /** Hand hint on the map button; map touches wait while it shows. */
    public static boolean showHint;
    /** Mode 1 level 1..4 whose hint was opened from the map, else 0. */
    public static int hintMode;
    public static final Tween rewardTimer = new Tween();
    public static final Tween mapTween = new Tween();
    public static float mapScale = 100.0F;
    public static float mapAngle;
    public static final Tween levelPanel = new Tween();
    public static final Tween animator = new Tween();
    /** Keys waiting for the next frame, [0] and [1]; touches are held while either is set. */
    public static final int[] keyStates = new int[2];
    /** True from setPanelFlags until handleTransition has cleared the panel flags. */
    public static boolean transitionActive;
    /** Leaderboard panel on the map: open flag, its timers and frame, and a press inside it. */
    public static boolean won;
    public static boolean started;
    public static boolean resetLeaderboardScroll;
    public static final RectF frameRect = new RectF();
    public static final Tween panelTimer = new Tween();
    public static final Tween fadeTimer = new Tween();
    public static final Tween badgeTimer = new Tween();
    /** Cameras for the particles drawn over the map and for the HUD, and the map's particles. */
    public static final Camera mapCamera = new Camera();
    public static final Camera hudCamera = new Camera();
    public static final app.alerts.ParticleSystem particles = new app.alerts.ParticleSystem(50);

    /** Puts the map view back to rest: cameras and particles cleared, points reloaded. */
    static void prepareMap() {
        mapCamera.reset();
        hudCamera.reset();
        particles.deactivateAll();
        MapManager.setRedrawPending(true);
    }

    /** Back on the main menu, the menu timeline starts over. */
    static void resetMenu() {
        menuTween.resetState();
        idleTween.resetState();
    }

    /** Phase of the sprites' shared float wave, advanced by Sprite. */
    public static double wavePhase;
    /** The boy's sad animation on the level-end bar. */
    public static final AnimatedSprite sprites = new AnimatedSprite(false);
    /** Where the wheel button sits on the map HUD; free-spin stars fly to it. */
    public static final PointF spinTarget = new PointF(290.0F, 23.0F);
    /** Target panel of the level popup: mode, goal, limit, power, slot flag and mode, word. */
    public static final int[] targetPanel = new int[6];
    public static String targetWord;
    /** Set by openNextLevel when the popup is to open once the map is back. */
    public static boolean popupPending;

    /** Called by each mode's level reader with the values the level popup shows. */
    public static void drawTargetPanel(int mode, int goal, int limit, int power, int slot, int slotMode, String word) {
        // word, when not null, replaces the goal number in the popup's first box.
        targetPanel[0] = mode;
        targetPanel[1] = goal;
        targetPanel[2] = limit;
        targetPanel[3] = power;
        targetPanel[4] = slot;
        targetPanel[5] = slotMode;
        targetWord = word;
    }

    /**
     * The level popup of the selected map point: open shows it, play closes it and queues the
     * board (kind 2), neither closes it.
     */
    public static void finishLevel(boolean open, boolean play) {
        // won mirrors the popup's open state. panelTimer runs forward to fade the popup in and
        // backward to fade it out.
        MapLevels.levelPopupOpen = won = open;
        panelTimer.restart(open);
        if (play) {
            setPanelFlags(true, false, 1, 2);
        } else if (open) {
            int id = MapRenderer.getSelectedMode();
            LevelStats s = GameProgress.getEntry(id);
            String[] p = GameProgress.getPointsArray(id, false);
            // trackedLevel stays set after the popup closes, so the result buttons log against
            // this level.
            trackedLevel = id;
            // The popup's friends strip: local scores now, the level's scores from the server next.
            resetLeaderboardScroll = true;
            HudScreen.refreshLeaderboard();
            FriendSync.sendLevelUpdateAsync(id);
            // A level with no stats, or with 26 or fewer fields in its points array, gets an empty
            // panel showing only its mode. Otherwise the reader for the level's mode receives the
            // stats and the fields.
            if (s == null || p.length <= 26) {
                drawTargetPanel(s == null ? 0 : s.mode, 0, 0, 0, 0, 0, null);
                return;
            }
            switch (s.mode) {
                case 2: ButterflyMode.applyLevelParams(s, p); break;
                case 3: app.board.GemLevelManager.drawTargets(s, p); break;
                case 4: app.board.WordManiaGame.sendWord(s, p); break;
                case 5: app.board.MiningGame.applyLevelStats(s, p); break;
                case 6: SnowFallLevel.initLevelState(s, p); break;
                case 7: FreezingLevels.showLevelInfo(s, p); break;
                case 8: app.board.BringMeDownLevels.drawLevelNumbers(s, p); break;
                case 9: app.board.BoardLogic.applyLevelParams(s, p); break;
                case 10: app.board.RevealItMode.drawLevelPreview(s, p); break;
                case 11: ReducingCandyMode.applySettings(s, p); break;
                case 12: CatchTheFlagMode.loadLevelEntry(s, p); break;
                case 13: SpiderGame.startGame(s, p); break;
                default: drawTargetPanel(s.mode, 0, 0, 0, 0, 0, null); break;
            }
        }
    }

    /** Draws the level popup: mode badge, goal and limit boxes, play and close buttons. */
    public static void drawLevelPopup() {
        int mode = targetPanel[0];
        // Fades in on opening; the back key reverses panelTimer and the popup closes once faded out.
        float alpha = panelTimer.tweenWithDuration(10.0F, panelTimer.isLooping() ? 0.0F : 1.0F, panelTimer.isLooping() ? 1.0F : 0.0F, 3.0F, 30);
        if (!panelTimer.isLooping() && panelTimer.isFinished()) {
            finishLevel(false, false);
            return;
        }
        float[] base = SpriteRenderer.drawTexture(R.drawable.play_base, false, 160.0F, 220.0F, 300.0F, 260.0F, alpha, 0.5F, 0.5F);
        float[] badge = SpriteRenderer.drawTexture(R.drawable.play_badge, false, 160.0F, base[1], 160.0F, 72.0F, 1.0F, 0.5F, 0.7F);
        // Badge text is drawn only for modes 1 to 13, the ones with names.
        if (mode >= 1 && mode <= 13) {
            FontStyles.wendyBlank.drawDoubleRow(20, modeNames[mode], 160.0F, badge[1] + badge[3] * 0.55F, badge[2], badge[3], modeScales[mode] - 0.1F, -7.0F, Color.WHITE, 255.0F, 0);
        }
        // Two boxes at x 95 and 225: the goal (or the word) and the limit.
        for (int i = 0; i < 2; i++) {
            float[] box = SpriteRenderer.drawTexture(R.drawable.bg_target_taps, false, 95.0F + i * 130.0F, 200.0F, 110.0F, 45.0F, 1.0F, 0.5F, 0.5F);
            String value = (i == 0 && targetWord != null) ? targetWord : "" + targetPanel[1 + i];
            FontStyles.wendyBlank.drawDoubleRow(10, value, box[0] + box[2] * 0.5F, box[1] + box[3] * 0.66F, box[2], box[3] * 0.5F, 0.42F, -6.0F, -1, 255.0F, 0);
        }
        HudScreen.drawLeaderboard();
        mapPlayButton.update();
        popupCloseButtons[2].update();
    }

    /** Flies the map to the point's position. */
    public static void startFlyTo(PointF target, int mode) {
        GameRenderer.hudScene.moveTo((int) target.x, (int) target.y, 200, 200, false, false);
    }

    /** Drives from point from to point to and opens to when it is reached. */
    public static void startPath(int from, int to) {
        LevelStats target = GameProgress.getEntry(to);
        if (target != null) {
            startFlyTo(new PointF(target.mapX, target.mapY), 0);
        }
        MapManager.selectLevel(to, true);
    }

    /** Flies from one point to a point that is not next to it. */
    public static void setFlight(LevelStats from, LevelStats to) {
        startPath(from.levelId, to.levelId);
    }

    /** Runs the panel transition queued by setPanelFlags, one step per frame, with its curtain. */
    public static void updateTransition() {
        // The black curtain closes over the old screen (forward), then opens on the new one.
        boolean forward = panelFlags[0] == 1;
        // The curtain goes from 0 to 100 while closing and from 100 to 0 while opening, on the
        // same tween whose end handleTransition waits for.
        GameRenderer.drawBlackTint(transitionTween.tweenWithDuration(5.0F, forward ? 0.0F : 100.0F, forward ? 100.0F : 0.0F, 5.0F, 27), 1.0F);
        handleTransition(forward);
        // Stays active until both halves are done, because handleTransition clears flag 1 only
        // once the curtain is fully open.
        transitionActive = panelFlags[0] == 1 || panelFlags[1] == 1;
        // Back on the map after openNextLevel: the popup opens on the next level to play.
        if (!transitionActive && popupPending && GameRenderer.getScreenState() == 1) {
            popupPending = false;
            // The popup opens on the next available level counted from the current selection.
            MapRenderer.selectedMode = MapLevels.findAvailableLevel(MapRenderer.getSelectedMode());
            finishLevel(true, false);
        }
    }

    /**
     * Called by LoadingScreen before createButtons: the texture window first, then the bob timers,
     * tour tween and intro state that the main menu and the map read.
     */
    public void prepare() {
        updateScreenBounds();
        startIntro();
    }

    /** Once the loading image covers the screen for the intro video, the map opens under it. */
    public static void showTutorialHint() {
        startNewGame();
    }

    /** Commits the progress and settings written by a payout and backs them up. */
    public static void saveProgress() {
        IGT_GameActivity.progress.commitEditor();
        IGT_GameActivity.backupPrefsAsync();
    }

    /** The in-level HUD over the board: the power bar with the pause button, and the pause menu. */
    public static final Hud hud = new Hud();

    public static class Hud {
        /**
         * Draws the power icons, enabled until the level ends, then the pause menu over them.
         */
        public void draw() {
            SplPowerManager.drawPowerIcons(!Board.levelEnded);
            menu.update();
        }
    }

    /** Clears the queued key once its frame has seen it. */
    public static void onKeyPressed(boolean first) {
        // first clears slot 0; otherwise slot 1 is cleared.
        keyStates[first ? 0 : 1] = 0;
    }
}
