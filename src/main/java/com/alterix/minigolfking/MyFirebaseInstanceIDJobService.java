/*
 * Accepts an intent through a static enqueue call under one fixed job id, then starts it as an
 * ordinary service from JobIntentService's background worker, discarding any exception at either
 * step.
 */
package com.alterix.minigolfking;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

public class MyFirebaseInstanceIDJobService extends JobIntentService {
    /**
     * Every enqueue for this class uses this one id, as JobIntentService requires.
     */
    public static final int JOB_ID = 1;

    public static void enqueueWork(Context context, Intent work) {
        try {
            enqueueWork(context, MyFirebaseInstanceIDJobService.class, JOB_ID, work);
        } catch (Exception ex) {

        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        try {
            startService(intent);
        } catch (Exception ex) {

        }
    }
}
