package com.selvalin.waseventguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.selvalin.waseventguide.api.ApiClient;
import com.selvalin.waseventguide.api.SessionManager;
import com.selvalin.waseventguide.api2.ApiCallback;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Logout, session expiry, network failure. */
public class SessionTest extends AppTestBase {

    @Test
    public void logoutDropsTheSessionAndOpensLogin() throws IOException {
        String token = signIn("anna", "anna-pass");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The selection is fed straight to the activity with a fake item; no menu is inflated.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.logout));
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(ActivityLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(SessionManager.getToken(context));
        JsonObject answer = ApiClient.createApiService(context).getProfile(token).execute().body();
        assertEquals(100, answer.get("error_number").getAsInt());
    }

    @Test
    public void unknownTokenClearsTheSessionUnlessLoginIsInFront() {
        SessionManager.saveToken(context, "stale-token");
        AtomicReference<JsonObject> error = call(context, "stale-token");
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
        // The flags must match exactly: a new task that also clears the existing one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertNull(SessionManager.getToken(context));
        // By the time login has been started, onError has not been given the answer.
        assertNull(error.get());

        ActivityLogin front = Robolectric.setupActivity(ActivityLogin.class);
        SessionManager.saveToken(context, "stale-token");
        // With the login screen as context, the same answer goes to onError instead, the token
        // stays, and no activity is started.
        assertEquals(100, awaitError(call(front, "stale-token")).get("error_number").getAsInt());
        assertEquals("stale-token", SessionManager.getToken(context));
        assertNull(shadowOf(front).getNextStartedActivity());
    }

    @Test
    public void failedCallTellsNoInternetFromServerError() throws Exception {
        // A server that answers with an HTTP error: onError gets the server error message.
        System.setProperty("api.base.url", standIn.filesBaseUrl());
        assertEquals(context.getString(R.string.error_connecting_to_server), awaitError(call(context, "any")).get("msg").getAsString());

        // Port 0 binds a free port, and closing it at the end of the try leaves nothing listening
        // there, so the next call is refused.
        try (ServerSocket dead = new ServerSocket(0)) {
            System.setProperty("api.base.url", "http://127.0.0.1:" + dead.getLocalPort() + "/admin/");
        }
        // The base test leaves no active network: the connectivity probe is not even tried.
        assertEquals(context.getString(R.string.no_internet), awaitError(call(context, "any")).get("msg").getAsString());

        // Online: the probe goes through a local proxy that answers 200.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Listens on loopback with a backlog of 1; the thread below accepts a single connection.
        try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread answer = new Thread(() -> {
                try (Socket probe = proxy.accept()) {
                    // A single read, without parsing the request, then a 200 with an empty body.
                    probe.getInputStream().read(new byte[4096]);
                    probe.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                } catch (IOException ignored) {
                }
            });
            answer.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
            // With a network up and the probe answered 200, a call that still can't connect counts
            // as a server error, not as no internet.
            assertEquals(context.getString(R.string.error_connecting_to_server), awaitError(call(context, "any")).get("msg").getAsString());
            // join returns only after one connection was accepted and answered, so it also shows
            // the probe reached the proxy; if nothing connects, it blocks.
            answer.join();
        } finally {
            // The proxy settings are system properties for the whole JVM, so they are cleared even
            // when an assert fails, keeping later tests unproxied.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /** getProfile through ApiCallback; what reaches onError is set in the answer. */
    private static AtomicReference<JsonObject> call(Context context, String token) {
        AtomicReference<JsonObject> error = new AtomicReference<>();
        // The call is enqueued, so the callback comes later, and the AtomicReference lets the
        // caller poll for what onError got. onSuccess keeps nothing, so a successful call leaves
        // it null.
        ApiClient.createApiService(context).getProfile(token).enqueue(new ApiCallback<JsonObject>(context, false) {
            @Override
            public void onSuccess(JsonObject response) {
            }

            @Override
            public void onError(JsonObject response) {
                error.set(response);
            }
        });
        return error;
    }

    private static JsonObject awaitError(AtomicReference<JsonObject> error) {
        // Polls through await until onError has filled the holder.
        await(() -> error.get() != null);
        return error.get();
    }
}
