/*
 * Schedules and cancels one-shot alarms that deliver an AlarmReceiver broadcast, which shows the
 * notification. One shared instance is reached through GetInstance. Each alarm is keyed by its
 * notice number, used as the PendingIntent request code, and cancellation walks those request
 * codes upward from 1000. Each public method also stores the activity it was given, which
 * GetMainActivity returns.
 */
package com.alterix.plugins;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class LocalPush 
{
	private static LocalPush s_instance;
	
	private Activity m_mainActivity = null;
	
	/**
	 * Created on the first call; later calls return the same object.
	 */
	public static LocalPush GetInstance()
	{
		if (s_instance == null)
		{
			s_instance = new LocalPush();
		}
		return s_instance;
	}
	
	/**
	 * timeSecond is a delay from now in seconds, not an absolute time.
	 */
	public void LocalNotification(Activity main, long timeSecond, String title, String message, int  noticeNum)
	{
		try
		{
			Log.i("Unity", "AlarmStart : " + title + "," + timeSecond + "," + noticeNum );
			Intent intent = new Intent(main, AlarmReceiver.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// AlarmReceiver reads these extras back under the same keys.
			intent.putExtra("id", noticeNum);
			intent.putExtra("title", title);
			intent.putExtra("text", message);
			// 1초 = 1000
			
			//알람시간 calendar에 set해주기
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S)
			{
					// Android 12 and later require an explicit mutability flag.
					// FLAG_CANCEL_CURRENT drops any earlier pending intent with the same notice
					// number, so scheduling a number again replaces its earlier alarm.
					int flag = PendingIntent.FLAG_MUTABLE|PendingIntent.FLAG_CANCEL_CURRENT;

					PendingIntent intentAlarm= PendingIntent.getBroadcast(main,noticeNum,intent,flag);
					
					Calendar calendar = Calendar.getInstance();
					AlarmManager am = (AlarmManager)main.getSystemService(Activity.ALARM_SERVICE);
					
					Log.i("Unity", "am.set : " + (calendar.getTimeInMillis() + (1000 * timeSecond)));
					// Fires at the current time plus the delay in milliseconds; for example,
					// timeSecond 60 fires 60000 ms after now. RTC_WAKEUP wakes the device if it is
					// asleep, and set() leaves the system some leeway over the exact delivery
					// time.
					am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + (1000 * timeSecond), intentAlarm);
					
					m_mainActivity = main;
			}
			else
			{
					PendingIntent intentAlarm= PendingIntent.getBroadcast(main,noticeNum,intent,PendingIntent.FLAG_CANCEL_CURRENT);
					
					Calendar calendar = Calendar.getInstance();
					AlarmManager am = (AlarmManager)main.getSystemService(Activity.ALARM_SERVICE);

					Log.i("Unity", "am.set : " + (calendar.getTimeInMillis() + (1000 * timeSecond)));
					am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + (1000 * timeSecond), intentAlarm);

					m_mainActivity = main;
			}
		}
		catch(Exception e)
		{
			Log.i("LocalNotification",e.toString());
		}
	}
	
	/**
	 * Cancels alarms whose notice numbers run from 1000 upward without gaps, stopping at the first
	 * number with no pending alarm. For example, with alarms 1000, 1001 and 1003, it cancels 1000
	 * and 1001, stops at 1002, and 1003 still fires.
	 */
	public void CancelNotification(Activity main){

                AlarmManager alarmManager =(AlarmManager)main.getSystemService(Context.ALARM_SERVICE);
                // This intent carries no extras. Pending intents are matched on the intent's
                // component and the request code, not on extras, so it still finds those made in
                // LocalNotification.
                Intent intent = new Intent(main, AlarmReceiver.class);
                for (int i = 1000; i < 2000; i++) {
                    PendingIntent deleteIntent=null;
					if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S)
					{
                        // With FLAG_NO_CREATE, getBroadcast returns null instead of creating a
                        // pending intent when no match exists.
                        deleteIntent = PendingIntent.getBroadcast(main, i, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_NO_CREATE);
                    }
					else
					{
                         deleteIntent = PendingIntent.getBroadcast(main, i, intent, PendingIntent.FLAG_NO_CREATE);
                    }
                    
                    
                    // null이 나올때까지.. 알람을 취소한다.
                    if (deleteIntent == null) {
                        Log.i("Unity", "AlarmCancel %d"+i);
                        break;
                    } else {
                        // Cancels both the scheduled alarm and the pending intent itself, so a
                        // later lookup for this number returns null.
                        alarmManager.cancel(deleteIntent);
                        deleteIntent.cancel();
                    }
                 }

		m_mainActivity = main;
		
		Log.i("Unity", "AlarmCancel");
		
	}
	
	/**
	 * Only logs the names of the Google accounts visible to the app and returns nothing. Which
	 * accounts are visible depends on the app's permissions and the system version.
	 */
	public void GetEmail(Activity main){		
    	Context context = main.getApplicationContext();
    	AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("com.google");
        int i=0;
        for(i=0;i<accounts.length;++i)
        {
        	Log.i("Unity", accounts[i].name);
        }
		m_mainActivity = main;
	}
	
	public Activity GetMainActivity(){
		return m_mainActivity;
	}
}
