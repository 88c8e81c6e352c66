/*
 * Robolectric tests for Net downloads, form posting, URL parsing and connection type, run against
 * a local ContentServer that serves files from stubs/content. setUp installs an activity as
 * App.context, registers a fresh root folder named net, and starts the server. The address the
 * server returns, plus /gloria_mar/, becomes the base of every URL, and tearDown stops the server.
 * Downloads finish asynchronously, so each one goes through the download helpers. These attach a
 * callback that records start, progress and finished, then wait with Host.runUntil until finished
 * appears.
 */
package ivy.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import bg.zenlaren.apps.gloria_mar.Host;

import contentserver.ContentServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetTest {

    private ContentServer server;
    private String base;
    private File root;
    /**
     * Events recorded by the callback of the most recent download; the list is cleared at the
     * start of each download.
     */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        App.context = Robolectric.buildActivity(Activity.class).setup().get();
        Storage.folders.clear();
        root = new File(Storage.addFolder("root", "net", false));
        // The stubs/content path is relative to the working directory of the test run.
        server = new ContentServer(new File("stubs/content"));
        // Paths such as issues/GloriaMar/catering.zip and list.php resolve under this base.
        base = server.start() + "/gloria_mar/";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Net.Request download(String url, String path) {
        return download(new Net.Request(url, path));
    }

    /**
     * Also accepts an existing request, so a test can run the same request again. The callback is
     * replaced and events cleared each time, so the asserts see only this run.
     */
    private Net.Request download(Net.Request request) {
        events.clear();
        request.callback = new Net.Request.Callback() {
            public void onStart(Net.Request req) { events.add("start"); }
            public void onProgress(Net.Request req, int size) { events.add("progress"); }
            public void onFinished(Net.Request req) { events.add("finished"); }
        };
        Net.download(request);
        // The assert fails unless runUntil reports that finished was seen, so a download that
        // never completes fails here instead of hanging later.
        assertTrue(Host.runUntil(() -> events.contains("finished")));
        return request;
    }

    @Test
    public void queuedDownloadLandsThroughTheTempFileAndAllDoneCallbacksRun() {
        final boolean[] allDone = {false};
        Net.addCallback(new Net.Callback() {
            // Records true only when the all-done callback runs on the main looper, so the later
            // check also proves the callback ran on the main thread.
            public void onDownloadsCompleted() { allDone[0] = Looper.myLooper() == Looper.getMainLooper(); }
        });
        Net.Request request = download(base + "issues/GloriaMar/catering.zip", root + "/pages/catering.zip");

        assertTrue(request.success);
        assertNull(request.error);
        // The target sits in a pages subfolder under root, and the assert shows the file landed
        // there.
        assertTrue(new File(root, "pages/catering.zip").length() > 0);
        assertEquals(new File(root, "pages/catering.zip").length(), request.size);
        // The temporary file named in request.tmpFile no longer exists after a successful
        // download.
        assertFalse(new File(request.tmpFile).exists());
        assertEquals("start", events.get(0));
        assertTrue(events.contains("progress"));
        // allDone is polled on its own, because seeing finished does not by itself mean the
        // all-done callback has run.
        assertTrue(Host.runUntil(() -> allDone[0]));
    }

    @Test
    public void missingFileAndUnreachableServerGiveTheirErrorAndNoFile() {
        // A path the server lacks gives the "Cannot find" error with the full URL, and leaves no
        // file at all at the target path.
        Net.Request missing = download(base + "nothing.zip", root + "/nothing.zip");
        assertFalse(missing.success);
        assertEquals("[Net.download] Cannot find the file specified: " + base + "nothing.zip", missing.error);
        assertFalse(new File(root, "nothing.zip").exists());

        // With the server stopped, the request gets the "Cannot connect" message instead.
        server.stop();
        Net.Request unreachable = download(base + "list.php", root + "/list.xml");
        assertFalse(unreachable.success);
        assertEquals("[Net.download] Cannot connect to the server: " + base + "list.php", unreachable.error);
        assertFalse(new File(root, "list.xml").exists());
    }

    @Test
    public void downloadLandsAtTheGivenPathAndAFailedRetryIsNoSuccess() {
        // The target cache/cache, whose last segment repeats its folder name, is still written as
        // a plain file.
        Net.Request request = download(base + "issues/GloriaMar/catering.zip", root + "/cache/cache");
        assertTrue(request.success);
        assertTrue(new File(root, "cache/cache").isFile());

        server.stop();
        // The same request object runs again; the asserts expect its earlier success to be
        // replaced by failure and the connect error.
        download(request);
        assertFalse(request.success);
        assertEquals("[Net.download] Cannot connect to the server: " + base + "issues/GloriaMar/catering.zip", request.error);
    }

    @Test
    public void postSendsTheForm() {
        ArrayList<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("p", "reg"));
        form.add(new BasicNameValuePair("lang", "en"));
        Net.post(base + "gcm.php", form);
        // post completes asynchronously; runUntil waits until the server has logged one post to
        // gcm.php, and then its parameters are checked.
        assertTrue(Host.runUntil(() -> server.gcmPosts.size() == 1));
        assertEquals("reg", server.gcmPosts.get(0).get("p"));
        assertEquals("en", server.gcmPosts.get(0).get("lang"));
    }

    @Test
    public void fileNameFromUrl() {
        // The name is the last path segment with the query string dropped; a URL ending in a slash
        // gives null, and so does a bare name with no slash.
        assertEquals("list.php", Net.getFileNameFromUrl("http://host/gloria_mar/list.php?os=android&last_update="));
        assertNull(Net.getFileNameFromUrl("http://host/gloria_mar/"));
        assertNull(Net.getFileNameFromUrl("list.php"));
    }

    @Test
    public void connectionPrefersWifiThenMobile() {
        ConnectivityManager manager = (ConnectivityManager) App.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // WIFI wins while Wi-Fi is connected. Once it disconnects, the default mobile network
        // gives MOBILE, and once that disconnects too the result is NONE.
        assertEquals(Net.InternetConnection.WIFI, Net.checkConnection());
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        assertEquals(Net.InternetConnection.MOBILE, Net.checkConnection());
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
        assertEquals(Net.InternetConnection.NONE, Net.checkConnection());
        // a Wi-Fi-only tablet has no mobile network, a box on a cable no Wi-Fi
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertEquals(Net.InternetConnection.NONE, Net.checkConnection());
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertEquals(Net.InternetConnection.NONE, Net.checkConnection());
    }
}
