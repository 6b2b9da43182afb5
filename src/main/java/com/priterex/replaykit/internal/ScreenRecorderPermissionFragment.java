/*
 * Asks for screen-capture consent as soon as the fragment is created. It passes the result intent,
 * or a refusal, to the listener given through setListener. The listener has to be set before the
 * answer comes back, because an answer with no listener is dropped.
 */
package com.priterex.replaykit.internal;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import com.priterex.replaykit.interfaces.IScreenRecorderPermissionRequestCallback;

/**
 * Headless fragment that asks the user to allow screen capture and hands the result intent on, or
 * reports the refusal; it removes itself once the answer arrives.
 */
public class ScreenRecorderPermissionFragment extends Fragment {
	private static final int REQUEST_CODE = 2;

	private IScreenRecorderPermissionRequestCallback listener;

	public void setListener(IScreenRecorderPermissionRequestCallback listener) {
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MediaProjectionManager manager = (MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		// The system prompt answers through this fragment's onActivityResult.
		startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Removes itself before reporting, whatever the answer, so each fragment serves one
		// request.
		getFragmentManager().beginTransaction().remove(this).commit();
		if (listener == null) {
			return;
		}
		// Needs both RESULT_OK and a non-null intent, because that intent is what
		// ScreenRecorderController turns into a projection.
		if (resultCode == Activity.RESULT_OK && data != null) {
			listener.onScreenRecordingPermissionGranted(data);
		} else {
			listener.onScreenRecordingPermissionDenied("SCREEN_RECORDING_PERMISSION_UNAVAILABLE");
		}
	}
}
