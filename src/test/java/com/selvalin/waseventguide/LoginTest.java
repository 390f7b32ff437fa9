/*
 * Runs ActivityLogin against the seeded server. The submit helper builds a fresh screen, fills
 * both fields and taps the given button. Because answers arrive asynchronously, each test then
 * waits on the looper for a started activity or a toast. The tests cover starting with and without
 * a saved token, a successful sign-in, a wrong password, and a password reset for a known and an
 * unknown user.
 */
package com.selvalin.waseventguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.selvalin.waseventguide.api.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Start, sign in, reset password. */
public class LoginTest extends AppTestBase {

    private ActivityLogin submit(String username, String password, int button) {
        // Each call builds a new activity; setupActivity takes it through onResume before the
        // fields are filled.
        ActivityLogin activity = Robolectric.setupActivity(ActivityLogin.class);
        ((EditText) activity.findViewById(R.id.edtUsername)).setText(username);
        ((EditText) activity.findViewById(R.id.edtPassword)).setText(password);
        activity.findViewById(button).performClick();
        return activity;
    }

    @Test
    public void startShowsLoginWithoutTokenAndMainWithOne() {
        ActivityLogin login = Robolectric.setupActivity(ActivityLogin.class);
        assertTrue(login.findViewById(R.id.edtUsername).isShown());
        assertTrue(login.findViewById(R.id.btnSignIn).isShown());
        // Without a saved token the form is shown and nothing else is started.
        assertNull(shadowOf(login).getNextStartedActivity());

        // Saving a token makes the next start skip the form: MainActivity is started and the login
        // screen finishes.
        SessionManager.saveToken(context, "saved-token");
        ActivityLogin again = Robolectric.setupActivity(ActivityLogin.class);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void signInSavesTheTokenAndOpensMain() {
        ActivityLogin activity = submit("anna", "anna-pass", R.id.btnSignIn);
        // peek leaves the intent queued, so getNextStartedActivity can still read it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The saved token is the 36-character value the server returned at sign-in.
        assertEquals(36, SessionManager.getToken(context).length());
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() {
        ActivityLogin activity = submit("anna", "nope", R.id.btnSignIn);
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Wrong username or password", ShadowToast.getTextOfLatestToast());
        // A failed sign-in leaves no token and starts nothing.
        assertNull(SessionManager.getToken(context));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void resetPasswordShowsTheServerMessage() {
        // A reset sends only the username, so the password field is left empty.
        submit("omar", "", R.id.btnForgotPassword);
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("A new password has been sent to omar.haddad@example.com", ShadowToast.getTextOfLatestToast());

        // Cleared so that the next await cannot be satisfied by the first toast.
        ShadowToast.reset();
        submit("nobody", "", R.id.btnForgotPassword);
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No account with that username", ShadowToast.getTextOfLatestToast());
    }
}
