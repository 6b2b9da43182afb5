/*
 * Static helpers that let Unity scripts check and request a single Android runtime permission. A
 * request adds a headless fragment to the current Unity activity. The fragment asks the system for
 * the permission when it starts, reports the outcome to Unity through UnitySendMessage, and then
 * removes itself. Both request entry points call hasPermission first, so nothing is asked for a
 * permission that is already granted.
 */
package com.alterix.permissionmanager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class PermissionManager
{
    public static void requestPermission(String permission)
    {
        if(!hasPermission(permission))
            requestPermissionFragment(permission);
    }
    
    /**
     * The toast text is shown only when the system says a rationale is due, which happens after an
     * earlier refusal. The permission request is made in both cases. duration goes straight to
     * Toast.makeText, so it should be Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void showDialogPermission(String permission, String title, int duration)
    {
        // 퍼미션 권한을 가지고 있지 않다면참
        if (!hasPermission(permission))
        {
            // 이전에 권한을 한번 거부한 적이 있는 경우에 실행
            if (UnityPlayer.currentActivity.shouldShowRequestPermissionRationale(permission))
            {
                Toast.makeText(UnityPlayer.currentActivity, title, duration).show();
                
                //퍼미션 팝업 창 요청
                requestPermissionFragment(permission);
                
            } else {
                //퍼미션 팝업창 요청
                requestPermissionFragment(permission);
            }
        } 
    }
    
    
    public static boolean hasPermission(String permission)
    {
        // Checks through the application context, so the result is the app's own grant state for
        // this permission.
        if(UnityPlayer.currentActivity.getApplicationContext().checkCallingOrSelfPermission(permission)
        == PackageManager.PERMISSION_GRANTED){
            return true;
        }
        return false;
    }
    
    /**
     * Each call adds a new fragment. Two calls made before a result arrives give two separate
     * system requests, both with request code 0.
     */
    public static void requestPermissionFragment(String permissionName)
    {
        final FragmentManager fragmentManager = UnityPlayer.currentActivity.getFragmentManager();
        final android.app.Fragment MyFrag= new android.app.Fragment() {
            @Override
            public void onStart() {
                super.onStart();
                // Runs on every start of the fragment, so the request repeats if the fragment is
                // started again before it removes itself.
                requestPermissions(new String[]{permissionName}, 0);
            }
            
            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
            {
                // Messages go to the Unity object named "UnityPermissionManager", which must
                // define OnLog, OnPermit and NotPermit.
                UnityPlayer.UnitySendMessage("UnityPermissionManager", "OnLog", "onRequestPermissionsResult");
                
                if (requestCode == 0)
                {
                    // Only the first result is checked, which matches the single permission asked
                    // for. An empty array, as when the request is interrupted, counts as refused.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {   // 성공했는 경우    
                        UnityPlayer.UnitySendMessage("UnityPermissionManager", "OnPermit", "");
                    }
                    else
                    {   // 실패한 경우
                        UnityPlayer.UnitySendMessage("UnityPermissionManager", "NotPermit", "");
                    }
                }
                
                // Removal happens whatever the request code, so the fragment does not outlive its
                // one result.
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.remove(this);
                ft.commit();
            }
        };
        
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Container id 0 attaches the fragment with no view, so it only hosts the request and its
        // callback.
        ft.add(0, MyFrag);
        ft.commit();
    }
}
