package com.simple.customactivity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.R;

import java.util.Random;

public class AlarmReceiver extends BroadcastReceiver
{
	protected static final int MAX_ID = 3;
	private static String m_TextTitle;
	private static String m_TextContent;

	private static int m_Id = 0;

	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// If the lists are empty (for example after cancelNotification cleared them), get(0)
		// throws and the catch below logs it, so no notification is posted.
		try
		{	
			// The icon defaults to this drawable, and the switch below assigns the same one in
			// both branches, so the random pick never changes the icon.
			int ID = R.drawable.abc_ab_share_pack_mtrl_alpha;
			// 예약된 알림 정보는 목록의 맨 앞에서 꺼낸다
			int id = CustomActivity.listId.get(0);			
			String notiTicker = CustomActivity.listTitle.get(0);
			String notiTitle = CustomActivity.listTitle.get(0);
			String notiText = CustomActivity.listContext.get(0);
			Random rand = new Random();
			
			// nextInt(MAX_ID-1) is nextInt(2), so iRand is only 0 or 1, and both cases are
			// handled.
			int iRand = rand.nextInt(MAX_ID-1);
				
			switch (iRand)
			{
			case 0:
				ID = R.drawable.abc_ab_share_pack_mtrl_alpha;
				break;
				
			case 1:
				ID = R.drawable.abc_ab_share_pack_mtrl_alpha;
				break;
			}

			// Notification 객체 설정하기
			Notification noti = new Notification(ID, notiTicker,System.currentTimeMillis());

			// 사용자가 Notification 을 클릭하면 자동으로 Notification 삭제됨.
			PendingIntent contentIntent = PendingIntent.getActivity(context, id,new Intent(context, CustomActivity.class), 0);
			
			noti.setLatestEventInfo(context, notiTitle, notiText,contentIntent);

			// Flag 설정
			// Notification.FLAG_ONGOING_EVENT 현재 진행중인 이벤트 표시(30분/1시간 등)
			// Notification.FLAG_AUTO_CANCEL 선택시 Notification 메시지 자동 삭제
			// 실행하지 않고 삭제할시에는 Notification.FLAG_NO_CLEAR 사용
			noti.flags |= Notification.FLAG_AUTO_CANCEL;// Notification.FLAG_AUTO_CANCEL =
										// 클릭하면 노티를 업애버림
			noti.defaults |= Notification.DEFAULT_SOUND; // 소리 설정
			noti.defaults |= Notification.DEFAULT_VIBRATE; // 진동 설정

			// NotificationManager 객체 설정
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// Notification 발송
			nm.cancel(id);
			// The id matches the request code of the PendingIntent, so a second alarm with the
			// same id replaces the first notification instead of stacking.
			nm.notify(id, noti);
			
			// The three lists are removed together so they stay index-aligned, and each broadcast
			// consumes the oldest scheduled entry. If the alarms fire in a different order than
			// they were added, the texts shown will not match their ids.
			CustomActivity.listId.remove(0);
			CustomActivity.listTitle.remove(0);
			CustomActivity.listContext.remove(0);
		}
		catch (Exception e)
		{
			Log.e("Unity", "AlarmReceiver", e);
		}
	}
}
