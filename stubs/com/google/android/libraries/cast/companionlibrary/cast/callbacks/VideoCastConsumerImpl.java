/*
 * Stand-in for the cast companion library's cast consumer base
 * (cast.callbacks.VideoCastConsumerImpl), written from its caller (OneShotCastConsumer overrides
 * onMediaQueueOperationResult). The cast manager stand-in calls it with
 * VideoCastManager.QUEUE_OPERATION_LOAD when a media load ends:
 * status 0 when the device took the media, 1 when no device was connected.
 */
package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

public class VideoCastConsumerImpl {

    public void onMediaQueueOperationResult(int operationId, int statusCode) {
    }
}
