package com.priterex.replaykit.interfaces;

/**
 * Outcome of preparing a recording (permissions and screen capture consent).
 */
public interface IPrepareRecordingListener {
	void onPrepareSuccess();

	void onPrepareFailed(String error);
}
