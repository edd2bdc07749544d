/*
 * Stand-in for WorkManager's Worker (WorkManager is not served here): doWork runs the work; its
 * id is the id of the request that it runs.
 */
package androidx.work;

import android.content.Context;

import java.util.UUID;

public abstract class Worker {

    public static final class Result {
        private static final Result SUCCESS = new Result();

        public static Result success() {
            return SUCCESS;
        }
    }

    private final Context mContext;
    private final WorkerParameters mParams;

    public Worker(Context context, WorkerParameters params) {
        mContext = context;
        mParams = params;
    }

    public abstract Result doWork();

    public final Context getApplicationContext() {
        return mContext.getApplicationContext();
    }

    public final UUID getId() {
        return mParams.getId();
    }
}
