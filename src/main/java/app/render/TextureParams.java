/*
 * Three mutable static ints, shared across the process, for a wrap mode and two filter settings.
 */
package app.render;

 class TextureParams {
    public  static int wrapMode;
    public static int minFilter;
    public static int magFilter;

}
