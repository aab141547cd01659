// Stand-in for AndroidX WorkManager's OneTimeWorkRequest and its Builder (outside library, renamed p1.l_2).
package p1;

import androidx.work.Worker;

public class l_2 extends y_2 {

    l_2(a_2 builder) {
        super(builder);
    }

    public static class a_2 extends y_2.a_2<a_2, l_2> {
        public a_2(Class<? extends Worker> worker) {
            super(worker, 0);
        }

        public l_2 b() {
            return new l_2(this);
        }
    }
}
