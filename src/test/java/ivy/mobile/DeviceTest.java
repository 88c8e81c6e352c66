/*
 * Robolectric tests for the device helpers: GPS fix selection between providers, screen setup,
 * device id, dialing, app exit, and the random, time and debug utilities. Each test starts from a
 * fresh Activity that setUp installs as both App.context and App.mainActivity. The GPS test steps
 * the listeners and the main looper by hand. It winds gpsLastFix back by the same amount the
 * looper clock moves, so the order of those calls matters. Tests that depend on registered folders
 * clear Storage.folders first.
 */
package ivy.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.compat.Compatibility;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its window manager and
        // system services are ready before any helper asks for them.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Assigned again for every test, so no test sees an activity left over from an earlier
        // one.
        App.context = activity;
        App.mainActivity = activity;
    }

    /**
     * Builds a fix at the given latitude and a fixed longitude. It is stamped with both wall-clock
     * and elapsed-realtime times, so a receiver comparing either clock sees it as current.
     */
    private static Location fix(String provider, double latitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(23.3);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void gpsFixHoldsBackNetworkFixesForFiveMinutesAndMockFixesArrive() {
        // The host (SDK 35) serves no GpsStatus calls, so its GPS provider stays off and a GPS fix
        // is handed to the GPS listener directly, as the platform would.
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider is on, so only network fixes arrive through the manager; GPS
        // fixes are injected through the listener below.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The single-element array lets the anonymous callback record the last location it was
        // handed.
        final Location[] found = {null};
        GPS gps = new GPS();
        gps.start(new GPS.Callback() {
            public void gpsStatusChanged(GpsStatus gpsStatus) {}
            public void locationFound(Location location) { found[0] = location; }
        });

        // After the fix is handed to the listener, idle() runs whatever was posted to the main
        // looper, so the callback has fired before the asserts.
        gps.gpsLocationListener.onLocationChanged(fix(LocationManager.GPS_PROVIDER, 42.1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(42.1, found[0].getLatitude(), 0);
        assertTrue(gps.hasGpsFix());

        // The host's clock does not move System.currentTimeMillis, so the fix is aged with it.
        gps.gpsLastFix -= 4 * 60 * 1000;
        // The looper moves by the same four minutes that gpsLastFix was wound back, so both clocks
        // agree the GPS fix is four minutes old.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        shadowOf(manager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 42.2));
        shadowOf(Looper.getMainLooper()).idle();
        // At four minutes the network fix at 42.2 is held back: getLocation still gives the GPS
        // latitude and no network fix is recorded.
        assertEquals(42.1, gps.getLocation().getLatitude(), 0);
        assertFalse(gps.hasNetworkFix());

        // Two more minutes make the GPS fix six minutes old, past the five-minute hold-back. The
        // network fix at 42.3 then reaches the callback and the GPS fix no longer counts.
        gps.gpsLastFix -= 2 * 60 * 1000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        shadowOf(manager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 42.3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(42.3, found[0].getLatitude(), 0);
        assertTrue(gps.hasNetworkFix());
        assertFalse(gps.hasGpsFix());

        // A device completes a mock fix for an app that targets SDK 16, as this one does; the host
        // refuses it whatever the target, so it is told the app's target as a device knows it.
        Compatibility.setBehaviorChangeDelegate(new Compatibility.BehaviorChangeDelegate() {
            public boolean isChangeEnabled(long changeId) {
                // Every change id except this one reports enabled; this one is enabled only when
                // the target SDK is above 16, so with a target of 16 it reads as disabled.
                return changeId != 148964793L || activity.getApplicationInfo().targetSdkVersion > 16;
            }
        });
        // The provider is added before the fix at 42.7 is set. The assert after shows that exactly
        // one location request is registered on mock_gps.
        gps.addMockProvider();
        gps.mockGps(42.7, 23.3);
        // The host keeps no test providers: the mock fix reaches the listener as the device hands it.
        assertEquals(1, shadowOf(manager).getLocationRequests("mock_gps").size());
        // Delivers the mock fix to the listener registered for mock_gps; after idle() it reaches
        // the callback and counts as a GPS fix.
        shadowOf(manager).simulateLocation("mock_gps", fix("mock_gps", 42.7));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(42.7, found[0].getLatitude(), 0);
        assertTrue(gps.hasGpsFix());
        gps.stop();
        // Restores the default change behaviour for code that runs after this test.
        Compatibility.clearBehaviorChangeDelegate();
    }

    @Test
    public void screenInitReadsSizeAndPhoneOrientation() {
        Screen.init();
        // The expected width and height come from the default display of the same activity that
        // setUp installed.
        assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(), Screen.size.width);
        assertEquals(activity.getWindowManager().getDefaultDisplay().getHeight(), Screen.size.height);
        assertFalse(Screen.isTablet);
        assertEquals(Screen.ScreenOrientation.PORTRAIT, Screen.orientation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void screenInitMakesATabletLandscape() {
        Screen.init();
        assertTrue(Screen.isTablet);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void deviceIdIsThePhonesOrOneKeptInTheDeviceFile() {
        // Resets the folder registry to a single root folder, so getDeviceId sees only that
        // folder.
        Storage.folders.clear();
        Storage.addFolder("root", "Zenlaren/gloria_mar", false);
        String id = Phone.getDeviceId();
        assertNotNull(id);
        // A second call gives the same id, so an id made while the phone reports none stays stable
        // across calls.
        assertEquals(id, Phone.getDeviceId());

        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Once the telephony service reports an id, getDeviceId returns that id instead of the
        // earlier value.
        shadowOf(telephony).setDeviceId("356938035643809");
        assertEquals("356938035643809", Phone.getDeviceId());
    }

    @Test
    public void callDialsTheNumber() {
        Phone.call("+359000000001");
        // Robolectric records started activities instead of launching them, so the next recorded
        // intent is the call.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+359000000001", call.getDataString());
    }

    @Test
    public void exitStartsAppExitWhichCloses() {
        App.exit();
        Intent exit = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppExit.class.getName(), exit.getComponent().getClassName());
        // An AppExit built from that intent is finishing as soon as it is set up, and the calling
        // activity is finishing too.
        assertTrue(Robolectric.buildActivity(AppExit.class, exit).setup().get().isFinishing());
        assertTrue(activity.isFinishing());
        // Built without the exit intent, AppExit stays open, so it closes only when started with
        // App.exit's intent.
        assertFalse(Robolectric.buildActivity(AppExit.class).setup().get().isFinishing());
    }

    @Test
    public void randomStaysInItsRangesTimeAndDebug() {
        boolean[] seen = new boolean[3];
        // With 300 draws over three values, the chance of missing one is about 3×(2/3)^300, so the
        // seen check below does not fail by chance in practice.
        for (int i = 0; i < 300; i++) {
            int value = Random.getInt(5, 7);
            assertTrue(value >= 5 && value <= 7);
            seen[value - 5] = true;
            // The one-argument form is checked over 0 to 2 inclusive, the same inclusive upper
            // bound as the two-argument form.
            int upTo = Random.getInt(2);
            assertTrue(upTo >= 0 && upTo <= 2);
            float f = Random.getFloat();
            assertTrue(f >= 0 && f < 1);
        }
        assertTrue(seen[0] && seen[1] && seen[2]);
        assertFalse(Random.UUID().equals(Random.UUID()));
        assertTrue(Math.abs(Time.now() - System.currentTimeMillis()) < 1000);

        // A null message adds no entry under the Ivy tag; only "hello" is logged, so the tag holds
        // exactly one entry.
        Debug.log(null);
        Debug.log("hello");
        assertEquals(1, ShadowLog.getLogsForTag("Ivy").size());
        assertEquals("hello", ShadowLog.getLogsForTag("Ivy").get(0).msg);
    }
}
