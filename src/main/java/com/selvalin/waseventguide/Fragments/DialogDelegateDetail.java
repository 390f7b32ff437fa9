/*
 * Shows one delegate's details in a dialog and lets the user toggle a bookmark on them.
 * newInstance puts the delegate in the arguments, and onViewCreated reads it back and fills the
 * views. onClick either closes the dialog, or flips the bookmark icon and flag at once and then
 * sends the request, undoing the flip if the request fails. onResume sizes the window each time
 * the dialog resumes, and onDestroyView drops the delegate reference.
 */
package com.selvalin.waseventguide.Fragments;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatRatingBar;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.selvalin.waseventguide.R;
import com.selvalin.waseventguide.api.ApiClient;
import com.selvalin.waseventguide.api.SessionManager;
import com.selvalin.waseventguide.api2.ApiCallback;
import com.selvalin.waseventguide.model.Delegate;
import com.selvalin.waseventguide.widget.AvatarBinder;

public class DialogDelegateDetail extends DialogFragment implements View.OnClickListener {
    /**
     * Kept as a field because onClick and the request's error handler change its image after
     * onViewCreated has run.
     */
    private ImageView bookmarkIcon;
   /**
    * This dialog's delegate. onViewCreated reads it from the arguments that newInstance sets, and
    * onDestroyView sets it back to null.
    */
   Delegate delegate;


    /**
     * Must be used to make the dialog, because onViewCreated reads the delegate from the
     * arguments, which also bring it back when the dialog is recreated.
     */
    public static DialogDelegateDetail newInstance(Delegate del) {
        DialogDelegateDetail frag = new DialogDelegateDetail();
        Bundle args = new Bundle();
        // Stored under "delegate", the key that onViewCreated reads.
        args.putSerializable("delegate", del);
        frag.setArguments(args);
        return frag;
    }

    /**
     * An empty public constructor lets the framework recreate the dialog from its arguments.
     */
    public DialogDelegateDetail() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_delegate_detail, container);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        delegate = (Delegate) getArguments().getSerializable("delegate");

        TextView name = (TextView) view.findViewById(R.id.txtName);
        TextView email = (TextView) view.findViewById(R.id.txtEmail);
        TextView companyName = (TextView) view.findViewById(R.id.txtCompany);
        TextView position = (TextView) view.findViewById(R.id.txtPosition);
        ImageView close = (ImageView) view.findViewById(R.id.imgClose);
        TextView workPhone = (TextView) view.findViewById(R.id.txtWorkPhone);
        TextView mobilePhone = (TextView) view.findViewById(R.id.txtMobilePhone);
        bookmarkIcon = (ImageView) view.findViewById(R.id.imgBookmark);

        ImageView photoImage = (ImageView) view.findViewById(R.id.profile_image);

        AppCompatRatingBar ratingBar = (AppCompatRatingBar) view.findViewById(R.id.rating);
        // Only the first layer of the bar's layered drawable is tinted, with the app background
        // color; the other layers keep their colors.
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        stars.getDrawable(0).setColorFilter(ContextCompat.getColor(getContext(), R.color.app_bg_color), PorterDuff.Mode.SRC_ATOP);

        name.setText(delegate.getFirstName() + " " + delegate.getLastName());
        email.setText(delegate.getEmail());
        companyName.setText(delegate.getCompanyName());
        position.setText(delegate.getJobTitle());

        // The rating shows the delegate's event count; for example, a count of 3 gives a rating of
        // 3.0.
        ratingBar.setRating(delegate.getEventsCount());
        mobilePhone.setText(delegate.getMobile());
        workPhone.setText(delegate.getTelephone());


        // Load avatar
        new AvatarBinder().bind(photoImage, delegate.getPhotoUrl());

        // Set listeners
        close.setOnClickListener(this);
        bookmarkIcon.setOnClickListener(this);

        // Set Bookmark
        if (delegate.isBookmarked()) {
            bookmarkIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_bookmark_black_36dp));
            delegate.setBookmarked(true);
        } else {
            bookmarkIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_bookmark_border_black_36dp));
            delegate.setBookmarked(false);
        }

        // Hide phone numbers if empty
        if (delegate.getMobile().equalsIgnoreCase(""))
            view.findViewById(R.id.layoutMobilePhone).setVisibility(View.GONE);
        if (delegate.getTelephone().equalsIgnoreCase(""))
            view.findViewById(R.id.layoutWorkPhone).setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; only the bookmark icon and the close button are given this
        // listener.
        switch (v.getId()) {
            case R.id.imgBookmark:
                // The icon and flag change before the request is sent, and onError flips them back
                // if it fails.
                if (delegate.isBookmarked()) {
                    bookmarkIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_bookmark_border_black_36dp));
                    delegate.setBookmarked(false);
                } else {
                    bookmarkIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_bookmark_black_36dp));
                    delegate.setBookmarked(true);

                }

                // The request goes out on every tap, so each tap is one toggle on the server. The
                // answer may come after the dialog is closed, so it keeps this delegate and context.
                final Delegate delegate = this.delegate;
                final Context context = getContext();
                ApiClient.createApiService(getContext())
                        .setBookmark(SessionManager.getToken(getContext()), delegate.getDelegateId(), 0)
                        .enqueue(new ApiCallback<JsonObject>(getContext(), true) {
                            @Override
                            public void onSuccess(JsonObject jsonObject) {
                                // Reads the flag after the flip, so the toast names the state that
                                // was just set.
                                if (delegate.isBookmarked())
                                    Toast.makeText(context, R.string.toast_set_bookmark, Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(context, R.string.toast_remove_bookmark, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(JsonObject jsonObject) {
                                // Revert the bookmark state on failure
                                if (delegate.isBookmarked()) {
                                    bookmarkIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_bookmark_border_black_36dp));
                                    delegate.setBookmarked(false);
                                } else {
                                    bookmarkIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_bookmark_black_36dp));
                                    delegate.setBookmarked(true);
                                }
                            }
                        });
                break;
            case R.id.imgClose:
                dismiss();
                break;
        }
    }

    @Override
    public void onResume() {
            // Size the dialog to 80% of the screen width
            Window window = getDialog().getWindow();
            Point size = new Point();
            Display display = window.getWindowManager().getDefaultDisplay();
            display.getSize(size);
            // For example, a display 1080 pixels wide gives a window 864 pixels wide, and the
            // height wraps the content.
            window.setLayout((int) (size.x * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);

        // The superclass call runs after the window layout and gravity are set.
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the delegate so it does not outlive the view. A recreated view reads it again
        // from the arguments.
        delegate=null;
    }
}
