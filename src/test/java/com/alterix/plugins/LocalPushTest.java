/*
 * Checks the LocalPush plug-in against Robolectric's alarm, notification and account shadows. A
 * scheduled local notification sets an alarm about a minute ahead. Once that alarm's PendingIntent
 * is sent and the main looper idled, it posts on channel MiniGolfKing with the given texts and
 * opens the game activity when tapped. Empty or absent texts, cancelling every alarm and logging
 * the device's com.google account names are covered as well.
 */
package com.alterix.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityMiniGolfKingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {
    private Activity activity;
    private AlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        // LocalPush keeps a static instance; clearing s_instance makes GetInstance build a new
        // one, so each test works with a fresh instance rather than one left by an earlier test.
        Host.reset(LocalPush.class, "s_instance");
        activity = Robolectric.buildActivity(UnityMiniGolfKingActivity.class).setup().get();
        alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Schedules with a delay of 60 and sends the next scheduled alarm's PendingIntent by hand
     * instead of waiting for it. It then idles so the receiver's posted work runs, and returns the
     * first notification posted.
     */
    private Notification fire(String title, String text) throws Exception {
        LocalPush.GetInstance().LocalNotification(activity, 60, title, text, 1000);
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        alarm.operation.send();
        Host.idle();
        return Host.notifications().get(0);
    }

    @Test
    public void scheduledAlarmPostsTheNotification() throws Exception {
        long now = System.currentTimeMillis();
        LocalPush.GetInstance().LocalNotification(activity, 60, "Chest", "Open it", 1000);
        // The 60 is taken as seconds: the trigger must fall between 59,000 and 62,000 ms after the
        // clock read above, e.g. now = 0 with a trigger at 60,000 passes.
        long at = shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime;
        assertTrue(at >= now + 59_000 && at <= now + 62_000);

        Notification n = fire("Chest", "Open it");
        assertEquals("MiniGolfKing", n.getChannelId());
        assertEquals("Chest", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Open it", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(UnityMiniGolfKingActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void emptyFieldsAreLeftOutAndAMissingTextPostsNothing() throws Exception {
        Notification n = fire("", "Open it");
        assertNull(n.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals("Open it", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Clearing posted notifications first means the empty list below proves that this
        // broadcast posted nothing; it carries an id and a title but no text extra.
        Host.cancelAll();
        activity.sendBroadcast(new Intent(activity, AlarmReceiver.class).putExtra("id", 3).putExtra("title", "Chest"));
        Host.idle();
        assertTrue(Host.notifications().isEmpty());
    }

    @Test
    public void cancelAndEmail() {
        LocalPush.GetInstance().LocalNotification(activity, 60, "A", "a", 1000);
        LocalPush.GetInstance().LocalNotification(activity, 120, "B", "b", 1001);
        // Two distinct ids, 1000 and 1001, give two alarms, and one CancelNotification call
        // removes both.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        LocalPush.GetInstance().CancelNotification(activity);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
        shadowOf(AccountManager.get(activity)).addAccount(new Account("other", "com.other"));
        // Only the account of type com.google is expected in the Unity log; the com.other
        // account's name must not appear there.
        LocalPush.GetInstance().GetEmail(activity);
        assertTrue(ShadowLog.getLogsForTag("Unity").stream().anyMatch(l -> l.msg.equals("player@example.com")));
        assertTrue(ShadowLog.getLogsForTag("Unity").stream().noneMatch(l -> l.msg.equals("other")));
    }
}
