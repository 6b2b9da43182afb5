package com.priterex.replaykit.interfaces;

/**
 * Outcome of a runtime permission request: granted when every permission asked for is held.
 */
public interface IPermissionRequestCallback {
	void onPermissionGrant();

	void onPermissionDeny();
}
