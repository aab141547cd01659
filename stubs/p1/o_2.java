// Stand-in for AndroidX WorkManager's PeriodicWorkRequest and its Builder (outside library, renamed p1.o_2).
package p1;

import androidx.work.Worker;

import java.util.concurrent.TimeUnit;

public class o_2 extends y_2 {

    o_2(a_2 builder) {
        super(builder);
    }

    public static class a_2 extends y_2.a_2<a_2, o_2> {
        public a_2(Class<? extends Worker> worker, long period, TimeUnit unit) {
            super(worker, unit.toMillis(period));
        }

        public o_2 b() {
            return new o_2(this);
        }
    }
}
