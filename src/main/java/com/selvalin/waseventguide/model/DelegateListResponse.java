/*
 * Response envelope whose "result" array is parsed into Delegate objects; the list is null if
 * absent.
 */
package com.selvalin.waseventguide.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DelegateListResponse extends BaseResponse {

    @SerializedName("result")
    private List<Delegate> delegates;

    public List<Delegate> getDelegates() {
        return delegates;
    }
}
