/*
 * Sign-in screen that checks the device, the connection and the credentials in a fixed order.
 * onCreate signs out any current user, reads a device identifier into deviceID and wires live
 * validation of both fields. A sign-in tap validates the fields and checks for an active network.
 * CheckConnectionAndLogin then probes the internet off the main thread, and
 * getUserRegisteredDevice compares the stored device ID with deviceID; only a match or "0" leads
 * to attemptSignIn. fadeLoginBox disables the form while a step is pending, and each failure path
 * calls unfadeLoginBox to re-enable it.
 */
package com.velmeno.www.kingsports;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.velmeno.www.kingsports.ModalClasses.User;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;

public class LoginActivity extends AppCompatActivity {

    private static final String TAG = "SPORTSONE";
    private FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
    private FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
    private CollectionReference profilesReference = firebaseFirestore.collection("profiles");


    private EditText username;
    private EditText password;
    private LinearLayout loginBoxContents;
    private Button signInButton;
    private ProgressBar progressBar;
    private User userProfile;


    /**
     * The verify methods only ever set these flags to true, and the text watchers clear them on
     * each edit, so they reflect the latest text.
     */
    private boolean errorUsername = false;
    private boolean errorPassword = false;
    /**
     * Shown with setError on the next sign-in tap; each verify call resets its message first.
     */
    private String usernameError = "";
    private String passwordError = "";
    private DatabaseReference userProfileReference = FirebaseDatabase.getInstance().getReference("users");
    /**
     * Compared against the stored device ID in getUserRegisteredDevice; getDeviceID overwrites it
     * when READ_PHONE_STATE is granted.
     */
    private String deviceID = "000000000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Signing out here triggers the application's auth listener, which stops
        // UserStatusService, so the form always starts signed out.
        if (firebaseAuth.getCurrentUser() != null) {
            firebaseAuth.signOut();
        }

