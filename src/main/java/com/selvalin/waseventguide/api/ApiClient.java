package com.selvalin.waseventguide.api;

import a.x;

import android.content.Context;

import c.m;

import com.selvalin.waseventguide.api2.ApiService;

import java.util.concurrent.TimeUnit;

public class ApiClient {

    /**
     * Builds a new HTTP client and service on every call, with nothing cached. Connection and read
     * steps each time out after 40 seconds.
     */
    public static ApiService createApiService(Context context) {

        x httpClient = new x.a_2()
                .a(40, TimeUnit.SECONDS)
                .b(40, TimeUnit.SECONDS)
                .a();


        // The base URL ends with a slash so relative endpoint paths resolve under admin/.
        m retrofit = new m.a_2()
                .a("https://api.sample-host.example/admin/")
                .a(httpClient)
                .a(c.a.a.a_2.a())
                .a();

        return retrofit.a(ApiService.class);
    }

}
