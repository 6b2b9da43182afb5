/*
 * Robolectric tests of the GCM plug-in. Without Play services, Initialize shows an error dialog
 * and registration sends Unity nothing. With the gms package installed, RegisterID sends the id
 * and then an end message, or only the end message with an error. A GCM broadcast goes through
 * GcmBroadcastReceiver into GcmIntentService and comes out as a notification. setUp clears the
 * plug-in singleton and the recorded Unity messages, so no test sees another's state.
 */
package com.alnovex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import com.unity3d.player.UnityMiniGolfKingActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class GcmPushTest {
    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Resets the singleton field, so each test starts with a fresh GcmPlugin.
        Host.reset(GcmPlugin.class, "s_instance");
        Host.clearUnity();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(UnityMiniGolfKingActivity.class).setup().get();
    }

    @Test
    public void withoutPlayServicesInitializeShowsErrorDialogAndRegisterDoesNothing() throws Exception {
        GcmPlugin.GetInstance().Initialize(activity);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        GcmPlugin.GetInstance().RegisterID("sender", "Obj", "OnId", "OnEnd");
        // The sleep and idle give any background registration time to post a result, so the empty
        // checks below are meaningful.
        Thread.sleep(100);
        Host.idle();
        assertNull(GcmPlugin.GetInstance().MainActivity());
        assertTrue(Host.unity().isEmpty());
    }

    @Test
    public void registerSendsTheIdThenTheEndOrOnlyTheError() throws Exception {
        // Makes Play services appear installed for this test only.
        Host.installPackage("com.google.android.gms");
        GcmPlugin.GetInstance().Initialize(activity);
        GcmPlugin.GetInstance().RegisterID("sender", "Obj", "OnId", "OnEnd");
        Host.await(() -> Host.unity().size() == 2);
        // The id must be at least 40 word characters or hyphens.
        assertTrue(Host.unity().get(0).matches("Obj, OnId, [\\w-]{40,}"));
        assertEquals("Obj, OnEnd, ", Host.unity().get(1));

        Host.clearUnity();
        // An empty sender gives no id message, only the end message carrying
        // "Error:INVALID_SENDER".
        GcmPlugin.GetInstance().RegisterID("", "Obj", "OnId", "OnEnd");
        Host.await(() -> Host.unity().size() == 1);
        assertEquals(Arrays.asList("Obj, OnEnd, Error:INVALID_SENDER"), Host.unity());
    }

    /**
     * Clears earlier notifications so the result holds only this message's. The broadcast is
     * limited to the app's package, and the receiver starts the service wakefully. The test runs
     * the started service by hand, then waits until the wake lock is released, which happens once
     * the service completes the wakeful intent.
     */
    private List<Notification> receive(Intent message) throws Exception {
        Host.cancelAll();
        app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()));
        Host.idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
        Host.await(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
        return Host.notifications();
    }

    @Test
    public void gcmMessageReachesTheServiceAndBecomesANotification() throws Exception {
        Notification n = receive(new Intent().putExtra("Title", "Chest").putExtra("Message", "Local_Push_Text_G")).get(0);
        assertEquals("Chest", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The message key is expected to come out as the text "Text G", not the key itself.
        assertEquals("Text G", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The lower-case keys are accepted too, and plain text passes through unchanged.
        n = receive(new Intent().putExtra("contentTitle", "Gift").putExtra("message", "raw text")).get(0);
        assertEquals("Gift", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("raw text", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // A message with a title but no text posts no notification.
        assertTrue(receive(new Intent().putExtra("Title", "No message")).isEmpty());
    }
}
