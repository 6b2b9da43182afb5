/*
 * Exercises the static helpers of Utility: package checks, a plain-text share through a chooser,
 * and picture and video shares aimed at the com.facebook.katana package. It also covers the
 * reward-gift check and the coupon strings built from the app's signing data and installer.
 * Robolectric's package manager supplies the installed packages, signatures and installer. NATIVE
 * graphics mode makes Bitmap encoding and decoding real, so the shared picture keeps its 12 × 8
 * size.
 */
package com.alterix.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import com.unity3d.player.UnityMiniGolfKingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServers;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilityTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Utility holds a static shareDialog; nulling it keeps one test's dialog from reaching the
        // next.
        Host.reset(Utility.class, "shareDialog");
        activity = Robolectric.buildActivity(UnityMiniGolfKingActivity.class).setup().get();
    }

    @Test
    public void appInstalledAndTextShare() {
        Host.installPackage("com.facebook.katana");
        assertTrue(Utility.IsAppInstalled(activity, "com.facebook.katana"));
        assertFalse(Utility.IsAppInstalled(activity, "com.kakao.talk"));

        Utility.Share(activity, "Subject", "Play with me", "Title");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser title is the fixed SHARE, while the Title argument travels inside the
        // wrapped ACTION_SEND intent.
        assertEquals("SHARE", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Play with me", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Title", send.getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void facebookSharesTheDecodedPictureAndTheVideo() throws Exception {
        assertFalse(Utility.CanShowFBDialog(activity));
        Host.installPackage("com.facebook.katana");
        ComponentName share = new ComponentName("com.facebook.katana", "com.facebook.katana.ShareActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        filter.addDataType("video/*");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(share, filter);

        File image = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file is read back into a Bitmap and placed in the photo extra, so its width and
        // height must match the 12 × 8 PNG written above.
        Utility.ShareImageFB(activity, image.getPath());
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.katana", shared.getPackage());
        Bitmap photo = shared.getParcelableExtra("photo");
        assertEquals(12, photo.getWidth());
        assertEquals(8, photo.getHeight());

        // A path with no file behind it starts no activity at all.
        Utility.ShareImageFB(activity, new File(activity.getCacheDir(), "missing.png").getPath());
        assertNull(shadowOf(activity).getNextStartedActivity());

        Utility.ShareVideoFB(activity, "file:///sdcard/clip.mp4");
        shared = shadowOf(activity).getNextStartedActivity();
        assertEquals("video/*", shared.getType());
        assertEquals(Uri.parse("file:///sdcard/clip.mp4"), shared.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void rewardGiftReachesBothUrls() throws Exception {
        StandInServers.start();
        // StandInServers.start() runs first, and a signing signature is given to the app's own
        // package before the check. Both values of the flag are expected to return true.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[] {new Signature("0a0b0c")};
        assertTrue(Utility.CheckRestoreRewardGift(activity, true, "P1"));
        assertTrue(Utility.CheckRestoreRewardGift(activity, false, "P1"));
    }

    @Test
    public void couponsAreTheSignatureHashesAndTheInstaller() throws Exception {
        Signature[] signatures = {new Signature("0a0b0c"), new Signature("0d0e")};
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures = signatures;
        // Builds the expected coupon. Each signature contributes the SHA-256 of its bytes in
        // Base64 DEFAULT form, which ends in a line break, inside brackets and followed by a
        // comma. For example, two signatures give "[h1\n],[h2\n]," with a trailing comma.
        StringBuilder expected = new StringBuilder();
        for (Signature signature : signatures) {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
            expected.append('[').append(Base64.encodeToString(hash, Base64.DEFAULT)).append("],");
        }
        assertEquals(expected.toString(), Utility.GetCoupon2(activity));

        // GetCoupon3 returns the installer package name recorded for the app's own package.
        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.android.vending");
        assertEquals("com.android.vending", Utility.GetCoupon3(activity));
    }
}
