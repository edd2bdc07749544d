/*
 * Stand-in for WorkManager's policy for unique work (WorkManager is not served here).
 */
package androidx.work;

public enum ExistingWorkPolicy {
    REPLACE
}
