/*
 * Runs intents on a background worker via JobIntentService under the fixed job id 1: enqueueWork
 * schedules an intent, and onHandleWork later passes that same intent to startService, with
 * exceptions from both steps dropped.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

public class MyFirebaseInstanceIDJobService extends JobIntentService {
    public static final int JOB_ID = 1;

    public static void enqueueWork(Context context, Intent work) {
        try {
            enqueueWork(context, MyFirebaseInstanceIDJobService.class, JOB_ID, work);
        }
        catch (Exception e) {
        }
    }
    @Override
    protected void onHandleWork(Intent intent) {
        try {
            startService(intent);
        }
        catch (Exception e) {
        }
    }
}
