/*
 * Stand-in for the Facebook share client's ShareDialog (a sign-in service's client, not built here):
 * only the members the app calls. show() hands the photo to the Facebook app with an ACTION_SEND
 * image intent, through the system chooser so that a device without the app is told so.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {

    public enum Mode {
        AUTOMATIC
    }

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(SharePhotoContent content, Mode mode) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, content.getPhotos().get(0).getImageUrl());
        intent.setPackage("com.facebook.katana");
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
