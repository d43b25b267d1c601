/*
 * Stand-in for the cast companion library's notification service, written from its caller
 * (Application.onCreate calls the static a() before the cast manager starts). The stand-in shows
 * no notification, so there is nothing for a() to prepare.
 */
package com.google.android.libraries.cast.companionlibrary.notification;

public class VideoCastNotificationService {
    public static void a() {
    }
}
