/*
 * Turns incoming Firebase data messages into system notifications and forwards token refreshes to
 * a registration service. onMessageReceived checks that the data map holds both a body and a
 * title, then handleNow resolves each one through GetStringValue as a string resource name and
 * fills in format arguments taken from after a '|'. It then builds a notification that opens
 * UnityMiniGolfKingActivity. The builder path depends on the API level: channels from Android 8.0,
 * an immutable PendingIntent from Android 12, and default sound and vibration below 8.0.
 * onNewToken starts RegistrationIntentService either directly or through
 * MyFirebaseInstanceIDJobService.
 */
package com.unity3d.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.messaging.cpp.RegistrationIntentService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Only data messages carrying both body and title reach handleNow, and a missing key returns
     * before the notification payload is logged. Messages with only a notification payload are
     * just logged, and any exception is dropped here.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {

            Log.d(TAG, "From: " + remoteMessage.getFrom());
            // Check if message contains a data payload.
            if (remoteMessage.getData().size() > 0) {
                Log.d(TAG, "Message data payload: " + remoteMessage.getData());
                Log.d(TAG, "GetBody: " + remoteMessage.getData().get("body"));
                Log.d(TAG, "GetTitle: " + remoteMessage.getData().get("title"));
                // The null checks must come before handleNow, because it splits both values with
                // no further checks.
                if (remoteMessage.getData().get("body") == null) {
                    return;
                }
                if (remoteMessage.getData().get("title") == null) {
                    return;
                }
                handleNow(remoteMessage);
            }

            // Check if message contains a notification payload.
            if (remoteMessage.getNotification() != null) {
                Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            }

        }
        catch (Exception e) {}
    }
    /**
     * Posts the notification after cancelling the app's earlier ones, using the icon resource id
     * as its notification id. Exceptions are logged rather than rethrown.
     */
    private void handleNow(RemoteMessage remoteMessage) {
        Log.d(TAG, "Short lived task is done.");

        try {


            Intent intent = new Intent(this, UnityMiniGolfKingActivity.class);
            // Reuses an existing activity instance at the top of the stack instead of stacking a
            // new copy. NEW_TASK is added below because a service has no activity task to launch
            // into.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // The body value has the form name|args: the part before the first '|' names a string
            // resource, and the second part holds its format arguments. Any further parts are
            // ignored.
            String[] sarr = remoteMessage.getData().get("body").split("\\|");

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = null;

            String bodyText = GetStringValue(this, sarr[0]);
            // Worked example: body "greet|Ann;5" gives sarr {"greet","Ann;5"} and sparr
            // {"Ann","5"}, so the resource text is formatted with two arguments. One to three
            // ';'-separated parts are passed separately, while four or more are passed as the
            // single unsplit string.
            if ((bodyText != "") && (sarr.length > 1)) {
                String[] sparr = sarr[1].split("\\;");
                if (sparr.length == 1)
                    bodyText = String.format(bodyText, sparr[0]);
                else if (sparr.length == 2)
                    bodyText = String.format(bodyText, sparr[0],sparr[1]);
                else if (sparr.length == 3)
                    bodyText = String.format(bodyText, sparr[0],sparr[1],sparr[2]);
                else
                    bodyText = String.format(bodyText, sarr[1]);
            }
            // When GetStringValue returned its empty default, the raw body from the data map is
            // shown as is, including any '|' part.
            if(bodyText=="")
                bodyText = remoteMessage.getData().get("body");

            // The title is resolved the same way as the body, from its own name|args value.
            sarr = remoteMessage.getData().get("title").split("\\|");
            String titleText = GetStringValue(this, sarr[0]);
            if ((titleText != "") && (sarr.length > 1)) {
                String[] sparr = sarr[1].split("\\;");
                if (sparr.length == 1)
                    titleText = String.format(titleText, sparr[0]);
                else if (sparr.length == 2)
                    titleText = String.format(titleText, sparr[0],sparr[1]);
                else if (sparr.length == 3)
                    titleText = String.format(titleText, sparr[0],sparr[1],sparr[2]);
                else
                    titleText = String.format(titleText, sarr[1]);
            }
            if(titleText=="")
                titleText=remoteMessage.getData().get("title");

            // A resolved title or body of exactly "0" suppresses that content line in the builders
            // below.
            boolean isTitle = true;
            if(titleText.equals("0"))
                isTitle=false;

            boolean isBody = true;
            if(bodyText.equals("0"))
                isBody=false;

            Resources resources = getResources();
            // Fully qualified lookup of the small icon, where getIdentifier returns 0 if the
            // drawable is absent. The same id also serves as the PendingIntent request code and
            // the notification id.
            int resid = resources.getIdentifier("com.alterix.minigolfking:drawable/app_icon", null, null);

            // Nothing is shown below API 16.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // FLAG_IMMUTABLE meets the explicit mutability flag that Android 12 and up
                    // demand of every PendingIntent.
                    pendingIntent = PendingIntent.getActivity(this, resid, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                Notification.Builder notificationBuilder = new Notification.Builder(this, "fcmMiniGolfKing");

                    // The channel is created only on first use, since notifications on Android 8.0
                    // and up need an existing channel to be shown.
                    if (notificationManager.getNotificationChannel("fcmMiniGolfKing") == null) {
                NotificationChannel notificationChannel = new NotificationChannel("fcmMiniGolfKing", "fcmMiniGolfKing", NotificationManager.IMPORTANCE_DEFAULT);
                        notificationChannel.enableVibration(true);
                        notificationManager.createNotificationChannel(notificationChannel);
                    }

                    Icon myicon = null;
                    // The large icon is optional: if the app_icon_large drawable is missing, the
                    // lookup yields 0 and the builder branch below skips setLargeIcon.
                    int largeResid = getResources().getIdentifier("com.alterix.minigolfking:drawable/app_icon_large", null, null);
                    if (largeResid != 0) {
                        myicon = Icon.createWithResource(this, largeResid);
                    }

                    if (myicon != null) {
                        // The big-text style lets long body text expand. The title and content
                        // text are added afterwards, and only when they are not suppressed.
                        notificationBuilder.setSmallIcon(resid)
                                .setLargeIcon(myicon)
                        .setTicker(titleText)
                                    .setWhen(System.currentTimeMillis())
                        .setContentIntent(pendingIntent)
                        .setChannelId("fcmMiniGolfKing")
                                .setStyle(new Notification.BigTextStyle().bigText(bodyText))
                        .setAutoCancel(true);

                        if (isTitle)
                            notificationBuilder.setContentTitle(titleText);

                        if (isBody)
                            notificationBuilder.setContentText(bodyText);
                    } else {
                        notificationBuilder.setSmallIcon(resid).setTicker(titleText)
                                .setWhen(System.currentTimeMillis())
                                .setContentIntent(pendingIntent)
                                .setChannelId("fcmMiniGolfKing")
                                .setStyle(new Notification.BigTextStyle().bigText(bodyText))
                                .setAutoCancel(true);

                        if (isTitle)
                            notificationBuilder.setContentTitle(titleText);

                        if (isBody)
                            notificationBuilder.setContentText(bodyText);
                    }

                    // Clearing every earlier notification of the app before posting leaves only
                    // this one visible.
                    notificationManager.cancelAll();
                    notificationManager.notify(resid, notificationBuilder.build());
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Android 8.0 through 11 follow the same path as above, minus FLAG_IMMUTABLE.
                    pendingIntent = PendingIntent.getActivity(this, resid, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    Notification.Builder notificationBuilder = new Notification.Builder(this, "fcmMiniGolfKing");

                    if (notificationManager.getNotificationChannel("fcmMiniGolfKing") == null) {
                        NotificationChannel notificationChannel = new NotificationChannel("fcmMiniGolfKing", "fcmMiniGolfKing", NotificationManager.IMPORTANCE_DEFAULT);
                        notificationChannel.enableVibration(true);
                        notificationManager.createNotificationChannel(notificationChannel);
                    }

                    Icon myicon = null;
                    int largeResid = getResources().getIdentifier("com.alterix.minigolfking:drawable/app_icon_large", null, null);
                    if (largeResid != 0) {
                        myicon = Icon.createWithResource(this, largeResid);
                    }

                    if (myicon != null) {
                        notificationBuilder.setSmallIcon(resid)
                                                .setLargeIcon(myicon)
                                                .setTicker(titleText)
                                                .setWhen(System.currentTimeMillis())
                                                .setContentIntent(pendingIntent)
                                                .setChannelId("fcmMiniGolfKing")
                                                .setStyle(new Notification.BigTextStyle().bigText(bodyText))
                                                .setAutoCancel(true);

                        if (isTitle)
                            notificationBuilder.setContentTitle(titleText);

                        if (isBody)
                            notificationBuilder.setContentText(bodyText);
                    } else {
                        notificationBuilder.setSmallIcon(resid).setTicker(titleText)
                                                .setWhen(System.currentTimeMillis())
                                                .setContentIntent(pendingIntent)
                                                .setChannelId("fcmMiniGolfKing")
                                                .setStyle(new Notification.BigTextStyle().bigText(bodyText))
                                                .setAutoCancel(true);

                        if (isTitle)
                            notificationBuilder.setContentTitle(titleText);

                        if (isBody)
                            notificationBuilder.setContentText(bodyText);
                    }

                    notificationManager.cancelAll();
                    notificationManager.notify(resid, notificationBuilder.build());
                }
                else {
                    // Below Android 8.0 there are no channels, so sound and vibration come from
                    // setDefaults instead.
                    pendingIntent = PendingIntent.getActivity(this, resid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    Notification.Builder notificationBuilder = new Notification.Builder(this);

                    // Icon.createWithResource and the Icon overload of setLargeIcon need API 23,
                    // so earlier versions get no large icon.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Icon myicon = null;
                        int largeResid = getResources().getIdentifier("com.alterix.minigolfking:drawable/app_icon_large", null, null);
                        if (largeResid != 0) {
                            myicon = Icon.createWithResource(this, largeResid);
                        }
                        if (myicon != null) {
                            notificationBuilder.setSmallIcon(resid)
                                                    .setLargeIcon(myicon)
                                                    .setTicker(titleText)
                                                    .setWhen(System.currentTimeMillis())
                                                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                                                    .setContentIntent(pendingIntent)
                                                    .setStyle(new Notification.BigTextStyle().bigText(bodyText))
                                                    .setAutoCancel(true);
                            if (isTitle)
                                notificationBuilder.setContentTitle(titleText);

                            if (isBody)
                                notificationBuilder.setContentText(bodyText);
                        } else {
                            notificationBuilder.setSmallIcon(resid).setTicker(titleText)
                                                    .setWhen(System.currentTimeMillis())
                                                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                                                    .setContentIntent(pendingIntent)
                                                    .setStyle(new Notification.BigTextStyle().bigText(bodyText))
                                                    .setAutoCancel(true);

                            if (isTitle)
                                notificationBuilder.setContentTitle(titleText);

                            if (isBody)
                                notificationBuilder.setContentText(bodyText);
                        }
                    } else {
                        notificationBuilder.setSmallIcon(resid).setTicker(titleText)
                                                .setWhen(System.currentTimeMillis())
                                                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                                                .setContentIntent(pendingIntent)
                                                .setStyle(new Notification.BigTextStyle().bigText(bodyText))
                                                .setAutoCancel(true);

                        if (isTitle)
                            notificationBuilder.setContentTitle(titleText);

                        if (isBody)
                            notificationBuilder.setContentText(bodyText);
                    }

                    notificationManager.cancelAll();
                    notificationManager.notify(resid, notificationBuilder.build());
                }

            }
        }
                    catch (Exception e) {
            Log.e(TAG, "Notification failed", e);
        }

    }


    /**
     * Looks up a string resource by name in the app's own package. It returns "" when the name
     * does not match or the lookup throws, and handleNow takes that as the cue to fall back to raw
     * text.
     */
    private String GetStringValue(Context context, String key) {
        String sValue = "";
        try {
            int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
            // getIdentifier returns 0 for an unknown name, so only positive ids are read.
            if (id > 0) {
                sValue = context.getResources().getString(id);
    }
        }
        catch (Exception e) {
        }
        return sValue;
    }

    @Override
    public void onNewToken(String token) {
        try {
            // Android 8.0 and up limit starting services from the background, so there the start
            // goes through the job service, which calls startService when the job runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                MyFirebaseInstanceIDJobService.enqueueWork(this, new Intent(this, RegistrationIntentService.class));
            } else {
                startService(new Intent(this, RegistrationIntentService.class));
            }
        }
        catch (Exception e) {
        }
    }
}
