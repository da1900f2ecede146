/*
 * Checks the login screen's two outcomes through Robolectric. A good sign-in stores the login
 * user's database and storage instances in globals, starts the main screen and finishes. An empty
 * field or a wrong password shows a toast, starts nothing and leaves no user. Each case builds a
 * fresh activity through submit, then drains the main looper so the asynchronous sign-in and read
 * callbacks run before the assertions.
 */
package com.melrerix.wabeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.melrerix.wabeandroid.helper.globals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J1: sign in with the demo accounts. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * globals is static and outlives each test, so without this the null checks could see a login
     * user left by an earlier test.
     */
    @Before
    public void reset() {
        globals.currentLoginUser = null;
    }

    /**
     * Builds a new, resumed login screen, fills both fields and taps sign-in. It does not idle the
     * looper, so the caller decides when pending callbacks run.
     */
    private LoginActivity submit(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.button_login_signIn).performClick();
        return login;
    }

    @Test
    public void signInOpensTheMainScreenOnceTheLoginUserIsRead() {
        LoginActivity login = submit("max.mustermann@wabe-demo.example", "demo1234");
        // readuser answers asynchronously: nothing is started before its result is in
        assertNull(shadowOf(login).peekNextStartedActivity());
        // Draining the looper delivers the read result, which fills the login user and queues the
        // next activity.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("https://tenant-one-rtdb.example/", globals.currentLoginUser.getInstanceRealtime());
        assertEquals("gs://tenant-one-storage.example", globals.currentLoginUser.getInstanceStorage());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // isFinishing confirms that login called finish after starting the main screen.
        assertTrue(login.isFinishing());
    }

    @Test
    public void anEmptyFieldOrAWrongPasswordStaysWithAMessage() {
        LoginActivity login = submit("max.mustermann@wabe-demo.example", "");
        shadowOf(Looper.getMainLooper()).idle();
        // An empty password yields the fields-empty text, which is distinct from the
        // failed-sign-in text checked next.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_fieldsEmpty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        // A second login screen in the same test. The assertions read the latest toast and this
        // activity's own queue, so the first attempt does not interfere.
        login = submit("max.mustermann@wabe-demo.example", "falsch");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        // After a rejected password, neither Firebase Auth nor globals holds a user.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(globals.currentLoginUser);
    }
}
