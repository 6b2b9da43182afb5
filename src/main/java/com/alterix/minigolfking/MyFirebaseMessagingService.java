/*
 * Turns Firebase data messages into a single system notification that opens the Unity game
 * activity, and passes token refreshes to the Firebase C++ registration service. onMessageReceived
 * checks that both the title and body keys are present, and handleNow then resolves each through
 * GetStringValue: the part before a pipe names a string resource, and the semicolon-separated
 * parts after it become format arguments. The notification is built on one of three paths chosen
 * by platform level, and each path clears the app's existing notifications before it posts under
 * the icon's resource id.
 */
package com.alterix.minigolfking;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.unity3d.player.UnityMiniGolfKingActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.messaging.cpp.RegistrationIntentService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Log.d(TAG, "From: " + remoteMessage.getFrom());

            // Only data payloads lead to a notification; a notification payload is just logged
            // below.
            if (remoteMessage.getData().size() > 0) {
                Log.d(TAG, "Message data payload: " + remoteMessage.getData());

                Log.d(TAG, "GetBody: " + remoteMessage.getData().get("body"));
                Log.d(TAG, "GetTitle: " + remoteMessage.getData().get("title"));

                // These returns leave the whole method, so a data message missing either key also
                // skips the notification log.
                if (remoteMessage.getData().get("body") == null) return;
                if (remoteMessage.getData().get("title") == null) return;

                handleNow(remoteMessage);
            }

            if (remoteMessage.getNotification() != null)
                Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        } catch (Exception ex) {

        }
    }

    private void handleNow(RemoteMessage remoteMessage) {
        Log.d(TAG, "Short lived task is done.");

        try {
            Intent intent = new Intent(MyFirebaseMessagingService.this, UnityMiniGolfKingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // split takes a regex, so the pipe is escaped; "key|x;y" gives ["key", "x;y"], while
            // "Hello" gives ["Hello"] and no arguments.
            String[] bodyArr = remoteMessage.getData().get("body").split("\\|");
            // Adds NEW_TASK on top of CLEAR_TOP and SINGLE_TOP. A service has no task, so the
            // activity needs a new-task start.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Returns the literal "" when no string resource has this name, and that literal is
            // what the checks below test against.
            String bodyTxt = GetStringValue(MyFirebaseMessagingService.this, bodyArr[0]);
            // Arguments are applied only when a resource was found and text follows the pipe; with
            // "key|x;y" and key's text "%s and %s", the result is "x and y".
            if(bodyTxt != "" && bodyArr.length > 1)
            {
                String[] bodyArgs = bodyArr[1].split("\\;");
                if(bodyArgs.length == 1)
                {
                    bodyTxt = String.format(bodyTxt, bodyArgs[0]);
                }
                else if(bodyArgs.length == 2)
                {
                    bodyTxt = String.format(bodyTxt, bodyArgs[0], bodyArgs[1]);
                }
                else if(bodyArgs.length == 3)
                {
                    bodyTxt = String.format(bodyTxt, bodyArgs[0], bodyArgs[1], bodyArgs[2]);
                }
                else {
                    bodyTxt = String.format(bodyTxt, bodyArr[1]);
                }
            }
            // No matching resource means the raw body, pipe and arguments included, is shown as
            // is.
            if(bodyTxt == "")
            {
                bodyTxt = remoteMessage.getData().get("body");
            }

            String[] titleArr = remoteMessage.getData().get("title").split("\\|");
            String titleTxt = GetStringValue(MyFirebaseMessagingService.this, titleArr[0]);
            if(titleTxt != "" && titleArr.length > 1)
            {
                String[] titleArgs = titleArr[1].split("\\;");
                if(titleArgs.length == 1)
                {
                    titleTxt = String.format(titleTxt, titleArgs[0]);
                }
                else if(titleArgs.length == 2)
                {
                    titleTxt = String.format(titleTxt, titleArgs[0], titleArgs[1]);
                }
                else if(titleArgs.length == 3)
                {
                    titleTxt = String.format(titleTxt, titleArgs[0], titleArgs[1], titleArgs[2]);
                }
                else {
                    titleTxt = String.format(titleTxt, titleArr[1]);
                }
            }
            if(titleTxt == "")
            {
                titleTxt = remoteMessage.getData().get("title");
            }
            // A title or body of exactly "0" suppresses the content title or text, though the
            // ticker and big-text style still receive the value.
            boolean isTitle = !titleTxt.equals("0");
            boolean isBody = !bodyTxt.equals("0");
            // getIdentifier returns 0 when nothing matches. The id is reused as both the
            // PendingIntent request code and the notification id, so each new notification
            // replaces the last one.
            int icon = getResources().getIdentifier("com.alterix.minigolfking:drawable/app_icon", null, null);
            // Below Jelly Bean the compat builder is used, with default sound and vibration and no
            // big-text style.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                PendingIntent p = PendingIntent.getActivity(MyFirebaseMessagingService.this, icon, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(MyFirebaseMessagingService.this);
                builder.setSmallIcon(icon).setTicker(titleTxt).
                        setWhen(System.currentTimeMillis())
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).setContentIntent(p)
                        .setAutoCancel(true);
                if (isTitle) {
                    builder.setContentTitle(titleTxt);
                }
                if (isBody) {
                    builder.setContentText(bodyTxt);
                }
                // Clearing every notification of the app before notify means at most one of them
                // is visible after each message.
                notificationManager.cancelAll();
                notificationManager.notify(icon, builder.build());
            } else {
                // From Android O, sound and vibration come from the channel, so this path sets no
                // defaults.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    String channelId = "fcmMiniGolfKing";
                    Notification.Builder builder = new Notification.Builder(this, channelId);
                    // The channel is created only on first use; after that its importance and
                    // vibration stay as the user or system last left them.
                    NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
                    if (channel == null) {
                        channel = new NotificationChannel(channelId, "fcmMiniGolfKing", NotificationManager.IMPORTANCE_DEFAULT);
                        channel.enableVibration(true);
                        notificationManager.createNotificationChannel(channel);
                    }

                    // FLAG_UPDATE_CURRENT makes a matching pending intent with the same request
                    // code take the new intent's extras, not keep the old ones.
                    PendingIntent p = PendingIntent.getActivity(MyFirebaseMessagingService.this, icon, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    int iconLargeId = getResources().getIdentifier("com.alterix.minigolfking:drawable/app_icon_large", null, null);
                    Icon iconLarge = null;
                    // A 0 id means the large-icon drawable is absent, in which case the
                    // notification gets only the small icon.
                    if(iconLargeId != 0) {
                        iconLarge = Icon.createWithResource(this, iconLargeId);
                    }
                    if(iconLarge != null) {
                        builder.setSmallIcon(icon).setLargeIcon(iconLarge).setTicker(titleTxt).
                                setWhen(System.currentTimeMillis())
                                .setContentIntent(p).setChannelId(channelId).setStyle(new Notification.BigTextStyle()
                                .bigText(bodyTxt)).setAutoCancel(true);
                        if (isTitle) {
                            builder.setContentTitle(titleTxt);
                        }
                        if (isBody) {
                            builder.setContentText(bodyTxt);
                        }
                    }
                    else {
                        builder.setSmallIcon(icon).setTicker(titleTxt).
                                setWhen(System.currentTimeMillis())
                                .setContentIntent(p).setChannelId(channelId).setStyle(new Notification.BigTextStyle()
                                .bigText(bodyTxt)).setAutoCancel(true);
                        if (isTitle) {
                            builder.setContentTitle(titleTxt);
                        }
                        if (isBody) {
                            builder.setContentText(bodyTxt);
                        }
                    }
                    notificationManager.cancelAll();
                    notificationManager.notify(icon, builder.build());
                } else {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    PendingIntent p = PendingIntent.getActivity(MyFirebaseMessagingService.this, icon, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    Notification.Builder builder = new Notification.Builder(MyFirebaseMessagingService.this);
                    // Icon and setLargeIcon(Icon) exist only from API 23, so the large icon is
                    // tried only at M and above.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int iconLargeId = getResources().getIdentifier("com.alterix.minigolfking:drawable/app_icon_large", null, null);
                        Icon iconLarge = null;
                        if(iconLargeId != 0) {
                            iconLarge = Icon.createWithResource(this, iconLargeId);
                        }
                        if(iconLarge != null) {
                            builder.setSmallIcon(icon).setLargeIcon(iconLarge).setTicker(titleTxt).
                                    setWhen(System.currentTimeMillis())
                                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).setContentIntent(p)
                                    .setStyle(new Notification.BigTextStyle().bigText(bodyTxt)).setAutoCancel(true);
                            if (isTitle) {
                                builder.setContentTitle(titleTxt);
                            }
                            if (isBody) {
                                builder.setContentText(bodyTxt);
                            }
                        }
                        else {
                            builder.setSmallIcon(icon).setTicker(titleTxt).
                                    setWhen(System.currentTimeMillis())
                                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).setContentIntent(p)
                                    .setStyle(new Notification.BigTextStyle().bigText(bodyTxt)).setAutoCancel(true);
                            if (isTitle) {
                                builder.setContentTitle(titleTxt);
                            }
                            if (isBody) {
                                builder.setContentText(bodyTxt);
                            }
                        }
                    } else {
                        // Below M no large icon is set, since the Icon type is not available
                        // there.
                        builder.setSmallIcon(icon).setTicker(titleTxt).
                                setWhen(System.currentTimeMillis())
                                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).setContentIntent(p)
                                .setStyle(new Notification.BigTextStyle().bigText(bodyTxt)).setAutoCancel(true);
                        if (isTitle) {
                            builder.setContentTitle(titleTxt);
                        }
                        if (isBody) {
                            builder.setContentText(bodyTxt);
                        }
                    }
                    notificationManager.cancelAll();
                    notificationManager.notify(icon, builder.build());
                }
            }
        } catch (Exception ex) {
            // Failures here are logged, while the catch in onMessageReceived drops them without a
            // log.
            Log.e(TAG, "Notification failed", ex);
        }
    }

    /**
     * Maps a resource name such as "key" to the text of the app's string resource, or "" when
     * there is no such resource or the lookup throws.
     */
    private String GetStringValue(Context context, String name){
        try
        {
//get the id of the string resource with this name
            int strnid = context.getResources().getIdentifier(name, "string", context.getPackageName());
            // getIdentifier yields 0 for an unknown name, so any positive id is taken as found.
            if (strnid > 0)
            {
                return context.getResources().getString(strnid); //return the string
            }
            else
            {
                return "";
            }
        }
        catch( Exception e )
        {
            return "";
        }
    }

    @Override
    public void onNewToken(String s) {
        try {
            // From O, background service starts are restricted, so the start goes through the job
            // service; older levels call startService directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                MyFirebaseInstanceIDJobService.enqueueWork(this, new Intent(this, RegistrationIntentService.class));
            } else {
                startService(new Intent(this, RegistrationIntentService.class));
            }
        }
        catch (Exception ex)
        {

        }
    }
}
