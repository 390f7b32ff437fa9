/*
 * Decides at start whether a sign-in is needed: with a token already saved by SessionManager it
 * opens MainActivity and finishes, otherwise it shows the form. Both buttons send the typed fields
 * through the service from ApiClient and hand the answer to an ApiCallback. A successful sign-in
 * maps the answer onto ProfileResponse, saves its token and moves on. Every other answer is shown
 * as the server's msg in a long toast. isActive is set in onResume and cleared in onPause.
 */
package com.selvalin.waseventguide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selvalin.waseventguide.api.ApiClient;
import com.selvalin.waseventguide.api.SessionManager;
import com.selvalin.waseventguide.api2.ApiCallback;
import com.selvalin.waseventguide.model.BaseResponse;
import com.selvalin.waseventguide.model.ProfileResponse;

/**
 * The launcher: signs in and saves the session token, or goes straight on when one is saved.
 */
public class ActivityLogin extends AppCompatActivity {
    /**
     * True while this screen is in front; ApiCallback then leaves an expired session alone.
     */
    public static boolean isActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView, so a signed-in start never inflates the form; the return
        // keeps the listeners below from being bound through findViewById on a screen that has no
        // such views.
        if (SessionManager.getToken(this) != null) {
            openMain();
            return;
        }
        setContentView(R.layout.activity_login);
        final EditText edtUsername = (EditText) findViewById(R.id.edtUsername);
        final EditText edtPassword = (EditText) findViewById(R.id.edtPassword);

        findViewById(R.id.btnSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both EditTexts are read at tap time, not at setup, so whatever is typed when the
                // button is pressed is what gets sent.
                ApiClient.createApiService(ActivityLogin.this)
                        .login(edtUsername.getText().toString(), edtPassword.getText().toString())
                        .enqueue(new ApiCallback<JsonObject>(ActivityLogin.this, false) {
                            @Override
                            public void onSuccess(JsonObject result) {
                                // The body arrives as a raw JsonObject and is mapped here; the
                                // token has to be saved before openMain so that MainActivity can
                                // read it through SessionManager.
                                ProfileResponse response = new Gson().fromJson(result, ProfileResponse.class);
                                SessionManager.saveToken(ActivityLogin.this, response.getProfile().getToken());
                                openMain();
                            }

                            @Override
                            public void onError(JsonObject result) {
                                // A failed sign-in saves nothing and stays on this screen, showing
                                // only the server's message.
                                showMessage(result);
                            }
                        });
            }
        });

        findViewById(R.id.btnForgotPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.createApiService(ActivityLogin.this)
                        .resetPassword(edtUsername.getText().toString())
                        .enqueue(new ApiCallback<JsonObject>(ActivityLogin.this, false) {
                            @Override
                            public void onSuccess(JsonObject result) {
                                // A reset returns nothing to keep, so success and failure both end
                                // in the same toast of the server's msg.
                                showMessage(result);
                            }

                            @Override
                            public void onError(JsonObject result) {
                                showMessage(result);
                            }
                        });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    private void openMain() {
        // finish drops this screen from the back stack, so Back from MainActivity does not return
        // to the form.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void showMessage(JsonObject result) {
        // Only the msg field of BaseResponse is used; the same JsonObject shape serves both
        // success and error answers.
        Toast.makeText(this, new Gson().fromJson(result, BaseResponse.class).getMsg(), Toast.LENGTH_LONG).show();
    }
}
