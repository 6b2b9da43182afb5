/*
 * Opens the game activity and checks three things: the app runs as MyApplication,
 * UnityPlayer.currentActivity points at the new activity, and the first view in the content area
 * is a UnityPlayer.
 */
package com.unity3d.player;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alterix.minigolfking.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void gameScreenOpensOnTheUnityPlayer() {
        UnityMiniGolfKingActivity activity = Robolectric.buildActivity(UnityMiniGolfKingActivity.class).setup().get();

        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertSame(activity, UnityPlayer.currentActivity);
        assertTrue(((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
    }
}
