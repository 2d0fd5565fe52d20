/*
 * Splash screen that initializes the Zoom SDK and then collects the runtime permissions listed in
 * PERMISSIONS before sending the user on. The SDK callback stores its outcome in zoomSuccessful
 * and calls checkForRequestedPermissions, which requests any missing permissions with code 101.
 * onRequestPermissionsResult gathers the denials and asks again, and methodCalls caps this at
 * three rounds. Once nothing is missing, a successful SDK start leads to decideNextActivity, while
 * a failed one just closes the screen.
 */
package com.velmeno.www.kingsports;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.velmeno.www.kingsports.Utils.Constants;

import java.util.ArrayList;
import java.util.List;

import us.zoom.sdk.ZoomError;
import us.zoom.sdk.ZoomSDK;
import us.zoom.sdk.ZoomSDKInitializeListener;

public class LoadingActivity extends AppCompatActivity implements Constants, ZoomSDKInitializeListener {


    private static final String TAG = "KINGSPORTS";

    FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
    List<String> nonGrantedPermissions = new ArrayList<>();
    private boolean zoomSuccessful = false;
    private int methodCalls = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_loading);
        ZoomSDK zoomSDK = ZoomSDK.getInstance();

        // Initializes on a fresh start, or after recreation if the SDK reports it is not yet
        // initialized; this activity receives the result.
        if (savedInstanceState == null || !zoomSDK.isInitialized()) {
            zoomSDK.initialize(this, "YOUR_ZOOM_SDK_KEY", "YOUR_ZOOM_SDK_SECRET", "zoom.us", this);
        } else {
            // Recreated (e.g. rotated) after the SDK started: the pending permission answer comes here
            zoomSuccessful = true;
        }
    }

    @Override
    public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
        // A failed start still goes on to the permission check, but once permissions are settled
        // the screen finishes instead of moving on.
        if (errorCode != ZoomError.ZOOM_ERROR_SUCCESS) {
            zoomSuccessful = false;
            Toast.makeText(LoadingActivity.this, "Services not Available! Please try in some time.", Toast.LENGTH_SHORT).show();
        } else {
            zoomSuccessful = true;
        }
        checkForRequestedPermissions();
    }


    @Override
    public void onZoomAuthIdentityExpired() {

    }

    /**
     * finish removes the splash screen, so Back from the next screen does not return to it.
     */
    private void decideNextActivity() {
        if (firebaseAuth.getCurrentUser() == null) {
            startActivity(new Intent(LoadingActivity.this, LoginActivity.class));
        } else {
            startActivity(new Intent(LoadingActivity.this, MeetingListActivity.class));
        }
        finish();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the code 101 request sent by checkForRequestedPermissions is handled here.
        if (requestCode == 101) {
            nonGrantedPermissions.clear();
            // Grant results are read only on API 17 and later; below that nothing is collected,
            // and the answer counts as fully granted.
            for (int temp = 0; temp < permissions.length; temp++) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (grantResults[temp] != PackageManager.PERMISSION_GRANTED) {
                        nonGrantedPermissions.add(permissions[temp]);
                    }
                }
            }
            if (nonGrantedPermissions.size() > 0) {
                checkForRequestedPermissions();
            } else {
                if (zoomSuccessful) {
                    decideNextActivity();
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Trace with every request denied: calls made with methodCalls at 0, 1 and 2 each send a
     * request and raise the count, reaching 3. The fourth call shows the toast and closes the
     * screen.
     */
    public void checkForRequestedPermissions() {
        // Give up after three rounds of permission requests
        if (methodCalls < 3) {
            for (String permission : PERMISSIONS) {
                int result = ActivityCompat.checkSelfPermission(this, permission);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    nonGrantedPermissions.add(permission);
                }
            }

            if (nonGrantedPermissions.size() > 0) {
                String[] permissions = new String[nonGrantedPermissions.size()];
                ActivityCompat.requestPermissions(this, nonGrantedPermissions.toArray(permissions), 101);
            } else {
                if (zoomSuccessful) {
                    decideNextActivity();
                } else {
                    finish();
                }
            }
            // The answer to the request arrives later through onRequestPermissionsResult, so this
            // count is already raised when that callback starts the next round.
            methodCalls++;
        } else {
            Toast.makeText(LoadingActivity.this, "You have not given enough permissions to this App!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

}
