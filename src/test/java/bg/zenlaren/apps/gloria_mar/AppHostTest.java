package bg.zenlaren.apps.gloria_mar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import bg.zenlaren.apps.data.Data;

import contentserver.ContentServer;

import ivy.mobile.Net;
import ivy.mobile.Storage;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs the app as on a freshly started device, against the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHostTest {

    protected ContentServer server;
    protected Application application;

    @Before
    public void startHost() throws Exception {
        // The classes outlive a test on the host: give each test what a new process has.
        Storage.folders.clear();
        Net.queue.clear();
        Data.reservationRestaurant = null;
        Data.reservationDate = null;
        Data.reservationTimeSet = false;
        Data.reservationPeople = 0;
        Data.reservationPhone = null;

        application = RuntimeEnvironment.getApplication();
        server = new ContentServer(new File("stubs/content"));
        Data.remoteServer = server.start();
        Host.signApp();
    }

    @After
    public void stopHost() {
        server.stop();
    }

    /** Launches LoadingActivity and returns the main screen it opens. */
    protected MainActivity startApp() {
        Robolectric.buildActivity(LoadingActivity.class).setup();
        assertTrue("main screen opened", Host.runUntil(() -> shadowOf(application).peekNextStartedActivity() != null));
        return Robolectric.buildActivity(MainActivity.class, shadowOf(application).getNextStartedActivity())
                .setup().get();
    }

    /** The screen started last, taken off the list. */
    protected Intent nextStarted() {
        return shadowOf(application).getNextStartedActivity();
    }

    /** A finger down at the given fractions of the view's width and height. */
    protected static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                x * view.getWidth(), y * view.getHeight(), 0));
    }
}
