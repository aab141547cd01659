// Stand-in for AndroidX Core's graphics ColorUtils (outside library, renamed graphics.ColorMath): alpha, luminance and compositing of ARGB colours.
package graphics;

import android.graphics.Color;

public class ColorMath {

    public static int setAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    /** Relative luminance (WCAG), 0 for black to 1 for white. */
    public static double luminance(int color) {
        return 0.2126 * linear(Color.red(color)) + 0.7152 * linear(Color.green(color))
                + 0.0722 * linear(Color.blue(color));
    }

    private static double linear(int channel) {
        double c = channel / 255.0;
        return c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
    }

    /** foreground drawn over background (source-over). */
    public static int composite(int foreground, int background) {
        float fa = Color.alpha(foreground) / 255f;
        float ba = Color.alpha(background) / 255f;
        float a = fa + ba * (1 - fa);
        if (a == 0) return 0;
        return Color.argb(Math.round(a * 255),
                mix(Color.red(foreground), fa, Color.red(background), ba, a),
                mix(Color.green(foreground), fa, Color.green(background), ba, a),
                mix(Color.blue(foreground), fa, Color.blue(background), ba, a));
    }

    private static int mix(int fc, float fa, int bc, float ba, float a) {
        return Math.round((fc * fa + bc * ba * (1 - fa)) / a);
    }
}
