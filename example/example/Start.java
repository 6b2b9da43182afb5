// The start: Robolectric plays Android and opens the game screen from the launcher; this class
// plays the game's scripts, calling the plug-ins as they do. What Unity receives is printed by the
// UnityPlayer stand-in, and the notifications shown are printed here.
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.alterix.plugins.LocalPush;
import com.alterix.plugins.Utility;
import com.priterex.replaykit.ReplayKitHandler;
import com.unity3d.player.MyFirebaseMessagingService;
import com.unity3d.player.UnityMiniGolfKingActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServers;

/**
 * Runs under Robolectric, so every Android call below goes to simulated system services whose
 * state the shadowOf calls read and change.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        // Called before anything else, so whatever it sets up is in place when the game screen and
        // the plug-ins are created.
        StandInServers.start();
        // An installed app is signed: the host's package gets a signing certificate.
        shadowOf(game().getPackageManager()).getInternalMutablePackageInfo(game().getPackageName()).signatures =
                new Signature[] {new Signature("30820122300d06092a864886f70d0101010500")};
        // Builds the activity from the launch intent that the package manager gives for this
        // package, as the launcher would. setup() takes it through create, start and resume.
        Activity game = Robolectric.buildActivity(UnityMiniGolfKingActivity.class,
                game().getPackageManager().getLaunchIntentForPackage(game().getPackageName())).setup().get();
        // Reads the activity that UnityPlayer holds, not the local variable, so the output shows
        // what the player picked up during setup.
        System.out.println("Game screen open: " + UnityPlayer.currentActivity.getClass().getName());

        ReplayKitHandler.getInstance().initialise();

        // The next lines read the earliest alarm and send its PendingIntent by hand, so the
        // notification is delivered without the clock moving. If this call scheduled no alarm,
        // getNextScheduledAlarm returns null and the send throws.
        LocalPush.GetInstance().LocalNotification(game, 60, "Chest", "Your chest is ready", 1000);
        AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        // Idling the main looper runs the work that send() queued, so the notification exists
        // before it is printed.
        shadowOf(Looper.getMainLooper()).idle();
        printNotifications(game);

        // Feeds the messaging service an intent with title and body extras, as a push would.
        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("title", "Local_Push_TitleText_T_1").putExtra("body", "Local_Push_Text_T_1|Tom;3"))
                .create().startCommand(0, 1);
        // Lists every notification posted so far, so the local one shows again next to whatever
        // the push added.
        printNotifications(game);

        System.out.println("Reward gift restored: " + Utility.CheckRestoreRewardGift(game, true, "PLAYER-1"));
    }

    private static Context game() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    /**
     * Prints each notification the shadow manager has recorded, not only the newest. A missing
     * title or text extra prints as "null".
     */
    private static void printNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            System.out.println("Notification [" + n.getChannelId() + "] " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
