/*
 * Lists events as cards with title, about text, a thumbnail loaded by Picasso and a date range.
 * Tapping a card passes the Event and the position it was bound at to the ResultListener. Nothing
 * else in a row reacts to input, and no headers or footers are used.
 */
package com.selvalin.waseventguide.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.selvalin.waseventguide.R;
import com.selvalin.waseventguide.api2.ResultListener;
import com.selvalin.waseventguide.model.Event;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.List;

public class EventAdapter extends UltimateViewAdapter {

    /**
     * The caller's list is used as given; getItemCount and getAdapterItemCount both return its
     * size.
     */
    List<Event> items;
    private final ResultListener listener;

    public EventAdapter(List<Event> items, ResultListener listener) {

        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return createItemViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindItem((EventViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder newFooterHolder(View view) {
        return getFooterHolder(view);
    }

    @Override
    public int getAdapterItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder newHeaderHolder(View view) {
        return getHeaderHolder(view);
    }

    /**
     * No header view holder is supplied for this list.
     */
    public EventViewHolder getHeaderHolder(View view) {
        return null;
    }

    public EventViewHolder createItemViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_event, parent, false);
        EventViewHolder viewHolder = new EventViewHolder(view);
        return viewHolder;
    }

    /**
     * position is final so the click listener below can capture it.
     */
    public void bindItem(final EventViewHolder holder, final int position) {
        final Event event = items.get(position);
        holder.titleText.setText(event.getTitle());
        holder.descText.setText(event.getAbout());
        // The range fills three lines: the from date, "To", then the to date.
        holder.dateText.setText(event.getFromDate() + "\n To \n" + event.getToDate());
        // Picasso loads asynchronously, and a new request into a reused ImageView replaces the
        // earlier one, so a recycled row does not end up showing the previous event's image.
        Picasso.with(holder.cardView.getContext()).load(event.getImageUrl()).into(holder.thumbImage);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the position at bind time; it is not looked up again when the card is
                // clicked.
                listener.onEventClick(event, position);
            }
        });
    }

    /**
     * No footer view holder is supplied for this list.
     */
    public EventViewHolder getFooterHolder(View view) {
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
     * Caches the row's child views once so each bind only sets values.
     */
    public class EventViewHolder extends UltimateRecyclerviewViewHolder {

        private TextView titleText;
        private TextView descText;
        private TextView dateText;
        private ImageView thumbImage;
        private CardView cardView;

        public EventViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.txtTitle);
            descText = (TextView) itemView.findViewById(R.id.txtDesc);
            dateText = (TextView) itemView.findViewById(R.id.txtDate);
            thumbImage = (ImageView) itemView.findViewById(R.id.imgThumb);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
        }
    }
}
