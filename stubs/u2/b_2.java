// Stand-in for AdMob's InitializationStatus (outside library, renamed u2.b_2).
package u2;

import java.util.Collections;
import java.util.Map;

public class b_2 {
    /** getAdapterStatusMap: no mediation adapters. */
    public Map<String, Object> a() {
        return Collections.emptyMap();
    }
}
