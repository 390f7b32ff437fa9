package com.selvalin.waseventguide;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import apistandin.ApiStandIn;

import com.google.gson.JsonObject;
import com.selvalin.waseventguide.api.ApiClient;
import com.selvalin.waseventguide.api.SessionManager;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the API stand-in for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ApiStandIn standIn;
    protected Context context;
    /** The controller of the last detail screen that openDetail started. */
    protected static ActivityController<ActivityWasDetail> detailScreen;

    @Before
    public void startStandIn() throws IOException {
        standIn = new ApiStandIn(0, new File("stubs/api/seed.json"));
        System.setProperty("api.base.url", standIn.baseUrl());
        System.setProperty("files.base.url", standIn.filesBaseUrl());
        context = RuntimeEnvironment.getApplication();
        ActivityLogin.isActive = false;
        // No active network: a failed call then never probes the outside world for connectivity.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    /** Signs in through ApiService and saves the token as ActivityLogin does. */
    protected String signIn(String username, String password) throws IOException {
        JsonObject answer = ApiClient.createApiService(context).login(username, password).execute().body();
        String token = answer.getAsJsonObject("result").get("token").getAsString();
        SessionManager.saveToken(context, token);
        return token;
    }

    /** Opens the first event's detail screen and waits for its tabs. */
    protected static ActivityWasDetail openDetail() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityWasDetail.class)
                .putExtra("title", "Dubai Water Summit").putExtra("id", "1");
        detailScreen = Robolectric.buildActivity(ActivityWasDetail.class, intent).setup();
        ActivityWasDetail detail = detailScreen.get();
        await(() -> detail.findViewById(R.id.webView) != null && detail.getSupportFragmentManager().getFragments().size() == 3);
        return detail;
    }

    /**
     * Runs the main looper until the condition holds, as the answers arrive on it. Its clock moves
     * on meanwhile, as Picasso hands its bitmaps over after a short delay.
     */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
