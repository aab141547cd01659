// Stand-in for AndroidX WorkManager's androidx.work.PeriodicWorkRequest and its Builder (outside library; formerly p1.o_2 and p1.o_2.a_2).
package androidx.work;

import java.util.concurrent.TimeUnit;

public class PeriodicWorkRequest extends WorkRequest {

    PeriodicWorkRequest(Builder builder) {
        super(builder);
    }

    public static class Builder extends WorkRequest.Builder<Builder, PeriodicWorkRequest> {
        public Builder(Class<? extends Worker> worker, long period, TimeUnit unit) {
            super(worker, unit.toMillis(period));
        }

        public PeriodicWorkRequest build() {
            return new PeriodicWorkRequest(this);
        }
    }
}
