/*
 * Stand-in for Play services' cast queue item (com.google.android.gms.cast.MediaQueueItem),
 * written from its one caller: CastManagerProvider keeps a list of them and calls no member.
 */
package com.google.android.gms.cast;

public class MediaQueueItem {
}
