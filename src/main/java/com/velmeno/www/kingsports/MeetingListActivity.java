/*
 * Shows the signed-in user's sports events from the Realtime Database "events" node in a
 * RecyclerView and opens a live event in EventVideoActivity only when a subscription check passes.
 * onCreate checks sign-in, starts a version check, reads a device identifier and arranges for the
 * server to mark the user offline on disconnect. It then does a one-shot events read that hands
 * over to a persistent listener, and attaches a persistent profile listener. Each profile change
 * re-filters the list by subscription, registers the device when none is stored, and recomputes
 * `subscriptionValid` from a server timestamp fetched with Volley. The flag `refreshingData` keeps
 * event loads from overlapping, and the lifecycle methods attach and detach listeners and write
 * online or offline status.
 */
package com.velmeno.www.kingsports;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.velmeno.www.kingsports.ModalClasses.Event;
import com.velmeno.www.kingsports.ModalClasses.User;
import com.velmeno.www.kingsports.ModalClasses.VersionDetails;
import com.velmeno.www.kingsports.Utils.Constants;
import com.velmeno.www.kingsports.Utils.MeetingListAdapter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import us.zoom.sdk.ZoomSDKAuthenticationListener;
import us.zoom.sdk.ZoomSDKInitializeListener;

/**
 * The Zoom SDK listener callbacks this class declares all have empty bodies, so Zoom
 * initialization and login results are not acted on here.
 */
