/*
 * Stand-in for WorkManager's worker parameters (WorkManager is not served here): the id of the
 * work request that the worker runs.
 */
package androidx.work;

import java.util.UUID;

public class WorkerParameters {
    private final UUID mId;

    public WorkerParameters(UUID id) {
        mId = id;
    }

    public UUID getId() {
        return mId;
    }
}
