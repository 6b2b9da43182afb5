/*
 * Runs the Unity player as a full-screen activity and bridges Unity script calls to KakaoTalk
 * features, local alarm notifications and GCM registration. Unity-facing methods store their
 * arguments in fields or a message object and post a message whose what code picks the action. The
 * handler then runs that action on the main thread. Results go back to Unity through
 * UnitySendMessage on named game objects. Alarm appends to three static lists that AlarmReceiver
 * reads from the front, and cancelNotification clears them; onCreate calls it first, so each
 * launch drops the pending alarms it knows about.
 */
package com.simple.customactivity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.gcm.GCMRegistrar;
import com.kakao.android.common.KakaoManager;
import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

public class CustomActivity extends Activity
{

	/**
	 * Message what codes read by the handler switch; each must stay distinct, or two actions would
	 * share one case.
	 */
	protected static final int KAKAO_FRIEND = 4;
	protected static final int KAKAO_URL_LINK = 1;
	protected static final int KAKAO_APP_LINK = 2;
	protected static final int KAKAO_LOCAL_USER = 6;
	protected static final int KAKAO_SEND_MSG = 5;

	protected static final int KAKAO_LOGOUT = 7;
	protected static final int KAKAO_UNREGISTER = 8;
	protected static final int KAKAO_LOGIN = 3;

	protected static final int KAKAO_SEND_PAYMENT_INFO = 9;
	protected static final int KAKAO_POST_STORY = 10;
	protected static final int KAKAO_SEND_INVITE_LINK_MESSAGE = 11;
	protected static final int KAKAO_SEND_PAYMENT_INFO_RESTORE = 12;
	
	private UnityPlayer mUnityPlayer;

	/**
	 * Passed as the encoding argument to both KakaoLink open calls.
	 */
	private String encoding = "UTF-8";
	// 카카오 리스너로 설정된 함수명
	private String kakaoListener = "KakaoListener";
	/**
	 * Set to 1 or 0 by CheckKakaoTalk during onCreate and returned to Unity as an int rather than
	 * a boolean.
	 */
	private int kakaoInstalled = 0;

	private static final int noti_id_1 = 0;
	private static final int noti_id_2 = 1;
	
	/**
	 * Parallel lists in which index i of each describes the same scheduled alarm. Alarm appends to
	 * all three, AlarmReceiver reads and removes index 0 of each, and cancelNotification clears
	 * them, so they must stay the same length. They live only in process memory and start empty
	 * after a restart.
	 */
	public static ArrayList<Integer> listId = new ArrayList<Integer>();
	public static ArrayList<String> listTitle = new ArrayList<String>();
	public static ArrayList<String> listContext = new ArrayList<String>();
	
	private Kakao kakao;
	private KakaoResponseHandler loginResponseHandler;
	private KakaoResponseHandler sendPaymentInfo;
	private KakaoPlatform mKakaoPlatform;

	/**
	 * These carry a Unity call's argument to the handler; a second call before the message runs
	 * overwrites the value the first message will use.
	 */
	private float fSendPaymentPrice;
	private String strPostStoryPath;

	
	private static final String MENU_PAYMENT_SUBMIT = "결제정보 포스트";

	
	private String m_Register_ID = null;
	private String TAG = "Unity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// 노티바 안보이게 하는 부분
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mUnityPlayer = new UnityPlayer(this);

		// 어플 시작시 노티 모두 삭제
		cancelNotification();
		
