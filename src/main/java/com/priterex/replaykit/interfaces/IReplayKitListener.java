package com.priterex.replaykit.interfaces;

/**
 * Receives every ReplayKit event that is reported to the game.
 */
public interface IReplayKitListener extends IRecordingListener {
	void onInitialiseSuccess();

	void onInitialiseFailed(String errorMessage);

	void onPreviewSaveSuccess();

	void onPreviewSaveFailed(String errorMessage);

	void onPrepareRecordingSuccess();

	void onPrepareRecordingFailed(String errorMessage);
}
