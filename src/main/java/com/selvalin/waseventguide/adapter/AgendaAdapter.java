/*
 * Shows agenda entries as cards in an UltimateRecyclerView list, each with date, time range,
 * optional title, description and a bookmark icon. Tapping the icon flips the Agenda's bookmark
 * flag and its icon at once, then sends the bookmark request, and a failed request flips both
 * back. Setting a bookmark also asks, in a Yes/No dialog, whether to open the calendar's insert
 * screen prefilled with the entry. Tapping the card passes the Agenda to the ResultListener. The
 * caller's list and its Agenda objects are used directly, so the bookmark flags written here are
 * visible to whoever holds that list.
 */
package com.selvalin.waseventguide.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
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
import com.selvalin.waseventguide.model.Agenda;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.GregorianCalendar;
import java.util.List;

public class AgendaAdapter extends UltimateViewAdapter {

    /**
     * The caller's list is used as given, not copied, and its Agenda objects carry the bookmark
     * state this adapter toggles.
     */
    List<Agenda> items;
    private final ResultListener listener;
    /**
     * Event location put into every calendar entry this adapter offers to create.
     */
    private final String location;

    public AgendaAdapter(List<Agenda> items, String location, ResultListener listener) {

        this.items = items;
        this.listener = listener;
        this.location = location;
    }

    @Override
    public int getItemCount() {
        // Only agenda rows are counted because no header or footer rows are added, so this equals
        // getAdapterItemCount.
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
        bindItem((AgendaViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder newFooterHolder(View view) {
        return getFooterHolder(view);
    }

    @Override
    public int getAdapterItemCount() {
        return items.size();
    }

    public AgendaViewHolder getHeaderHolder(View view) {
        // No header view holder is supplied for this list.
        return null;
    }

    public AgendaViewHolder createItemViewHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout params from the XML apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_agenda, parent, false);
        AgendaViewHolder viewHolder = new AgendaViewHolder(view);
        return viewHolder;
    }

    public void bindItem(final AgendaViewHolder holder, int position) {
        final Agenda agenda = items.get(position);
        holder.dateText.setText(agenda.getDate());
        holder.timeText.setText(agenda.getFromTime() + " - " + agenda.getToTime());
        holder.descText.setText(agenda.getDescription());
        // A null or empty title hides the title view with GONE, so it takes no space instead of
        // leaving a blank line.
        if(agenda.getTitle() != null && !agenda.getTitle().equalsIgnoreCase("")){
            holder.titleText.setVisibility(View.VISIBLE);
        } else {
            holder.titleText.setVisibility(View.GONE);
        }
        holder.titleText.setText(agenda.getTitle());
        final Context context = holder.bookmarkImage.getContext();
        // Rows are recycled, so the icon must be set from the flag on every bind; otherwise a
        // reused row would keep the icon of its previous item.
        if (agenda.isBookmarked()) {
            holder.bookmarkImage.setImageDrawable(ContextCompat.getDrawable(holder.bookmarkImage.getContext(), R.drawable.ic_bookmark_black_36dp));
            agenda.setBookmarked(true);
        } else {
            holder.bookmarkImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_bookmark_border_black_36dp));
            agenda.setBookmarked(false);
        }

