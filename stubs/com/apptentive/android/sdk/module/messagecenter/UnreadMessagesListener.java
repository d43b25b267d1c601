// Stand-in for the Apptentive SDK's unread-messages listener, written from UnreadFeedbackListener.
package com.apptentive.android.sdk.module.messagecenter;

public interface UnreadMessagesListener {
    void onUnreadMessageCountChanged(int unreadMessages);
}
