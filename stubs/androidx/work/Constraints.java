// Stand-in for AndroidX WorkManager's androidx.work.Constraints and its Builder (outside library; formerly androidx.work.b_2 and b_2.a_2): no constraint is kept.
package androidx.work;

public class Constraints {

    public static class Builder {
        public Constraints build() {
            return new Constraints();
        }
    }
}
