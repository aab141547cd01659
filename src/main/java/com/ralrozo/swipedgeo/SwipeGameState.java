/*
 * Gathers the match game's round state as public fields that other classes read and write
 * directly, with no accessor or check between them. Field initializers and the constructor
 * allocate the lists, fixed-size arrays and final tweens once. reset() restores a subset of scalar
 * fields and replaces the non-final tweens, the tweens array and both Step objects. Several fields
 * are second names for one object, so a write through either name shows in both. The tweens array
 * and four of the single tweens stay null until reset runs, so reset must be called before any
 * code touches them.
 */
package com.ralrozo.swipedgeo;

import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;

import app.alerts.AnimatedSprite;
import app.alerts.ParticleSystem;
import alerts.PendingAction;
import app.alerts.Tween;
import app.coin.Neighbor;

/**
 * Holds all mutable state for the match game.
 */
public class SwipeGameState {

    public int level;
    public boolean isLoaded;
    public int maxTiles;
    public float glowAnim;
    public int hintLimit;
    public float glowPulse;
    public float dropPulse;
    public int matchCombo;
    public float gemRadius;
    public float idleGlowPhase;
    public float idleGlowSpeed;
    public float stepAnim;
    public int loopIndex;
    public boolean isSkipping;
    public int undoCount;
    public float bobTime;
    /**
     * Starts at 0 by Java's default, but reset sets it to -1, so a fresh instance and a reset one
     * differ here.
     */
    public int anchorIndex;
    public int hintIndex;
    public float glowTime;
    public float flashTime;
    public float pulseTime;
    public float blinkTime;
    public int cellStartX;
    public boolean isFrozen;
    public double lastMovedAxis;
    public float swipeSpeedX;
    public boolean isRespawning;
    public boolean isSwapping;
    public float swipeSpeedY;
    public float swapPathX;
    public float swapPathY;
    public float hoverGlow;
    public float glowSize;
    public float spinAngle;
    public float glowSizeSpeed;
    public float totalPlayTime;
    public float dropSpeed;
    public boolean isTouching;
    public boolean isHoldingDown;
    public float dropSpeedMax;
    public float cameraX;
    public boolean dropSequenceDone;
    public float cameraY;
    public boolean isHintVisible;
    public int dropSequenceCount;
    public int cellStartY;
    public boolean isSpringAnim;
    public float dragStartX;
    public boolean isSettled;
    public float dragStartY;
    public int hoverRow;
    public boolean springOut;
    public boolean isSelected;
    public boolean isRetrying;
    public boolean lastSwipeSuccess;
    public float dragVelX;
    public boolean loadSave;
    public float dragOffsetX;
    public float dragVelY;
    public int screenState;
    public float dragOffsetY;
    public boolean hasMovedHint;
    public float swipeThreshold;
    public boolean isMatchActive;
    /**
     * Null until reset, which allocates a new four-element array with a fresh Tween in each slot
     * every time it runs.
     */
    public Tween[] tweens;
    public int startCell;
    /**
     * Null until reset, as are dropTween, fadeTween and easeTween; each reset replaces all four
     * with new objects.
     */
    public Tween swapTween;
    public float cellSize;
    public int selectedCell;
    public Tween dropTween;
    public int endCell;
    public Tween fadeTween;
    public float horizontalSpeed;
    public Tween easeTween;
    public float verticalSpeed;
    public boolean isFastDropping;
    public float horizontalAccel;
    public boolean isMatching;
    public float verticalAccel;
    public boolean hasSwapTarget;
    public int rotationIndex;
    public int hoverCol;
    public float swipeY1;
    public int moveCount;
    public float swipeY2;
    public float scaleAmount;
    public boolean canSwipe;
    public float wobbleX;
    public float alphaAdjust;
    public boolean hasLevelUp;
    public float wobbleY;
    public boolean isCellSelected;
    public float alphaFade;
    public float levelUpTimer;
    public float rowShift;
    public float activeSeconds;
    public float dropVelocity;
    public float maxSpeed;
    public boolean hasScoreUpdate;
    public float spawnY;
    public float paddingRight;
    public float sinkDepth;
    public float shakeAmount;
    public int gridCols;
    public int gridRows;
    public float colSpacing;

