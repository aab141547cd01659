// Stand-in for AndroidX WorkManager's androidx.work.WorkRequest and its Builder (outside library; formerly p1.y_2 and p1.y_2.a_2; the common base of OneTimeWorkRequest and PeriodicWorkRequest): worker class, initial delay, period and tags.
package androidx.work;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public abstract class WorkRequest {
    final Class<? extends Worker> worker;
    final long delayMillis;
    final long periodMillis;
    final Set<String> tags;

    WorkRequest(Builder<?, ?> builder) {
        worker = builder.worker;
        delayMillis = builder.delayMillis;
        periodMillis = builder.periodMillis;
        tags = builder.tags;
    }

    public abstract static class Builder<B extends Builder<B, W>, W extends WorkRequest> {
        final Class<? extends Worker> worker;
        final long periodMillis;
        long delayMillis;
        final Set<String> tags = new HashSet<>();

        Builder(Class<? extends Worker> worker, long periodMillis) {
            this.worker = worker;
            this.periodMillis = periodMillis;
        }

        /** Constraints are not checked here. */
        @SuppressWarnings("unchecked")
        public B setConstraints(Constraints constraints) {
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B setInitialDelay(long delay, TimeUnit unit) {
            delayMillis = unit.toMillis(delay);
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B addTag(String tag) {
            tags.add(tag);
            return (B) this;
        }

        public abstract W build();
    }
}
