/*
 * Stand-in for WorkManager (WorkManager is not served here). It runs each queued worker on the
 * main looper once the request's delay has passed; unique work of the same name is replaced, and
 * cancelled work does not run. It finds the application context by itself.
 */
package androidx.work;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class WorkManager {
    private static final String TAG = "WorkManager";
    private static WorkManager sInstance = null;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Runnable> mUniqueWork = new HashMap<String, Runnable>();

    private WorkManager(Context context) {
        mContext = context;
    }

    public static synchronized WorkManager getInstance() {
        Context application = currentApplication();
        if (sInstance == null || sInstance.mContext != application) {
            sInstance = new WorkManager(application);
        }
        return sInstance;
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("WorkManager needs a running application", e);
        }
    }

    public WorkContinuation beginUniqueWork(String uniqueWorkName, ExistingWorkPolicy existingWorkPolicy,
                                            OneTimeWorkRequest work) {
        // The policy argument is ignored and work of the same name is always replaced. WorkManager
        // itself applies the given policy.
        return new WorkContinuation(this, uniqueWorkName, work);
    }

    synchronized void enqueueUniqueWork(final String uniqueWorkName, final OneTimeWorkRequest work) {
        cancelUniqueWork(uniqueWorkName);
        Runnable run = new Runnable() {
            @Override
            public void run() {
                synchronized (WorkManager.this) {
                    mUniqueWork.remove(uniqueWorkName);
                }
                runWorker(work);
            }
        };
        mUniqueWork.put(uniqueWorkName, run);
        mHandler.postDelayed(run, work.mInitialDelayMillis);
        Log.d(TAG, "enqueued " + uniqueWorkName + " " + work.getId() + " in " + work.mInitialDelayMillis + " ms");
    }

    private void runWorker(OneTimeWorkRequest work) {
        try {
            Worker worker = work.mWorkerClass.getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(mContext, new WorkerParameters(work.getId()));
            // doWork runs on the main looper here and its Result is ignored. WorkManager runs a
            // Worker's doWork on a background thread.
            worker.doWork();
            Log.d(TAG, "ran " + work.getId());
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "could not run " + work.getId(), e);
        }
    }

    public synchronized void cancelUniqueWork(String uniqueWorkName) {
        Runnable run = mUniqueWork.remove(uniqueWorkName);
        if (run != null) {
            mHandler.removeCallbacks(run);
        }
    }

    public synchronized void cancelAllWork() {
        for (Runnable run : mUniqueWork.values()) {
            mHandler.removeCallbacks(run);
        }
        mUniqueWork.clear();
    }
}