    /**
     * This is the same list object as touchPoints, so adding or clearing through either name
     * affects the other. reset does not clear it.
     */
    public ArrayList<Point> hintPath = new ArrayList<>();
    /**
     * This is the same list object as gems. reset leaves its contents in place.
     */
    public ArrayList<Neighbor> cellList = new ArrayList<>();
    public ArrayList<PointF> edgeList = new ArrayList<>();
    /**
     * zoomTween and panTween are created once at declaration, and reset does not replace them.
     */
    public Tween zoomTween = new Tween();
    public Tween panTween = new Tween();

    /**
     * Five rows of two ints, set by the constructor. reset does not restore them, so a changed row
     * keeps its values across rounds.
     */
    public final int[][] hintCells = new int[5][2];

    /**
     * Eight rows of three floats, all 0.0 from array creation. Neither the constructor nor reset
     * writes to it.
     */
    public final float[][] particleTable = new float[8][3];

    public int comboCount = 0;
    public int movesUsed = 0;
    public Tween hintTween = new Tween();
    public double swipeAngle = 0.0;
    public double swipeDistance = 0.0;
    public long swipeStartTime = 0L;
    /**
     * The one AnimatedSprite that popSprite and spriteAnim also name. It is created once and never
     * replaced by reset.
     */
    public final AnimatedSprite sprite = new AnimatedSprite(false);

    // slotTweens[i][0] and slotTweens[i][1] form one slot; slotActive/slotDelay track each slot
    private final Tween[][] slotTweens = new Tween[3][2];
    /**
     * slotActive and slotDelay are indexed like the first dimension of slotTweens, 0..2. The
     * constructor sets each entry to false and 0 and fills that slot's two tweens.
     */
    private final boolean[] slotActive = new boolean[3];
    private final float[] slotDelay = new float[3];

    public final Tween hintPos = new Tween();
    public final Tween tempPos = new Tween();
    public final Tween tmpPos = new Tween();
    public final Tween dragPos = new Tween();
    /**
     * Also reachable as wallSprites. reset does not clear it.
     */
    public ArrayList<String[]> savedData = new ArrayList<>();
    /**
     * pendingAction and pendingPlan are separate objects, built once with different constructor
     * arguments and kept across reset.
     */
    public PendingAction pendingAction = new PendingAction(25);
    public PendingAction pendingPlan = new PendingAction(15);

    /**
     * Eight flags, all false at creation. reset does not touch them.
     */
    public boolean[] gameFlags = new boolean[8];

    /**
     * The array reference is final, but its two ints can still be overwritten.
     */
    public final int[] scratchSched = new int[2];

