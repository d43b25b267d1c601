// Stand-in for the Apptentive SDK's unread-messages listener, written from MainActivityClosure7.
package com.apptentive.android.sdk.module.messagecenter;

public interface UnreadMessagesListener {
    void onUnreadMessageCountChanged(int unreadMessages);
}
