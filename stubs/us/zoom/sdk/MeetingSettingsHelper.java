/* Stand-in for the meeting SDK's settings: it keeps whether the app draws its own meeting screen. */
package us.zoom.sdk;

public class MeetingSettingsHelper {

    private boolean customizedMeetingUIEnabled;

    public void setCustomizedMeetingUIEnabled(boolean enabled) {
        customizedMeetingUIEnabled = enabled;
    }
}
