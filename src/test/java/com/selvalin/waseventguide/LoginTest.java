package com.selvalin.waseventguide;

import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTestBase {

    @Test
    public void launcherShowsItsFields() {
        ActivityLogin activity = Robolectric.setupActivity(ActivityLogin.class);
        assertNotNull((EditText) activity.findViewById(R.id.edtUsername));
        assertNotNull((EditText) activity.findViewById(R.id.edtPassword));
        assertNotNull(activity.findViewById(R.id.btnSignIn));
        assertNotNull(activity.findViewById(R.id.btnForgotPassword));
    }
}
