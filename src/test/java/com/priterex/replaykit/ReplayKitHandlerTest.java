/*
 * Drives the ReplayKitHandler singleton through a Robolectric activity, answering permission and
 * screen-capture requests as the system would. Each result is checked through the Unity messages
 * Host collects from standard output. Preparing asks for the microphone permission only when
 * microphone use is on, and several prepares waiting on one request all finish from its single
 * answer. The last test feeds in a finished recording file and follows it through preview, saving
 * to the media store, sharing and discarding.
 */
package com.priterex.replaykit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.priterex.replaykit.utils.Helper;
import com.unity3d.player.UnityMiniGolfKingActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class ReplayKitHandlerTest {
    private Activity activity;
    private ReplayKitHandler kit;

    @Before
    public void setUp() throws Exception {
        // Nulling INSTANCE makes getInstance return a new handler. Clearing the collected Unity
        // messages after the activity opens leaves only this test's messages in Host.unity().
        Host.reset(ReplayKitHandler.class, "INSTANCE");
        activity = Robolectric.buildActivity(UnityMiniGolfKingActivity.class).setup().get();
        kit = ReplayKitHandler.getInstance();
        Host.clearUnity();
    }

    /**
     * Idles first so the handler's request has been started, then answers the pending
     * screen-capture request with RESULT_OK and a capture intent. It idles again to run the
     * handler's callback.
     */
    private void grantScreenCapture() {
        Host.idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent("capture-granted"));
        Host.idle();
    }

    @Test
    public void initialiseReachesUnity() {
        kit.initialise();
        assertEquals(Collections.singletonList("ReplayKit, OnReplayKitInitialiseSuccess, "), Host.unity());
    }

    @Test
    public void prepareWithTheMicrophoneRefusedOrTheDialogInterruptedFails() {
        kit.setMicrophoneStatus(true);
        kit.prepareRecording();
        // The first request is refused, and the second gets an empty answer, which Host treats as
        // an interrupted dialog. Both are reported as the microphone being unavailable.
        Host.answerPermissions(activity, false);
        kit.prepareRecording();
        Host.answerPermissions(activity);
        assertEquals(Collections.nCopies(2, "ReplayKit, OnReplayKitPrepareRecordingFailed, MICROPHONE_PERMISSION_UNAVAILABLE"), Host.unity());
    }

    @Test
    public void queuedPreparesAskOnceThenStartRecording() {
        kit.setMicrophoneStatus(true);
        kit.prepareRecording();
        kit.prepareRecording();
        // One permission answer and one capture grant settle both queued prepares: no further
        // request is pending afterwards, and each prepare reports finished.
        Host.answerPermissions(activity, true);
        grantScreenCapture();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Arrays.asList("ReplayKit, OnReplayKitPrepareRecordingFinished, ",
                "ReplayKit, OnReplayKitPrepareRecordingFinished, "), Host.unity());

        // The recorder is set up with the granted capture intent; the host has no media projection
        // service, so the system's answer to that intent is no projection.
        Host.clearUnity();
        kit.startRecording(1, 1.0f);
        Host.idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Collections.singletonList("ReplayKit, OnReplayKitRecordingFailed, SCREEN_RECORDING_PERMISSION_UNAVAILABLE"), Host.unity());
        assertFalse(kit.isRecording());
    }

    @Test
    public void withoutTheMicrophoneOnlyScreenCaptureIsAskedAndARefusalFails() {
        kit.prepareRecording();
        Host.idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The request carries no permission names, so without the microphone the first request
        // made is the screen-capture one, not a permission request.
        assertNull(request.intent.getStringArrayExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        Host.idle();
        assertEquals(Collections.singletonList("ReplayKit, OnReplayKitPrepareRecordingFailed, SCREEN_RECORDING_PERMISSION_UNAVAILABLE"), Host.unity());
    }

    @Test
    public void availableRecordingPreviewSaveShareDiscard() throws Exception {
        File folder = new File(Helper.getRecordingsFolder(activity, false));
        folder.mkdirs();
        File clip = new File(folder, "Recording_1.mp4");
        Files.write(clip.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // Handing the file's path to onRecordingAvailable is what makes a preview available.
        kit.onRecordingAvailable(clip.getPath());
        assertTrue(kit.isPreviewAvailable());

        assertTrue(kit.previewRecording());
        Host.idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The clip is opened for viewing through a content Uri rather than a file path, with type
        // video/mp4.
        assertEquals("content", view.getData().getScheme());
        assertEquals("video/mp4", view.getType());

        Host.clearUnity();
        kit.savePreviewRecordingToGallery("clip");
        assertEquals(Collections.singletonList("ReplayKit, OnReplayKitPreviewSaveSuccess, "), Host.unity());
        // The save is checked through the content resolver's first insert: the display name comes
        // from the argument and the relative path lies under Movies.
        android.content.ContentValues saved = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("clip", saved.getAsString(MediaStore.Video.Media.DISPLAY_NAME));
        assertEquals("Movies/MiniGolf King", saved.getAsString(MediaStore.Video.Media.RELATIVE_PATH));

        // The first argument becomes the EXTRA_TEXT of the send intent wrapped in the chooser.
        kit.sharePreviewRecording("Watch", "My shot");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", send.getType());
        assertEquals("Watch", send.getStringExtra(Intent.EXTRA_TEXT));

        // Discarding deletes the file and clears the preview, so isPreviewAvailable turns false.
        assertTrue(kit.discardRecording());
        assertFalse(clip.exists());
        assertFalse(kit.isPreviewAvailable());
    }
}
