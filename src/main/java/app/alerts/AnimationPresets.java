/*
 * Fills six shared SpriteAnimator presets with per-layer frame data. initAnimations calls
 * GameController.init first, then allocates the layer ids of all six animators, and only after
 * every allocation fills the layers, each with setFrameCount followed by one addFrame, with
 * setFrameTarget after some of them. The animators are static finals, so they exist from class
 * load and this call only fills them; a second call would repeat every allocation and addFrame on
 * the same objects.
 */
package app.alerts;

import app.coin.BoardLayout;

public class AnimationPresets {

    /**
     * Shared by every caller; initAnimations changes these objects in place rather than replacing
     * them.
     */
    public static final SpriteAnimator smallTokenAnim = new SpriteAnimator();
    public static final SpriteAnimator halfTokenAnim = new SpriteAnimator();
    public static final SpriteAnimator gemAnim      = new SpriteAnimator();
    public static final SpriteAnimator starAnim     = new SpriteAnimator();
    public static final SpriteAnimator orbAnim      = new SpriteAnimator();
    public static final SpriteAnimator bubbleAnim   = new SpriteAnimator();

    public static void initAnimations() {
        game.board.GameController.init();
        SpriteAnimator _small = smallTokenAnim;
        // Each list names the layer ids that the setFrameCount calls below address; the gem list
        // is the only one with five ids.
        _small.allocateLayers(0, 11, 14, 13);
        SpriteAnimator _half = halfTokenAnim;
        _half.allocateLayers(0, 11, 13, 14);
        SpriteAnimator _gem  = gemAnim;
        _gem.allocateLayers(0, 11, 10, 8, 9);
        SpriteAnimator _star = starAnim;
        _star.allocateLayers(0, 11, 12, 13);
        SpriteAnimator _orb  = orbAnim;
        _orb.allocateLayers(0, 11, 13);
        SpriteAnimator _bubl = bubbleAnim;
        _bubl.allocateLayers(0, 11, 13);
        // Most layers get setFrameCount(layer, 3, 1) and then one addFrame; in most calls the
        // second addFrame argument reappears as its last argument and as the first argument of the
        // setFrameTarget that follows.
        _small.setFrameCount(0, 3, 1);
        _small.addFrame(0, -1534745112, 100f, 100f, 40f, 40f, 0.5F, 1.0F, 1.0F, 1.0F, 8.0F, 1, -1534745112);
        _small.setFrameCount(11, 3, 1);
        _small.addFrame(0, 936035740, 100f, 100f, 40f, 40f, 0.5F, 1.0F, 1.0F, 2.0F, 8.0F, 16, 936035740);
        // The seven arguments after the id match AtlasAnimation.configure's parameter types in
        // order; small layer 0 gets no such call.
        _small.setFrameTarget(936035740, 1, 16, false, 0, 16.0F, false, false);
        _small.setFrameCount(14, 3, 1);
        _small.addFrame(0, -777127255, 100f, 100f, 40f, 40f, 0.5F, 1.0F, 1.0F, 2.0F, 8.0F, 16, -777127255);
        _small.setFrameTarget(-777127255, 1, 16, false, 0, 160.0F, false, false);
        _small.setFrameCount(13, 3, 1);
        _small.addFrame(0, 1611566023, 100f, 100f, 40f, 40f, 0.5F, 1.0F, 1.0F, 1.0F, 6.0F, 6, 1611566023);
        // Only this target and those for half layer 11, bubble layer 11 and gem pass true as the
        // first boolean.
        _small.setFrameTarget(1611566023, 1, 6, true, 0, 6.0F, false, false);
        _half.setFrameCount(0, 3, 1);
        _half.addFrame(0, 2014384233, 50f, 100f, 40.0F, 40f, 0.5F, 1.0F, 1.0F, 1.0F, 8.0F, 8, 2014384233);
        _half.setFrameTarget(2014384233, 1, 8, false, 0, 8.0F, false, false);
        _half.setFrameCount(14, 3, 1);
        _half.addFrame(0, -959711008, 50f, 100f, 40.0F, 40f, 0.5F, 1.0F, 1.0F, 2.0F, 8.0F, 16, 2014384233);
        _half.setFrameTarget(-959711008, 1, 16, false, 0, 8.0F, false, false);
        _half.setFrameCount(13, 3, 1);
        _half.addFrame(0, -558699274, 50f, 100f, 40.0F, 40f, 0.5F, 1.0F, 1.0F, 1.0F, 8.0F, 8, -558699274);
        _half.setFrameTarget(-558699274, 1, 8, false, 0, 8.0F, false, false);
        _half.setFrameCount(11, 3, 1);
        _half.addFrame(0, 1202179530, 50f, 100f, 40f, 40f, 0.5F, 1.0F, 1.0F, 1.0F, 8.0F, 8, 1202179530);
        _half.setFrameTarget(1202179530, 1, 8, true, 0, 8.0F, false, false);
        _bubl.setFrameCount(0, 3, 1);
        // Evaluated once when initAnimations runs: boardHeight * 0.52 * 0.855, e.g. 444.6 for a
        // height of 1000; later changes to boardHeight do not reach this float.
        _bubl.addFrame(0, 2014384233, 240f, BoardLayout.boardHeight * 0.52F * 0.855F, 65f, 65f, 0.5F, 1.0F, 1.0F, 1.0F, 8.0F, 8, 2014384233);
        _bubl.setFrameTarget(2014384233, 1, 8, false, 0, 8.0F, false, false);
        _bubl.setFrameCount(11, 3, 1);
        _bubl.addFrame(0, 1202179530, 240f, BoardLayout.boardHeight * 0.52F * 0.855F, 65f, 65f, 0.5F, 1.0F, 1.0F, 1.0F, 8.0F, 8, 1202179530);
        _bubl.setFrameTarget(1202179530, 1, 8, true, 0, 8.0F, false, false);
        _bubl.setFrameCount(13, 3, 1);
        _bubl.addFrame(0, -558699274, 240f, BoardLayout.boardHeight * 0.52F * 0.855F, 65f, 65f, 0.5F, 1.0F, 1.0F, 1.0F, 8.0F, 8, -558699274);
        _bubl.setFrameTarget(-558699274, 1,8, false, 0, 8.0F, false, false);
        _orb.setFrameCount(0, 3, 1);
        // Orb frames multiply the 0.52 fraction by aspectRatio instead, e.g. 468 for height 1000
        // and ratio 0.9; no orb or star layer gets a setFrameTarget.
        _orb.addFrame(0, 1636522203, 240f, BoardLayout.boardHeight * 0.52F * BoardLayout.aspectRatio, 65f, 65f, 0.5F, 1.0F, 1.0F, 1.0F, 1.0F, 1, 1636522203);
        _orb.setFrameCount(11, 3, 1);
        _orb.addFrame(0, 1636522203, 240f, BoardLayout.boardHeight * 0.52F * BoardLayout.aspectRatio, 60f, 60f, 0.5F, 1.0F, 1.0F, 2.0F, 8.0F, 16, 1636522203);
        _orb.setFrameCount(13, 3, 1);
        _orb.addFrame(0, -215519473, 240f, BoardLayout.boardHeight * 0.52F * BoardLayout.aspectRatio, 90f, 90f, 0.5F, 1.0F, 1.0F, 2.0F, 8.0F, 16, -215519473);
        _star.setFrameCount(0, 3, 1);
        // Star frames sit at boardHeight * 0.45, e.g. 450 for a height of 1000.
        _star.addFrame(0, 529414699, 240f, BoardLayout.boardHeight * 0.5F * 0.9F, 65f, 65f, 0.5F, 1.0F, 1.0F, 1.0F, 1.0F, 1, 529414699);
        _star.setFrameCount(11, 3, 1);
        _star.addFrame(0, 529414699, 240f, BoardLayout.boardHeight * 0.5F * 0.9F, 50f, 50f, 0.5F, 1.0F, 1.0F, 2.0F, 8.0F, 16, 529414699);
        // Layer 12 is prepared twice, with 1 and then 2 in place of 3, each time followed by a
        // frame with its own x, 300 and then 10.
        _star.setFrameCount(12, 1, 1);
        _star.addFrame(0, 529414699, 300f, BoardLayout.boardHeight * 0.5F * 0.9F, 50f, 50f, 0.5F, 1.0F, 1.0F, 2.0F, 8.0F, 16, 529414699);
        _star.setFrameCount(12, 2, 1);
        _star.addFrame(0, 529414699, 10f, BoardLayout.boardHeight * 0.5F * 0.9F, 50f, 50f, 0.5F, 1.0F, 1.0F, 2.0F, 8.0F, 16, 529414699);
        _star.setFrameCount(13, 3, 1);
        _star.addFrame(0, -1322626977, 240f, BoardLayout.boardHeight * 0.5F * 0.9F, 50f, 50f, 0.5F, 1.0F, 1.0F, 2.0F, 8.0F, 16, -1322626977);
        _gem.setFrameCount(0, 3, 1);
        _gem.addFrame(0, -1934904819, 240f, BoardLayout.boardHeight * 0.5F * BoardLayout.aspectRatio, 64f, 64f, 0.5F, 1.0F, 1.0F, 2.0F, 8.0F, 16, -1934904819);
        _gem.setFrameCount(8, 3, 1);
        _gem.addFrame(0, -1934904819, 240f, BoardLayout.boardHeight * 0.5F * BoardLayout.aspectRatio, 64f, 64f, 0.5F, 1.0F, 1.0F, 2.0F, 8.0F, 8, -1934904819);
        _gem.setFrameCount(9, 3, 1);
        _gem.addFrame(0, 144490421, 240f, BoardLayout.boardHeight * 0.5F * BoardLayout.aspectRatio, 64f, 64f, 0.5F, 1.0F, 1.0F, 1.0F, 8.0F, 8, 144490421);
        _gem.setFrameCount(10, 3, 1);
        _gem.addFrame(0, -1699668452, 240f, BoardLayout.boardHeight * 0.5F * BoardLayout.aspectRatio, 64f, 64f, 0.5F, 1.0F, 1.0F, 1.0F, 8.0F, 8, -1699668452);
        // Only the gem animator gets setState, called after its four frames and before its one
        // setFrameTarget, which passes -1 where the others pass 0.
        _gem.setState(0, 3, 240, 240);
        _gem.setFrameTarget(-1934904819, 1, 16, true, -1, 10.0F, false, false);
    }
}
