// Stand-in for AndroidX WorkManager's androidx.work.OneTimeWorkRequest and its Builder (outside library; formerly p1.l_2 and p1.l_2.a_2).
package androidx.work;

public class OneTimeWorkRequest extends WorkRequest {

    OneTimeWorkRequest(Builder builder) {
        super(builder);
    }

    public static class Builder extends WorkRequest.Builder<Builder, OneTimeWorkRequest> {
        public Builder(Class<? extends Worker> worker) {
            super(worker, 0);
        }

        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(this);
        }
    }
}
