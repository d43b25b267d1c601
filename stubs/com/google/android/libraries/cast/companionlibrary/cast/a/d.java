/*
 * Stand-in for the cast companion library's cast consumer base (cast.a.d, VideoCastConsumerImpl),
 * written from its caller (OneShotCastConsumer overrides b). The cast manager stand-in calls b
 * with event 1 when a media load ends: status 0 when the device took the media, 1 when no device
 * was connected.
 */
package com.google.android.libraries.cast.companionlibrary.cast.a;

public class d {
    public static final int EVENT_MEDIA_LOADED = 1;

    public void b(int eventType, int status) {
    }
}
