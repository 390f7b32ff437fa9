/*
 * Gson model of a delegate. It is Serializable, so it can travel as an Intent extra. It exposes a
 * bookmark flag as a boolean over an integer field, and builds its photo URL from a configurable
 * base. Every other getter returns the parsed field as is.
 */
package com.selvalin.waseventguide.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Delegate implements Serializable {
    @SerializedName("delegate_id")
    private String delegateId;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("email")
    private String email;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("file_ext")
    private String fileExt;
    @SerializedName("job_title")
    private String jobTitle;
    @SerializedName("company_name")
    private String companyName;
    @SerializedName("telephone")
    private String telephone;
    /**
     * Stored as the server's integer; only the value 1 counts as bookmarked.
     */
    @SerializedName("isbookmark")
    private int bookmarked;
    @SerializedName("events_count")
    private int eventsCount;

    public String getTelephone() {
        return telephone;
    }


    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked ? 1 : 0;
    }

    public int getEventsCount() {
        return eventsCount;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public boolean isBookmarked() {
        return bookmarked == 1;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getPhotoUrl() {
        // Uses the files.base.url system property when set, otherwise the built-in base, then
        // appends "_upload/delegate/" and fileExt. For example, a fileExt of "7.png" gives the
        // base followed by "_upload/delegate/7.png". A null fileExt makes the URL end in "null".
        return System.getProperty("files.base.url", "https://files.app-backend.example/")+"_upload/delegate/"+fileExt;
    }

    public String getDelegateId() {
        return delegateId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }
}
