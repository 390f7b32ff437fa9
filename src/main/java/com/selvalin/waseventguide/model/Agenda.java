/*
 * Gson model of one agenda entry, with dates and times kept as the server's raw strings. The
 * bookmark flag is stored as the server's integer and exposed as a boolean.
 */
package com.selvalin.waseventguide.model;

import com.google.gson.annotations.SerializedName;

public class Agenda {

    @SerializedName("agenda_id")
    private String agendaId;

    @SerializedName("date")
    private String date;

    @SerializedName("from_time")
    private String fromTime;

    @SerializedName("to_time")
    private String toTime;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    /**
     * A value of 1 means bookmarked; 0, a missing field or any other number reads as false.
     */
    @SerializedName("isbookmark")
    private int bookmarked;

    public String getTitle() {
        return title;
    }

    public void setBookmarked(boolean bookmarked) {
        // Writes 1 or 0, so the flag can be read back consistently with isBookmarked.
        this.bookmarked = bookmarked ? 1 : 0;
    }

    public boolean isBookmarked() {
        return bookmarked == 1;
    }

    public String getAgendaId() {
        return agendaId;
    }


    public String getDate() {
        return date;
    }


    public String getFromTime() {
        return fromTime;
    }


    public String getToTime() {
        return toTime;
    }


    public String getDescription() {
        return description;
    }

}
