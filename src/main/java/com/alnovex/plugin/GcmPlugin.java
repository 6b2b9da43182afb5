/*
 * Gives Unity a single process-wide entry point for checking Google Play services and obtaining a
 * GCM registration id. Initialize has to succeed first: it stores the activity only when services
 * are available, and RegisterID does nothing while that activity is null. RegisterID registers on
 * an AsyncTask background thread and sends the id to a named Unity object and method. It then
 * reports completion to a second method, passing an empty string on success or an "Error:"
 * message.
 */
package com.alnovex.plugin;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class GcmPlugin {
    /**
     * Request code handed to the error dialog so the activity can recognise its result.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final String TAG = "GcmPlugin";
    private GoogleCloudMessaging gcm;
    private static GcmPlugin s_instance;

    private Activity main_activity;

    /**
     * Created on first call; every later call returns the same object, which keeps the activity
     * and GCM client between calls.
     */
    public static GcmPlugin GetInstance() {
        if (s_instance == null) {
            s_instance = new GcmPlugin();
        }
        return s_instance;
    }

    /**
     * 디바이스가 Google Play 서비스를 사용할 수 있는지 확인
     */
    private boolean checkPlayServices(Activity main_activity) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(main_activity);
        // Any result other than SUCCESS returns false. A user-recoverable problem also shows the
        // resolution dialog, while any other problem is only logged.
        if (resultCode != ConnectionResult.SUCCESS) {

            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, main_activity, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                Log.i(TAG, "This device is not supported");
            }
            return false;
        }
        return true;
    }

    public void Initialize(Activity _activity) {
        boolean isavailable = checkPlayServices(_activity);

        // On failure the field is left untouched, so an activity stored by an earlier successful
        // call stays in place.
        if (isavailable == false) {
            Log.i(TAG, "checkPlayServices error!!");
        } else {
            Log.i(TAG, "GcmPlugin Initialized!!");
            this.main_activity = _activity;
        }
    }

    public void RegisterID(final String sender_id, final String target_name, final String func_name,
            final String end_func_name) {
        if (main_activity != null) {

            if (gcm == null) {
                gcm = GoogleCloudMessaging.getInstance(main_activity);
            }

            // The AsyncTask is created and started on the activity's UI thread; the blocking
            // register call then runs in doInBackground, off that thread.
            main_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... params) {
                            String msg = "";

                            try {

                                if (gcm == null) {
                                    gcm = GoogleCloudMessaging.getInstance(main_activity);
                                }

                                // Blocks on the network; an IOException skips the id callback and
                                // leaves only the error text for the completion callback.
                                String registration_id = gcm.register(sender_id);

                                Log.i(TAG, "registration_id:" + registration_id);

                                // The id is sent from the background thread, before the completion
                                // callback fires with an empty message.
                                UnityPlayer.UnitySendMessage(target_name, func_name, registration_id);

                            } catch (IOException ex) {
                                msg = "Error:" + ex.getMessage();
                            }
                            return msg;
                        }

                        @Override
                        protected void onPostExecute(String msg) {
                            // Fires on both paths: an empty string after success, or the "Error:"
                            // text after an IOException.
                            UnityPlayer.UnitySendMessage(target_name, end_func_name, msg);
                        }
                    }.execute(null, null, null);
                }
            });
        }
    }

    public Activity MainActivity() {
        return main_activity;
    }
}
