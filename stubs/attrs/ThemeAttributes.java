// Stand-in for Material Components' theme-attribute helper (outside library, renamed attrs.ThemeAttributes): resolves attributes against a context's theme.
package attrs;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

public class ThemeAttributes {

    /** null when the theme has no value for attr. */
    public static TypedValue resolve(Context context, int attr) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value : null;
    }

    /** Throws when the theme has no value for attr; errorName names the component that needs it. */
    public static int resolveColor(Context context, int attr, String errorName) {
        TypedValue value = resolve(context, attr);
        if (value == null) {
            throw new IllegalArgumentException(errorName + " requires a value for the attribute "
                    + context.getResources().getResourceName(attr));
        }
        return value.resourceId != 0 ? context.getColor(value.resourceId) : value.data;
    }

    public static int resolveViewColor(View view, int attr) {
        return resolveColor(view.getContext(), attr, view.getClass().getCanonicalName());
    }
}