    public float dropTime = 0.0F;
    public float fallTime = 0.0F;
    public float fallDelayStart = 0.0F;
    public float fallDelayEnd = 0.0F;
    /**
     * Unlike hasFallAnim, reset does not clear this.
     */
    public boolean hasFallActive = false;
    public float settleX = 0.0F;
    public final Tween cellTween = new Tween();
    public boolean hasFallAnim = false;
    public boolean isPaused = false;
    public boolean isDirty = false;
    public boolean isLongFreeze = false;
    public boolean isColumnSwipe = false;
    public boolean isConfirmed = false;
    public boolean hasEditSelect = false;
    public boolean hasPendingMove = false;
    public float statusOffsetY = 0.0F;
    public float timeCarry = 0.0F;
    public boolean hasHintProximity = false;
    public boolean hasDraggedForSwipe = false;
    public int hintCount = 0;
    public boolean isShuffled = false;
    public boolean isConnectionPath = false;
    public boolean isKeyboardDrag = false;
    public boolean hasQueuedNext = false;
    public boolean hasQueuedNextPenultimate = false;
    public boolean rotateHintExpired = false;
    public boolean canRotate = false;
    public float dropScale = 1.0F;
    public int stepCount = 0;
    public float winTimer = 0.0F;
    public float recheckDelay = 0.0F;
    public boolean bombPowerFinished = false;
    public int rotateDirection = 1;
    public float shiftAmountX = 0.0F;
    public float shiftAmountY = 0.0F;
    public int dirCol = 0;
    public int dirRow = 0;
    public float topEdge = 0.0F;
    public float bottomEdge = 0.0F;
    public float lastTapTime = -1.0F;
    public int dragCell = -1;
    /**
     * reset puts this back to 7, matching its declared value, just as it restores
     * fastDropThreshold to 8.
     */
    public int movesUntilRefresh = 7;
    public int pendingStep = 0;
    public float speedMultiplier = 1.0F;
    public int touchCounter = 0;
    public long lastInputTime = -1L;
    public int touchDownCol = -1;
    /**
     * Declared as 0.0, but reset sets -50.0, so the value before the first reset differs from the
     * value at every later round start.
     */
    public float bombFallY = 0.0F;
    public double startTime = 0.0;
    public double slideDistX = 0.0;
    public float slotX = 0.0F;
    public float slotY = 0.0F;
    public float scrollLimit = 40.0F;
    public float shakeX = 0.0F;
    public float shakeY = 0.0F;
    public boolean isDropQueued = false;
    public int fastDropThreshold = 8;
    public int minMatch = 3;
    public boolean canDrop = true;
    public boolean canShuffle = true;
    public boolean isGameOverFlag = false;
    public int repeatIndex = 0;
    public float dropDelay = 0.0F;
    public boolean finishExplode = false;
    public boolean isLevelComplete = false;
    public boolean isTutorial = false;
    public boolean isExiting = false;
    public boolean isBonusActive = false;
    public boolean isVibrating = false;
    public boolean isPreview = false;
    public boolean wasPaused = false;
    public boolean isEnding = false;
    public boolean isCascading = false;
    public int swipeDirection = 0;
    public int selectedIndex = 0;
    public boolean isHinting = false;
    public boolean isTimed = false;
    public int ghostBatchIndex = 0;
    public boolean isSelecting = false;
    public int pausedFilterRow = -1;
    public boolean isChecking = false;
    public boolean isAutoLevelUp = false;
    public boolean comboPop = false;
    public boolean dirCanceled = false;
    /**
     * reset clears none of isGameWon, isGameLost or isFinalMove, so any code that starts a new
     * round must clear them itself.
     */
    public boolean isGameWon = false;
    public boolean isGameLost = false;
    public boolean isFinalMove = false;
    public boolean moveLocked = false;
    public boolean oneMoveLeft = false;
    public float rockPos = 0.0F;
    public float lathePos = 0.0F;
    public float swipeLockTimer = 0.0F;
    public boolean coinDeducted = false;
    public float flowX = 0.0F;
    public float flowAlpha = 0.0F;
    public int tapTotal = 0;
    public float finishExplodeTimer = 0.0F;
    /**
     * reset restores this to 30.0.
     */
    public float gravity = 30.0F;
    public boolean isLeeching;
    /**
     * swapOutTween, swapInTween and capTween are final and built in the constructor. reset cannot
     * replace them, so they carry their state across rounds.
     */
    public final Tween swapOutTween;
    public final Tween swapInTween;
    public final Tween capTween;
    /**
     * Built in the constructor and built again by each reset.
     */
    public Tween nearestTween;
    public Tween eventAnimTween;
    /**
     * This is zero after both the constructor and reset.
     */
    public int poolSpriteNextId;
    /**
     * stepA and stepB are inner Step objects tied to this instance. The constructor and each reset
     * create new ones.
     */
    public Step stepA;
    public Step stepB;

