package com.priterex.replaykit.interfaces;

/**
 * Events of the screen recorder.
 */
public interface IRecordingListener {
	void onRecordingStarted();

	void onRecordingStopped();

	void onRecordingAvailable(String path);

	void onRecordingFailed(String errorMessage);
}
