/*
 * The start: plays the host's part, with Robolectric as the device. The application is created from
 * the manifest, then the activity that the manifest's MAIN/LAUNCHER intent names is launched. Where
 * the app asks for permissions they are granted, as a user taps Allow; each screen the app opens is
 * followed, and the screen reached is printed with what it shows. The stand-in server answers the
 * timestamp function and the connectivity probe meanwhile. Nothing is seeded.
 */
package com.velmeno.www.kingsports;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class KingSportsStart {

    @Test
    public void start() throws Exception {
        HttpServer server = StandInServer.start();
        try {
            Application application = RuntimeEnvironment.getApplication();
            Activity screen = launch(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
            ShadowActivity.PermissionsRequest answered = null;
            for (int step = 0; step < 20; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
                Intent next = shadowOf(application).getNextStartedActivity();
                if (request != null && request != answered) {
                    answered = request;
                    System.out.println("Allowed: " + Arrays.toString(request.requestedPermissions));
                    shadowOf(application).grantPermissions(request.requestedPermissions);
                    answer(screen, request, PackageManager.PERMISSION_GRANTED);
                } else if (next != null && next.getComponent() != null) {
                    screen = launch(next);
                } else if (step > 2) {
                    break;
                }
            }
            System.out.println("Screen reached: " + screen.getClass().getSimpleName()
                    + (screen.isFinishing() ? " (closed)" : ""));
            print(screen.getWindow().getDecorView());
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            }
        } finally {
            server.stop(0);
        }
    }

    /** Answers a permission request as the system does once the user has chosen. */
    static void answer(Activity screen, ShadowActivity.PermissionsRequest request, int result) {
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        Intent choice = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(screen).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, choice);
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        System.out.println("Opening " + intent.getComponent().getShortClassName());
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "hint: " + text.getHint();
            System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
