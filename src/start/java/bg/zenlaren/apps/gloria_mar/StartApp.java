/*
 * Starts a local content server on the stubs folder and points Data.remoteServer at it. It then
 * drives LoadingActivity on the Robolectric main looper until that activity asks for the next
 * screen. MainActivity is built from the recorded intent, and what it shows and what the start
 * saved are printed. The server is stopped in the finally block, so a failed start does not leave
 * it running.
 */
package bg.zenlaren.apps.gloria_mar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import bg.zenlaren.apps.data.Data;

import contentserver.ContentServer;

import ivy.mobile.Lang;
import ivy.mobile.Storage;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app on the Robolectric host against the content server stand-in, from
 * LoadingActivity to the main screen, and prints what the main screen shows.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ContentServer server = new ContentServer(new File("stubs/content"));
        // start returns the base URL that every download is prefixed with. It must be set before
        // LoadingActivity is built.
        Data.remoteServer = server.start();
        System.out.println("Content server at " + Data.remoteServer);
        try {
            // This runs before any activity is built, so the signature is present by the time
            // MainActivity reads it.
            Host.signApp();
            Robolectric.buildActivity(LoadingActivity.class).setup();
            // peek leaves the intent on the list, so the next line can take it.
            if (!Host.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null)) {
                throw new AssertionError("the main screen did not open");
            }
            Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The host records the start but does not run it. Building MainActivity from the
            // recorded intent gives it the extras LoadingActivity put there.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();

            System.out.println("Main screen: " + ((TextView) activity.findViewById(R.id.restaurant)).getText());
            System.out.println("Menu image: " + activity.getResources().getResourceEntryName(
                    shadowOf(activity.findViewById(R.id.home_menu).getBackground()).getCreatedFromResId()));
            System.out.println("Language: " + Lang.lang + ", last update: " + Data.lastUpdate
                    + ", device: " + Data.deviceId + ", push key: " + Data.gcmKey);
            File pages = new File(Storage.folders.get("issues"), "GloriaMar");
            // Only folders are listed, one for each unpacked page. Sorting makes the printed order
            // the same on every run.
            String[] unpacked = pages.list((dir, name) -> new File(dir, name).isDirectory());
            Arrays.sort(unpacked);
            System.out.println("Unpacked pages in " + pages + ": " + Arrays.toString(unpacked));
        } finally {
            server.stop();
        }
    }
}
