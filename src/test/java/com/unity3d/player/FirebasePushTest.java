/*
 * Feeds messages straight into MyFirebaseMessagingService and checks the notifications it posts.
 * Title and body keys are turned into display texts, an unknown title passes through unchanged,
 * and a value of 0 leaves that field out. A message lacking either field posts nothing. A new
 * token schedules MyFirebaseInstanceIDJobService, whose work starts RegistrationIntentService.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.cpp.RegistrationIntentService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class FirebasePushTest {
    /**
     * Builds a MESSAGING_EVENT intent with a from extra and only the fields given, then runs the
     * service once. It returns the first posted notification, or null when none was posted.
     */
    private static Notification deliver(String title, String body) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender");
        if (title != null) intent.putExtra("title", title);
        if (body != null) intent.putExtra("body", body);
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        List<Notification> posted = Host.notifications();
        return posted.isEmpty() ? null : posted.get(0);
    }

    /**
     * Returns a notification extra as a String, or null when the extra is absent.
     */
    private static String text(Notification n, String key) {
        CharSequence value = n.extras.getCharSequence(key);
        return value == null ? null : value.toString();
    }

    @Test
    public void dataMessageBecomesNotificationWithResolvedTexts() {
        // Keys resolve to display texts, e.g. Local_Push_TitleText_T_1 becomes TitleText T 1; the
        // body's part after | does not show in the text.
        Notification n = deliver("Local_Push_TitleText_T_1", "Local_Push_Text_T_1|Tom;3");
        assertEquals("fcmMiniGolfKing", n.getChannelId());
        assertEquals("TitleText T 1", text(n, Notification.EXTRA_TITLE));
        assertEquals("Text T 1", text(n, Notification.EXTRA_TEXT));
        assertEquals(UnityMiniGolfKingActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void newTokenQueuesTheJobWhoseWorkStartsRegistration() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "t1")).create().startCommand(0, 1);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(MyFirebaseInstanceIDJobService.class.getName(),
                scheduler.getAllPendingJobs().get(0).getService().getClassName());

        // The job's work is run by hand with an intent for RegistrationIntentService, and that
        // service is expected to be started on the application.
        MyFirebaseInstanceIDJobService job = Robolectric.buildService(MyFirebaseInstanceIDJobService.class).create().get();
        job.onHandleWork(new Intent(app, RegistrationIntentService.class));
        assertEquals(RegistrationIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void rawTextZeroFieldsAndMissingKeys() {
        Notification n = deliver("Hello", "Local_Push_Text_G");
        assertEquals("Hello", text(n, Notification.EXTRA_TITLE));
        assertEquals("Text G", text(n, Notification.EXTRA_TEXT));

        // A title of 0 leaves EXTRA_TITLE out; a body of 0 does the same for EXTRA_TEXT below.
        n = deliver("0", "Local_Push_Text_I");
        assertNull(text(n, Notification.EXTRA_TITLE));

        n = deliver("Local_Push_TitleText_J", "0");
        assertEquals("TitleText J", text(n, Notification.EXTRA_TITLE));
        assertNull(text(n, Notification.EXTRA_TEXT));

        // Clearing posted notifications makes a null from deliver mean that the message posted
        // nothing.
        Host.cancelAll();
        assertNull(deliver("Local_Push_TitleText_J", null));
        assertNull(deliver(null, "Local_Push_Text_I"));
    }
}
