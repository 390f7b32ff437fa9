/*
 * Response envelope whose "result" object is parsed into a single Profile.
 */
package com.selvalin.waseventguide.model;

import com.google.gson.annotations.SerializedName;

public class ProfileResponse extends BaseResponse {

    @SerializedName("result")
    private Profile profile;

    public Profile getProfile() {
        return profile;
    }
}
