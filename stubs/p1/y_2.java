// Stand-in for AndroidX WorkManager's WorkRequest and its Builder (outside library; the common base of p1.l_2 and p1.o_2): worker class, initial delay, period and tags.
package p1;

import androidx.work.Worker;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public abstract class y_2 {
    final Class<? extends Worker> worker;
    final long delayMillis;
    final long periodMillis;
    final Set<String> tags;

    y_2(a_2<?, ?> builder) {
        worker = builder.worker;
        delayMillis = builder.delayMillis;
        periodMillis = builder.periodMillis;
        tags = builder.tags;
    }

    public abstract static class a_2<B extends a_2<B, W>, W extends y_2> {
        final Class<? extends Worker> worker;
        final long periodMillis;
        long delayMillis;
        final Set<String> tags = new HashSet<>();

        a_2(Class<? extends Worker> worker, long periodMillis) {
            this.worker = worker;
            this.periodMillis = periodMillis;
        }

        /** setConstraints: constraints are not checked here. */
        @SuppressWarnings("unchecked")
        public B g(androidx.work.b_2 constraints) {
            return (B) this;
        }

        /** setInitialDelay */
        @SuppressWarnings("unchecked")
        public B f(long delay, TimeUnit unit) {
            delayMillis = unit.toMillis(delay);
            return (B) this;
        }

        /** addTag */
        @SuppressWarnings("unchecked")
        public B a(String tag) {
            tags.add(tag);
            return (B) this;
        }

        /** build */
        public abstract W b();
    }
}
