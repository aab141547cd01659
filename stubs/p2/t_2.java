// Stand-in for AdMob's RequestConfiguration and its Builder (outside library, renamed p2.t_2).
package p2;

import java.util.List;

public class t_2 {

    public static class a_2 {
        /** setTestDeviceIds */
        public a_2 b(List<String> ids) {
            return this;
        }

        /** build */
        public t_2 a() {
            return new t_2();
        }
    }
}
