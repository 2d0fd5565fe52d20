/* Stand-in for the meeting SDK's handle for answering a meeting's request; never handed out here. */
package us.zoom.sdk;

public interface InMeetingEventHandler {
}
