/*
 * Stand-in for the push client library's GCMRegistrar, which no package registry serves.
 * Only the members the app calls. Registration makes a registration id, stores it and hands it
 * to the app's GCMIntentService in an intent, as the push service would.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    private static final String PREFS = "com.google.android.gcm";
    private static final String KEY_REG_ID = "regId";

    private GCMRegistrar() {}

    /** The stand-in runs on any device. */
    public static void checkDevice(Context context) {}

    /** The app's manifest declares its service; nothing to check here. */
    public static void checkManifest(Context context) {}

    /** The stored registration id, or "" before registering. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_REG_ID, "");
    }

    /** Makes and stores a registration id and hands it to the app's GCMIntentService. */
    public static void register(Context context, String... senderIds) {
        String regId = UUID.randomUUID().toString();
        prefs(context).edit().putString(KEY_REG_ID, regId).commit();
        context.startService(serviceIntent(context).putExtra(EXTRA_REGISTRATION_ID, regId));
    }

    /** Clears the registration id and tells the app's GCMIntentService. */
    public static void unregister(Context context) {
        String regId = getRegistrationId(context);
        prefs(context).edit().remove(KEY_REG_ID).commit();
        context.startService(serviceIntent(context).putExtra(EXTRA_UNREGISTERED, regId));
    }

    private static Intent serviceIntent(Context context) {
        return new Intent(ACTION_REGISTRATION).setClassName(context,
                context.getPackageName() + ".GCMIntentService");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
