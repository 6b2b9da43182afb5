/*
 * Checks and requests runtime permissions for a given activity and reports results through
 * listener interfaces. The request itself is handed to a fragment, which receives the permission
 * names in its arguments bundle and is added to the activity without a view.
 */
package com.alterix.plugins;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AndroidPermission 
{
	/**
	 * Callback for a request's outcome, called with the permission concerned.
	 */
	interface IPermissionRequestResult
	{
		public void onBtnOK(String permission);
		public void onBtnCancel(String permission);
	}
	
	/**
	 * Adds a callback for a refusal where the user also chose not to be asked again.
	 */
	interface IPermissionRequestResult2 extends IPermissionRequestResult
	{
		public void onBtnDontAskAgain(String permission);
	}
	
	// Permission을 가지고 있는지 확인
	public boolean IsPermission(Activity activity, String permissionName)
	{
		// A null activity counts as not granted rather than throwing.
		if(activity == null)
		{
			return false;
		}
		
		if (activity.checkSelfPermission(permissionName) == PackageManager.PERMISSION_GRANTED)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	
	// Permission을 받자
	public void RequestPermission(Activity activity, String[] permissionNames, IPermissionRequestResult listener)
	{
		// Any null argument makes the call return without asking and without calling the listener.
		if(activity == null || permissionNames == null || listener == null)
		{
			return;
		}
		
		Fragment fragment = new PermissionFragment(activity, listener);
		
		Bundle args = new Bundle();
		args.putStringArray("PermissionNames", permissionNames);
		fragment.setArguments(args);
		
		FragmentManager fragmentManager = activity.getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// Container id 0 adds the fragment without a view.
		fragmentTransaction.add(0, fragment);
		fragmentTransaction.commit();
	}
}
