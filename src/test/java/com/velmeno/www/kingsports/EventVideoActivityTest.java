/*
 * Checks the event video screen. watch signs in, runs the loading screen so the Zoom SDK is
 * initialised, stores the given events as the application's event list, and starts the screen with
 * the opened event parcelled under "eventData" inside the "data" extra. The tests then read the
 * meeting parameters the SDK received, advance the looper clock to reach timed changes on screen,
 * and tap views and dialog buttons.
 */
package com.velmeno.www.kingsports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velmeno.www.kingsports.ModalClasses.Event;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Set;

import us.zoom.sdk.JoinMeetingParams;
import us.zoom.sdk.MobileRTCVideoView;
import us.zoom.sdk.ZoomSDK;

public class EventVideoActivityTest extends AppTestBase {

    /**
     * Each event is live and uses its id as its unique identifier, so two events differ only by
     * id, name and password.
     */
    private static Event event(long id, String name, String password) {
        Event event = new Event();
        event.setEventID(id);
        event.setEventName(name);
        event.setEventLive(true);
        event.setUniqueIdentifier(id);
        event.setEventPassword(password);
        return event;
    }

    /** Opens an event's screen as the event list does, once the loading screen started the SDK. */
    private ActivityController<EventVideoActivity> watch(Event opened, Event... unlocked) {
        signIn("alice");
        // Must run before the video screen is built, because the loading screen initialises the
        // SDK the video screen joins through.
        Robolectric.buildActivity(LoadingActivity.class).setup();
        // These become the rows of the screen's more_events list in the given order; in the switch
        // test row 0 is the running event and row 1 the other.
        KingSportsApplication.updateApplicationEventList(Arrays.asList(unlocked));
        Bundle bundle = new Bundle();
        bundle.putParcelable("eventData", opened);
        Intent intent = new Intent(app, EventVideoActivity.class).putExtra("data", bundle);
        return Robolectric.buildActivity(EventVideoActivity.class, intent).setup();
    }

    private static JoinMeetingParams meeting() {
        // Null once the meeting has been left, which the end of the first test relies on.
        return ZoomSDK.getInstance().getMeetingService().getCurrentMeetingParams();
    }

    @Test
    public void joinsTheEventsMeetingAndShowsItsVideo() {
        Event match = event(201, "Final", "pw");
        ActivityController<EventVideoActivity> controller = watch(match, match);
        EventVideoActivity activity = controller.get();
        // The meeting number is the event id as text, and the display name joins the signed-in
        // user's name and the device id with "@".
        assertEquals("201", meeting().meetingNo);
        assertEquals("pw", meeting().password);
        assertEquals("alice@" + DEVICE_ID, meeting().displayName);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_text).getVisibility());
        // 1100 ms passes the screen's loading delay, after which the loading text is hidden and
        // the attendee video units are in place.
        idle(1100);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.loading_text).getVisibility());
        MobileRTCVideoView video = activity.findViewById(R.id.main_event_view);
        assertEquals(Set.of(1L, 2L), video.getVideoViewManager().getAttendeeVideoUnits().keySet());

        TextView audio = activity.findViewById(R.id.audio_button);
        assertEquals("Mute", audio.getText().toString());
        // The first tap mutes: the label flips to "Un-Mute" and the audio controller reports no
        // connected audio; a second tap restores the label.
        audio.performClick();
        assertEquals("Un-Mute", audio.getText().toString());
        assertTrue(!ZoomSDK.getInstance().getInMeetingService().getInMeetingAudioController().isAudioConnected());
        audio.performClick();
        assertEquals("Mute", audio.getText().toString());

        // A tap shows the event name; a tap one second later hides it again.
        video.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.event_video_name).getVisibility());
        idle(1000);
        video.performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.event_video_name).getVisibility());

        // After ten seconds the signed-in user's name scrolls across the video.
        idle(10000);
        TextView scroller = activity.findViewById(R.id.scroller);
        assertEquals(View.VISIBLE, scroller.getVisibility());
        assertEquals("alice", scroller.getText().toString());

        // Pausing and stopping leaves the meeting at once, and the screen finishes 600 ms later.
        controller.pause().stop();
        assertNull(meeting());
        idle(600);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theNameStopsScrollingOnceTheScreenCloses() {
        Event match = event(201, "Final", "");
        ActivityController<EventVideoActivity> controller = watch(match, match);
        // Destroying before the ten seconds elapse must cancel the scroller's timer, so the name
        // never appears.
        controller.pause().stop().destroy();
        idle(10000);
        assertEquals(View.INVISIBLE, controller.get().findViewById(R.id.scroller).getVisibility());
    }

    @Test
    public void sendsTheEventPasswordUnlessBlankOrZero() {
        // Each pair gives a stored password and the password expected in the join call: blank and
        // "0" send none, and surrounding spaces are trimmed.
        String[][] cases = {{"", null}, {"0", null}, {" pw ", "pw"}};
        for (String[] password : cases) {
            Event match = event(201, "Final", password[0]);
            // Each round builds a fresh screen and joins again, so meeting() reflects only this
            // round's event.
            watch(match, match);
            assertEquals(password[1], meeting().password);
        }
    }

    @Test
    public void switchesToAnotherEventAfterConfirming() {
        Event running = event(201, "Final", "");
        Event other = event(202, "Semi Final", "");
        EventVideoActivity activity = watch(running, running, other).get();
        idle(1100);

        // Tapping the event already playing only shows a toast and opens no dialog.
        tapRow(activity.findViewById(R.id.more_events), 0);
        assertEquals("Event Already Running!", ShadowToast.getTextOfLatestToast());

        // Another event asks for confirmation; after the positive button and 600 ms the SDK joins
        // meeting 202 and the title shows the new name, and the screen stays open afterwards.
        tapRow(activity.findViewById(R.id.more_events), 1);
        assertEquals("Do you really wish to switch Event?", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(600);
        assertEquals("202", meeting().meetingNo);
        assertEquals("Semi Final", ((TextView) activity.findViewById(R.id.event_video_name)).getText().toString());
        idle(1100);
        assertTrue(!activity.isFinishing());
    }
}
