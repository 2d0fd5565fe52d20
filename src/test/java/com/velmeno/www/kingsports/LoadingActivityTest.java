/*
 * Checks the loading screen's start-up paths. Each test builds the screen with Robolectric, so the
 * Zoom SDK is initialised during setup. A permission request is answered through
 * KingSportsStart.answer, which delivers the result the system would send after the user's choice.
 * The outcomes are the screen opened next (LoginActivity or MeetingListActivity), a toast and
 * whether the screen finishes.
 */
package com.velmeno.www.kingsports;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.velmeno.www.kingsports.Utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import us.zoom.sdk.ZoomSDK;

public class LoadingActivityTest extends AppTestBase {

    /**
     * Answers the most recent permission request of this activity with the same result for every
     * permission asked.
     */
    private static void answer(LoadingActivity activity, int result) {
        KingSportsStart.answer(activity, shadowOf(activity).getLastRequestedPermission(), result);
    }

    @Test
    public void asksForPermissionsThenOpensSignIn() {
        // Denying first makes the screen ask; the base class otherwise grants the permission
        // before every test.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertTrue(ZoomSDK.getInstance().isInitialized());
        assertArrayEquals(Constants.PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Granted before the answer is delivered, so the screen finds the permission held when it
        // handles the result.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void goesOnWhenTurnedWhileAskingForPermissions() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        // Recreating destroys the first instance; the answer built from the old request goes to
        // the new one and must still move on to sign-in.
        controller.recreate();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        KingSportsStart.answer(controller.get(), request, PackageManager.PERMISSION_GRANTED);
        assertEquals(LoginActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void opensTheEventListWhenSignedIn() {
        signIn("alice");
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Signed in with the permission already granted, the screen asks for nothing and opens the
        // event list.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(MeetingListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void givesUpAfterThreeRoundsOfRefusals() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Two denied rounds keep the screen open; the third shows the refusal toast and finishes,
        // so three rounds are allowed in all.
        for (int round = 0; round < 2; round++) {
            answer(activity, PackageManager.PERMISSION_DENIED);
            assertFalse(activity.isFinishing());
        }
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertEquals("You have not given enough permissions to this App!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closesWhenTheMeetingServiceFails() {
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).create().get();
        // Only create runs, and the SDK callback is called directly with 1 and 0; the screen must
        // toast, finish and open nothing.
        activity.onZoomSDKInitializeResult(1, 0);
        assertEquals("Services not Available! Please try in some time.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