		// The setting defaults to true, so the window is full screen unless the player settings
		// turn it off.
		if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// GLES mode defaults to 1 and is passed to init together with a fixed false for 32-bit
		// colour.
		int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);

		boolean trueColor8888 = false;
		mUnityPlayer.init(glesMode, trueColor8888);

		View playerView = mUnityPlayer.getView();
		setContentView(playerView);
		playerView.requestFocus();

		// This WebView is never attached to the layout; it exists to clear the WebView cache,
		// which is per application, and to set no-cache mode on itself.
		WebView wv = new WebView(getApplicationContext());
		wv.clearCache(true);
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// kakao must be set before SetPlatform and before any handler message, since every Kakao
		// action uses it.
		kakao = KakaoManager.getKakao(getApplicationContext());

		mKakaoPlatform = new KakaoPlatform();
		mKakaoPlatform.SetPlatform(kakao, mUnityPlayer);

		CheckKakaoTalk();
		// The GCM singleton gets the player before registration starts in CheckRegisterID.
		GCMManager.getInstance().SetUnityPlayer(mUnityPlayer);
		CheckRegisterID();
	}

	public int GetKakaoHasTokens()
	{
		return kakao.hasTokens() ? 1:0;		
	}
	
	void KakaoInit()
	{
		// With stored tokens, login is reported at once with the text "hasTokens" in place of a
		// JSON result; otherwise KAKAO_LOGIN is posted so kakaoLogin runs on the main thread.
		if (kakao.hasTokens()) {
			UnityPlayer.UnitySendMessage(kakaoListener, "OnLoginComplete", "hasTokens");
		}
		else {
			Message msg = handler.obtainMessage(KAKAO_LOGIN);
			msg.sendToTarget();
		}
	}

	
	void KakaoLogout() {
		Message msg = handler.obtainMessage(KAKAO_LOGOUT);
		msg.sendToTarget();
	}

	void KakaoUnRegister() {
		Message msg = handler.obtainMessage(KAKAO_UNREGISTER);
		msg.sendToTarget();

	}

	void FriendInit() {
		Message msg = handler.obtainMessage(KAKAO_FRIEND);
		msg.sendToTarget();
	}
	
	void GetLocalUser(){
		Message msg = handler.obtainMessage(KAKAO_LOCAL_USER);
		msg.sendToTarget();
	}
	
	void KakaoSendMsg(String strId, String strMessage){
		Message msg = handler.obtainMessage(KAKAO_SEND_MSG);
		// Bundles the two strings so the KAKAO_SEND_MSG case can unpack them from msg.obj.
		KkoSendMsg sendMsg =  new KkoSendMsg();
		sendMsg.strId = strId;
		sendMsg.strMessage = strMessage;
		msg.obj = sendMsg;
		msg.sendToTarget();
	}
	
	void kakaoLogin() {
		// 로그인의 결과를 전달받을 handler
		loginResponseHandler = new KakaoResponseHandler(getApplicationContext()) {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				// The JSON result is sent to Unity as its string form.
				UnityPlayer.UnitySendMessage(kakaoListener, "OnLoginComplete", result.toString()); // 성공

			}

			@Override
			public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
				UnityPlayer.UnitySendMessage(kakaoListener, "OnLoginError", result.toString()); // 에러
			}
		};
		
		// 로그인을 요청한다.
		mKakaoPlatform.Login(this, loginResponseHandler);
	}

	void kakaoLogout() {
		mKakaoPlatform.Logout(this);
	}

	void kakaoUnRegister() {
		mKakaoPlatform.Unregister(this);
	}
	
	@Override
	protected void onActivityResult(final int requestCode,	final int resultCode,final Intent data) {
		// 인증 절차 중간의 각 스탭에 필요한 정보를 KakaoResponseHandler에게 전달
		// 전달 받은 Kakao 객체는 자신의 상태에 따라 적절한 처리를 함.
		kakao.onActivityResult(requestCode, resultCode, data, this,loginResponseHandler);
	}

	void GetFriends(){
		
		mKakaoPlatform.GetFriends(this);

		
	}
	
	
	void KakaoSendMessage(String strId, String strMessage){

		mKakaoPlatform.SendMessage(strId, strMessage, getApplicationContext(), this);

	}
	
	void KakaoLocalUser(){

		mKakaoPlatform.GetLocalUser(getApplicationContext());

	}
	
	void CheckKakaoTalk(){

		// The check runs once from onCreate, so installing KakaoTalk later isn't reflected until
		// onCreate runs again.
		KakaoLink kakaoLink = KakaoLink.getLink(getApplicationContext());
		if (!kakaoLink.isAvailableIntent()) {
			kakaoInstalled = 0;
		} else {
			kakaoInstalled = 1;			
		}
	}
	
	public int GetKakaoInstalled(){
				
		return kakaoInstalled;
	}
	
	/**
	 * Created in a field initializer, so it is bound to the looper of the thread constructing the
	 * activity, the main thread. What codes with no case are ignored. The link cases catch
	 * NameNotFoundException, thrown by the getPackageInfo lookup, and only print it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case KAKAO_URL_LINK: {
				KakaoInfo kakaoInfo = (KakaoInfo) msg.obj;
				try {
					onSendUrlLink(kakaoInfo.url, kakaoInfo.message, kakaoInfo.appName);
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
			}
				break;
			case KAKAO_APP_LINK: {
				KakaoInfo kakaoInfo = (KakaoInfo) msg.obj;
				try {
					onSendAppData(kakaoInfo.url, kakaoInfo.message, kakaoInfo.appName);
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
			}
				break;
			case KAKAO_LOCAL_USER:
				{
					KakaoLocalUser();
				}
				break;
			case KAKAO_LOGIN:
				{
					kakaoLogin();
				}
				break;
			case KAKAO_LOGOUT:
				{
					kakaoLogout();
				}
				break;
			case KAKAO_UNREGISTER:
				{
					kakaoUnRegister();
				}
				break;

			case KAKAO_FRIEND:
				{
					GetFriends();
				}
				break;
			case KAKAO_SEND_MSG:
				{
					KkoSendMsg sendMsg = (KkoSendMsg) msg.obj;
					KakaoSendMessage(sendMsg.strId, sendMsg.strMessage);
				}
				break;
			case KAKAO_POST_STORY:
			{
				RunPostStory();
			}
			break;
			case KAKAO_SEND_PAYMENT_INFO:
			{
				SendPaymentInfoStart();
			}
			break;
			case KAKAO_SEND_PAYMENT_INFO_RESTORE:
			{
				RestoresendPaymentInfoStart();
			}
			break;
			case KAKAO_SEND_INVITE_LINK_MESSAGE:
			{
				SendInviteLinkMessage();
			}
			break;
			}
		}
	};

    public class KakaoInfo 
    {
    	public String url;
    	public String message;
    	public String appName;
    }
    
    public class KkoSendMsg
    {
    	public String strId;
    	public String strMessage;
    }

    
	public void SendTest() {
	}

	public void SendLink(String url, String message, String appName)
	{
		KakaoInfo kakaoInfo = new KakaoInfo();
		// new String copies each argument; a null argument throws here, before any message is
		// posted.
		kakaoInfo.url = new String(url);
		kakaoInfo.message = new String(message);
		kakaoInfo.appName = new String(appName);
		Message msg = handler.obtainMessage(KAKAO_URL_LINK);
		msg.obj = kakaoInfo;
		msg.sendToTarget();
	}

	public void SendApp(String url, String message, String appName)
	{
		KakaoInfo kakaoInfo = new KakaoInfo();
		kakaoInfo.url = new String(url);
		kakaoInfo.message = new String(message);
		kakaoInfo.appName = new String(appName);
		Message msg = handler.obtainMessage(KAKAO_APP_LINK);
		msg.obj = kakaoInfo;
		msg.sendToTarget();
	}
	
	public void onSendUrlLink(String url, String message, String appName) throws NameNotFoundException
	{
		// The availability check is repeated on each send. If KakaoTalk is missing, a dialog
		// appears; otherwise the link carries this package name as the app ID and the installed
		// versionName.
		KakaoLink kakaoLink = KakaoLink.getLink(getApplicationContext());
		if (!kakaoLink.isAvailableIntent()) {
			alert("Not installed KakaoTalk.");
		} else {//UrlLink Send
			/**
			 * @param activity
			 * @param url : URL링크를 탭 했을 때 실행될 URL
			 * @param message : 내용부분에 보여질 메시지
			 * @param appId : 앱ID
			 * @param appVer: 앱버전
			 * @param appName : 앱이름
			 * @paran encoding : UTF-8 (인코딩을 채택하지 않아서 생기는 문제를 방지하기 위한 용도로 사용)
			 * @throws NameNotFoundException
			 */
			kakaoLink.openKakaoLink(this, 
					url, message, getPackageName(), getPackageManager().getPackageInfo(getPackageName(), 0).versionName, appName, encoding);
		}
	}
	
	public void onSendAppData(String url, String message, String appName) throws NameNotFoundException	
	{
		// Builds one metadata map for Android and one for iOS, in that order, and passes both with
		// the app link.
		ArrayList<Map<String, String>> metaInfoArray = new ArrayList<Map<String, String>>();

		// Initial capacity 1 is grown as the four entries are added; Hashtable rejects null keys
		// and values.
		Map<String, String> metaInfoAndroid = new Hashtable<String, String>(1);
		metaInfoAndroid.put("os", "android");
		metaInfoAndroid.put("devicetype", "phone");
		metaInfoAndroid.put("installurl", "market://details?id=com.kakao.talk");
		metaInfoAndroid.put("executeurl", "kakaoLinkTest://starActivity");

		// iOS app
		Map<String, String> metaInfoIOS = new Hashtable<String, String>(1);
		metaInfoIOS.put("os", "ios");
		metaInfoIOS.put("devicetype", "phone");
		metaInfoIOS.put("installurl", "your iOS app install url");
		metaInfoIOS.put("executeurl", "kakaoLinkTest://starActivity");

		metaInfoArray.add(metaInfoAndroid);
		metaInfoArray.add(metaInfoIOS);

		KakaoLink kakaoLink = KakaoLink.getLink(getApplicationContext());
		if (!kakaoLink.isAvailableIntent()) {
			alert("Not installed KakaoTalk.");
		} else 
		{
			kakaoLink.openKakaoAppLink(
					this,	url,	message, getPackageName(),	getPackageManager().getPackageInfo(getPackageName(), 0).versionName,	appName,encoding,
					metaInfoArray);
		}
	}

	private void alert(String message)
	{
		// Built on the player's context and shown with a single OK button that only dismisses it.
		new AlertDialog.Builder(mUnityPlayer.getContext()).setMessage(message).setPositiveButton(android.R.string.ok, null).create().show();
	}

	
	
	
	public void PostStory(String strPath)
	{
		// The path is read later, when the handler runs RunPostStory.
		strPostStoryPath = strPath;
		Message msg = handler.obtainMessage(KAKAO_POST_STORY);
		msg.sendToTarget();
		
	}
	
	private void RunPostStory()
	{
		// decodeFile returns null for a missing or undecodable file, and that null bitmap is
		// passed on unchanged.
		Bitmap bitmap = BitmapFactory.decodeFile(strPostStoryPath);
		
		// Both callbacks are empty, so Unity gets no result for a story post.
		kakao.startPostStoryActivity(
			new KakaoResponseHandler(getApplicationContext()) {
				@Override
				public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
				}

				@Override
				public void onComplete(int httpStatus, int kakaoStatus, JSONObject result){
				}
			}, this,
			KakaoPostStoryActivity.class,
			bitmap
			);

	}
	
	public void UnitySendInviteLinkMessage()
	{
		Message msg = handler.obtainMessage(KAKAO_SEND_INVITE_LINK_MESSAGE);
		msg.sendToTarget();

	}
	
	private void SendInviteLinkMessage()
	{
		HashMap<String, String> linkInfo = new HashMap<String, String>();
	}
	
	//기존 노티 삭제
	public void cancelNotification()
	{
		// The ids are copied before the lists are cleared, because the loop below needs them after
		// clearing.
		ArrayList<Integer> queuedIds = new ArrayList<Integer>(listId);
		listId.clear();
		listContext.clear();
		listTitle.clear();
		AlarmManager am;
		
		am = (AlarmManager)getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(this, AlarmReceiver.class);  
		// Each queued alarm was scheduled with its iId as the request code.
		for (int iId : queuedIds)
			am.cancel(PendingIntent.getBroadcast(this, iId, intent, PendingIntent.FLAG_CANCEL_CURRENT));
		// Request code 0 is always cancelled as well; after a process restart the lists are empty,
		// so this is then the only alarm cancelled.
		PendingIntent pendIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(pendIntent);
	}

	//알람 발생시키기
	public void Alarm(int iSec, String strTitle, String StrContent, int iId)
	{
		Log.d("Unity","AlarmStart");
		// AlarmReceiver always reads index 0, so entries are shown in the order they were added
		// here, whatever order the alarms fire in.
		listId.add(iId);
		listTitle.add(strTitle);
		listContext.add(StrContent);
		
		Intent intent = new Intent(this, AlarmReceiver.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		
		// Using an iId again replaces the earlier alarm, because the PendingIntent matches, but
		// the lists still gain a second entry.
		PendingIntent pendIntent = PendingIntent.getBroadcast(this, iId, intent, PendingIntent.FLAG_CANCEL_CURRENT);				
		Calendar cal = Calendar.getInstance();
		int SECS = 1000;
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		// The trigger time is now plus iSec × 1000 ms. The long cast avoids int overflow: iSec
		// 3,000,000 gives 3,000,000,000 ms, above the int maximum of 2,147,483,647. A zero or
		// negative iSec gives a past time, which AlarmManager fires at once.
		am.set(AlarmManager.RTC_WAKEUP,cal.getTimeInMillis() + ((long) SECS * iSec), pendIntent);
	}


	/**
	 * The price stays in a field because both the handler case and the error callback read it
	 * later.
	 */
	public void SetsendPaymentInfo(float fPrice) {
		this.fSendPaymentPrice = fPrice;
		Message msg = handler.obtainMessage(KAKAO_SEND_PAYMENT_INFO);
		msg.sendToTarget();
	}

	public void RestoresendPaymentInfo(float fPrice) {
		this.fSendPaymentPrice = fPrice;
		Message msg = handler.obtainMessage(KAKAO_SEND_PAYMENT_INFO_RESTORE);
		msg.sendToTarget();
	}
	
	private void SendPaymentInfoStart() {
		String platform = "google";
		String currency = "KRW";
		// Only onError reports to Unity. It reads fSendPaymentPrice when the callback runs, so a
		// later SetsendPaymentInfo call changes the price reported. For example, 1100f is sent as
		// "1100.0".
		sendPaymentInfo = new KakaoResponseHandler(getApplicationContext()) {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {

			}

			@Override
			public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
				
				String strPrice = String.valueOf(fSendPaymentPrice);
				UnityPlayer.UnitySendMessage("InAppManager", "KakaoSendPaymentInfoError", strPrice); // 에러

			}
		};

		kakao.sendPaymentInfo(sendPaymentInfo, platform, fSendPaymentPrice, currency);
	}

	private void RestoresendPaymentInfoStart() {
		String platform = "google";
		String currency = "KRW";
		// The restore variant reports both outcomes to the same Unity method, as the text
		// "Success" or "Error".
		sendPaymentInfo = new KakaoResponseHandler(getApplicationContext()) {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				UnityPlayer.UnitySendMessage("InAppManager", "KakaoSendPaymentInfoComplete", "Success"); // 성공

			}

			@Override
			public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
				
				UnityPlayer.UnitySendMessage("InAppManager", "KakaoSendPaymentInfoComplete", "Error"); // 에러

			}
		};

		kakao.sendPaymentInfo(sendPaymentInfo, platform, fSendPaymentPrice, currency);
	}

	
//	Google GCM	
	private void CheckRegisterID()
	{
		SetRegisterID();
	}
	private void SetRegisterID()
	{
		//GCM 처리부분
        GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);                

        // An empty ID means this device isn't registered yet. register starts asynchronous
        // registration, so no ID is available during this call.
        String registerId = GCMRegistrar.getRegistrationId(this);       //등록하기전에 먼저. 레지스터 아이디를 요청한다.
        
        //아이디 값이 없다면.
        if(registerId.equals(""))
        {
                //등록을 해줘야한다.
                GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
        }
        else
        {
        	Log.d( TAG , "OnCreate RegisterID = " + registerId);
        }
	}

	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mUnityPlayer.quit();
	}

	@Override
	protected void onPause()
	{
		// The player is quit as soon as the activity is known to be finishing, rather than waiting
		// for onDestroy.
		super.onPause();
		mUnityPlayer.pause();
		if (isFinishing()) {
			mUnityPlayer.quit();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mUnityPlayer.resume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// super isn't called, so only the Unity player decides whether a key is handled, including
		// Back.
		return mUnityPlayer.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.onKeyUp(keyCode, event);
	}
}
