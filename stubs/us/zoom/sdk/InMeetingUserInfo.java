/* Stand-in for the meeting SDK's user details; the app reads nothing from them. */
package us.zoom.sdk;

public class InMeetingUserInfo {
}
