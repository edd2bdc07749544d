/*
 * WorkManager worker that posts a notification when its work runs. It looks up a PauseAction in
 * PushDataCache under this work request's own id, then sends its title and description through
 * GoogleActivity.sendNotification, with a pending intent that opens GoogleActivity.
 */
package com.velbedor;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.IOException;
import java.util.Map;

import org.cocos2dx.lua.GoogleActivity;

public class PushWorker extends Worker  {
    public PushWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }
    @NonNull
    @Override
    public Result doWork() {
        Log.d("PushWorker", "doWork");
        Context context=getApplicationContext();
        try {
            Map mAllPushMap = PushDataCache.getSingleton().readFile(context);
            if(!mAllPushMap.isEmpty()) {
                // Entries must have been stored under the work request's UUID string, or nothing
                // is shown.
                if(mAllPushMap.containsKey(this.getId().toString())) {
                    PauseAction pauseAction = (PauseAction) mAllPushMap.get(this.getId().toString());
                    Intent intent = new Intent(context, GoogleActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("TimePush", "00000111100000");
                    // Request code 0 with FLAG_ONE_SHOT, so the pending intent can be used only
                    // once.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    Log.d("PushWorker", "push:"+pauseAction.getTitle()+","+pauseAction.getDes());
                    GoogleActivity.sendNotification(pauseAction.getTitle(), pauseAction.getDes(), pendingIntent);
                }
            }
        } catch (IOException e) {
            // readFile catches its own failures and returns the cached map, so this branch only
            // satisfies the declared IOException.
            Log.e("PushWorker", "readPushFile is filed");
        }
        // Always reports success, even when no entry matched, so WorkManager does not retry.
        return Result.success();
    }
}