    // Cell fields used through the Board grids.
    public boolean active;
    public int count;
    public boolean flagged;
    /**
     * Nine entries, the same length as fallOffsets and as the first dimension of fallTweens, so
     * one index can address all three.
     */
    public final boolean[] fallingTiles = new boolean[9];
    public int type;
    public boolean visited;
    public float posY;
    public float posX;
    public float drawY;
    public int state;
    public boolean occupied;
    public boolean filled;
    public float drawX;
    public boolean iced;
    public boolean locked;
    public float freezeLevel;
    public int iceStage;
    public int candySlot;
    public boolean selected;
    public int stack;
    /**
     * This is an alias of savedData: the initializer copies that reference. It works only because
     * savedData is declared and initialized earlier; moved above it, this field would hold null.
     */
    public final ArrayList<String[]> wallSprites = savedData;
    public float targetY;
    public float fadeAlpha;
    public int owner;
    public float flyProgress;
    public int kind;
    public boolean melting;
    public boolean blocked;
    public float x;
    public int pendingPower = -1;    // none: a level power waits on the cell from 1 to 5
    public int hits;
    public float centerX;
    public float centerY;
    public float progress;
    public int iceLevel;
    public float screenY;
    public float screenX;
    public int groupSize;
    public float[] moveDir = new float[2];
    public float startX;
    public boolean grouped;
    public boolean claimed;
    public int powerIndex;
    public int growDirection;
    public int groupId;
    public boolean enabled;
    public float startY;
    public boolean frozen;
    public float lastX;
    public float tilt;
    public float homeX;
    public float homeY;
    public boolean marked;
    public int revealStage;
    public int bonus;
    public float targetX;
    public int value;
    public boolean hasTile;
    public float fromX;
    public float fromY;
    public boolean hasSlot;
    public float flipProgress;
    /**
     * Three rows of two ints, all starting at 0, and not touched by reset.
     */
    public final int[][] collected = new int[3][2];
    public float y;
    public float currentY;
    public int brilliantValue;
    public float popupProgress;
    public boolean inRegion;
    public boolean moving;
    public boolean playable;
    public float texLeft;
    public float texTop;
    public boolean falling;
    public boolean inPath;
    public boolean hasImage;
    public int revealTexture;
    public float texRight;
    public float texBottom;
    public int lockCount;
    public int tier;
    public int cellState;
    public boolean cleared;
    public int counter;
    public boolean breaking;
    public boolean hidden;
    public boolean flying;
    public boolean removing;
    public boolean dirty;
    public int coverTexture;
    public boolean traversed;
    /**
     * This is an alias of cellList, which is declared earlier, so the reference is already set
     * when this initializer runs.
     */
    public final ArrayList<Neighbor> gems = cellList;
    public boolean hasCoin;
    public float bounceTime;
    public int slotIndex;
    public float shrinkAmount;
    public float orbAngle;
    public int overlay = -1;    // none; the alien's light takes only such cells (SwipeBoard.canPlaceAt)
    public int hitStatus;
    public float fade;
    public int depth;
    public float cellX;
    public float cellY;
    /**
     * Nine pairs whose elements stay null after field initialization until the constructor loop
     * fills each one with two Tweens.
     */
    public final Tween[][] fallTweens = new Tween[9][2];
    public float speed;
    public float flyRotation;
    /**
     * This is an alias of hintPath, and the same declaration-order rule as wallSprites applies.
     */
    public final ArrayList<Point> touchPoints = hintPath;
    public int coinSlot;
    public float launchSpeed;
    public int colorA;
    public int colorB;
    public float fadeA;
    public float fadeB;
    public int activePower;
    public boolean splashing;
    public float sizeDelta;
    public boolean showSparkle;
    public int candyTimer;
    public boolean isBonusRacket;
    public float ctrlX;
    public float ctrlY;
    public boolean special;
    public int delay;
    public float controlX;
    public float controlY;
    public int linkCount;
    public boolean visible;
    public float flyToCenterX;
    public float flyToCenterY;
    /**
     * This is an alias of sprite, as is spriteAnim, so all three names share one animation state.
     */
    public final AnimatedSprite popSprite = sprite;
    public int layers;
    public float height;
    public boolean settled;
    public int candyIndex;
    public int flyingType;
    public boolean isDropTarget;
    public float moveDist;
    public boolean flipping;
    public float flipTime;
    public int flyingGem;
    public boolean pieceFlying;
    public boolean highlighted;
    public float orbitScaleX;
    public float orbitScaleY;
    /**
     * steps, cellTweens and effectAnims are each a final pair of tweens built at declaration, and
     * reset does not replace them.
     */
    public final Tween[] steps = {new Tween(), new Tween()};
    /**
     * These are four separate ParticleSystem objects, each made with the same constructor argument
     * and kept across reset.
     */
    public final ParticleSystem burstEffect = new ParticleSystem(8);
    public final ParticleSystem trailEffect = new ParticleSystem(8);
    public final ParticleSystem sparkles = new ParticleSystem(8);
    public final ParticleSystem glints = new ParticleSystem(8);
    public boolean powerActive;
    public boolean selectable;
    public float dirScale;
    public boolean animating;
    public int specialType = -1;    // none; freezing's ice drops only land on such cells
    public float fallSpeed;
    public boolean popupActive;
    public float flyInDistance;
    public float originX;
    public float originY;
    public boolean merged;
    public boolean needsUpdate;
    public final Tween[] cellTweens = {new Tween(), new Tween()};
    public int power;
    public final Tween bobTweenX = new Tween();
    public final Tween bobTweenY = new Tween();
    public float dirX;
    public float dirY;
    public float width;
    public int pathIndex;
    public float glowScale;
    public float velX;
    public boolean inPlay;
    public boolean pendingSlice;
    public final Tween tween = new Tween();
    public final Tween pulseTween = new Tween();
    public final Tween flyTween = new Tween();
    public boolean isSliding;
    public final Tween moveTween = new Tween();
    public boolean pathStart;
    public boolean flipQueued;
    public boolean counted;
    /**
     * Nine floats, indexed alongside fallingTiles and fallTweens.
     */
    public final float[] fallOffsets = new float[9];
    public boolean flag;
    public boolean justCleared;
    public boolean broken;
    public boolean scored;
    public float totalMoveTime;
    public boolean hitTriggered;
    public float travelDist;
    public int claimedBy;
    public int burstState;
    public float drawWidth;
    public float drawHeight;
    public int burst;
    public final Tween[] effectAnims = {new Tween(), new Tween()};
    public int gridSize;
    public boolean powerTriggered;
    public final Tween moveTweenX = new Tween();
    public final Tween moveTweenY = new Tween();
    public float glowAlpha;
    public int pendingDrop;
    public float velY;
    public int endX;
    public boolean isBeingFilled;
    public int fallRow;
    public int fallStep;
    public boolean onPath;
    public float pixelX;
    public float pixelY;
    public int linkedCell;
    public int hopCount;
    public boolean linkable;
    public boolean spawning;
    public int bounce;
    public boolean revealed;
    public int index;
    public boolean releasing;
    public int releasedType;
    public final Tween releaseEffect = new Tween();
    public float effectScale;
    public boolean flipped;
    public int lockLevel;
    public int powerId;
    public boolean destroyed;
    public boolean pendingMelt;
    public float animTime;
    public int moveIndex;
    public boolean disabled;
    public int stage;
    public int previousType;
    public boolean swapped;
    public int startKind;
    public boolean chainHit;
    public float moveAcceleration;
    public int countdown;
    public boolean fixed;
    public int linkGroup;
    public int moveState;
    public boolean paused;
    public boolean zoomPending;
    public float fadeTime;
    public boolean consumed;
    public int blockLayers;
    public int waitTicks;
    public boolean pinned;
    public int rank;
    public float splashX;
    public float splashY;
    /**
     * This is the third name for sprite.
     */
    public final AnimatedSprite spriteAnim = sprite;
    public int lockTimer;
    public int clearStep;
    public int tailIndex;
    public boolean isSpecial;
    public int sliceState;
    public int cutRow;
    public int cutCol;
    public boolean glowing;
    public float slideFromX;
    public float slideToX;
    public float slideY;
    public float impactCushion;
    public int spriteId;
    public int spriteAlt;

