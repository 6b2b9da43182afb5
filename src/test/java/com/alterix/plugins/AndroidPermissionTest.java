/*
 * Tests AndroidPermission. IsPermission is true only for a granted permission, and false for a
 * null activity. RequestPermission reports one answer per permission in the order asked, and its
 * fragment then removes itself. A refusal reaches a listener that also implements
 * IPermissionRequestResult2 as DontAsk when no rationale is advised, and as Cancel otherwise.
 */
package com.alterix.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.unity3d.player.UnityMiniGolfKingActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class AndroidPermissionTest {
    /**
     * Both listener classes append to this one list, so order and count can be checked together.
     */
    private final List<String> answers = new ArrayList<>();

    /**
     * Implements only the basic interface, so a refusal is always reported as Cancel.
     */
    private class Listener implements AndroidPermission.IPermissionRequestResult {
        public void onBtnOK(String permission) { answers.add("OK " + permission); }
        public void onBtnCancel(String permission) { answers.add("Cancel " + permission); }
    }

    /**
     * The added interface sends a refusal with no rationale to onBtnDontAskAgain.
     */
    private class Listener2 extends Listener implements AndroidPermission.IPermissionRequestResult2 {
        public void onBtnDontAskAgain(String permission) { answers.add("DontAsk " + permission); }
    }

    @Test
    public void isPermissionAnswersForGrantedAndRefused() {
        Activity activity = Robolectric.buildActivity(UnityMiniGolfKingActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(new AndroidPermission().IsPermission(activity, Manifest.permission.RECORD_AUDIO));
        assertFalse(new AndroidPermission().IsPermission(activity, Manifest.permission.CAMERA));
        // A null activity answers false instead of throwing.
        assertFalse(new AndroidPermission().IsPermission(null, Manifest.permission.RECORD_AUDIO));
    }

    @Test
    public void requestReportsEachAnswerThenTheFragmentLeaves() {
        Activity activity = Robolectric.buildActivity(UnityMiniGolfKingActivity.class).setup().get();
        String[] names = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};

        new AndroidPermission().RequestPermission(activity, names, new Listener());
        // Answers follow the order of names: RECORD_AUDIO granted, CAMERA refused.
        Host.answerPermissions(activity, true, false);
        assertEquals(Arrays.asList("OK android.permission.RECORD_AUDIO", "Cancel android.permission.CAMERA"), answers);
        assertTrue(activity.getFragmentManager().getFragments().isEmpty());

        answers.clear();
        new AndroidPermission().RequestPermission(activity, new String[] {Manifest.permission.CAMERA}, new Listener2());
        // The rationale flag is unset by default, so this refusal counts as do-not-ask-again.
        Host.answerPermissions(activity, false);
        assertEquals(Arrays.asList("DontAsk android.permission.CAMERA"), answers);

        answers.clear();
        // With a rationale advised, the same refusal is reported as Cancel.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        new AndroidPermission().RequestPermission(activity, new String[] {Manifest.permission.CAMERA}, new Listener2());
        Host.answerPermissions(activity, false);
        assertEquals(Arrays.asList("Cancel android.permission.CAMERA"), answers);
    }
}
