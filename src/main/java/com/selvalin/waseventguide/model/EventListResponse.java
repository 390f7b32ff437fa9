/*
 * Response envelope whose "result" array is parsed into Event objects; the list is null if absent.
 */
package com.selvalin.waseventguide.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EventListResponse extends BaseResponse {
    @SerializedName("result")
    private List<Event> events;

    public List<Event> getEvents() {
        return events;
    }
}
