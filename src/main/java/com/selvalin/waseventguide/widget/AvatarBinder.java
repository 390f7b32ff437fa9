package com.selvalin.waseventguide.widget;

import agency.tango.android.avatarview.views.AvatarView;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Loads a photo URL into a view with Picasso. An AvatarView shows the name's initial until the
 * photo arrives.
 */
public class AvatarBinder {

    public void bind(AvatarView avatarView, String url, String name) {
        avatarView.setName(name);
        bind(avatarView, url);
    }

    public void bind(ImageView imageView, String url) {
        Picasso.with(imageView.getContext()).load(url).into(imageView);
    }
}
