/*
 * Checks the push setup. The first app start registers with GCM and reports the key to the server,
 * and a second start reports again with the same key. GCMIntentService turns a non-empty message
 * into a notification that opens LoadingActivity and drops an empty one. Each report appears in
 * server.gcmPosts as one map of form fields.
 */
package bg.zenlaren.apps.gloria_mar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import bg.zenlaren.apps.data.Data;

import com.google.android.gcm.GCMRegistrar;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppHostTest {

    @Test
    public void firstStartRegistersAndReportsTheDeviceAndSecondStartReportsAgainWithTheSameKey() {
        startApp();
        // Registration and the report run through started services and the looper. The test
        // therefore waits until exactly one post has arrived instead of checking at once.
        assertTrue(Host.runUntil(() -> server.gcmPosts.size() == 1));
        String key = GCMRegistrar.getRegistrationId(application);
        assertFalse(key.isEmpty());
        assertEquals(key, Data.gcmKey);
        Map<String, String> stats = server.gcmPosts.get(0);
        // p=reg marks a registration report.
        assertEquals("reg", stats.get("p"));
        assertEquals(Data.deviceId, stats.get("device_id"));
        assertEquals(key, stats.get("gcm_id"));
        // On a fresh start the language is bg and the restaurant is ordinal 0.
        assertEquals("bg", stats.get("lang"));
        assertEquals("0", stats.get("restaurant"));

        // On the second start in the same test the key must match the first one, and the server
        // still receives a new post.
        startApp();
        assertTrue(Host.runUntil(() -> server.gcmPosts.size() == 2));
        assertEquals(key, Data.gcmKey);
        assertEquals(key, server.gcmPosts.get(1).get("gcm_id"));
    }

    @Test
    public void pushMessageIsNotifiedAndAnEmptyOneDropped() {
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // handleIntent runs the service's message handling directly. The empty message must post
        // no notification.
        Robolectric.buildIntentService(GCMIntentService.class, new Intent().putExtra("message", ""))
                .create().handleIntent();
        assertEquals(0, shadowOf(manager).size());

        Robolectric.buildIntentService(GCMIntentService.class, new Intent().putExtra("message", "Hello"))
                .create().handleIntent();
        // The message is expected under notification id 0.
        Notification notification = shadowOf(manager).getNotification(0);
        assertNotNull(notification);
        assertEquals(application.getString(R.string.app_name), shadowOf(notification).getContentTitle());
        assertEquals("Hello", shadowOf(notification).getContentText());
        // The notification's PendingIntent targets LoadingActivity, so tapping it starts the app
        // at its loading screen.
        assertEquals(LoadingActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
