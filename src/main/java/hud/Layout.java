package hud;

/** Sizes in layout units: render target 2 (the 320 by 480 layout) and the main-menu title. */
public class Layout {
    public static final int targetWidth = 320;
    public static final int targetHeight = 480;
    public static final float titleWidth = 240.0F;
    public static final float titleHeight = 120.0F;
}
