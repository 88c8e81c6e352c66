/*
 * Robolectric tests for Storage's folder registration, file reading and writing, image listing,
 * deletion and unzipping, plus the XML, Calc and Lang helpers. setUp installs an activity as
 * App.context before registering the test folder. As the first test shows, addFolder with false
 * resolves the path under that context's files directory. Unzipping is checked through an
 * observer, counting the notifications one unzip call sends.
 */
package ivy.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    private String folder;

    @Before
    public void setUp() {
        App.context = Robolectric.buildActivity(Activity.class).setup().get();
        folder = Storage.addFolder("test", "Zenlaren/test/files", false);
    }

    /**
     * Runs the unzipper with an observer that collects every notification, and returns them so a
     * test can count how many were sent.
     */
    private List<Object> unzip(String zip, String into) {
        final List<Object> notified = new ArrayList<Object>();
        Storage.Unzipper unzipper = new Storage.Unzipper();
        unzipper.addObserver(new Observer() {
            public void update(Observable observable, Object data) { notified.add(data); }
        });
        unzipper.unzip(zip, into);
        return notified;
    }

    @Test
    public void foldersFilesAndImages() {
        assertEquals(new File(App.context.getFilesDir(), "Zenlaren/test/files").getAbsolutePath(), folder);
        assertEquals(folder, Storage.folders.get("test"));
        assertTrue(new File(folder).isDirectory());
        // With two arguments, the folder goes under external storage when hasSDCard is true, and
        // under the files directory otherwise.
        assertTrue(Storage.addFolder("card", "Zenlaren/card").startsWith(
                (Storage.hasSDCard() ? android.os.Environment.getExternalStorageDirectory() : App.context.getFilesDir()).getPath()));

        assertTrue(Storage.writeToFile(folder + "/b.png", "PNG"));
        Storage.writeToFile(folder + "/a.jpg", "JPG");
        Storage.writeToFile(folder + "/notes.txt", "текст");
        Storage.createNoMedia(folder);
        assertEquals("текст", Storage.readFile(folder + "/notes.txt"));
        // A missing file reads as null, not as an empty string.
        assertEquals(null, Storage.readFile(folder + "/none.txt"));
        assertTrue(new File(folder, ".nomedia").exists());
        // Only a.jpg and b.png are returned, in name order, though b.png was written first.
        // notes.txt and .nomedia are left out even though the images hold plain text, so selection
        // goes by extension.
        File[] images = Storage.getImageFiles(folder);
        assertArrayEquals(new File[] {new File(folder, "a.jpg"), new File(folder, "b.png")}, images);
        // Gives the full parent path, not just its last segment.
        assertEquals(folder, Storage.getFolderNameFromPath(folder + "/a.jpg"));

        // Deleting the parent also removes the test folder and every file in it.
        Storage.delete(new File(folder).getParentFile());
        assertFalse(new File(folder).getParentFile().exists());
    }

    @Test
    public void unzipExtractsAndNotifiesAndABadZipStillNotifies() throws Exception {
        String zip = folder + "/page.zip";
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("index_BG.html"));
        out.write("<p>bg</p>".getBytes("UTF-8"));
        out.putNextEntry(new ZipEntry("img/photo.jpg"));
        out.write(new byte[] {1, 2, 3});
        out.close();

        // One notification for the whole archive, not one per entry; the nested entry
        // img/photo.jpg gets its directory created.
        assertEquals(1, unzip(zip, folder + "/page").size());
        assertEquals("<p>bg</p>", Storage.readFile(folder + "/page/index_BG.html"));
        assertEquals(3, new File(folder, "page/img/photo.jpg").length());

        Storage.writeToFile(folder + "/bad.zip", "not a zip");
        // A corrupt archive and a missing one each still send exactly one notification, so an
        // observer learns that the unzip ended even when it failed.
        assertEquals(1, unzip(folder + "/bad.zip", folder + "/bad").size());
        assertEquals(1, unzip(folder + "/missing.zip", folder + "/missing").size());
    }

    @Test
    public void xmlGivesLocalNamesAndCalcReadsNumbers() throws Exception {
        final List<String> seen = new ArrayList<String>();
        XML.parseString("<list xmlns:x=\"urn:x\"><x:page id=\"7\" /></list>", new DefaultHandler() {
            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) {
                // list has no id attribute, so getValue gives null and Calc.getInt turns it into
                // 0.
                seen.add(localName + ":" + Calc.getInt(attributes.getValue("id")));
            }
        });
        // The local names carry no x: prefix, which shows the parser resolves namespaces.
        assertEquals("[list:0, page:7]", seen.toString());
        // Surrounding spaces are trimmed and a sign is accepted; any non-digit, as in 12a, and
        // null both give 0.
        assertEquals(12, Calc.getInt(" 12 "));
        assertEquals(-3, Calc.getInt("-3"));
        assertEquals(0, Calc.getInt("12a"));
        assertEquals(0, Calc.getInt(null));
    }

    @Test
    public void langSwitchesTheResourceLocale() {
        // set updates both Lang.lang and the locale in App.context's resource configuration.
        Lang.set("ru");
        assertEquals("ru", Lang.lang);
        assertEquals("ru", App.context.getResources().getConfiguration().locale.getLanguage());
        Lang.set("en");
        assertEquals("en", App.context.getResources().getConfiguration().locale.getLanguage());
    }
}
