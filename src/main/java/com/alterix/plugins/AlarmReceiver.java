/*
 * Turns a fired alarm broadcast into a status-bar notification that opens the Unity activity when
 * tapped. The intent's "id", "title" and "text" extras become the notification id, the ticker and
 * title, and the body. Three branches build the notification for Android 12 and later, Android 8
 * to 11, and older systems. They differ in PendingIntent flags, in whether a notification channel
 * is used, and in how sound and vibration are set. Inside each branch, eight near-identical
 * builder chains cover every mix of large icon present, title present and message present. Any
 * exception is logged and no notification is shown.
 */
package com.alterix.plugins;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Icon;
import android.util.Log;

import com.unity3d.player.UnityMiniGolfKingActivity;

public class AlarmReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    Log.d("AlarmReceiver","onReceive");
	Log.i("Unity","onReceive");
    try
    {
	  // A missing id gives 0, so alarms scheduled without an id all share notification 0.
	  int noticeID = intent.getIntExtra("id", 0);
      // The same title extra feeds both the ticker and the content title.
      String tickerTxt = intent.getStringExtra("title");
      String contentTitle = intent.getStringExtra("title");
      String message = intent.getStringExtra("text");
      
	  Log.i("Unity","noticeId : " + noticeID + "_ticker : " + tickerTxt + "_title : " + contentTitle + "_message : " + message);
      
	  Log.i("AlarmReceiver", contentTitle + ":" + message);
	  
      // equals is called on the extras directly, so a missing title or text extra throws
      // NullPointerException here, and the catch below drops the notification. Empty strings are
      // accepted and only leave that field unset in the chains below.
      boolean isTitle = !contentTitle.equals("");
      boolean isMessage = !message.equals("");

      Resources resources = context.getResources();
	  // A name in package:type/entry form resolves with null type and package arguments.
	  // getIdentifier returns 0 when no such drawable exists.
	  String smallIconName ="com.alterix.minigolfking:drawable/app_icon";

      int smallIconResId = resources.getIdentifier(smallIconName, null, null);

      NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

      // Android 12 (S) and later require every PendingIntent to declare its mutability, so this
      // branch adds FLAG_IMMUTABLE. The older branches leave it out.
      if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S)
      {
          int flag = PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT;
          
          Intent startIntent = new Intent(context, UnityMiniGolfKingActivity.class);
          // Using noticeID as the request code keeps tap intents for different ids apart.
          // FLAG_UPDATE_CURRENT reuses the one for the same id and refreshes its extras.
          PendingIntent contentIntent = PendingIntent.getActivity(context, noticeID, startIntent, flag);
          
          
          // The builder is tied to the channel id here, and setChannelId in the chains below sets
          // the same id again.
          Notification.Builder notificationBuilder = new Notification.Builder(context, "MiniGolfKing");
          
          // The channel is created only the first time. After that the system keeps its stored
          // settings, so changing importance or vibration here does not affect devices where the
          // channel already exists.
          NotificationChannel channel = notificationManager.getNotificationChannel("MiniGolfKing");
          if(channel == null)
          {
              channel = new NotificationChannel("MiniGolfKing", "MiniGolfKing", NotificationManager.IMPORTANCE_DEFAULT);
              channel.enableVibration(true);
              notificationManager.createNotificationChannel(channel);
          }
          
          String largeIconName ="com.alterix.minigolfking:drawable/app_icon_large";
          
          int largeIconResId = resources.getIdentifier(largeIconName, null, null);

          // Stays null when the large drawable is not found, which selects the chains that skip
          // setLargeIcon.
          Icon large_icon = null;

          if (largeIconResId != 0) {
					large_icon = Icon.createWithResource(context, largeIconResId);
          }
					// The choice goes by icon, then title, then message. For example, an empty
					// title with text "Ready" and a found large icon takes the chain that sets the
					// large icon and content text but no content title.
					if (large_icon != null) {
						if (isTitle) {
							if (isMessage) {
								// BigTextStyle lets a long message expand over several lines. It
								// is applied in every chain, even when the message is empty.
								notificationBuilder.setSmallIcon(smallIconResId).setLargeIcon(large_icon)
										.setTicker(tickerTxt).setWhen(System.currentTimeMillis()).setContentIntent(contentIntent).setChannelId(channel.getId())
										.setStyle(new Notification.BigTextStyle().bigText(message))
										.setAutoCancel(true).setContentTitle(contentTitle).setContentText(message);
							} else {
								// Title only: no content text is set, but the expanded style still
								// carries the empty message.
								notificationBuilder.setSmallIcon(smallIconResId).setLargeIcon(large_icon)
										.setTicker(tickerTxt).setWhen(System.currentTimeMillis()).setContentIntent(contentIntent).setChannelId(channel.getId())
										.setStyle(new Notification.BigTextStyle().bigText(message))
										.setAutoCancel(true).setContentTitle(contentTitle);
							}
						} else {
							// No title: the notification shows only the text alongside the app's
							// own header.
							if (isMessage) {
								notificationBuilder.setSmallIcon(smallIconResId).setLargeIcon(large_icon)
										.setTicker(tickerTxt).setWhen(System.currentTimeMillis()).setContentIntent(contentIntent).setChannelId(channel.getId())
										.setStyle(new Notification.BigTextStyle().bigText(message))
										.setAutoCancel(true).setContentText(message);
							} else {
								// Neither title nor text: only the icons, ticker, time and tap
								// action remain.
								notificationBuilder.setSmallIcon(smallIconResId).setLargeIcon(large_icon)
										.setTicker(tickerTxt).setWhen(System.currentTimeMillis()).setContentIntent(contentIntent).setChannelId(channel.getId())
										.setStyle(new Notification.BigTextStyle().bigText(message))
										.setAutoCancel(true);
							}
						}
					} else {
						if (isTitle) {
							if (isMessage) {
								notificationBuilder.setSmallIcon(smallIconResId)
										.setTicker(tickerTxt).setWhen(System.currentTimeMillis()).setContentIntent(contentIntent).setChannelId(channel.getId())
										.setStyle(new Notification.BigTextStyle().bigText(message))
										.setAutoCancel(true).setContentTitle(contentTitle).setContentText(message);
							} else {
								notificationBuilder.setSmallIcon(smallIconResId)
										.setTicker(tickerTxt).setWhen(System.currentTimeMillis()).setContentIntent(contentIntent).setChannelId(channel.getId())
										.setStyle(new Notification.BigTextStyle().bigText(message))
										.setAutoCancel(true).setContentTitle(contentTitle);
							}
						} else {
							if (isMessage) {
								notificationBuilder.setSmallIcon(smallIconResId)
										.setTicker(tickerTxt).setWhen(System.currentTimeMillis()).setContentIntent(contentIntent).setChannelId(channel.getId())
										.setStyle(new Notification.BigTextStyle().bigText(message))
										.setAutoCancel(true).setContentText(message);
							} else {
								notificationBuilder.setSmallIcon(smallIconResId)
										.setTicker(tickerTxt).setWhen(System.currentTimeMillis()).setContentIntent(contentIntent).setChannelId(channel.getId())
										.setStyle(new Notification.BigTextStyle().bigText(message))
										.setAutoCancel(true);
							}
						}
					}

          // Clears every notification this app has posted before showing the new one, so at most
          // one of them is visible at a time.
          notificationManager.cancelAll();
          // Posting with an id already in use replaces that notification rather than adding a
          // second.
          notificationManager.notify(noticeID, notificationBuilder.build());
      }
      else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) 
      {
          // Same tap intent as above but without FLAG_IMMUTABLE, which these versions do not
          // require.
          PendingIntent contentIntent = PendingIntent.getActivity(context, noticeID, new Intent(context, UnityMiniGolfKingActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
          
          Notification.Builder notificationBuilder = new Notification.Builder(context, "MiniGolfKing");
          
          // Android 8 and later drop notifications whose channel does not exist, so the channel is
          // ensured before posting, as in the branch above.
          NotificationChannel channel = notificationManager.getNotificationChannel("MiniGolfKing");
          if(channel == null)
          {
              channel = new NotificationChannel("MiniGolfKing", "MiniGolfKing", NotificationManager.IMPORTANCE_DEFAULT);
              channel.enableVibration(true);
              notificationManager.createNotificationChannel(channel);
          }
          
          String largeIconName ="com.alterix.minigolfking:drawable/app_icon_large";
          
          int largeIconResId = resources.getIdentifier(largeIconName, null, null);
          

		  Icon large_icon = null;
		  if (largeIconResId != 0) {
			  large_icon = Icon.createWithResource(context, largeIconResId);
		  }

			  // The same eight combinations as the Android 12 branch. They differ only in the
			  // PendingIntent flags chosen above.
			  if (large_icon != null)
			  {
				  if(isTitle)
				  {
					  if(isMessage)
					  {
						  notificationBuilder.setSmallIcon(smallIconResId).setLargeIcon(large_icon)
						  .setTicker(tickerTxt).setWhen(System.currentTimeMillis()).setContentIntent(contentIntent).setChannelId(channel.getId())
						  .setStyle(new Notification.BigTextStyle().bigText(message))
						  .setAutoCancel(true).setContentTitle(contentTitle).setContentText(message);
					  }
					  else
					  {
						  notificationBuilder.setSmallIcon(smallIconResId).setLargeIcon(large_icon)
						  .setTicker(tickerTxt).setWhen(System.currentTimeMillis()).setContentIntent(contentIntent).setChannelId(channel.getId())
						  .setStyle(new Notification.BigTextStyle().bigText(message))
						  .setAutoCancel(true).setContentTitle(contentTitle);
					  }
				  }
				  else
				  {
					  if(isMessage)
					  {
						  notificationBuilder.setSmallIcon(smallIconResId).setLargeIcon(large_icon)
						  .setTicker(tickerTxt).setWhen(System.currentTimeMillis()).setContentIntent(contentIntent).setChannelId(channel.getId())
						  .setStyle(new Notification.BigTextStyle().bigText(message))
						  .setAutoCancel(true).setContentText(message);
					  }
					  else
					  {
						  notificationBuilder.setSmallIcon(smallIconResId).setLargeIcon(large_icon)
						  .setTicker(tickerTxt).setWhen(System.currentTimeMillis()).setContentIntent(contentIntent).setChannelId(channel.getId())
						  .setStyle(new Notification.BigTextStyle().bigText(message))
						  .setAutoCancel(true);
					  }
				  }
			  }
			  else
			  {
				  if(isTitle)
				  {
					  if(isMessage)
					  {
						  notificationBuilder.setSmallIcon(smallIconResId)
						  .setTicker(tickerTxt).setWhen(System.currentTimeMillis()).setContentIntent(contentIntent).setChannelId(channel.getId())
						  .setStyle(new Notification.BigTextStyle().bigText(message))
						  .setAutoCancel(true).setContentTitle(contentTitle).setContentText(message);
					  }
					  else
					  {
						  notificationBuilder.setSmallIcon(smallIconResId)
						  .setTicker(tickerTxt).setWhen(System.currentTimeMillis()).setContentIntent(contentIntent).setChannelId(channel.getId())
						  .setStyle(new Notification.BigTextStyle().bigText(message))
						  .setAutoCancel(true).setContentTitle(contentTitle);
					  }
				  }
				  else
				  {
					  if(isMessage)
					  {
						  notificationBuilder.setSmallIcon(smallIconResId)
						  .setTicker(tickerTxt).setWhen(System.currentTimeMillis()).setContentIntent(contentIntent).setChannelId(channel.getId())
						  .setStyle(new Notification.BigTextStyle().bigText(message))
						  .setAutoCancel(true).setContentText(message);
					  }
					  else
					  {
						  notificationBuilder.setSmallIcon(smallIconResId)
						  .setTicker(tickerTxt).setWhen(System.currentTimeMillis()).setContentIntent(contentIntent).setChannelId(channel.getId())
						  .setStyle(new Notification.BigTextStyle().bigText(message))
						  .setAutoCancel(true);
					  }
				  }
			  }

          // As above, earlier notifications are cleared before this one is posted.
          notificationManager.cancelAll();
          notificationManager.notify(noticeID, notificationBuilder.build());
      }
      else
      {
          // Before Android 8 there are no channels, so the builder below is made without a channel
          // id.
          PendingIntent contentIntent = PendingIntent.getActivity(context, noticeID, new Intent(context, UnityMiniGolfKingActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

          // This constructor takes no channel, so sound and vibration are requested with
          // setDefaults in each chain instead.
          Notification.Builder notificationBuilder = new Notification.Builder(context);
          
          String largeIconName ="com.alterix.minigolfking:drawable/app_icon_large";
          
          int largeIconResId = resources.getIdentifier(largeIconName, null, null);
  

		  Icon large_icon = null;
		  if (largeIconResId != 0) {
			  large_icon = Icon.createWithResource(context, largeIconResId);
		  }

			  if (large_icon != null)
			  {
				  if(isTitle)
				  {
					  if(isMessage)
					  {
						  // DEFAULT_SOUND and DEFAULT_VIBRATE stand in for the channel settings
						  // used on newer versions.
						  notificationBuilder.setSmallIcon(smallIconResId).setLargeIcon(large_icon)
						  .setTicker(tickerTxt).setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).setContentIntent(contentIntent)
						  .setStyle(new Notification.BigTextStyle().bigText(message))
						  .setAutoCancel(true).setContentTitle(contentTitle).setContentText(message);
					  }
					  else
					  {
						  notificationBuilder.setSmallIcon(smallIconResId).setLargeIcon(large_icon)
						  .setTicker(tickerTxt).setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).setContentIntent(contentIntent)
						  .setStyle(new Notification.BigTextStyle().bigText(message))
						  .setAutoCancel(true).setContentTitle(contentTitle);
					  }
				  }
				  else
				  {
					  if(isMessage)
					  {
						  notificationBuilder.setSmallIcon(smallIconResId).setLargeIcon(large_icon)
						  .setTicker(tickerTxt).setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).setContentIntent(contentIntent)
						  .setStyle(new Notification.BigTextStyle().bigText(message))
						  .setAutoCancel(true).setContentText(message);
					  }
					  else
					  {
						  notificationBuilder.setSmallIcon(smallIconResId).setLargeIcon(large_icon)
						  .setTicker(tickerTxt).setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).setContentIntent(contentIntent)
						  .setStyle(new Notification.BigTextStyle().bigText(message))
						  .setAutoCancel(true);
					  }
				  }
			  }
			  else
			  {
				  // Without a large icon only the small icon is set. Otherwise the chains match
				  // those above.
				  if(isTitle)
				  {
					  if(isMessage)
					  {
						  notificationBuilder.setSmallIcon(smallIconResId)
						  .setTicker(tickerTxt).setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).setContentIntent(contentIntent)
						  .setStyle(new Notification.BigTextStyle().bigText(message))
						  .setAutoCancel(true).setContentTitle(contentTitle).setContentText(message);
					  }
					  else
					  {
						  notificationBuilder.setSmallIcon(smallIconResId)
						  .setTicker(tickerTxt).setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).setContentIntent(contentIntent)
						  .setStyle(new Notification.BigTextStyle().bigText(message))
						  .setAutoCancel(true).setContentTitle(contentTitle);
					  }
				  }
				  else
				  {
					  if(isMessage)
					  {
						  notificationBuilder.setSmallIcon(smallIconResId)
						  .setTicker(tickerTxt).setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).setContentIntent(contentIntent)
						  .setStyle(new Notification.BigTextStyle().bigText(message))
						  .setAutoCancel(true).setContentText(message);
					  }
					  else
					  {
						  notificationBuilder.setSmallIcon(smallIconResId)
						  .setTicker(tickerTxt).setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).setContentIntent(contentIntent)
						  .setStyle(new Notification.BigTextStyle().bigText(message))
						  .setAutoCancel(true);
					  }
				  }
			  }
         
          // Clears the app's earlier notifications so that only this one remains.
          notificationManager.cancelAll();
          notificationManager.notify(noticeID, notificationBuilder.build());
      }
    }
    catch(Exception e)
    {
		// Exceptions, including the NullPointerException from a missing extra, are only logged
		// under the "AlarmReceiver" tag. The broadcast then ends without a notification.
		Log.i("AlarmReceiver",e.toString());
    }
  }
}