        // Any exception thrown while reading the identifier is ignored, and deviceID keeps its
        // previous value; a null result only shows a toast.
        try {

            getDeviceID();
            if (deviceID == null) {
                Toast.makeText(this, "Device not configured properly!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        }

        username = findViewById(R.id.username_field);
        password = findViewById(R.id.password_field);
        signInButton = findViewById(R.id.sign_in_button);
        loginBoxContents = findViewById(R.id.login_box_contents);
        progressBar = findViewById(R.id.login_progress);
        progressBar.setVisibility(View.INVISIBLE);

        username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the flag before afterTextChanged revalidates lets a corrected field
                // lose its error.
                errorUsername = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
                verifyUsername(s.toString());
            }
        });

        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                errorPassword = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
                verifyPassword(s.toString());
            }
        });

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validated again on tap because a field that was never edited never triggered its
                // watcher.
                verifyUsername(username.getText().toString());
                verifyPassword(password.getText().toString());
                if (!errorPassword && !errorUsername) {
                    // The local ConnectivityManager check is quick, so it runs first; the slower
                    // HTTP probe runs only when a network is reported.
                    if (checkNetConnection()) {
                        new CheckConnectionAndLogin().execute();
                    } else {
                        Toast.makeText(LoginActivity.this, "Not Connected to Internet!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (errorPassword) {
                        password.setError(passwordError);
                    }
                    if (errorUsername) {
                        username.setError(usernameError);
                    }
                }
            }
        });
    }

    /**
     * Later checks overwrite earlier messages, and length counts untrimmed characters. Five spaces
     * pass the length rule and keep "Username Empty!", while three spaces fail both checks and end
     * with the length message. An empty field has length 0, so it also gets the length message.
     */
    private void verifyUsername(String input) {
        usernameError = "";
        if (input.isEmpty() || input.trim().equals("")) {
            usernameError = "Username Empty!";
        }
        if (input.length() < 4 || input.length() > 12) {
            usernameError = "Username Must be 4 to 12 letters in length";
        }
        if (usernameError.length() > 0) {
            errorUsername = true;
        }
    }

    /**
     * Passwords are checked only for being empty or all whitespace; no length rule applies.
     */
    private void verifyPassword(String input) {
        passwordError = "";
        if (input.isEmpty() || input.trim().equals("")) {
            passwordError = "Password Empty!";
        }
        if (passwordError.length() > 0) {
            errorPassword = true;
        }
    }

    /**
     * The username becomes an email by appending a fixed domain suffix, so "player1" signs in as
     * "player1" plus that suffix. Both fields are trimmed, so leading and trailing spaces in a
     * password are dropped before sign-in.
     */
    private void attemptSignIn() {
        String email = username.getText().toString().trim();
        email = email.concat("@appuser.co");
        String pass = password.getText().toString().trim();
        firebaseAuth.signInWithEmailAndPassword(email, pass)
                .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                    @Override
                    public void onSuccess(AuthResult authResult) {
                        // The auth change also makes the application start UserStatusService;
                        // finish removes this screen from the back stack.
                        Intent in = new Intent(LoginActivity.this, MeetingListActivity.class);
                        startActivity(in);
                        Toast.makeText(LoginActivity.this, "Welcome to King Sports", Toast.LENGTH_SHORT).show();
                        unfadeLoginBox();
                        finish();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        unfadeLoginBox();
                        Toast.makeText(LoginActivity.this, "Please check your Username/Password", Toast.LENGTH_SHORT).show();
                    }
                })
        ;
    }

    /**
     * Dims and disables the form and shows the spinner; every path that ends a pending step must
     * call unfadeLoginBox, or the form stays locked.
     */
    private void fadeLoginBox() {
        progressBar.setVisibility(View.VISIBLE);
        loginBoxContents.setEnabled(false);
        signInButton.setEnabled(false);
        loginBoxContents.setAlpha(0.2f);
    }

    private void unfadeLoginBox() {
        progressBar.setVisibility(View.INVISIBLE);
        loginBoxContents.setEnabled(true);
        signInButton.setEnabled(true);
        loginBoxContents.setAlpha(1f);
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and may touch views. Only
     * doInBackground runs on a worker thread, which the network probe needs because Android
     * rejects network access on the main thread.
     */
    class CheckConnectionAndLogin extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fadeLoginBox();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return isConnected(LoginActivity.this);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                getUserRegisteredDevice();
            } else {
                unfadeLoginBox();
                Toast.makeText(LoginActivity.this, "Internet Unavailable!", Toast.LENGTH_SHORT).show();
            }

        }

        /**
         * Connects to the URL in the kingsports.probeUrl system property, or to a default when
         * that property is unset, with a one-second connect timeout. Only an HTTP 200 response
         * counts as connected; any IOException, including a timeout, gives false.
         */
        boolean isConnected(Context context) {
            try {
                HttpURLConnection urlc = (HttpURLConnection) (new URL(System.getProperty("kingsports.probeUrl", "https://www.google.com/")).openConnection());
                urlc.setRequestProperty("User-Agent", "test");
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(1000);
                urlc.connect();
                return (urlc.getResponseCode() == HttpURLConnection.HTTP_OK);
            } catch (IOException e) {
                return (false);
            }
        }

        boolean isInternetAvailable() {
            try {
                InetAddress ipAddr = InetAddress.getByName("www.google.com");
                return !ipAddr.equals("");
            } catch (UnknownHostException e) {
                return false;
            }
        }
    }

    /**
     * Returns true only when a ConnectivityManager exists and its active network is both available
     * and connected; having no active network gives false.
     */
    private boolean checkNetConnection() {

        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        if (conMgr != null && conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * On API 26 to 28 the IMEI is read, and on other versions getDeviceId; a null result falls
     * back to ANDROID_ID and then to the Wi-Fi MAC address. Without READ_PHONE_STATE the activity
     * shows a toast and finishes, while onCreate continues setting up its views.
     */
    private void getDeviceID() {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                deviceID = telephonyManager.getImei();
            } else {
                deviceID = telephonyManager.getDeviceId();

            }
            if (deviceID == null) {
                deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            if (deviceID == null) {
                WifiManager wifiMan = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                deviceID = wifiMan.getConnectionInfo().getMacAddress();
            }

        } else {
            Toast.makeText(this, "Please provide required Permissions by Restarting Application", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    /**
     * Reads users/<username>/userRegisteredDeviceID once. getValue gives null when that node does
     * not exist, for example for an unknown username, and that stops the sign-in.
     */
    private void getUserRegisteredDevice() {

        fadeLoginBox();
        String usernameStr = username.getText().toString().trim();
        userProfileReference.child(usernameStr).child("userRegisteredDeviceID").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String registeredID = dataSnapshot.getValue(String.class);
                if(registeredID == null) {
                    unfadeLoginBox();
                    Toast.makeText(LoginActivity.this, "Could not Confirm Registration Information! Please try again!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // "0" means no device has been registered yet, so any device may sign in
                if (registeredID.equals(deviceID) || registeredID.equals("0")) {
                    attemptSignIn();
                } else {
                    unfadeLoginBox();
                    Toast.makeText(LoginActivity.this, "This is not the registered Device", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                unfadeLoginBox();
                Toast.makeText(LoginActivity.this, "Error Checking Registration!", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
