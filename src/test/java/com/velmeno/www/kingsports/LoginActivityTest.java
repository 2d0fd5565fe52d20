/*
 * Checks the sign-in screen. signIn builds the screen, fills both fields and taps the button. The
 * verdict arrives from other threads, an HTTP connectivity probe and the database read of the
 * registered device, so awaitToast waits for the first toast. The value stored under
 * users/alice/userRegisteredDeviceID, compared with the device id from AppTestBase, decides
 * whether the user is admitted and the event list opens.
 */
package com.velmeno.www.kingsports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class LoginActivityTest extends AppTestBase {

    private LoginActivity signIn(String username, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.username_field)).setText(username);
        ((EditText) activity.findViewById(R.id.password_field)).setText(password);
        activity.findViewById(R.id.sign_in_button).performClick();
        return activity;
    }

    private String awaitToast() throws InterruptedException {
        // Waits up to about five seconds through AppTestBase.await; a run with no toast fails
        // there.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void signsInOnTheRegisteredDevice() throws Exception {
        // Storing the test device's own id makes the registration match.
        db("users/alice/userRegisteredDeviceID").setValue(DEVICE_ID);
        LoginActivity activity = signIn("alice", "secret");
        assertEquals("Welcome to King Sports", awaitToast());
        assertEquals("alice@appuser.co", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeetingListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fieldErrorsHoldBackTheSignIn() throws Exception {
        // "abc" is one letter short and a single space counts as an empty password; both fields
        // are flagged and no sign-in starts, so the progress bar stays hidden.
        LoginActivity activity = signIn("abc", " ");
        assertEquals("Username Must be 4 to 12 letters in length",
                ((EditText) activity.findViewById(R.id.username_field)).getError().toString());
        assertEquals("Password Empty!", ((EditText) activity.findViewById(R.id.password_field)).getError().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.login_progress).getVisibility());

        // Thirteen letters is one too many; the password is valid, so only the username is
        // flagged.
        activity = signIn("abcdefghijklm", "secret");
        assertEquals("Username Must be 4 to 12 letters in length",
                ((EditText) activity.findViewById(R.id.username_field)).getError().toString());
        assertNull(((EditText) activity.findViewById(R.id.password_field)).getError());

        // Four and twelve letters are the accepted bounds: no error and the progress bar shows.
        for (String fitting : new String[]{"abcd", "abcdefghijkl"}) {
            // Clearing the last toast makes awaitToast wait for this round's answer rather than
            // see the previous one.
            ShadowToast.reset();
            activity = signIn(fitting, "secret");
            assertNull(((EditText) activity.findViewById(R.id.username_field)).getError());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.login_progress).getVisibility());
            // The check runs on; its answer is let in here, not at the next test's start.
            awaitToast();
        }
    }

    @Test
    public void registeredDeviceDecidesTheSignIn() throws Exception {
        // Each pair is a stored registration and the expected toast. Storing null removes the
        // value, which gives the could-not-confirm toast.
        String[][] cases = {
                {"0", "Welcome to King Sports"},
                {"999999999999999", "This is not the registered Device"},
                {null, "Could not Confirm Registration Information! Please try again!"}};
        for (String[] registration : cases) {
            ShadowToast.reset();
            // Signing out first means a current user after the round can only come from this
            // round's sign-in.
            FirebaseAuth.getInstance().signOut();
            db("users/alice/userRegisteredDeviceID").setValue(registration[0]);
            LoginActivity activity = signIn("alice", "secret");
            assertEquals(registration[1], awaitToast());
            // Only the "0" registration is expected to sign in and close the screen.
            boolean admitted = "0".equals(registration[0]);
            assertEquals(admitted, FirebaseAuth.getInstance().getCurrentUser() != null);
            assertEquals(admitted, activity.isFinishing());
        }
    }

    @Test
    public void noSignInWithoutInternet() throws Exception {
        db("users/alice/userRegisteredDeviceID").setValue(DEVICE_ID);
        // The probe URL is read from this system property; appending "unreachable" makes the probe
        // fail. It is restored in the finally block so later tests reach the working probe.
        String probe = System.getProperty(StandInServer.PROBE_URL_SETTING);
        System.setProperty(StandInServer.PROBE_URL_SETTING, probe + "unreachable");
        try {
            LoginActivity activity = signIn("alice", "secret");
            assertEquals("Internet Unavailable!", awaitToast());
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.login_progress).getVisibility());
        } finally {
            System.setProperty(StandInServer.PROBE_URL_SETTING, probe);
        }

        ShadowToast.reset();
        // With no active network the answer comes at once, without waiting on other threads, and
        // no user is signed in.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        signIn("alice", "secret");
        assertEquals("Not Connected to Internet!", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
