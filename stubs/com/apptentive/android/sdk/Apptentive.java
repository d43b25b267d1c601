// Stand-in for the Apptentive feedback SDK (no served package), written from its callers in
// MainActivity: events are taken and dropped, and no answers wait until addUnreadMessages says so.
package com.apptentive.android.sdk;

import android.content.Context;

import com.apptentive.android.sdk.module.messagecenter.UnreadMessagesListener;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Apptentive {
    private static int unreadMessageCount = 0;
    // Held weakly, as the SDK does: callers keep their listener in a field.
    private static final List<WeakReference<UnreadMessagesListener>> listeners =
            new CopyOnWriteArrayList<WeakReference<UnreadMessagesListener>>();

    /** Records a usage event; the stand-in has no interactions to show for it. */
    public static void engage(Context context, String event) {
    }

    public static synchronized int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public static void addUnreadMessagesListener(UnreadMessagesListener listener) {
        listeners.add(new WeakReference<UnreadMessagesListener>(listener));
    }

    /** Answers arriving from the service: raises the count and tells every listener the new total. */
    public static void addUnreadMessages(int count) {
        int total;
        synchronized (Apptentive.class) {
            unreadMessageCount += count;
            total = unreadMessageCount;
        }
        for (WeakReference<UnreadMessagesListener> reference : listeners) {
            UnreadMessagesListener listener = reference.get();
            if (listener == null) {
                listeners.remove(reference);
            } else {
                listener.onUnreadMessageCountChanged(total);
            }
        }
    }
}
