/*
 * Declares the backend's POST endpoints for Retrofit, which generates the implementation. Each
 * endpoint returns a raw JsonObject call, matching the JSON hooks of ApiCallback. Authenticated
 * calls take the session token as a "token" header, and list endpoints page with page and perpage
 * form fields.
 */
package com.selvalin.waseventguide.api2;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

import com.google.gson.JsonObject;

import java.util.Map;

public interface ApiService {

    /**
     * Credentials are sent as request headers rather than in the body.
     */
    @Headers("Wassap-Application: YOUR_APP_ID")
    @POST("webservice/login")
    Call<JsonObject> login(@Header("username") String username, @Header("password") String password);

    /**
     * Unlike most endpoints, logout and resetPassword send no Wassap-Application header.
     */
    @POST("webservice/logout")
    Call<JsonObject> logout(@Header("token") String token);

    @POST("webservice/resetpassword")
    @FormUrlEncoded
    Call<JsonObject> resetPassword(@Field("username") String username);

    @POST("webservice/getprofile")
    @Headers("Wassap-Application: YOUR_APP_ID")
    Call<JsonObject> getProfile(@Header("token") String token);

    /**
     * Each map entry becomes a named multipart part, and the photo is sent as a separate part.
     */
    @Multipart
    @Headers("Wassap-Application: YOUR_APP_ID")
    @POST("webservice/updateprofile")
    Call<JsonObject> updateProfile(@Header("token") String token, @PartMap Map<String, RequestBody> params, @Part MultipartBody.Part photo);

    @POST("webservice/getevents")
    @FormUrlEncoded
    @Headers("Wassap-Application: YOUR_APP_ID")
    Call<JsonObject> getEvents(@Header("token") String token, @Field("page") int page, @Field("perpage") int pageSize);

    @POST("webservice/getevent")
    @FormUrlEncoded
    @Headers("Wassap-Application: YOUR_APP_ID")
    Call<JsonObject> getEvent(@Header("token") String token, @Field("event_id") String eventId);

    @POST("webservice/getagendas")
    @FormUrlEncoded
    @Headers("Wassap-Application: YOUR_APP_ID")
    Call<JsonObject> getAgendas(@Header("token") String token, @Field("event_id") String eventId, @Field("page") int page, @Field("perpage") int pageSize);

    @POST("webservice/getdelegates")
    @FormUrlEncoded
    @Headers("Wassap-Application: YOUR_APP_ID")
    Call<JsonObject> getDelegates(@Header("token") String token, @Field("event_id") String eventId, @Field("page") int page, @Field("perpage") int pageSize);

    @POST("webservice/searchdelegate")
    @FormUrlEncoded
    @Headers("Wassap-Application: YOUR_APP_ID")
    Call<JsonObject> searchDelegates(@Header("token") String token, @Field("search") String terms, @Field("event_id") String eventId, @Field("page") int page, @Field("perpage") int pageSize);

    @POST("webservice/setbookmark")
    @FormUrlEncoded
    @Headers("Wassap-Application: YOUR_APP_ID")
    Call<JsonObject> setBookmark(@Header("token") String token, @Field("id") String id, @Field("type") int type);
}
