package com.priterex.replaykit.interfaces;

import android.content.Intent;

/**
 * Outcome of asking the user to allow screen capture; a grant carries the result intent that
 * starts the media projection.
 */
public interface IScreenRecorderPermissionRequestCallback {
	void onScreenRecordingPermissionGranted(Intent result);

	void onScreenRecordingPermissionDenied(String message);
}
