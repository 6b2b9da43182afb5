package com.alterix.plugins;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Headless fragment that asks for the permissions named under "PermissionNames" in its arguments
 * and reports each answer to the listener, then removes itself.
 */
public class PermissionFragment extends Fragment
{
	private static final int REQUEST_CODE = 1;

	private final Activity activity;
	private final AndroidPermission.IPermissionRequestResult listener;

	public PermissionFragment(Activity activity, AndroidPermission.IPermissionRequestResult listener)
	{
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestPermissions(getArguments().getStringArray("PermissionNames"), REQUEST_CODE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		for (int i = 0; i < permissions.length; i++)
		{
			String permission = permissions[i];
			if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED)
			{
				listener.onBtnOK(permission);
			}
			// Refused: the system will no longer ask when it shows no rationale.
			else if (listener instanceof AndroidPermission.IPermissionRequestResult2
					&& !activity.shouldShowRequestPermissionRationale(permission))
			{
				((AndroidPermission.IPermissionRequestResult2) listener).onBtnDontAskAgain(permission);
			}
			else
			{
				listener.onBtnCancel(permission);
			}
		}
		activity.getFragmentManager().beginTransaction().remove(this).commit();
	}
}
