/*
 * Builds a Retrofit ApiService backed by a fresh OkHttp client with 40-second connect and read
 * timeouts and a Gson converter. Each call creates a new client and a new Retrofit instance.
 */
package com.selvalin.waseventguide.api;

import okhttp3.OkHttpClient;

import android.content.Context;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.selvalin.waseventguide.api2.ApiService;

import java.util.concurrent.TimeUnit;

public class ApiClient {

    public static ApiService createApiService(Context context) {

        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(40, TimeUnit.SECONDS)
                .readTimeout(40, TimeUnit.SECONDS)
                .build();


        // The base URL comes from the api.base.url system property, with the sample host as the
        // default when the property is unset.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("api.base.url", "https://api.sample-host.example/admin/"))
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(ApiService.class);
    }

}
