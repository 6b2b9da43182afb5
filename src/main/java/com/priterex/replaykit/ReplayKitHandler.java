/*
 * Drives Android screen recording for a Unity game through one shared handler. Callers prepare
 * first (runtime permissions, then a screen-capture consent Intent), then start and stop recording
 * through a ScreenRecorderController, then preview, share, save to the gallery or discard the
 * resulting file. The handler is the controller's IRecordingListener and forwards lifecycle events
 * to an IReplayKitListener, which by default sends Unity messages. Preparation requests are queued
 * so that overlapping callers share one permission flow, and the consent Intent is cached and
 * cloned for later sessions. mRecordingPath links recording to the preview methods: it is set when
 * a file becomes available and cleared on failure or discard.
 */
package com.priterex.replaykit;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;
import com.priterex.replaykit.interfaces.IPermissionRequestCallback;
import com.priterex.replaykit.interfaces.IPrepareRecordingListener;
import com.priterex.replaykit.interfaces.IRecordingListener;
import com.priterex.replaykit.interfaces.IReplayKitListener;
import com.priterex.replaykit.interfaces.IScreenRecorderPermissionRequestCallback;
import com.priterex.replaykit.internal.PermissionRequestFragment;
import com.priterex.replaykit.internal.ScreenRecorderController;
import com.priterex.replaykit.internal.ScreenRecorderPermissionFragment;
import com.priterex.replaykit.utils.Helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ReplayKitHandler implements IRecordingListener{

	//*****************************************************************************
	// Private Constant Fields
	//*****************************************************************************
	private static String TAG = "ReplayKitHandler";
	/**
	 * Singleton instance.
	 */
	private static ReplayKitHandler INSTANCE = null;
	/**
	 * Singleton instance accessor.
	 */
	public static ReplayKitHandler getInstance(Context context)
	{
		// The first call fixes the Context; once an instance exists, a context passed by a later
		// call is ignored.
		if (INSTANCE == null)
		{
			INSTANCE = new ReplayKitHandler(context);
		}
		return INSTANCE;
	}
	
	public static ReplayKitHandler getInstance()
	{
		if (INSTANCE == null)
		{
			// Falls back to Unity's current activity; other methods cast mContext to Activity for
			// fragments and UI-thread work, so it must be an Activity.
			INSTANCE = new ReplayKitHandler(UnityPlayer.currentActivity);
		}
		return INSTANCE;
	}
	//*****************************************************************************
	// Fields
	//*****************************************************************************
	/**
	 * replay kit listener.
	 */
	private IReplayKitListener mListener;
	
	/**
	 * Callers waiting on the one in-flight preparation; the first entry starts the permission
	 * flow, and notifyPrepareRecordingListeners empties the list when the flow ends.
	 */
	private ArrayList<IPrepareRecordingListener> prepareListeners = new ArrayList<>();
	
	/**
	 * Context object.
	 */
	private Context         mContext;
	
	private boolean         mMicrophoneEnabled;
	private boolean         mPrioritiseAppAudioWhenUsingMicrophone;
	/**
	 * Path of the last finished recording, where null means nothing to preview; set by
	 * onRecordingAvailable and cleared by onRecordingFailed and discardRecording.
	 */
	private String          mRecordingPath;
	private String          mRecordingServiceMessage;
	
	private ScreenRecorderPermissionFragment screenRecorderPermissionFragment;
	/**
	 * Screen-capture consent result, cached after the first grant so later preparations skip the
	 * consent fragment and receive a clone.
	 */
	private Intent                              screenRecordingPermissionIntentData;
	private ScreenRecorderController            screenRecorderController;
	/**
	 * True from a startRecording call until its preparation succeeds or fails, so overlapping
	 * start requests are rejected.
	 */
	private boolean                             startRecordingRequestProcessing;


	private ReplayKitHandler(Context context)
	{
		mContext = context;
		// Unity bridge is the default listener; setListener can replace it.
		setListener(new UnityReplayKitListener());
		
		// The controller reports back through this handler's IRecordingListener callbacks.
		screenRecorderController = new ScreenRecorderController(mContext, this);
	}
	
	public void setListener(IReplayKitListener listener)
	{
		mListener = listener;
	}
	
	//*****************************************************************************
	// Public Methods
	//*****************************************************************************
	
	public void initialise()
	{
		// No setup work is done, so initialisation reports success at once.
		onInitialiseSuccess();
	}
	
	public void setIsAppAudioPriorityOverMicrophone(boolean value) {
		mPrioritiseAppAudioWhenUsingMicrophone = value;
	}
	
	public boolean isRecordingApiAvailable() {
		// API 21 is the level that gates starting, stopping, previewing and discarding here.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}
	
	public void setMicrophoneStatus(boolean enable) {
		mMicrophoneEnabled = enable;
	}
	
	public void setRecordingUIVisibility(boolean visible) {
		Log.e(TAG, "Not yet implemented on Android");
	}
	
	/**
	 * Public preparation only: results go to onPrepareRecordingSuccess or
	 * onPrepareRecordingFailed, and no recording is started.
	 */
	public void prepareRecording()
	{
		prepareRecordingInternal(new IPrepareRecordingListener() {
			@Override
			public void onPrepareSuccess() {
				Log.d(TAG, "Prepare recording successful");
				onPrepareRecordingSuccess();
			}
			
			@Override
			public void onPrepareFailed(String error) {
				Log.e(TAG, "Prepare recording failed with error : " + error);
				onPrepareRecordingFailed(error);
			}
		});
	}
	
	private void prepareRecordingInternal(IPrepareRecordingListener listener)
	{
		prepareListeners.add(listener);
		// Only the first queued listener starts the flow; later calls just wait for the same
		// outcome. Example: prepareRecording and then startRecording before consent returns leaves
		// two listeners, both notified once.
		if(prepareListeners.size() == 1)
		{
			// Microphone flag captured now, so the denial message matches the permissions that
			// were actually requested even if setMicrophoneStatus changes meanwhile.
			final boolean isMicEnabled = mMicrophoneEnabled;
			ArrayList<String> permissions = getRequiredPermissions(isMicEnabled);
			// The previous recording file is deleted on a background thread before a new session
			// begins.
			discardRecordingAsync();
			
			// Runtime permissions come first, then screen-capture consent; every outcome ends in
			// notifyPrepareRecordingListeners.
			PermissionRequestFragment.requestPermissions(mContext, permissions, new IPermissionRequestCallback() {
				@Override
				public void onPermissionGrant() {
					requestScreenRecordingPermissionFragment(new IScreenRecorderPermissionRequestCallback() {
						@Override
						public void onScreenRecordingPermissionGranted(Intent result) {
							// Cached so the next preparation reuses this grant instead of asking
							// again.
							screenRecordingPermissionIntentData = result;
							notifyPrepareRecordingListeners(null);
						}
						
						@Override
						public void onScreenRecordingPermissionDenied(String message) {
							notifyPrepareRecordingListeners(message);
						}
					});
				}
				
				@Override
				public void onPermissionDeny() {
					// When the microphone is off, or its permission is held, the reason falls back
					// to UNKNOWN.
					String message = getPermissionDeniedForRecordingMessage(isMicEnabled);
					notifyPrepareRecordingListeners(message);
				}
			});
		}
	}
	
	public void startRecording(int preferredQuality, float bitRateFactor)
	{
		// Uses the current microphone setting and the default service message.
		startRecording(mMicrophoneEnabled, preferredQuality, bitRateFactor, "Recording is in progress");
	}
	
	public void startRecording(boolean isMicEnabled, int preferredQuality, float bitRateFactor)
	{
		startRecording(isMicEnabled, preferredQuality, bitRateFactor, "Recording is in progress");
	}
	
	public void startRecording(boolean isMicEnabled , int preferredQuality , float bitRateFactor , String recordingServiceMessage){
	
		// Rejects the call while a recording runs or an earlier start is still preparing; no
		// callback fires in that case.
		if(isRecording() || startRecordingRequestProcessing){
			Log.d(TAG, "Already recording in progress!");
			return;
		}
		
		if(!startRecordingRequestProcessing){
			startRecordingRequestProcessing = true;
		}
		
		// Recording starts only after preparation; a failed preparation reaches the listener as a
		// recording failure, not a prepare failure.
		prepareRecordingInternal(new IPrepareRecordingListener() {
			@Override
			public void onPrepareSuccess() {
				Log.d(TAG,"[Start Recording] onPrepareSuccess");
				// Cleared before starting, so a later start is accepted once this one completes or
				// fails.
				startRecordingRequestProcessing = false;
				startRecordingInternal(isMicEnabled , preferredQuality , bitRateFactor , recordingServiceMessage);
			}
			
			@Override
			public void onPrepareFailed(String error) {
				Log.e(TAG, "Failed while preparing for recording : " + error);
				startRecordingRequestProcessing = false;
				onRecordingFailed(error);
			}
		});
	}
	
	/**
	 * A null or empty message means success; each queued listener gets the same outcome, then the
	 * queue is emptied.
	 */
	private void notifyPrepareRecordingListeners(String errorMessage)
	{
		Log.d(TAG, "Notifying prepare recording listeners..." + errorMessage);
        if(prepareListeners.size() > 0)
        {
			for(IPrepareRecordingListener listener: prepareListeners)
			{
				if(errorMessage == null || errorMessage == "")
					listener.onPrepareSuccess();
				else
					listener.onPrepareFailed(errorMessage);
			}
		}
		
		// Emptying the queue lets the next prepare call start a fresh permission flow.
		prepareListeners.clear();
	}
	
	private void startRecordingInternal(boolean isMicEnabled , int preferredQuality , float bitRateFactor , String recordingServiceMessage) {
		
		Log.d(TAG, "Start Recording");
		
		if (isRecordingApiAvailable()) {
			mRecordingServiceMessage = recordingServiceMessage;
			// The consent Intent obtained during preparation is passed to the controller with the
			// audio priority and service message.
			screenRecorderController.startRecording(isMicEnabled, preferredQuality, bitRateFactor, screenRecordingPermissionIntentData, mPrioritiseAppAudioWhenUsingMicrophone , recordingServiceMessage);
		} else{
			// API_UNAVAILABLE is the failure reason delivered to the listener.
			onRecordingFailed("API_UNAVAILABLE");
		}
	}
	
	public void stopRecording()
	{
		Log.d(TAG, "Stop Recording");
		if (isRecordingApiAvailable())
		{
			if(screenRecorderController!=null)screenRecorderController.stopRecording();
		} else {
			// Below API 21 the failure goes straight to the listener, bypassing onRecordingFailed,
			// so mRecordingPath is left unchanged.
			if(mListener!=null) mListener.onRecordingFailed("API_UNAVAILABLE");
		}
	}
	
	public boolean isRecording()
	{
		if(screenRecorderController!=null)
			return screenRecorderController.isRecording();
		return false;
	}
	
	public boolean isPreviewAvailable()
	{
		return mRecordingPath != null;
	}
	
	public boolean previewRecording()
	{
		if(!isRecordingApiAvailable())
			return false;
		
		if (mRecordingPath != null)
		{
			final Context context = mContext;
			File recordedFile = new File(mRecordingPath);
			// The file is exposed through the app's FileProvider with a temporary read grant, so a
			// viewer app can open a private path.
			Uri contentUri = FileProvider.getUriForFile(mContext, Helper.getFileProviderAuthorityName(mContext), recordedFile);
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(contentUri, "video/mp4");
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// Asks the player to stay open after playback ends.
			intent.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, false);
			// startActivity is posted to the activity's UI thread; true means the launch was
			// queued, not that a viewer opened.
			Runnable r = new Runnable() {
				@Override
				public void run() {
					context.startActivity(intent);
				}
			};
			
			((Activity)context).runOnUiThread(r);
			return true;
		}
		else
		{
			Log.e(TAG, "No recording found!");
			return false;
		}
	}
	
	public void hideCameraPreview() {
	}

	public boolean showCameraPreviewAt(int posX, int posY) {
		return false;
	}
	

	public boolean discardRecording()
	{
		if (isRecordingApiAvailable() && mRecordingPath != null)
		{
			File recordedFile   = new File(mRecordingPath);
			// Files under shared external storage are removed through MediaStore so the gallery
			// index stays in step; other paths are deleted directly.
			if (mRecordingPath.contains(Environment.getExternalStorageDirectory().getAbsolutePath()))
			{
				Helper.deleteFileFromMediaStore(mContext, recordedFile);
			}
			else{
				if (recordedFile.exists())
				{
					recordedFile.delete();
				}
			}
			// The path is cleared whether or not a file was deleted, so no preview is offered
			// afterwards.
			mRecordingPath = null;
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public String getRecordingPath(){
		return mRecordingPath;
	}
	
	/**
	 * Runs discardRecording off the calling thread, which reads and clears mRecordingPath from
	 * that background thread.
	 */
	private void discardRecordingAsync()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				discardRecording();
			}
		}).start();
	}
	
	private void requestScreenRecordingPermissionFragment(IScreenRecorderPermissionRequestCallback listener){
		// The first consent shows a fragment over the activity content, which delivers the result
		// to the listener; later calls reuse the cached grant.
		if (screenRecordingPermissionIntentData == null)
		{	
			screenRecorderPermissionFragment = new ScreenRecorderPermissionFragment();
			FragmentTransaction transaction = ((Activity) mContext).getFragmentManager().beginTransaction();
			transaction.add(android.R.id.content, screenRecorderPermissionFragment);
			screenRecorderPermissionFragment.setListener(listener);
			transaction.commit();
		}
		else
		{
			// create a clone of the original intent data
			if(listener != null)
				listener.onScreenRecordingPermissionGranted((Intent) screenRecordingPermissionIntentData.clone());
		}
	}

	//*****************************************************************************
	// IRecordingListener Overrides
	//*****************************************************************************
	
	public void onInitialiseSuccess(){
		if(mListener != null)mListener.onInitialiseSuccess();
	}
	
	public void onInitialiseFailed(String errorMessage){
		if(mListener != null) {
			mListener.onInitialiseFailed(errorMessage);
		}
	}
	
	@Override
	public void onRecordingStarted() {
		Log.d("ReplayKitHandler", "On recording started.");
		if(mListener != null)mListener.onRecordingStarted();
	}
	
	@Override
	public void onRecordingStopped() {
		Log.d("ReplayKitHandler", "On recording stopped.");
		if(mListener != null)mListener.onRecordingStopped();
	}
	
	@Override
	public void onRecordingAvailable(String path) {
		Log.d("ReplayKitHandler", "onRecordingAvailable : " + path);
		// Stored before forwarding, so a listener can call preview, share or save straight away.
		mRecordingPath = path;
		if(mListener != null)mListener.onRecordingAvailable(path);
	}
	
	@Override
	public void onRecordingFailed(String errorMessage) {
		Log.d("ReplayKitHandler", "onRecordingFailed : " + errorMessage);
		// A failure clears any earlier path, so an old file is no longer offered for preview.
		mRecordingPath = null;
		if(mListener != null)mListener.onRecordingFailed(errorMessage);
	}
	
	public void onPreviewSaveSuccess() {
		Log.d("ReplayKitHandler", "On preview save success");
		if(mListener != null)mListener.onPreviewSaveSuccess();
	}
	
	public void onPreviewSaveFailed(String errorMessage) {
		Log.d("ReplayKitHandler", "On preview save failed : " + errorMessage);
		if(mListener != null)mListener.onPreviewSaveFailed(errorMessage);
	}
	
	public void onPrepareRecordingSuccess() {
		Log.d("ReplayKitHandler", "On prepare recording success");
		if(mListener != null)mListener.onPrepareRecordingSuccess();
	}
	
	public void onPrepareRecordingFailed(String errorMessage) {
		Log.d("ReplayKitHandler", "On prepare recording failed : " + errorMessage);
		if(mListener != null)mListener.onPrepareRecordingFailed(errorMessage);
	}
	
	//*****************************************************************************
	// Preview Methods
	//*****************************************************************************
	
	public void savePreviewRecordingToGallery(String fileName) {
		// Without a recording this reports PREVIEW_UNAVAILABLE; an empty name becomes a string of
		// digits from System.currentTimeMillis().
		if (mRecordingPath == null || mRecordingPath.equals("")) {
			onPreviewSaveFailed("PREVIEW_UNAVAILABLE");
			return;
		}
		
		if (fileName == null || fileName.equals(""))
		{
			fileName = "" + System.currentTimeMillis();
		}
		
		final Context context = mContext;
		// On Android 10 and later the video is inserted into MediaStore under Movies/<app name>
		// with no storage permission; older versions ask for WRITE_EXTERNAL_STORAGE, copy into a
		// folder and trigger a media scan.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Video.Media.TITLE, fileName);
			values.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
			values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
			// The entry stays pending while bytes are copied so other apps do not see a partial
			// video; a failed copy deletes the entry, and the finally block clears the flag.
			values.put(MediaStore.Video.Media.IS_PENDING, 1);
			values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/" + Helper.getApplicationName(mContext));
			// This Uri is used for the write, for deletion on failure and for the final pending
			// update.
			Uri uri = mContext.getContentResolver().insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
			try {
				File file = new File(mRecordingPath);
				FileInputStream in = new FileInputStream(file);
				ParcelFileDescriptor pfd = mContext.getContentResolver().openFileDescriptor(uri, "w");
				FileOutputStream outputStream = new FileOutputStream(pfd.getFileDescriptor());
				// Copies in 2048-byte chunks; the loop ends when read reports the end of the file.
				byte[] buff = new byte[2048];
				int len;
				while ((len = in.read(buff)) > 0) {
					outputStream.write(buff,0,len);
				}
				outputStream.close();
				in.close();
				pfd.close();
				
				onPreviewSaveSuccess();
			}catch (Exception e) {
				mContext.getContentResolver().delete(uri, null, null);
				onPreviewSaveFailed("UNKNOWN");
				e.printStackTrace();
			}finally {
				// values is reused, so it is cleared and the update changes only IS_PENDING.
				values.clear();
				values.put(MediaStore.Video.Media.IS_PENDING, 0);
				mContext.getContentResolver().update(uri, values, null, null);
			}
		}
		else {
			final String updatedFileName = fileName;
			Helper.requestPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, "Need external storage access for saving video to gallery", new IPermissionRequestCallback() {
				@Override
				public void onPermissionGrant() {
					// The destination folder is created if missing; the copy is named fileName
					// plus .mp4 and scanned so the gallery lists it.
					String folder = Helper.getRecordingsFolder(context, true);
					File folderPath = new File(folder);
					folderPath.mkdirs();
					File srcFile = new File(mRecordingPath);
					File destinationFile = new File(folder + "/" + updatedFileName + ".mp4");
					Helper.copyFile(srcFile, destinationFile);
					Helper.scanMedia(context, destinationFile.getAbsolutePath());
					onPreviewSaveSuccess();
				}
				
				@Override
				public void onPermissionDeny() {
					showMessage("Need external storage permission for saving video to gallery : STORAGE_PERMISSION_UNAVAILABLE");
					onPreviewSaveFailed("STORAGE_PERMISSION_UNAVAILABLE");
				}
			});
		}
	}
	
	/**
	 * With no recording nothing happens and no callback fires.
	 */
	public void sharePreviewRecording(String text, String subject) {
		if (mRecordingPath != null && !mRecordingPath.equals("")) {
			Helper.shareVideo(mContext, mRecordingPath, text, subject);
		}
	}
	
	//*****************************************************************************
	// Misc
	//*****************************************************************************
	
	public void showMessage(final String message) {
		// Only logs at warning level; no UI is shown.
		Log.w(TAG, message);
	}
	
	//*****************************************************************************
	// Private Methods
	//*****************************************************************************
	
	private ArrayList<String> getRequiredPermissions(boolean isMicEnabled) {
		
		// RECORD_AUDIO is the only permission requested here; with the microphone off the list is
		// empty.
		ArrayList<String> requiredPermissions = new ArrayList<>();
		// if microphone use is enabled
		if (isMicEnabled) {
			requiredPermissions.add(Manifest.permission.RECORD_AUDIO);
		}
		return requiredPermissions;
	}
	
	private void onPermissionGrantForRecording(final boolean isMicEnabled, final int preferredQuality, final float bitRateFactor)
	{
		requestScreenRecordingPermissionFragment(new IScreenRecorderPermissionRequestCallback() {
			@Override
			public void onScreenRecordingPermissionGranted(Intent result) {
				screenRecordingPermissionIntentData = result;
			}
			
			@Override
			public void onScreenRecordingPermissionDenied(String message) {
				onRecordingFailed(message);
			}
		});
	}
	
	/**
	 * RECORD_AUDIO is checked again after a denial to name the microphone as the cause; any other
	 * denial gives UNKNOWN.
	 */
	private String getPermissionDeniedForRecordingMessage(boolean isMicEnabled) {
		String errorMessage = "UNKNOWN";
		// if microphone is enabled and permission is not grant, then give mic permission error
		if (isMicEnabled && !Helper.hasPermissions(mContext, Manifest.permission.RECORD_AUDIO)) {
			errorMessage = "MICROPHONE_PERMISSION_UNAVAILABLE";
		}
		return errorMessage;
	}
}
