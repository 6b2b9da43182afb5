/*
 * Receives GCM callbacks through the GCM client library's base service. It forwards registration
 * ids to GCMManager and turns each message into a notification. onMessage stores the body and
 * title in static fields, and generateNotification reads them back. It removes a one-digit "N//"
 * push-type prefix from the title and picks a layout. The choices are expandable text for type 1
 * or no type, and a downloaded big picture with a remote sound for type 2. No notification is
 * posted for other types on Jelly Bean and later, and older releases get a plain legacy
 * notification. Because the statics tie the two methods together, generateNotification must run
 * after they are assigned.
 */
package com.alterix.sports;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

import com.facebook.R;
import com.google.android.gcm.GCMBaseIntentService;
import com.kakao.api.Logger;
import com.simple.customactivity.CustomActivity;
import com.simple.customactivity.GCMManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Set;

public class GCMIntentService extends GCMBaseIntentService {

	private static String strtitle = "명랑 스포츠";
	private static String strmessage;
    private static int ipushType = -1;

	public GCMIntentService() {
		// The string given to the base class is the sender id it registers with.
		super("YOUR_GCM_SENDER_ID");
	}

	public void onReceive(Context context, Intent intent) {
		Log.d("Unity", "onReceive onRegistered : ");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.d("Unity", "GCMIntentService onRegistered : " + registrationId);
		// Forwards the new id to the GCMManager singleton.
		GCMManager.getInstance().GCMRegisteration(registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.d("Unity", "GCMIntentService onUnregistered : " + registrationId);
	}

	@Override
	protected void onMessage(final Context context, Intent intent) {

		String message;
		String Title;
		message= intent.getStringExtra("message"); // Json으로 온 메시지에 message 키를 가져옴
        Title= intent.getStringExtra("contentTitle"); // Json으로 온 메시지에 contentTitle 키를 가져옴
        // 둘 중 하나라도 없으면 Message / Title 키로 다시 가져옴
        if (message == null || Title == null)
        {
            message = intent.getStringExtra("Message");
            Title = intent.getStringExtra("Title");
            strmessage = message;
            strtitle = Title;   
        }
        else
        {
            strmessage = message;
            strtitle = Title;
        }
        
        Bundle bundle = intent.getExtras();
        
        Set<String> keys = bundle.keySet();
        Logger.getInstance().d("==========================================================");
		
        for (String key : keys) 
        {
            // Logs every extra; getString returns null for any value that is not a String.
            Log.d("Unity", key + " : " + bundle.getString(key));
        }
		
		
		// Built here on the service's worker thread, one message at a time, so the picture
		// download stays off the main thread and each message keeps its own text.
		generateNotification(context);
	}

	@Override
	protected void onError(Context context, String errorId) {

	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}

	// 타이틀이 "2//..." 형태면 앞 숫자를 푸시 타입으로 사용함
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private static void generateNotification(Context context) {
		final int icon = R.drawable.abc_ab_share_pack_mtrl_alpha;

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        // Example: "2//Battle" gives index 1, so the type is 2 and the title becomes "Battle".
        // "12//x" gives index 2, so the type stays -1 and the title is shown unchanged.
        int iindex = strtitle == null ? -1 : strtitle.indexOf("//");
        
        // Only a single digit before "//" is a type; "//x", "a//x" and a missing title are shown
        // as they are.
        if(iindex == 1 && Character.isDigit(strtitle.charAt(0)))
        {
            ipushType = Integer.parseInt(strtitle.substring(iindex - 1, iindex));
            strtitle = strtitle.substring(iindex + 2);
        }
        else
        {
            Log.d("Unity","iindex null");
            // Reset explicitly because ipushType is static and would otherwise carry over from the
            // previous message.
            ipushType = -1;
        }
        
		// The Notification.Builder style classes used below need API level 16.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			
			// Relaxes the thread's StrictMode policy so that the blocking image download below is
			// not flagged.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build(); 
			StrictMode.setThreadPolicy(policy);
			
            // Push types other than -1, 1 and 2 post nothing on this path.
            if(ipushType == 1 || ipushType == -1) 
    		{
    			try {
    				
    				// The icon is an app resource, so it is decoded from the app's resources.
    				Bitmap bmBigIcon = BitmapFactory.decodeResource(context.getResources(), icon);
    				PendingIntent contentIntent = PendingIntent.getActivity(
    					context, 0, new Intent(context, CustomActivity.class), 0);
    		
    				Notification notification = new Notification.BigTextStyle(new Notification.Builder(context.getApplicationContext())
    	                    .setContentTitle(strtitle)
    	                    .setContentText(strmessage)
    	                    .setSmallIcon(icon)
    	                    .setLargeIcon(bmBigIcon)
    						.setAutoCancel(true)
    						.setContentIntent(contentIntent)
    						.setTicker(strtitle))
    						.bigText(strmessage)
    	                    .build();
				
    				notification.flags |= Notification.FLAG_AUTO_CANCEL;
    				// Fixed id 0, so each message replaces the notification before it.
    				notificationManager.notify(0, notification);

    			} catch (Exception e) {
    				Log.e("Unity", "Notification Error", e);
				}
    		}
		
            else if(ipushType == 2)
            {
                try{
                    
                	// The picture is fetched synchronously; an IOException is logged and no
                	// notification is posted.
                	URL url = new URL("http://cdn.example/push/image_battle.png");
                    URLConnection conn = url.openConnection();  
                	conn.connect();  
                	BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());  
                	Bitmap bmBigPicture = BitmapFactory.decodeStream(bis);  
                	bis.close();
                	
                	Bitmap bmBigIcon = BitmapFactory.decodeResource(context.getResources(), icon);
    				PendingIntent contentIntent = PendingIntent.getActivity(
    					context, 0, new Intent(context, CustomActivity.class), 0);
                	
                	Notification notification = new Notification.BigPictureStyle(new Notification.Builder(context.getApplicationContext())
	                    .setContentTitle(strtitle)
	                    .setContentText(strmessage)
	                    .setSmallIcon(icon)
	                    .setLargeIcon(bmBigIcon)
						.setAutoCancel(true)
						.setContentIntent(contentIntent)
						.setTicker(strtitle))
	                    .bigPicture(bmBigPicture)
	                    .build();
                	
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    // The sound is played from a remote URI rather than an app resource.
                    notification.sound = Uri.parse("http://cdn.example/push/noti_1.wav");
        			notificationManager.notify(0, notification);
                }
                catch(IOException e)
{
                    Log.d("Unity","URL Error");
                }
    		}
		} 
		else 
		{
			// Older releases use the legacy constructor. Type 2 still gets the remote sound here,
			// but no picture.
			long when = System.currentTimeMillis();
			Notification notification = new Notification(icon, strmessage, when);
			
			PendingIntent contentIntent = PendingIntent.getActivity(
					context, 0, new Intent(context, CustomActivity.class), 0);
			notification.setLatestEventInfo(context, strtitle, strmessage, contentIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
	
			if( ipushType == 2 )
			{
                notification.sound = Uri.parse("http://cdn.example/push/noti_1.wav");
			}
			notificationManager.notify( 0, notification);
		}
	}
}
