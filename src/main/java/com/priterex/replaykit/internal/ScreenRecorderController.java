/*
 * Records the screen into a timestamped mp4 in the app's private Recordings folder and shows an
 * ongoing notification while it records. startRecording needs the consent intent from the capture
 * prompt. It sizes the video from the display and the quality, sets up MediaRecorder, and turns
 * the intent into a MediaProjection. The projection mirrors the screen onto a virtual display that
 * draws into the recorder's surface. recorder, projection and virtualDisplay are shared between
 * start, stop and release. release frees whichever of them exist, so it serves both the failure
 * paths and a normal stop, and isRecording simply checks recorder.
 */
package com.priterex.replaykit.internal;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.priterex.replaykit.interfaces.IRecordingListener;
import com.priterex.replaykit.utils.Helper;

import java.io.File;

/**
 * Records the screen through MediaProjection into an mp4 in the app's own recordings folder, and
 * shows an ongoing notification while it records.
 */
public class ScreenRecorderController {
	private static final String TAG = "ScreenRecorderController";
	/**
	 * Serves as both the channel id and its visible name on Android O and later.
	 */
	private static final String CHANNEL_ID = "ReplayKit";
	/**
	 * A single fixed id, so showNotification replaces the same notification and release cancels
	 * it.
	 */
	private static final int NOTIFICATION_ID = 5151;
	/**
	 * Sets the recorder's frame rate and also enters the bit-rate formula.
	 */
	private static final int FRAME_RATE = 30;
	/** Bits per pixel and frame at a bit-rate factor of 1. */
	private static final float BITS_PER_PIXEL = 0.1f;
	/** Shorter side of the video for quality 0, 1 and 2; any other quality keeps the screen size. */
	private static final int[] QUALITY_SHORT_SIDE = {480, 720, 1080};

	private final Context context;
	private final IRecordingListener listener;
	/**
	 * Non-null from the moment startRecording creates it until release; isRecording depends on
	 * exactly this.
	 */
	private MediaRecorder recorder;
	private MediaProjection projection;
	private VirtualDisplay virtualDisplay;
	/**
	 * Kept after release so stopRecording can report or delete the file; the next start overwrites
	 * it.
	 */
	private String outputPath;

	public ScreenRecorderController(Context context, IRecordingListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public boolean isRecording() {
		return recorder != null;
	}

	/**
	 * MediaRecorder takes one audio source, so only the microphone is recorded, when asked; the
	 * game's own sound is not captured and prioritiseAppAudio has nothing to choose between.
	 */
	public void startRecording(boolean isMicEnabled, int preferredQuality, float bitRateFactor, Intent permissionData,
			boolean prioritiseAppAudio, String recordingServiceMessage) {
		if (permissionData == null) {
			listener.onRecordingFailed("SCREEN_RECORDING_PERMISSION_UNAVAILABLE");
			return;
		}
		try {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			int width = metrics.widthPixels;
			int height = metrics.heightPixels;
			int shortSide = Math.min(width, height);
			// Scales down only, never up. Example: a 1080x2400 screen at quality 1 gives shortSide
			// 1080, and since 720 < 1080 the scale is 0.667, giving 720x1600. At quality 2 the
			// same screen keeps its size because 1080 is not below 1080. A negative quality or one
			// of 3 or more also keeps the screen size.
			if (preferredQuality >= 0 && preferredQuality < QUALITY_SHORT_SIDE.length && QUALITY_SHORT_SIDE[preferredQuality] < shortSide) {
				float scale = QUALITY_SHORT_SIDE[preferredQuality] / (float) shortSide;
				width = Math.round(width * scale);
				height = Math.round(height * scale);
			}
			// Video encoders want even sizes.
			width &= ~1;
			// Clearing the lowest bit rounds down to even, so 1601 becomes 1600.
			height &= ~1;

			File folder = new File(Helper.getRecordingsFolder(context, false));
			folder.mkdirs();
			// Names the file by the current milliseconds, so two starts in the same millisecond
			// would get the same name.
			outputPath = new File(folder, "Recording_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();

			recorder = new MediaRecorder();
			// MediaRecorder needs its sources set before setOutputFormat and its encoders after
			// it. Reordering these calls throws IllegalStateException, which the catch below
			// reports as UNKNOWN.
			if (isMicEnabled) {
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			}
			recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setOutputFile(outputPath);
			recorder.setVideoSize(width, height);
			recorder.setVideoFrameRate(FRAME_RATE);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			// Example: 720x1600 at 30 fps with factor 1 gives 720*1600*30*0.1 = 3,456,000 bits per
			// second; a factor of 2 doubles it.
			recorder.setVideoEncodingBitRate((int) (width * height * FRAME_RATE * BITS_PER_PIXEL * bitRateFactor));
			if (isMicEnabled) {
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			}
			// getSurface further down only works after prepare.
			recorder.prepare();

			MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
			// RESULT_OK is passed because the consent fragment hands on the intent only for that
			// result.
			projection = manager.getMediaProjection(Activity.RESULT_OK, permissionData);
			if (projection == null) {
				// The system did not accept the capture consent.
				release();
				listener.onRecordingFailed("SCREEN_RECORDING_PERMISSION_UNAVAILABLE");
				return;
			}
			// The virtual display has the scaled size and the screen's density, and auto-mirror
			// copies the default display onto the recorder's surface.
			virtualDisplay = projection.createVirtualDisplay("ReplayKit", width, height, metrics.densityDpi,
					DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
			// Starts only once the display feeds the surface, so frames reach the encoder from the
			// start.
			recorder.start();
			showNotification(recordingServiceMessage);
			listener.onRecordingStarted();
		} catch (Exception e) {
			// Any failed step, including prepare, the projection or start, frees whatever was
			// created so far and reports UNKNOWN.
			Log.e(TAG, "Failed to start recording", e);
			release();
			listener.onRecordingFailed("UNKNOWN");
		}
	}

	public void stopRecording() {
		if (recorder == null) {
			return;
		}
		// The path is copied before release, while it is still current. Listeners get stopped
		// first, then available.
		String path = outputPath;
		try {
			recorder.stop();
			release();
			listener.onRecordingStopped();
			listener.onRecordingAvailable(path);
		} catch (RuntimeException e) {
			// stop() fails when no frame was recorded; the file is of no use then.
			Log.e(TAG, "Failed to stop recording", e);
			release();
			new File(path).delete();
			listener.onRecordingFailed("UNKNOWN");
		}
	}

	/**
	 * Each part is freed only when present and then set to null, so repeated calls do nothing
	 * more. The notification is cancelled even if it was never shown.
	 */
	private void release() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		if (virtualDisplay != null) {
			virtualDisplay.release();
			virtualDisplay = null;
		}
		if (projection != null) {
			projection.stop();
			projection = null;
		}
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
	}

	private void showNotification(String message) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// On O and later, a notification needs a channel. The channel is created once at low
		// importance, so it makes no sound.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (manager.getNotificationChannel(CHANNEL_ID) == null) {
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW));
			}
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// Ongoing, so the user cannot swipe it away while recording; it uses the app's icon and
		// label.
		builder.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(Helper.getApplicationName(context))
				.setContentText(message)
				.setOngoing(true);
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}
