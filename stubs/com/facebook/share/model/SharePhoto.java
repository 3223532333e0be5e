/*
 * Stand-in for the Facebook share client's SharePhoto (a sign-in service's client, not built here):
 * only the members the app calls. The builder keeps the image URI it is given.
 */
package com.facebook.share.model;

import android.net.Uri;

public final class SharePhoto {

    private final Uri imageUrl;

    private SharePhoto(Builder builder) {
        this.imageUrl = builder.imageUrl;
    }

    public Uri getImageUrl() {
        return imageUrl;
    }

    public static final class Builder {
        private Uri imageUrl;

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
