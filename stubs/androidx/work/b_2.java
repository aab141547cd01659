// Stand-in for AndroidX WorkManager's Constraints and its Builder (outside library, renamed androidx.work.b_2): no constraint is kept.
package androidx.work;

public class b_2 {

    public static class a_2 {
        /** build */
        public b_2 a() {
            return new b_2();
        }
    }
}
