/*
 * Stand-in for WorkManager's one-time work request (WorkManager is not served here): the worker
 * class, its delay and a random id. Tags serve only look-ups by tag, which nothing here makes.
 */
package androidx.work;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class OneTimeWorkRequest {

    public static class Builder {
        private final Class<? extends Worker> mWorkerClass;
        private long mInitialDelayMillis = 0;

        public Builder(Class<? extends Worker> workerClass) {
            mWorkerClass = workerClass;
        }

        public Builder setInitialDelay(long duration, TimeUnit timeUnit) {
            mInitialDelayMillis = timeUnit.toMillis(duration);
            return this;
        }

        public Builder addTag(String tag) {
            return this;
        }

        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(this);
        }
    }

    private final UUID mId = UUID.randomUUID();
    final Class<? extends Worker> mWorkerClass;
    final long mInitialDelayMillis;

    private OneTimeWorkRequest(Builder builder) {
        mWorkerClass = builder.mWorkerClass;
        mInitialDelayMillis = builder.mInitialDelayMillis;
    }

    public UUID getId() {
        return mId;
    }
}
