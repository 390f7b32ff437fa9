/*
 * Lists event delegates as cards showing name, job title, company, avatar, a star rating equal to
 * their event count and a bookmark icon. Tapping the icon flips the Delegate's bookmark flag and
 * icon immediately, then sends the bookmark request, and reverts both if it fails. Setting a
 * bookmark also asks, in a Yes/No dialog, whether to open the phone's new-contact screen prefilled
 * with the delegate's details. Tapping the card hands the Delegate to the ResultListener. Bookmark
 * state lives on the Delegate objects of the caller's list, which is used without copying.
 */
package com.selvalin.waseventguide.adapter;

import agency.tango.android.avatarview.views.AvatarView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.selvalin.waseventguide.R;
import com.selvalin.waseventguide.api.ApiClient;
import com.selvalin.waseventguide.api.SessionManager;
import com.selvalin.waseventguide.api2.ApiCallback;
import com.selvalin.waseventguide.api2.ResultListener;
import com.selvalin.waseventguide.model.Delegate;
import com.selvalin.waseventguide.widget.AvatarBinder;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.List;

public class ContactAdapter extends UltimateViewAdapter {
    /**
     * The caller's list, not copied; bookmark flags are written into its Delegate objects.
     */
    List<Delegate> items;
    private final ResultListener listener;

    public ContactAdapter(List<Delegate> items, ResultListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // There are no header or footer rows, so this matches getAdapterItemCount.
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder newHeaderHolder(View view) {
        return getHeaderHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return createItemViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ContactViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder newFooterHolder(View view) {
        return getFooterHolder(view);
    }

    @Override
    public int getAdapterItemCount() {
        return items.size();
    }

    public ContactViewHolder getHeaderHolder(View view) {
        // No header view holder is supplied for this list.
        return null;
    }

    public ContactViewHolder createItemViewHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row; the parent supplies layout
        // params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_delegate, parent, false);
        ContactViewHolder viewHolder = new ContactViewHolder(view);
        return viewHolder;
    }

    public void bindItem(final ContactViewHolder holder, int position) {
        final Delegate delegate = items.get(position);
        // First and last name are joined by one space; by Java string concatenation, a null part
        // shows as "null".
        holder.nameText.setText(delegate.getFirstName() + " " + delegate.getLastName());
        holder.jobText.setText(delegate.getJobTitle());
        holder.companyText.setText(delegate.getCompanyName());
        // The cast expects the rating bar's progress drawable to be a LayerDrawable. Layer 0 holds
        // the unfilled stars, and tinting it white with SRC_ATOP recolours only the star pixels.
        LayerDrawable stars = (LayerDrawable)holder.ratingBar.getProgressDrawable();
        stars.getDrawable(0).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        // The event count is shown as filled stars, so 3 events fill three stars.
        holder.ratingBar.setRating(delegate.getEventsCount());
        final Context context = holder.bookmarkImage.getContext();
        // Rows are recycled, so the icon is set from the flag on every bind, or a reused row would
        // show the previous delegate's state.
        if (delegate.isBookmarked()) {
            holder.bookmarkImage.setImageDrawable(ContextCompat.getDrawable(holder.bookmarkImage.getContext(), R.drawable.ic_bookmark_black_36dp));
            delegate.setBookmarked(true);
        } else {
            holder.bookmarkImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_bookmark_border_black_36dp));
            delegate.setBookmarked(false);
        }

        holder.bookmarkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flag and icon flip before the request, so the tap shows at once; onError below
                // undoes this.
                if (delegate.isBookmarked()) {
                    holder.bookmarkImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_bookmark_border_black_36dp));
                    delegate.setBookmarked(false);
                } else {
                    holder.bookmarkImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_bookmark_black_36dp));
                    delegate.setBookmarked(true);
                    // The phone-book dialog appears only when a bookmark is being set, never on
                    // removal, and the request below goes out without waiting for the answer.
                    new AlertDialog.Builder(context)
                            .setPositiveButton("Yes", new android.content.DialogInterface.OnClickListener() {
                                public void onClick(android.content.DialogInterface dialog, int id) {
                                    // Contacts.CONTENT_TYPE with the insert action opens a
                                    // new-contact form. The extras prefill it, with mobile as the
                                    // main phone and telephone as the secondary phone.
                                    Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
                                    intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                                    intent.putExtra(ContactsContract.Intents.Insert.NAME, delegate.getFirstName() + " " + delegate.getLastName());
                                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, delegate.getMobile());
                                    intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, delegate.getTelephone());
                                    intent.putExtra(ContactsContract.Intents.Insert.EMAIL, delegate.getEmail());
                                    intent.putExtra(ContactsContract.Intents.Insert.COMPANY, delegate.getCompanyName());
                                    intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, delegate.getJobTitle());
                                    // Throws ActivityNotFoundException if no app handles contact
                                    // inserts.
                                    context.startActivity(intent);
                                }
                            })
                            .setNegativeButton("No", new android.content.DialogInterface.OnClickListener() {
                                public void onClick(android.content.DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .setMessage("Would you like to add this person to your phone book?")
                            .show();

                }
                // This one call serves both set and unset. Its third argument is 0 here and 1 in
                // the agenda list.
                ApiClient.createApiService(holder.bookmarkImage.getContext())
                        .setBookmark(SessionManager.getToken(context), delegate.getDelegateId(), 0)
                        .enqueue(new ApiCallback<JsonObject>(context, true) {
                    @Override
                    public void onSuccess(JsonObject result) {
                        // The flag already holds the new state, so true means a bookmark was just
                        // set.
                        if (delegate.isBookmarked())
                            Toast.makeText(context, R.string.toast_set_bookmark, Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(context, R.string.toast_remove_bookmark, Toast.LENGTH_SHORT).show();
                    }

                    // The request failed: undo the local bookmark change
                    @Override
                    public void onError(JsonObject result) {
                        // Inverting the current flag undoes the flip made in onClick, so icon and
                        // flag return to their state before the tap.
                        if (delegate.isBookmarked()) {
                            holder.bookmarkImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_bookmark_border_black_36dp));
                            delegate.setBookmarked(false);
                        } else {
                            holder.bookmarkImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_bookmark_black_36dp));
                            delegate.setBookmarked(true);
                        }
                    }
                });
            }
        });

        // Called on every bind, like the text fields, since rows are recycled.
        new AvatarBinder().bind(holder.avatarView, delegate.getPhotoUrl(), delegate.getFirstName());
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Delegate bound to this row is handed over, not its position.
                listener.onDelegateClick(delegate);
            }
        });
    }

    /**
     * No footer view holder is supplied for this list.
     */
    public ContactViewHolder getFooterHolder(View view) {
        return null;
    }

    @Override
    public long generateHeaderId(int position) {
        // No sticky headers in this list.
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    /**
     * Caches the row's child views once so binding a recycled row avoids repeated lookups.
     */
    public class ContactViewHolder extends UltimateRecyclerviewViewHolder {

        private TextView nameText;
        private TextView jobText;
        private TextView companyText;
        private AvatarView avatarView;
        private CardView cardView;
        private ImageView bookmarkImage;
        private AppCompatRatingBar ratingBar;

        public ContactViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.txtName);
            jobText = (TextView) itemView.findViewById(R.id.txtJob);
            companyText = (TextView) itemView.findViewById(R.id.txtCompany);
            avatarView = (AvatarView) itemView.findViewById(R.id.imgAvatar);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            bookmarkImage = (ImageView) itemView.findViewById(R.id.imgBookmark);
            ratingBar = (AppCompatRatingBar) itemView.findViewById(R.id.rating);
        }
    }

}
