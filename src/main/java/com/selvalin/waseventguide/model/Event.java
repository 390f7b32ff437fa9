/*
 * Gson model of an event with raw date strings and an image URL. The URL is the files.base.url
 * system property, or the built-in base when that is unset, followed by "_upload/event/" and
 * fileExt. For example, a fileExt of "3.jpg" ends the URL with "_upload/event/3.jpg".
 */
package com.selvalin.waseventguide.model;

import com.google.gson.annotations.SerializedName;

public class Event {
    @SerializedName("event_id")
    private String eventId;
    @SerializedName("title")
    private String title;
    @SerializedName("place")
    private String place;
    @SerializedName("from_date")
    private String fromDate;
    @SerializedName("to_date")
    private String toDate;
    @SerializedName("about")
    private String about;
    @SerializedName("file_ext")
    private String fileExt;

    public String getImageUrl() {
        return System.getProperty("files.base.url", "https://files.app-backend.example/")+"_upload/event/"+fileExt;
    }

    public String getEventId() {
        return eventId;
    }

    public String getTitle() {
        return title;
    }

    public String getPlace() {
        return place;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public String getAbout() {
        return about;
    }
}
