/*
 * Opens CustomActivity under Robolectric and checks what it hands to Unity and to the system. This
 * covers its GCM registration, GCM messages turned into text or picture notifications, Kakao
 * login, friends, messages, payments, stories and links, and a scheduled alarm. The static queues
 * listId, listTitle and listContext are shared with the activity. setUp fills them before opening
 * so the tests can see opening clear them and a fired alarm empty them. Results that arrive on
 * other threads are waited for by polling, and main-looper work is run with Host.idle().
 */
package com.simple.customactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import com.alterix.sports.GCMIntentService;
import com.kakao.android.common.KakaoManager;
import com.kakao.api.Kakao;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServers;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomActivityTest {
    private Application app;
    private CustomActivity activity;

    @Before
    public void setUp() throws Exception {
        // KakaoManager keeps its Kakao object in a static field; nulling it gives every test a
        // fresh Kakao object.
        Host.reset(KakaoManager.class, "kakao");
        app = RuntimeEnvironment.getApplication();
        // The package com.google.android.gsf is present before the activity opens; the first test
        // expects opening to start GCMIntentService.
        Host.installPackage("com.google.android.gsf");
        CustomActivity.listId.add(3);
        CustomActivity.listTitle.add("queued before the screen opened");
        CustomActivity.listContext.add("cleared on open");
        activity = Robolectric.buildActivity(CustomActivity.class).setup().get();
        // Messages sent while the activity opened are dropped, so each test's list starts with its
        // own calls.
        Host.clearUnity();
    }

    private void runLegacyGcm(Intent intent) throws Exception {
        // Runs the service's start command directly with flags 0 and start id 1, as the system
        // would for a started service.
        Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
    }

    /** Waits with the main thread left idle: the service builds its notification on its own thread. */
    private Notification awaitNotification() throws Exception {
        // Polls up to 500 times at 20 ms, about ten seconds; if nothing has been posted by then,
        // get(0) fails the test.
        for (int i = 0; i < 500 && Host.notifications().isEmpty(); i++) {
            Thread.sleep(20);
        }
        return Host.notifications().get(0);
    }

    @Test
    public void opensAndItsGcmRegistrationReachesUnity() throws Exception {
        assertSame(activity, UnityPlayer.currentActivity);
        assertTrue(CustomActivity.listTitle.isEmpty());
        // The Kakao object is the same whether it is reached through the application or through
        // the activity.
        assertSame(KakaoManager.getKakao(app), KakaoManager.getKakao(activity));
        // 0 is expected because com.kakao.talk is not installed here.
        assertEquals(0, activity.GetKakaoInstalled());
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());

        runLegacyGcm(registration);
        String id = registration.getStringExtra("registration_id");
        // Registration finishes on another thread, so the test waits for the Unity message
        // carrying the registration id taken from the started intent.
        Host.await(() -> Host.unity().contains("GCMManager, Registeration, " + id));
    }

    @Test
    public void legacyGcmMessagesBecomeTextOrPictureNotifications() throws Exception {
        // The part before // picks the style: 1 gives a big-text notification titled with the rest
        // (Match), and 2 gives a big-picture one. This message uses the keys contentTitle and
        // message; the next one uses Title and Message.
        runLegacyGcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("contentTitle", "1//Match").putExtra("message", "text"));
        Notification n = awaitNotification();
        assertEquals("Match", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("text", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        // StandInServers.start() runs before the picture message, whose notification is expected
        // to carry a 64-pixel-wide picture and a sound Uri.
        StandInServers.start();
        // Cancelling first makes awaitNotification wait for the new notification instead of
        // returning the text one.
        Host.cancelAll();
        runLegacyGcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("Title", "2//Battle").putExtra("Message", "Fight"));
        n = awaitNotification();
        assertEquals("Battle", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Bitmap picture = n.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(64, picture.getWidth());
        assertEquals(Uri.parse("http://cdn.example/push/noti_1.wav"), n.sound);
    }

    @Test
    public void legacyGcmMessagesWithoutATitleOrWithoutATypeDigitAreShownAsText() throws Exception {
        // With no title at all, the message is shown as plain EXTRA_TEXT.
        runLegacyGcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("Message", "No title"));
        assertEquals("No title", awaitNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // An empty or non-digit part before // gives no type, so the whole string, separator
        // included, stays the title.
        for (String title : new String[] {"//Match", "x//Match"}) {
            Host.cancelAll();
            runLegacyGcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("Title", title).putExtra("Message", "text"));
            assertEquals(title, awaitNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        }
    }

    @Test
    public void kakaoCallsReachUnity() throws Exception {
        // Login answers through Unity with JSON carrying the access token, after which the
        // activity reports that tokens are present (1).
        activity.KakaoInit();
        Host.idle();
        assertTrue(Host.unity().get(0).startsWith("KakaoListener, OnLoginComplete, {\"access_token\""));
        assertEquals(1, activity.GetKakaoHasTokens());

        Kakao kakao = KakaoManager.getKakao(app);
        // The third argument decides the listing: true entries come back as OnAppFriend and false
        // ones as OnNonAppFriend, followed by one OnFriendsComplete.
        kakao.addFriend("11", "Ann", true);
        kakao.addFriend("12", "Ben", true);
        kakao.addFriend("13", "Cy", false);
        Host.clearUnity();
        activity.GetLocalUser();
        activity.FriendInit();
        activity.KakaoSendMsg("13", "Play with me");
        activity.RestoresendPaymentInfo(1100f);
        // One idle runs all four calls, and their Unity messages arrive in call order: the local
        // user at 0, friends at 1 to 4, the message at 5 and the payment at 6.
        Host.idle();
        assertTrue(Host.unity().get(0).startsWith("KakaoListener, OnLocalUserComplete, {\"user_id\""));
        assertEquals(Arrays.asList("KakaoListener, OnAppFriend, {\"user_id\":\"11\",\"nickname\":\"Ann\"}",
                "KakaoListener, OnAppFriend, {\"user_id\":\"12\",\"nickname\":\"Ben\"}",
                "KakaoListener, OnNonAppFriend, {\"user_id\":\"13\",\"nickname\":\"Cy\"}",
                "KakaoListener, OnFriendsComplete, success"), Host.unity().subList(1, 5));
        assertTrue(Host.unity().get(5).startsWith("KakaoListener, OnSendMessageComplete, {\"receiver_id\":\"13\""));
        assertEquals("InAppManager, KakaoSendPaymentInfoComplete, Success", Host.unity().get(6));

        File picture = new File(activity.getCacheDir(), "story.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.PostStory(picture.getPath());
        Host.idle();
        Intent story = shadowOf(activity).getNextStartedActivity();
        assertEquals(KakaoPostStoryActivity.class.getName(), story.getComponent().getClassName());
        // Building the story activity from the started intent checks that it can be set up from
        // that intent.
        Robolectric.buildActivity(KakaoPostStoryActivity.class, story).setup();

        Host.clearUnity();
        // After logout the same calls fail: the local user gets invalid_grant, SetsendPaymentInfo
        // reports the amount as 1100.0, and Restore reports Error. A new KakaoInit then logs in
        // again before unregistering.
        activity.KakaoLogout();
        activity.GetLocalUser();
        activity.SetsendPaymentInfo(1100f);
        activity.RestoresendPaymentInfo(1100f);
        Host.idle();
        activity.KakaoInit();
        activity.KakaoUnRegister();
        Host.idle();
        assertEquals("KakaoListener, OnLogoutComplete, success", Host.unity().get(0));
        assertEquals("KakaoListener, OnLocalUserError, invalid_grant", Host.unity().get(1));
        assertEquals("InAppManager, KakaoSendPaymentInfoError, 1100.0", Host.unity().get(2));
        assertEquals("InAppManager, KakaoSendPaymentInfoComplete, Error", Host.unity().get(3));
        assertTrue(Host.unity().get(4).startsWith("KakaoListener, OnLoginComplete, "));
        assertEquals("KakaoListener, OnUnRegisterComplete, success", Host.unity().get(5));
    }

    @Test
    public void linksOpenKakaoTalkOrSayItIsNotInstalled() throws Exception {
        activity.SendLink("http://game.example/join", "Join me", "MiniGolf");
        Host.idle();
        assertEquals("Not installed KakaoTalk.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ResolveInfo kakaoTalk = new ResolveInfo();
        kakaoTalk.activityInfo = new ActivityInfo();
        kakaoTalk.activityInfo.packageName = "com.kakao.talk";
        kakaoTalk.activityInfo.name = "com.kakao.talk.Link";
        // Registering a resolver for the kakaolink VIEW intent lets both link calls start an
        // activity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("kakaolink://sendurl")), kakaoTalk);
        activity.SendLink("http://game.example/join", "Join me", "MiniGolf");
        activity.SendApp("http://game.example/app", "Play", "MiniGolf");
        Host.idle();
        // getNextStartedActivity hands back the latest start first, so SendApp's intent is read
        // before SendLink's.
        Uri app = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("app", app.getQueryParameter("type"));
        // The metainfo JSON escapes the slashes of the execute URL as \/.
        assertTrue(app.getQueryParameter("metainfo").contains("\"executeurl\":\"kakaoLinkTest:\\/\\/starActivity\""));
        Uri link = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("kakaolink", link.getScheme());
        assertEquals("http://game.example/join", link.getQueryParameter("url"));
        assertEquals("Join me", link.getQueryParameter("msg"));
        assertEquals("com.alterix.minigolfking", link.getQueryParameter("appid"));
        assertEquals("link", link.getQueryParameter("type"));
    }

    @Test
    public void alarmPostsTheQueuedTexts() throws Exception {
        // Schedules an alarm with a delay of 5 and notification id 7. Sending the alarm's
        // PendingIntent by hand and idling posts that notification.
        activity.Alarm(5, "Title", "Text", 7);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        Host.idle();
        Notification n = shadowOf(Host.notificationManager()).getNotification(7);
        assertEquals("Title", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Text", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Firing the alarm empties listId, including the entry setUp queued.
        assertEquals(Collections.emptyList(), CustomActivity.listId);

        activity.Alarm(5, "Title", "Text", 8);
        // cancelNotification removes the pending alarm for id 8, leaving none scheduled.
        activity.cancelNotification();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }
}
