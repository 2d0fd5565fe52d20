/* Stand-in for the meeting SDK's chat message; the stand-in's meetings carry no chat. */
package us.zoom.sdk;

public class InMeetingChatMessage {
}
