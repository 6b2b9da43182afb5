/*
 * Turns an incoming GCM data message into a status-bar notification. onHandleIntent reads the
 * title, body and ticker from the intent extras. For each one it tries the capitalised key from
 * GcmConstants first and then the alternate key. It passes them to sendNotification, which reads
 * the body as a string-resource name, optionally followed by "|" and ";"-separated values that
 * fill that resource's format placeholders. Every intent that reaches onHandleIntent ends at
 * GcmBroadcastReceiver.completeWakefulIntent, whether or not a notification was posted.
 */
package com.alnovex.plugin;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityMiniGolfKingActivity;

public class GcmIntentService extends IntentService {

	public static final int NOTIFICATION_ID = 0;
	private static final String TAG = "GcmIntentService";

	public GcmIntentService() {
		super("GcmIntentService");

	}

	/**
	 * Reads the same extras as onHandleIntent. Delegating to super is what queues the intent for
	 * onHandleIntent on the service's worker thread.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle extras = intent.getExtras();
		if (!extras.isEmpty()) {
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			String messageType = gcm.getMessageType(intent);
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				String title = intent.getStringExtra(GcmConstants.NTitle);
				if (title == null) {
					title = intent.getStringExtra(GcmConstants.NTitle2);
				}

				String msg = intent.getStringExtra(GcmConstants.NMsg);
				if (msg == null) {
					msg = intent.getStringExtra(GcmConstants.NMsg2);
				}
				String ticker = intent.getStringExtra(GcmConstants.NTicker);
				if (ticker == null){
					ticker = intent.getStringExtra(GcmConstants.NTicker2);
				}
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		if (!extras.isEmpty()) {
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			String messageType = gcm.getMessageType(intent);
			// Only regular data messages pass; the send-error and deleted-messages types fall
			// straight through to completeWakefulIntent.
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

				String title = intent.getStringExtra(GcmConstants.NTitle); // Json으로 온 메시지에 Title 키를 가져옴
				if (title == null) {
					title = intent.getStringExtra(GcmConstants.NTitle2);
				}

				String msg = intent.getStringExtra(GcmConstants.NMsg); // Json으로 온 메시지에 Message 키를 가져옴
				if (msg == null) {
					msg = intent.getStringExtra(GcmConstants.NMsg2);
				}
				//msg몸체 부분

				String ticker = intent.getStringExtra(GcmConstants.NTicker); // Json으로 온 메시지에 Ticker 키를 가져옴
				if(ticker == null){
					ticker = intent.getStringExtra(GcmConstants.NTicker2);
				}

				Log.i(TAG, "onHandleIntent >> " + extras.toString());
				Log.i(TAG, "onHandleIntent title : " + title + ", msg : " + msg+ ",ticker : " + ticker);

				// A message with no body under either key posts nothing. The title and ticker may
				// still be null and are passed on as they are.
				if (msg != null)
					sendNotification(title,ticker, msg);
			}
		}
		// Runs for every handled intent, including empty or non-message ones, so no intent is left
		// pending.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// 받아온 메시지로 노피케이션 띄우기
	// Title : 위에
	// 메시지 : 아래
	private void sendNotification(String _title,String ticker, String _msg) {
		Intent notiIntent = new Intent(this, UnityMiniGolfKingActivity.class);
		// Together these flags bring an existing instance of the Unity activity forward instead of
		// stacking a new copy on top.
		notiIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		// 스트링 리소스의 아이디 값을 msg string 앞단에 붙여서 구분을 함
		// 이런 형태로 등록해야함.
		// message : "EBH_0001"
		// message2 : "EBH_0002|1400"
		// message3 : "EBH_0003|15%;3984000"
		// message = EBH_ID|AA;BB;CC;etc ....
		String[] messages = _msg.split("\\|");
		// Added because the activity is launched from a service context rather than from another
		// activity.
		notiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The text before the first "|" names a string resource. GetStringValue returns its ""
		// default when no resource with that name exists.
		String message_key = GetStringValue(this, messages[0]);
		String TempMsg = message_key;
		if(message_key != "" && messages.length > 1){
			// Example: "EBH_0003|15%;3984000" splits into "15%" and "3984000", giving the
			// resource's format two arguments. With four or more pieces, the whole "AA;BB;CC;DD"
			// string is passed as a single argument.
			String[] message_data = messages[1].split("\\;");
			
			if(message_data.length ==1){
				TempMsg = String.format(message_key, message_data[0]);
			}else if(message_data.length ==2){
				TempMsg = String.format(message_key, message_data[0],message_data[1]);
			}else if(message_data.length ==3){
				TempMsg = String.format(message_key, message_data[0],message_data[1],message_data[2]);
			}else{
				TempMsg = String.format(message_key, messages[1]);
			}
		}
		
		String Msg = _msg;
		// When the lookup found nothing, the raw payload is shown, so "EBH_0001" without a
		// matching resource appears literally.
		if(TempMsg != ""){
			Msg = TempMsg;
		}
		// Looks the icon up by name in the GcmConstants.PNAME package; getIdentifier yields 0 if
		// that drawable is missing.
		int iconID = getResources().getIdentifier(GcmConstants.PNAME+":drawable/app_icon", null, null); // 아이콘
																										// 첨부
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				notiIntent, 0);
		Notification noti = new NotificationCompat.Builder(this) // 노티피케이션 가져옴
				.setSmallIcon(iconID) // 아이콘 설정(리소스의 drawable에 아이콘 이미지를 등록해서)
				.setContentTitle(_title) // 타이틀
				.setContentText(Msg)// 메시지 몸체
				.setStyle(new NotificationCompat.BigTextStyle().bigText(Msg))// 서브창 텍스트
				.setTicker(ticker)
				.setAutoCancel(true) // 이벤트 발생시 자기 자신을 터치하면 사라짐
				.setContentIntent(pendingIntent)
				.build();

		// 알림 설정 중 소리와 진동 알림으로 설정
		// 하나의 알림창으로 설정하여 사용자에게 보여지게 한다
		noti.defaults |= Notification.DEFAULT_VIBRATE;
		// Sound and vibration are added to the defaults after build(), on top of whatever the
		// builder set.
		noti.defaults |= Notification.DEFAULT_SOUND;
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// The fixed id of 0 makes each new notification replace the previous one rather than add
		// another.
		manager.notify(NOTIFICATION_ID, noti);
	}
	
	private String GetStringValue(Context context, String localKey) {
		String result = "";
		// Resolves the resource name inside the app's own package; an unknown name gives id 0, so
		// the result stays "".
		int id = context.getResources().getIdentifier(localKey, "string", context.getPackageName());
		if(id > 0) {
			result = context.getResources().getString(id);
		}
		return result;
	}
}
