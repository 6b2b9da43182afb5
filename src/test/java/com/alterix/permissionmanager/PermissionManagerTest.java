/*
 * Runs the whole Unity permission flow on one activity. A granted request sends OnLog and then
 * OnPermit to UnityPermissionManager. showDialogPermission shows its reason as a toast only after
 * the system asks for a rationale, and each refusal sends NotPermit. Asking for a permission that
 * is already held sends Unity nothing.
 */
package com.alterix.permissionmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.unity3d.player.UnityMiniGolfKingActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {
    @Test
    public void requestAndDialogEndInUnityWithPermitOrNotPermit() {
        Activity activity = Robolectric.buildActivity(UnityMiniGolfKingActivity.class).setup().get();
        Host.clearUnity();
        // A fresh activity does not hold CAMERA yet.
        assertFalse(PermissionManager.hasPermission(Manifest.permission.CAMERA));

        PermissionManager.requestPermission(Manifest.permission.CAMERA);
        Host.answerPermissions(activity, true);
        assertEquals(Arrays.asList("UnityPermissionManager, OnLog, onRequestPermissionsResult",
                "UnityPermissionManager, OnPermit, "), Host.unity());
        assertTrue(PermissionManager.hasPermission(Manifest.permission.CAMERA));

        Host.clearUnity();
        PermissionManager.showDialogPermission(Manifest.permission.RECORD_AUDIO, "Needs the microphone", 0);
        // No toast on the first ask, because the rationale flag is still unset.
        assertNull(ShadowToast.getLatestToast());
        Host.answerPermissions(activity, false);
        // Sets the flag the system would raise after a refusal, so the next ask shows the reason.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        PermissionManager.showDialogPermission(Manifest.permission.RECORD_AUDIO, "Needs the microphone", 0);
        assertEquals("Needs the microphone", ShadowToast.getTextOfLatestToast());
        Host.answerPermissions(activity, false);
        assertEquals(Arrays.asList("UnityPermissionManager, OnLog, onRequestPermissionsResult",
                "UnityPermissionManager, NotPermit, ",
                "UnityPermissionManager, OnLog, onRequestPermissionsResult",
                "UnityPermissionManager, NotPermit, "), Host.unity());

        Host.clearUnity();
        // CAMERA was granted earlier in the test, so this request has to stay silent even after
        // the looper runs.
        PermissionManager.requestPermission(Manifest.permission.CAMERA);
        Host.idle();
        assertTrue(Host.unity().isEmpty());
    }
}
