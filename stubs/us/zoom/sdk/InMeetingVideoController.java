/* Stand-in for the meeting SDK's video controller; the app calls nothing on it. */
package us.zoom.sdk;

public class InMeetingVideoController {
}
