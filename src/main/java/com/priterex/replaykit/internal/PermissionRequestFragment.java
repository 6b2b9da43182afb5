package com.priterex.replaykit.internal;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.priterex.replaykit.interfaces.IPermissionRequestCallback;
import com.priterex.replaykit.utils.Helper;

import java.util.ArrayList;

/**
 * Headless fragment that asks for the runtime permissions not yet held and removes itself once
 * the answer arrives.
 */
public class PermissionRequestFragment extends Fragment {
	private static final int REQUEST_CODE = 1;

	private String[] permissions;
	private IPermissionRequestCallback callback;

	/**
	 * Grants at once when every permission is already held (an empty list included); otherwise
	 * asks, and grants only when all of them are granted.
	 */
	public static void requestPermissions(Context context, ArrayList<String> permissions, IPermissionRequestCallback callback) {
		ArrayList<String> missing = new ArrayList<>();
		for (String permission : permissions) {
			if (!Helper.hasPermissions(context, permission)) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			callback.onPermissionGrant();
			return;
		}
		PermissionRequestFragment fragment = new PermissionRequestFragment();
		fragment.permissions = missing.toArray(new String[0]);
		fragment.callback = callback;
		((Activity) context).getFragmentManager().beginTransaction().add(fragment, "PermissionRequestFragment").commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestPermissions(permissions, REQUEST_CODE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Every permission asked for needs an answer: an interrupted dialog answers with none.
		boolean granted = grantResults.length == this.permissions.length;
		for (int result : grantResults) {
			granted &= result == PackageManager.PERMISSION_GRANTED;
		}
		getFragmentManager().beginTransaction().remove(this).commit();
		if (granted) {
			callback.onPermissionGrant();
		} else {
			callback.onPermissionDeny();
		}
	}
}
