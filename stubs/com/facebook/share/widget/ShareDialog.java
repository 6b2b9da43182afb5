// Stand-in for the Facebook SDK's share dialog (a sign-in service, not rebuilt): it can show photo
// and video content when the device has a Facebook app that takes the share, and showing it starts
// a share of that picture or video to the Facebook app.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideoContent;

public class ShareDialog {
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    private static Activity activity;

    public ShareDialog(Activity activity) {
        ShareDialog.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        String type = contentType == SharePhotoContent.class ? "image/*" : contentType == ShareVideoContent.class ? "video/*" : null;
        return type != null && activity != null && share(type).resolveActivity(activity.getPackageManager()) != null;
    }

    private static Intent share(String type) {
        return new Intent(Intent.ACTION_SEND).setPackage(FACEBOOK_PACKAGE).setType(type);
    }

    public void show(SharePhotoContent content) {
        activity.startActivity(share("image/*").putExtra("photo", content.getPhotos().get(0).getBitmap()));
    }

    public void show(ShareVideoContent content) {
        activity.startActivity(share("video/*").putExtra(Intent.EXTRA_STREAM, content.getVideo().getLocalUrl()));
    }
}
