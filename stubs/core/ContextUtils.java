// Stand-in for Play Core's internal context helper (outside library, renamed core.ContextUtils).
package core;

import android.content.Context;

public class ContextUtils {
    public static Context applicationContext(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }
}
