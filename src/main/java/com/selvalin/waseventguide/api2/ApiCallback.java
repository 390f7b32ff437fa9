/*
 * Adapts Retrofit's Callback into two JSON hooks, onSuccess and onError, which subclasses
 * implement. A response with a body is parsed into BaseResponse so its status and error number can
 * be read. The body is then handed on as a JsonObject, except for error 100, which instead clears
 * the token and opens the login screen. A transport failure goes through an AsyncTask that probes
 * internet access off the main thread. onError is then called on the main thread with a string
 * resource chosen by whether the device is online.
 */
package com.selvalin.waseventguide.api2;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selvalin.waseventguide.ActivityLogin;
import com.selvalin.waseventguide.R;
import com.selvalin.waseventguide.model.BaseResponse;
import com.selvalin.waseventguide.api.SessionManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public abstract class ApiCallback<T> implements Callback<T> {

    /**
     * Called only when the body's status equals "success"; it receives the whole body re-parsed as
     * a JsonObject, not just its result field.
     */
    public abstract void onSuccess(JsonObject response);

    /**
     * Receives either the server body or a built object whose "msg" holds a string resource; it is
     * not called when the error-100 redirect to login happens.
     */
    public abstract void onError(JsonObject response);

    Context context;
    boolean enabled = true;
    boolean showToast, showDialog;

    /**
     * Carries the error payload and the connectivity verdict from doInBackground to onPostExecute.
     */
    class CallResult {
        JsonObject response;
        Boolean connected;
    }

    public ApiCallback(Context context, boolean showDialog, boolean showToast) {
        this.context = context;
        this.showDialog = showDialog;
        this.showToast = showToast;
    }

    public ApiCallback(Context context, boolean showToast) {
        this.context = context;
        this.showToast = showToast;
        // In this constructor showDialog simply takes the same value as showToast.
        showDialog = showToast;
    }

    // Checks real internet access by requesting a public page, following a single redirect.
    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active, connected network no request is made and the method falls through to
        // return false.
        NetworkInfo ni = cm.getActiveNetworkInfo();

        HttpURLConnection urlConnection = null;
        if (ni != null && ni.isConnected()) {
            try {
                urlConnection = (HttpURLConnection) (new URL("http://www.yahoo.com").openConnection());
                urlConnection.setRequestProperty("Connection", "close");
                // The first request gets a 1500 ms connect timeout; a redirect target gets 10000
                // ms.
                urlConnection.setConnectTimeout(1500);
                urlConnection.connect();
                // Only a 302 is followed, and only once; a 200 on the first request also counts as
                // online. Any other status, including 301, or any IOException ends in false.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                    HttpURLConnection redirectConnection = (HttpURLConnection) (new URL(urlConnection.getHeaderField("Location")).openConnection());
                    redirectConnection.setConnectTimeout(10000);
                    redirectConnection.connect();
                    if (redirectConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        try {
                            urlConnection.disconnect();
                            redirectConnection.disconnect();
                        } catch (Exception ignored) {
                        }
                        return true;
                    } else {
                        try {
                            urlConnection.disconnect();
                            redirectConnection.disconnect();
                        } catch (Exception ignored) {
                        }
                        return false;
                    }
                } else if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try {
                        urlConnection.disconnect();
                    } catch (Exception ignored) {
                    }
                    return true;
                }
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // When no request was made, urlConnection is still null, so this disconnect throws and the
        // catch-all swallows it before returning false.
        try {
            urlConnection.disconnect();
        } catch (Exception ignored) {
        }

        return false;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Responses that are unsuccessful or have no body go to onError with the server error
        // message.
        if (response.isSuccessful() && response.body() != null) {
            // The body is turned back into text with toString and parsed twice: once into
            // BaseResponse for the status checks, and again into JsonObject for the callbacks.
            BaseResponse baseResponse = new Gson().fromJson(response.body().toString(), BaseResponse.class);

            try {
                // If the error is 100 but ActivityLogin.isActive is true, the login screen is not
                // launched again and the body goes to onError instead.
                if (baseResponse.getStatus().equals("success")) {
                    onSuccess(new Gson().fromJson(response.body().toString(), JsonObject.class));
                } else if (baseResponse.getErrorNumber() == 100 && !ActivityLogin.isActive) {
                    // Error 100: clear the stored session and return to the login screen.
                    SessionManager.clearToken(context);
                    Intent i = new Intent(context, ActivityLogin.class);
                    // NEW_TASK allows starting from a non-Activity context, and CLEAR_TASK drops
                    // the existing back stack so the user cannot navigate back into screens that
                    // need the cleared token.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(i);
                } else {
                    onError(new Gson().fromJson(response.body().toString(), JsonObject.class));
                }
            } catch (Exception e) {
                // Any exception in the checks above, such as a missing status making getStatus()
                // null, still reports the raw body through onError.
                onError(new Gson().fromJson(response.body().toString(), JsonObject.class));
            }

        } else {
            // A non-2xx code or an empty body yields a built object whose only field is this
            // "msg".
            JsonObject error = new JsonObject();
            error.addProperty("msg", context.getString(R.string.error_connecting_to_server));
            onError(error);
        }

    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        JsonObject error = new JsonObject();
        // This message is overwritten in onPostExecute, because addProperty with the same "msg"
        // key replaces the earlier value.
        error.addProperty("msg", t.getMessage());
        // The probe does network I/O, which Android forbids on the main thread, so it runs in the
        // task. An AsyncTask instance can execute only once, so one ApiCallback serves one call's
        // failure.
        task.execute(error);
    }

    AsyncTask<JsonObject, Void, CallResult> task = new AsyncTask<JsonObject, Void, CallResult>() {
        @Override
        protected CallResult doInBackground(JsonObject... errors) {
            CallResult cr = new CallResult();
            cr.response = errors[0];
            // isOnline can take up to 1.5 s plus 10 s of connect timeouts before this result is
            // ready.
            cr.connected = isOnline(context);
            return cr;
        }

        @Override
        protected void onPostExecute(CallResult cr) {
            super.onPostExecute(cr);
            // Exceptions here are swallowed, so if anything before onError throws, onError is
            // never called.
            try {
                // Online means the server itself failed, so the server error message is used;
                // offline gives the no-internet message.
                if (cr.connected) {
                    cr.response.addProperty("msg", context.getString(R.string.error_connecting_to_server));
                } else {
                    cr.response.addProperty("msg", context.getString(R.string.no_internet));
                }

                if (showToast) {
                    // The toast shows the fixed text "error"; the detailed message reaches the
                    // subclass only through onError.
                    Toast.makeText(context, "error", Toast.LENGTH_SHORT).show();
                }

                onError(cr.response);
            } catch (Exception e) {
            }
        }

    };
}
