/*
 * Plain mutable data holder with no behaviour of its own, other code in the package reads and
 * writes its fields directly. The colour arrays are allocated once at a fixed length, three
 * entries for ambient and diffuse and four for specular, so callers fill them in place.
 */
package app.alerts;

class MaterialState {
    final float[] ambientColor = new float[3];
    final float[] diffuseColor = new float[3];
    final float[] specularColor = new float[4];
    public Tween transform = new Tween();
    public AnimatedSprite camera = new AnimatedSprite(false);
    String label = new String();
    public boolean visible;
    boolean dirty;
    float ambientRed, ambientGreen, ambientBlue, ambientAlpha;
    float shadowDepth, shadowSoftness;
    boolean hasShadow;
    float opacity;
    float rotation, scaleX, scaleY;
    float zoom;
    boolean flipped;
    float offsetX, offsetY;
    int frameIndex, frameCount, lastFrame;


    float startX, startY, endX, endY, elapsed, duration, progress;
    float speed;

    public MaterialState() {}
}
