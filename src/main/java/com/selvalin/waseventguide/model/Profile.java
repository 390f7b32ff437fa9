/*
 * Gson model of the signed-in user's profile, including the session token.
 */
package com.selvalin.waseventguide.model;

import com.google.gson.annotations.SerializedName;

public class Profile {

    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("email")
    private String email;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("token")
    private String token;
    @SerializedName("file_ext")
    private String fileExt;

    public String getPhotoUrl() {
        // The photo URL uses the same "_upload/delegate/" folder as Delegate, on the
        // property-or-default base. A null fileExt ends the URL in "null".
        return System.getProperty("files.base.url", "https://files.app-backend.example/")+"_upload/delegate/"+fileExt;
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

    public String getToken() {
        return token;
    }
}