public class MeetingListActivity extends AppCompatActivity implements
        Constants,
        ZoomSDKInitializeListener,
        ZoomSDKAuthenticationListener,
        MeetingListAdapter.OnListItemClickListener {

    private RecyclerView meetingList;
    private SwipeRefreshLayout refreshEvents;
    private LinearLayout noEventsIndicator;
    private TextView subscriptionInfo;
    private Handler statusHandler;
    private Runnable applicationChecker;
    DatabaseReference fdReference;
    DatabaseReference eventsReference;
    private FirebaseStorage firebaseStorage;
    private FirebaseAuth firebaseAuth;
    private ValueEventListener userValueEventListener;
    private ValueEventListener valueEventListener;
    private DatabaseReference userProfileReference;
    /**
     * True while an event load or listener update is in progress. Swipe-to-refresh and the
     * persistent events listener both skip their work while it is set.
     */
    private boolean refreshingData = false;
    private StorageReference imageReference;
    private User userProfile;
    /**
     * Replaced whole by addSnapshotDataToList and updateListForUser, and passed to the adapter by
     * updateList. onListItemClick indexes it by adapter position, so it must stay the same list
     * the adapter shows.
     */
    private List<Event> latestEventsData;
    /**
     * Filled by showMeetingUi and emptied in onResume, so each return to this screen starts it
     * empty again.
     */
    private List<Event> onlyUnlockedEvents;
    private Map<String, Bitmap> imageData;
    private final String ACTIVITY_NAME = "MAIN_ACTIVITY";
    /**
     * The field keeps this initial value only when getDeviceID takes its no-permission branch,
     * which also finishes the activity.
     */
    private String deviceID = "000000000000";
    private Intent service;
    private RequestQueue mainRequestQueue;
    /**
     * Stays false until a timestamp response proves a paid or demo period is active. Until then,
     * clicking an event shows the subscription-over dialog.
     */
    private boolean subscriptionValid = false;
    private VersionDetails currentVersionDetails;
    /**
     * Written in three places: by the server on disconnect, on back press, and on log-out.
     */
    private Map<String, Object> offlineStatusProfile = new HashMap<>();
    private Map<String, Object> statusProfile = new HashMap<>();

    /**
     * Takes the Firebase singletons when the activity is constructed, so they are ready before
     * onCreate. eventsReference points at the "events" child of the database root.
     */
    public MeetingListActivity() {
        fdReference = FirebaseDatabase.getInstance().getReference();
        eventsReference = fdReference.child("events");
        firebaseStorage = FirebaseStorage.getInstance();
        firebaseAuth = FirebaseAuth.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_list);
        Toolbar toolbar = findViewById(R.id.meeting_list_toolbar);
        setSupportActionBar(toolbar);
        // finish() does not end this method, so setup continues until the second sign-in check
        // further down returns early.
        if (firebaseAuth.getCurrentUser() == null) {
            Toast.makeText(this,
                            "Authentication Failed",
                            Toast.LENGTH_SHORT)
                    .show();
            finish();
        } else {
            String userName = firebaseAuth.getCurrentUser().getEmail();
            if (userName != null) {
               userName =  userName.replace("@appuser.co",
                        "")
                       .trim();

            }
        }
        // Runs asynchronously and does not depend on the rest of the setup. It may show an
        // outdated-version dialog at any point after the data arrives.
        checkApplicationVersion();
        meetingList = findViewById(R.id.meeting_list);
        refreshEvents = findViewById(R.id.refresh_events);
        noEventsIndicator = findViewById(R.id.no_events_indicator);
        subscriptionInfo = findViewById(R.id.subscription_info);
        meetingList.setLayoutManager(new LinearLayoutManager(this));
        latestEventsData = new ArrayList<>();
        onlyUnlockedEvents = new ArrayList<>();
        // getDeviceID may finish the activity when the phone-state permission is missing. Any
        // exception it throws is swallowed, and deviceID keeps whatever value it had.
        try {
            getDeviceID();
            // deviceID can only be null here if the IMEI or device id, ANDROID_ID and Wi-Fi MAC
            // lookups all returned null.
            if (deviceID == null) {
                Toast.makeText(this,
                        "Device not configured properly!",
                        Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception ignored) {


        }
        mainRequestQueue = Volley.newRequestQueue(this);
        if (firebaseAuth.getCurrentUser() == null) {
            return;
        }
        // The user node key is the account email with a fixed suffix removed, so it must match how
        // user nodes are keyed in the database.
        String userEmail = firebaseAuth.getCurrentUser().getEmail()
                .replace("@appuser.co",
                        "");
        userProfileReference = FirebaseDatabase.getInstance()
                .getReference("users")
                .child(userEmail);
        offlineStatusProfile.put("userStatus", "offline");
        offlineStatusProfile.put("mobileMode", false);
        // The onDisconnect write is registered on the server. The user is marked offline with
        // mobileMode false when the connection drops, even if no app code runs.
        userProfileReference.onDisconnect()
                .updateChildren(offlineStatusProfile);
        // Marks a load as running before the first read, so a swipe made before the data arrives
        // is ignored.
        refreshingData = true;
        refreshEvents.setRefreshing(true);
        getEventsListData();
        refreshEvents.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe during a load does nothing. Otherwise the persistent events listener is
                // removed so it cannot fire alongside the new one-shot read, and the profile is
                // reloaded as well.
                if (!refreshingData) {
                    if (valueEventListener != null) {
                        eventsReference.removeEventListener(valueEventListener);
                    }
                    getEventsListData();
                    updateStatusAndRegistration();
                }
            }
        });
        // Fires with the current profile and then again on every change to it. Each time it
        // rechecks the subscription with a network request, registers the device when the stored
        // id is "0", and re-filters the list.
        userValueEventListener = userProfileReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                User value = snapshot.getValue(User.class);
                if (value == null) {
                    return;
                }
                userProfile = value;
                retriveAndUpdateExpirationDate();
                // "0" in userRegisteredDeviceID marks a profile with no registered device. After
                // updateRegistration writes the real id, this branch is not taken on the following
                // callbacks.
                if (userProfile.getUserRegisteredDeviceID()
                        .equals("0")) {
                    updateRegistration();
                }
                // Re-filters the event list against the subscriptions in the updated profile.
                updateListForUser();

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Marks the user offline when leaving by the back button. super.onBackPressed() has
        // already started finishing the activity.
        userProfileReference.updateChildren(offlineStatusProfile);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.meeting_list_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.log_out_user) {
            // Only the log-out item is handled here. Other items go to the superclass.
            confirmLogOutDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onListItemClick(View v, int position) {
        // position indexes latestEventsData, the same list updateList gave the adapter, so the
        // clicked row and the event looked up here match.
        if (subscriptionValid) {
            Event eventClicked = latestEventsData.get(position);
            if (eventClicked.getEventLive()) {
                // When the profile says the desktop version is running, the event is not opened on
                // this device.
                if (!userProfile.isDesktopMode()) {
                    showMeetingUi(eventClicked);
                } else {
                    showDesktopModeRunningDialog();
                }
            } else {
                Toast.makeText(this,
                                "Event is not Live Yet!",
                                Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            showSubscriptionOverDialog();
        }
    }

    /**
     * Collects every live event the user may watch, meaning those open to all or whose ID as a
     * string is in the user's subscriptions, and publishes them through the application class. It
     * then starts the video screen with the clicked event inside a bundle. Example: live events 3
     * (open to all) and 5 (subscription "5"), plus event 7 that is not live, give a list of 3 and
     * 5.
     */
    private void showMeetingUi(final Event event) {
        // The list is not cleared here. It is emptied in onResume, which runs again each time this
        // screen comes back from the video screen.
        for (Event eventData : latestEventsData) {
            if (eventData.getEventLive()) {
                if (eventData.getEventOpenToAll()) {
                    onlyUnlockedEvents.add(eventData);
                } else if (userProfile
                        .getUserSubscriptions()
                        .contains(
                                String.valueOf(
                                        eventData.getEventID()
                                ))) {
                    onlyUnlockedEvents.add(eventData);
                }
            }
        }
        KingSportsApplication.updateApplicationEventList(onlyUnlockedEvents);
        Intent showVideoEvent = new Intent(this, EventVideoActivity.class);
        Bundle bundle = new Bundle();
        // The event travels as a Parcelable under key "eventData" inside a bundle stored under
        // extra "data", so the receiving activity must unwrap both keys.
        bundle.putParcelable("eventData",event);
        showVideoEvent.putExtra("data",bundle);
        startActivity(showVideoEvent);
    }

    /**
     * Reads the events once, then hands over to a persistent listener through addAutoEventReload.
     * Without a network it only stops the spinner, clears the flag and shows a toast.
     */
    private void getEventsListData() {
        if (checkNetConnection()) {
            refreshingData = true;
            // Removing the persistent listener first keeps its callback from rebuilding the list
            // at the same time as this read.
            if (valueEventListener != null) {
                eventsReference.removeEventListener(valueEventListener);
            }
            eventsReference.addListenerForSingleValueEvent(
                    new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            addSnapshotDataToList(snapshot);
                            updateList(latestEventsData);
                            eventsReference.removeEventListener(this);
                            // Both the success and cancel paths install the persistent listener,
                            // so live updates resume even after a failed read.
                            addAutoEventReload();
                            refreshEvents.setRefreshing(false);
                            refreshingData = false;
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            refreshEvents.setRefreshing(false);
                            refreshingData = false;
                            eventsReference.removeEventListener(this);
                            addAutoEventReload();
                        }
                    }
            );
        } else {
            refreshEvents.setRefreshing(false);
            refreshingData = false;
            Toast.makeText(MeetingListActivity.this,
                            "Not Connected to Internet!",
                            Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Each call registers a new listener and overwrites the field. Callers remove the previous one
     * first, so only one stays attached to eventsReference.
     */
    private void addAutoEventReload() {
        valueEventListener = eventsReference.addValueEventListener(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // An update that arrives while another load holds refreshingData is
                        // dropped, not queued. The next change or swipe brings the data in.
                        if (!refreshingData) {
                            refreshingData = true;
                            refreshEvents.setRefreshing(true);
                            addSnapshotDataToList(snapshot);
                            updateList(latestEventsData);
                            refreshingData = false;
                            refreshEvents.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        refreshingData = false;
                        refreshEvents.setRefreshing(false);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing here lets showMeetingUi rebuild the unlocked list from the current data on the
        // next click.
        onlyUnlockedEvents.clear();
    }

    /**
     * Reuses the existing adapter when there is one. Otherwise it creates the adapter once and
     * registers this activity as its click listener. The spinner and flag are reset only on the
     * non-empty path; callers that set refreshingData also reset it themselves.
     */
    private void updateList(List<Event> dataToUpdate) {
        if (dataToUpdate.size() > 0) {
            hideNoEvents();
            if (meetingList.getAdapter() != null) {
                MeetingListAdapter meetingListAdapter =
                        (MeetingListAdapter) meetingList.getAdapter();
                meetingListAdapter.updateData(dataToUpdate);
            } else {
                MeetingListAdapter meetingListAdapter =
                        new MeetingListAdapter(this, dataToUpdate);
                meetingListAdapter.setOnItemClickListener(this);
                meetingList.setAdapter(meetingListAdapter);
            }
            refreshEvents.setRefreshing(false);
            refreshingData = false;
        } else {
            // An empty list hides the whole swipe layout and shows the no-events indicator
            // instead.
            showNoEvents();
        }
    }

    /**
     * Keeps only events open to all or whose ID as a string appears in the user's subscriptions,
     * and then shows the result. The filtered list replaces latestEventsData, so events dropped
     * here come back only when addSnapshotDataToList rebuilds the list from a snapshot.
     */
    private void updateListForUser() {
        if (latestEventsData != null) {
            if (latestEventsData.size() > 0) {
                List<Event> latestEventsDataUpdated = new ArrayList<>();
                for (Event eventData : latestEventsData) {
                    if (userProfile != null) {
                        if (eventData.getEventOpenToAll()) {
                            latestEventsDataUpdated.add(eventData);
                        } else if (userProfile
                                .getUserSubscriptions()
                                .contains(
                                        String.valueOf(
                                                eventData.getEventID()
                                        ))) {
                            latestEventsDataUpdated.add(eventData);
                        }
                    } else {
                        // With no profile loaded, each event starts its own one-shot profile read,
                        // and each successful read stores the profile and runs this method again.
                        userProfileReference.addListenerForSingleValueEvent(
                                new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        User user = snapshot.getValue(User.class);
                                        if (user != null) {
                                            userProfile = user;
                                            updateListForUser();
                                        }
                                        userProfileReference.removeEventListener(this);
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {
                                        userProfileReference.removeEventListener(this);
                                    }
                                }
                        );
                    }
                }
                // A non-empty list whose events all fail the filter becomes empty, and updateList
                // then shows the no-events indicator.
                latestEventsData = latestEventsDataUpdated;
                updateList(latestEventsData);
            }
        }

    }

    /**
     * Rebuilds latestEventsData from scratch out of the snapshot's children. With a profile
     * loaded, an event is added only if it is open to all or its ID as a string is among the
     * subscriptions. Example: subscriptions ["5"] keep event 5 and any open event, and leave out
     * event 6.
     */
    private void addSnapshotDataToList(DataSnapshot snapshot) {
        Iterable<DataSnapshot> children = snapshot.getChildren();
        latestEventsData = new ArrayList<>();
        for (DataSnapshot child : children) {
            Event data = child.getValue(Event.class);
            if (userProfile != null) {
                if (data.getEventOpenToAll()) {
                    latestEventsData.add(data);
                } else if (userProfile
                        .getUserSubscriptions()
                        .contains(
                                String.valueOf(data.getEventID()))) {
                    latestEventsData.add(data);
                } else if (!userProfile
                        .getUserSubscriptions()
                        .contains(
                                String.valueOf(data.getEventID()))) {
                    if (latestEventsData.contains(data))
                        latestEventsData.remove(data);
                }
            } else {
                // Kept until the profile arrives: updateListForUser filters them then
                latestEventsData.add(data);
            }
        }
    }

    /**
     * Requires an active network that reports both available and connected. A missing active
     * network counts as not connected.
     */
    private boolean checkNetConnection() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        return (cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isAvailable() &&
                cm.getActiveNetworkInfo().isConnected());
    }

    /**
     * Asks before logging out. Log-out runs only with a connection; without one the dialog closes
     * with a toast and nothing changes.
     */
    private void confirmLogOutDialog() {
        AlertDialog alertDialog = new AlertDialog
                .Builder(this)
                .setMessage("Do you really wish to log out?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (checkNetConnection()) {
                            // Detaches the profile listener first, so the offline write below does
                            // not trigger the profile-change handling.
                            userProfileReference.removeEventListener(userValueEventListener);
                            KingSportsApplication.removeActivityFromStack(ACTIVITY_NAME);
                            HashMap<String, Object> updateStatus =
                                    new HashMap<>(offlineStatusProfile);
                            // Sign-out waits for the offline write to finish. Because a task
                            // reaching onComplete is complete, sign-out happens whether the write
                            // succeeded or failed.
                            userProfileReference.updateChildren(updateStatus)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isComplete()) {
                                                firebaseAuth.signOut();
                                            }
                                        }
                                    });
                            dialog.cancel();
                            // The activity finishes at once, without waiting for the status write
                            // or the sign-out.
                            finish();
                        } else {
                            Toast.makeText(MeetingListActivity.this,
                                            "Not Connected to Internet!",
                                            Toast.LENGTH_SHORT)
                                    .show();
                            dialog.cancel();
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();
        alertDialog.show();
    }

    private void askForEventPassword(final Event event) {
        View view = LayoutInflater.from(this)
                .inflate(
                        R.layout.meeting_password_alert_view,
                        null
                );
        final EditText password = view.findViewById(R.id.meeting_password);
        Button button = view.findViewById(R.id.submit_event_password);
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog.isShowing()) {
                    if (checkNetConnection()) {
                        if (password
                                .getText()
                                .toString()
                                .trim()
                                .equals(
                                        event.getClientPassword())
                        ) {
                            alertDialog.dismiss();
                            showMeetingUi(event);
                        } else {
                            Toast.makeText(MeetingListActivity.this,
                                    "Wrong Event Password!",
                                    Toast.LENGTH_SHORT)
                                    .show();
                            alertDialog.dismiss();
                        }
                    } else {
                        Toast.makeText(MeetingListActivity.this,
                                        "Not Connected to Internet!",
                                        Toast.LENGTH_SHORT)
                                .show();
                        alertDialog.dismiss();
                    }
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Reads the profile once. A missing profile or a cancelled read signs the user out and closes
     * the screen. Otherwise it rechecks the subscription and registers the device when the stored
     * id is "0".
     */
    private void updateStatusAndRegistration() {
        userProfileReference
                .addListenerForSingleValueEvent(
                        new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                userProfile = snapshot.getValue(User.class);
                                if (userProfile == null) {
                                    Toast.makeText(MeetingListActivity.this,
                                                    "Error Loading User Information",
                                                    Toast.LENGTH_SHORT)
                                            .show();
                                    firebaseAuth.signOut();
                                    finish();
                                    return;
                                }
                                retriveAndUpdateExpirationDate();
                                // Removing a one-shot listener after it fired changes nothing
                                // further; the persistent profile listener stays attached.
                                userProfileReference.removeEventListener(this);

                                if (userProfile.getUserRegisteredDeviceID()
                                        .equals("0")) {
                                    updateRegistration();
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                                Toast.makeText(MeetingListActivity.this,
                                                "Error Loading User Information",
                                                Toast.LENGTH_SHORT)
                                        .show();
                                userProfileReference.removeEventListener(this);
                                firebaseAuth.signOut();
                                finish();
                            }
                        });

    }

    /**
     * Stores deviceID as the profile's registered device. The write changes the profile, so the
     * persistent profile listener fires again, this time with a value other than "0". A failed
     * write closes the activity.
     */
    private void updateRegistration() {
        userProfileReference.child("userRegisteredDeviceID")
                .setValue(deviceID)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Toast.makeText(MeetingListActivity.this,
                                            "Registered Device!",
                                            Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(MeetingListActivity.this,
                                            "Error Registering Device!",
                                            Toast.LENGTH_SHORT)
                                    .show();
                            finish();
                        }
                    }
                });

    }

    /**
     * Needs READ_PHONE_STATE; without it the activity finishes after a toast. With it, the order
     * is: IMEI on API 26 to 28, the telephony device id on other levels, then ANDROID_ID, then the
     * Wi-Fi MAC. Example: on API 28 getImei is used, and on API 29 getDeviceId.
     */
    @SuppressLint("MissingPermission")
    private void getDeviceID() {
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tManager =
                    (TelephonyManager) MeetingListActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

                deviceID = tManager.getImei();
            } else {
                deviceID = tManager.getDeviceId();
            }
            if (deviceID == null) {
                deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            if (deviceID == null) {
                WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = manager.getConnectionInfo();
                deviceID = info.getMacAddress();
            }
        } else {
            Toast.makeText(this,
                            "Please provide required Permissions by Restarting Application",
                            Toast.LENGTH_SHORT)
                    .show();
            finish();
        }

    }

    /**
     * Fetches the server time as JSON field "timestamp" and compares it with the profile's paid
     * period or demo period, then sets subscriptionValid and the label. A network error leaves
     * subscriptionValid unchanged. Worked example: tokens 2 and tokenRefreshedTime T give
     * activeTill = T + 2 × 2592000000 = T + 5184000000 ms, which is 60 days.
     */
    private void retriveAndUpdateExpirationDate() {
        // The endpoint can be overridden by a JVM system property; otherwise the built-in default
        // is used.
        final String CHECK_URL = System.getProperty("kingsports.timestampUrl", "https://functions.example/userActions/timestamp");
        JsonObjectRequest timeStampRequest =
                new JsonObjectRequest(Request.Method.GET, CHECK_URL, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                if (response != null) {
                                    try {
                                        long timestamp = response.getLong("timestamp");
                                        if (userProfile.getUserTokens() > 0) {
                                            long activeTill =
                                                    userProfile.getTokenRefreshedTime()
                                                            // One Month (30 days) in Milliseconds
                                                            + (userProfile.getUserTokens())
                                                            * 2592000000L;
                                            // Strictly greater: a timestamp exactly equal to
                                            // activeTill still counts as valid.
                                            if (timestamp > activeTill) {
                                                // Zeroing tokens on the server changes the profile,
                                                // so the profile listener runs this check again. The
                                                // next run falls through to the demo branch or to
                                                // invalid.
                                                updateTokenCountToZero();
                                                subscriptionInfo.setText("Subscription Over ");
                                                subscriptionValid = false;

                                            } else {
                                                Calendar calendar = Calendar.getInstance();
                                                calendar.setTimeInMillis(activeTill);
                                                Date expirationDate = calendar.getTime();
                                                String formedMessage =
                                                        DateFormat
                                                                .getDateInstance(DateFormat.MEDIUM)
                                                                .format(expirationDate);
                                                subscriptionInfo
                                                        .setText(
                                                                "Subscription valid till "
                                                                        + formedMessage);
                                                Toast.makeText(MeetingListActivity.this,
                                                                "Subscription valid till "
                                                                        + formedMessage,
                                                                Toast.LENGTH_LONG)
                                                        .show();
                                                subscriptionValid = true;
                                            }
                                        } else if (userProfile.isInDemoMode()) {
                                            // Two Days in Milliseconds

                                            long demoEndTime =
                                                    userProfile.getDemoModeUpdateTime()
                                                            + 172800000L;
                                            // To Check if Demo Mode Expired
                                            if (demoEndTime > timestamp) {
                                                subscriptionInfo
                                                        .setText("King Sports Demo!");
                                                Toast.makeText(MeetingListActivity.this,
                                                                "King Sports Demo!",
                                                                Toast.LENGTH_LONG)
                                                        .show();
                                                subscriptionValid = true;
                                            } else {
                                                subscriptionInfo
                                                        .setText("King Sports Demo Expired!");
                                                Toast.makeText(
                                                        MeetingListActivity.this,
                                                        "King Sports Demo Expired!",
                                                        Toast.LENGTH_LONG)
                                                        .show();
                                                subscriptionValid = false;
                                            }
                                        } else {
                                            // A profile with no tokens and not in demo mode is
                                            // always invalid, and that leads to the dialog below.
                                            subscriptionValid = false;
                                        }
                                        if (!subscriptionValid) {
                                            showSubscriptionOverDialog();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        // The request waits in the queue while the queue is stopped between onStop and onStart.
        mainRequestQueue.add(timeStampRequest);
    }

    /**
     * Sets tokens to 0 and lets the server fill in its own time as tokenRefreshedTime through the
     * ServerValue.TIMESTAMP placeholder. The completion result is not used.
     */
    private void updateTokenCountToZero() {
        Map<String, Object> token_update = new HashMap<>();
        token_update.put("userTokens", 0);
        token_update.put("tokenRefreshedTime", ServerValue.TIMESTAMP);
        userProfileReference
                .updateChildren(token_update)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                    }
                });
    }

    /**
     * The swipe layout is hidden together with the list, so swipe-to-refresh cannot be used while
     * the indicator shows.
     */
    private void showNoEvents() {
        refreshEvents.setVisibility(View.INVISIBLE);
        noEventsIndicator.setVisibility(View.VISIBLE);
    }

    private void hideNoEvents() {
        refreshEvents.setVisibility(View.VISIBLE);
        noEventsIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * Only informs the user; dismissing it changes no state.
     */
    private void showSubscriptionOverDialog() {
        AlertDialog alertDialog = new AlertDialog
                .Builder(this)
                .setTitle("Notice")
                .setMessage("Your Subscription is Over! Please contact administrator to renew your Subscription!")
                .setNeutralButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                })
                .create();
        alertDialog.show();
    }

    /**
     * Shown instead of opening an event while the profile reports desktop mode.
     */
    private void showDesktopModeRunningDialog() {
        AlertDialog alertDialog = new AlertDialog
                .Builder(this)
                .setTitle("Notice")
                .setMessage("You are already running this application on Desktop! Please close Desktop Version to start event Here!")
                .setNeutralButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                })
                .create();
        alertDialog.show();
    }

    /**
     * Restarts the request queue, marks the user online, and re-attaches the persistent events
     * listener that onStop removed. The listener is null until the first events read finishes, so
     * on the first start nothing is attached here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mainRequestQueue != null) {
            mainRequestQueue.start();
        }
        if (userProfileReference != null) {
            Map<String, Object> status = new HashMap<>();
            status.put("userStatus", "online");
            userProfileReference.updateChildren(status);
        }

        if (valueEventListener != null) {
            eventsReference.addValueEventListener(valueEventListener);
        }
        KingSportsApplication.addActivityToStack(ACTIVITY_NAME);
    }

    /**
     * Stops the queue and detaches the events listener, so no list updates arrive while the screen
     * is not visible. The profile listener stays attached until onDestroy.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mainRequestQueue != null) {
            mainRequestQueue.stop();
        }

        if (eventsReference != null && valueEventListener != null) {
            eventsReference.removeEventListener(valueEventListener);
        }
        KingSportsApplication.removeActivityFromStack(ACTIVITY_NAME);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the profile listener is removed here; the events listener was already detached in
        // onStop.
        if (userProfileReference != null && userValueEventListener != null) {
            userProfileReference.removeEventListener(userValueEventListener);
        }
    }


    @Override
    public void onZoomSDKInitializeResult(int i, int i1) {

    }

    @Override
    public void onZoomAuthIdentityExpired() {

    }

    @Override
    public void onZoomIdentityExpired() {

    }

    @Override
    public void onZoomSDKLoginResult(long l) {

    }

    @Override
    public void onZoomSDKLogoutResult(long l) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Reads version_details once and compares its version code with the installed one. Example:
     * installed code 12 and server code 14 show the dialog; equal codes do not. A missing node, an
     * unparsable value or a cancelled read shows nothing.
     */
    private void checkApplicationVersion() {
        fdReference
                .child("version_details")
                .addListenerForSingleValueEvent(
                        new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if (snapshot.exists()) {
                                    currentVersionDetails =
                                            snapshot.getValue(VersionDetails.class);
                                    if (currentVersionDetails != null) {
                                        if (KingSportsApplication.VERSION_CODE <
                                                currentVersionDetails.getVersionCode()
                                        )
                                            showOutdatedVersionDialog();
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        }
                );
    }

    /**
     * A strict version offers only "Exit", which finishes the activity. Otherwise "Okay" just
     * closes the dialog and the app stays usable.
     */
    private void showOutdatedVersionDialog() {
        AlertDialog.Builder builder = new AlertDialog
                .Builder(this)
                .setTitle("Notice");
        if (currentVersionDetails.isStrict()) {
            builder.setMessage("Your Application Version is Outdated, Please Update to keep using King Sports!");
            builder.setPositiveButton("Exit",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });

        } else {
            builder.setMessage("New Application Version is available! Update to have a better experience of King Sports!");
            builder.setPositiveButton("Okay",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
        }

        builder.create().show();
    }


}