    /**
     * This runs after every field initializer, so the alias fields and the declared tweens already
     * exist. The body then assigns the blank final tweens, which Java requires to be set exactly
     * once here, and fills the nested tween arrays.
     */
    public SwipeGameState() {
        // every hint cell starts as (-1, 0)
        for (int i = 0; i < 5; i++) {hintCells[i][0] = -1; hintCells[i][1] = 0;}
        isLeeching = false;
        swapOutTween = new Tween();
        swapInTween = new Tween();
        capTween = new Tween();
        nearestTween = new Tween();
        eventAnimTween = new Tween();
        // Gives each of the three slots two fresh tweens and marks it inactive with zero delay.
        for (int i = 0; i < 3; i++) {
            slotTweens[i][0] = new Tween();
            slotTweens[i][1] = new Tween();
            slotActive[i] = false;
            slotDelay[i] = 0f;
        }
        poolSpriteNextId = 0;
        stepA = new Step();
        stepB = new Step();
        // Each pair is a row of fallTweens itself, so writing pair[0] and pair[1] fills the shared
        // array in place.
        for (Tween[] pair : fallTweens) {
            pair[0] = new Tween();
            pair[1] = new Tween();
        }
    }

    /**
     * Returns per-round fields to their starting values and swaps in fresh tweens and Steps. Code
     * that kept a reference to an earlier tween, the old tweens array or a Step keeps the
     * stale object, because the fields are reassigned rather than cleared.
     */
    public void reset() {
        // Only the fields assigned below change. Others, such as comboCount, movesUsed, isGameWon,
        // isGameLost, hasFallActive, the lists and the final tweens, keep their values.
        flashTime = 0.0f;
        dropTime = 0.0f;
        fallTime = 0.0f;
        alphaAdjust = 0.0f;
        hasFallAnim = false;
        isPaused = false;
        isLongFreeze = false;
        isColumnSwipe = false;
        hasEditSelect = false;
        isConfirmed = false;
        hasPendingMove = false;
        hasHintProximity = false;
        hasDraggedForSwipe = false;
        hintCount = 0;
        isShuffled = false;
        isConnectionPath = false;
        isKeyboardDrag = false;
        hasQueuedNext = false;
        hasQueuedNextPenultimate = false;
        rotateHintExpired = false;
        canRotate = false;
        bombPowerFinished = false;
        topEdge = 0.0f;
        bottomEdge = 0.0f;
        lastTapTime = -1.0f;
        dragCell = -1;
        movesUntilRefresh = 7;
        pendingStep = 0;
        dropScale = 1.0f;
        stepCount = 0;
        winTimer = 0.0f;
        matchCombo = 0;
        recheckDelay = 0.0f;
        speedMultiplier = 1.0f;
        touchCounter = 0;
        // This is -50.0 here, against 0.0 at declaration.
        bombFallY = -50.0f;
        dirCol = 0;
        dirRow = 0;
        timeCarry = 0.0f;
        startTime = 0.0;
        slideDistX = 0.0;
        slotX = 0.0f;
        slotY = 0.0f;
        scrollLimit = 40.0f;
        shakeX = 0.0f;
        shakeY = 0.0f;
        isDropQueued = false;
        fastDropThreshold = 8;
        touchDownCol = -1;
        // This differs from a freshly constructed instance, where anchorIndex is 0.
        anchorIndex = -1;
        minMatch = 3;
        gravity = 30.0f;
        isGameOverFlag = false;
        repeatIndex = 0;
        dropDelay = 0.0f;
        finishExplode = false;
        isLevelComplete = false;
        isTutorial = false;
        isExiting = false;
        isBonusActive = false;
        isVibrating = false;
        isPreview = false;
        wasPaused = false;
        isEnding = false;
        isCascading = false;
        rotateDirection = 1;
        dragVelX = 0.0f;
        dragVelY = 0.0f;
        // In this class the tweens array is created only here.
        tweens = new Tween[4];
        tweens[0] = new Tween();
        tweens[1] = new Tween();
        tweens[2] = new Tween();
        tweens[3] = new Tween();
        nearestTween = new Tween();
        swapTween = new Tween();
        dropTween = new Tween();
        fadeTween = new Tween();
        easeTween = new Tween();
        poolSpriteNextId = 0;
        // Step is an inner class, so new Step() here binds each new object to this instance.
        stepA = new Step();
        stepB = new Step();
    }

    /**
     * This is a non-static inner class, so each Step keeps a hidden reference to the
     * SwipeGameState that created it, and outside code must write state.new Step() to make one.
     * Its count and flagged fields hide the outer fields of the same names, so inside Step those
     * names mean the Step's own values.
     */
    public class Step {
        public char symbol;
        public int count;
        public boolean flagged;

        /**
         * Overwrites symbol, count and flagged together in one call, with no validation of the
         * arguments.
         */
        public void set(char s, int c, boolean f) {
            symbol = s;
            count = c;
            flagged = f;
        }
    }
}
