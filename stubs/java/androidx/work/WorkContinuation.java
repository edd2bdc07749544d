/*
 * Stand-in for WorkManager's work continuation (WorkManager is not served here): one unique work
 * request, queued by enqueue.
 */
package androidx.work;

public class WorkContinuation {
    private final WorkManager mWorkManager;
    private final String mUniqueWorkName;
    private final OneTimeWorkRequest mWork;

    WorkContinuation(WorkManager workManager, String uniqueWorkName, OneTimeWorkRequest work) {
        mWorkManager = workManager;
        mUniqueWorkName = uniqueWorkName;
        mWork = work;
    }

    public void enqueue() {
        mWorkManager.enqueueUniqueWork(mUniqueWorkName, mWork);
    }
}
