/* Stand-in for the meeting SDK's in-meeting listener; the stand-in's meetings raise none of these. */
package us.zoom.sdk;

import java.util.List;

public interface InMeetingServiceListener {

    void onSinkAllowAttendeeChatNotification(int privilege);

    void onSinkAttendeeChatPriviledgeChanged(int privilege);

    void onMeetingUserJoin(List<Long> userList);

    void onMeetingUserLeave(List<Long> userList);

    void onMeetingUserUpdated(long userId);

    void onMeetingHostChanged(long userId);

    void onMeetingCoHostChanged(long userId);

    void onActiveVideoUserChanged(long userId);

    void onActiveSpeakerVideoUserChanged(long userId);

    void onHostAskUnMute(long userId);

    void onHostAskStartVideo(long userId);

    void onUserAudioStatusChanged(long userId);

    void onMicrophoneStatusError(InMeetingAudioController.MobileRTCMicrophoneError error);

    void onUserVideoStatusChanged(long userId);

    void onLowOrRaiseHandStatusChanged(long userId, boolean isRaiseHand);

    void onChatMessageReceived(InMeetingChatMessage message);

    void onUserNetworkQualityChanged(long userId);

    void onMyAudioSourceTypeChanged(int type);

    void onJoinWebinarNeedUserNameAndEmail(InMeetingEventHandler handler);

    void onMeetingNeedPasswordOrDisplayName(boolean needPassword, boolean needDisplayName, InMeetingEventHandler handler);

    void onMeetingNeedColseOtherMeeting(InMeetingEventHandler handler);

    void onWebinarNeedRegister();

    void onMeetingActiveVideo(long userId);

    void onSpotlightVideoChanged(boolean on);

    void onMeetingSecureKeyNotification(byte[] key);

    void onFreeMeetingReminder(boolean isOriginalHost, boolean canUpgrade, boolean isFirstGift);

    void onMeetingFail(int errorCode, int internalErrorCode);

    void onMeetingLeaveComplete(long ret);

    void onSilentModeChanged(boolean inSilentMode);
}
