/*
 * Color helpers that resolve theme attribute colors and scale or blend alpha.
 */
package ui.color;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import attrs.ThemeAttributes;
import graphics.ColorMath;

public class ColorUtils {
    /**
     * Scales the existing alpha by alpha/255 with integer division: alpha 200 with 128 gives
     * 25600/255 = 100.
     */
    public static int withAlpha(int color, int alpha) {
        return ColorMath.setAlpha(color, (Color.alpha(color) * alpha) / 255);
    }

    public static int resolveAttrColor(Context context, int attr, int defaultColor) {
        TypedValue value = ThemeAttributes.resolve(context, attr);
        // Falls back to defaultColor only when resolve returns null.
        return value != null ? value.data : defaultColor;
    }

    public static int resolveNamedAttrColor(Context context, int attr, String errorName) {
        return ThemeAttributes.resolveColor(context, attr, errorName);
    }

    public static int resolveViewAttrColor(View view, int attr) {
        return ThemeAttributes.resolveViewColor(view, attr);
    }

    public static int resolveViewAttrColorOr(View view, int attr, int defaultColor) {
        return resolveAttrColor(view.getContext(), attr, defaultColor);
    }

    public static boolean isLight(int color) {
        // Zero returns false before luminance is computed.
        return color != 0 && ColorMath.luminance(color) > 0.5d;
    }

    public static int compositeOver(int background, int overlay) {
        // The arguments are swapped for ColorMath.composite, which takes the overlay first.
        return ColorMath.composite(overlay, background);
    }

    public static int blendColors(int background, int overlay, float fraction) {
        // The overlay's alpha is multiplied by fraction and rounded, so 255 at 0.5 gives 127.5,
        // rounded to 128, before compositing over the background.
        return compositeOver(background, ColorMath.setAlpha(overlay, Math.round(Color.alpha(overlay) * fraction)));
    }

    public static int blendViewColors(View view, int backgroundAttr, int overlayAttr, float fraction) {
        return blendColors(resolveViewAttrColor(view, backgroundAttr), resolveViewAttrColor(view, overlayAttr), fraction);
    }
}