        holder.bookmarkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and icon change before the request is sent, so the tap shows at once;
                // onError below reverts both if the server call fails.
                if (agenda.isBookmarked()) {
                    holder.bookmarkImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_bookmark_border_black_36dp));
                    agenda.setBookmarked(false);
                } else {
                    holder.bookmarkImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_bookmark_black_36dp));
                    agenda.setBookmarked(true);
                    // The calendar title is the description cut to 20 characters. A 25-character
                    // text becomes its first 20 plus "...", a 19-character text is kept whole, and
                    // one of exactly 20 keeps all 20 plus "...". The description must not be null.
                    String newTitle = agenda.getDescription().length() < 20 ? agenda.getDescription() : agenda.getDescription().substring(0, 20) + "...";
                    // This only shows the dialog and returns, so the bookmark request below is
                    // sent right away, whatever the user answers.
                    addToCalendar(context, newTitle, location, agenda.getDescription(), agenda.getDate(), agenda.getFromTime(), agenda.getToTime());

                }
                // The same call is made for both set and unset, with the session token identifying
                // the user. onSuccess reads the flag as already flipped to pick the matching
                // toast.
                ApiClient.createApiService(holder.bookmarkImage.getContext())
                        .setBookmark(SessionManager.getToken(context), agenda.getAgendaId(), 1)
                        .enqueue(new ApiCallback<JsonObject>(context, true) {
                    @Override
                    public void onSuccess(JsonObject result) {
                        if (agenda.isBookmarked())
                            Toast.makeText(context, R.string.toast_set_bookmark, Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(context, R.string.toast_remove_bookmark, Toast.LENGTH_SHORT).show();
                    }

                    // The request failed: undo the local bookmark change
                    @Override
                    public void onError(JsonObject result) {
                        // This inverts whatever the flag holds now, which is the flip made in
                        // onClick, so the icon and flag return to their state before the tap.
                        if (agenda.isBookmarked()) {
                            holder.bookmarkImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_bookmark_border_black_36dp));
                            agenda.setBookmarked(false);
                        } else {
                            holder.bookmarkImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_bookmark_black_36dp));
                            agenda.setBookmarked(true);
                        }
                    }
                });
            }
        });
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Agenda bound to this row is handed over, not its position.
                listener.onAgendaClick(agenda);
            }
        });
    }

    /**
     * No footer view holder is supplied for this list.
     */
    public AgendaViewHolder getFooterHolder(View view) {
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
     * Looks up the row's child views once, so binding a recycled row needs no repeated
     * findViewById calls.
     */
    public class AgendaViewHolder extends UltimateRecyclerviewViewHolder {

        private TextView dateText;
        private TextView timeText;
        private TextView descText;
        private TextView titleText;
        private CardView cardView;
        private ImageView bookmarkImage;

        public AgendaViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.txtDate);
            timeText = (TextView) itemView.findViewById(R.id.txtTime);
            descText = (TextView) itemView.findViewById(R.id.txtDesc);
            titleText = (TextView) itemView.findViewById(R.id.txtTitle);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            bookmarkImage = (ImageView) itemView.findViewById(R.id.imgBookmark);
        }
    }

    /**
     * Asks Yes/No. On Yes it builds an ACTION_INSERT intent for a calendar event and starts it, so
     * the calendar app shows a prefilled form and this code writes no event itself. date, fromTime
     * and toTime are parsed only when Yes is pressed, so badly formed strings throw at that point.
     */
    private void addToCalendar(Context context, String title, String location, String description, String date, String fromTime, String toTime) {
        new AlertDialog.Builder(context)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent calIntent = new Intent(
                                Intent.ACTION_INSERT);
                        // MIME type of a single calendar event item; the extra keys below match
                        // the CalendarContract.Events column names.
                        calIntent.setType("vnd.android.cursor.item/event");
                        calIntent.putExtra("title", title);
                        calIntent.putExtra("eventLocation", location);
                        calIntent.putExtra("description", description);
                        // Times are "HH:mm", the date is "yyyy-MM-dd"
                        int fromHour = Integer.parseInt(fromTime.split(":")[0]);
                        // A time such as "09:30" gives hour 9 and minute 30. A value without a
                        // colon makes the [1] index throw.
                        int fromMinute = Integer.parseInt(fromTime.split(":")[1]);
                        int toHour = Integer.parseInt(toTime.split(":")[0]);
                        int toMinute = Integer.parseInt(toTime.split(":")[1]);
                        int year = Integer.parseInt(date.split("-")[0]);
                        // GregorianCalendar months are zero-based
                        int month = Integer.parseInt(date.split("-")[1]) - 1;
                        // For example, a month part "07" becomes 6 for July, while the day part
                        // "15" stays 15.
                        int day = Integer.parseInt(date.split("-")[2]);
                        // Begin and end share one day and use the default time zone, so an end
                        // time earlier than the start time gives an end before the begin.
                        GregorianCalendar begin = new GregorianCalendar(year, month, day, fromHour, fromMinute);
                        GregorianCalendar end = new GregorianCalendar(year, month, day, toHour, toMinute);
                        calIntent.putExtra("allDay", false);
                        // Both times are passed as milliseconds since the epoch, the form these
                        // CalendarContract extras take.
                        calIntent.putExtra(
                                CalendarContract.EXTRA_EVENT_BEGIN_TIME,
                                begin.getTimeInMillis());
                        calIntent.putExtra(
                                CalendarContract.EXTRA_EVENT_END_TIME,
                                end.getTimeInMillis());
                        // Throws ActivityNotFoundException if no installed app handles calendar
                        // inserts.
                        context.startActivity(calIntent);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setMessage("Would you like to add it to your calendar?")
                .show();
    }
}
