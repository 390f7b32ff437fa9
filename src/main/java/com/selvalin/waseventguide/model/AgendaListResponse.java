/*
 * Response envelope whose "result" array is parsed into Agenda objects; the list is null if the
 * field is absent.
 */
package com.selvalin.waseventguide.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AgendaListResponse extends BaseResponse {

    @SerializedName("result")
    private List<Agenda> agendas;

    public List<Agenda> getAgendas() {
        return agendas;
    }
}
