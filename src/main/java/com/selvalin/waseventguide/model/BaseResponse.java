/*
 * Common envelope fields that ApiCallback checks: status "success" and error_number 100.
 */
package com.selvalin.waseventguide.model;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {
    @SerializedName("status")
    private String status;
    @SerializedName("msg")
    private String msg;
    @SerializedName("error_number")
    private int errorNumber;

    public int getErrorNumber() {
        return errorNumber;
    }

    public String getMsg() {
        return msg;
    }

    public String getStatus() {
        return status;
    }
}
