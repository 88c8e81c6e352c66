/*
 * Checks the app's screens on the Robolectric host against the local content server. It covers
 * content unpacking and the update stamp, the main menu's touch regions, the restaurant and
 * language choosers and what they save, the info pages, the info bottom bar, the gallery, the map
 * link and the call prompt. Each test starts through startApp and builds every further screen from
 * the intent the previous screen recorded. What the app saved is read back from the shared
 * preferences file named Gloria Mar.
 */
package bg.zenlaren.apps.gloria_mar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import bg.zenlaren.apps.data.Data;

import ivy.mobile.Lang;
import ivy.mobile.Storage;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

public class ScreensTest extends AppHostTest {

    @Test
    public void startUnpacksEveryListedPageThenOpensMainAndSecondStartDownloadsNothing() {
        startApp();
        File pages = new File(Storage.folders.get("issues"), "GloriaMar");
        // Every entry in the stubs folder must appear as an unpacked folder with the same name.
        for (String page : new File("stubs/content").list()) {
            assertTrue(page, new File(pages, page).isDirectory());
        }
        assertTrue(new File(pages, "res_info_sofia/index_BG.html").isFile());
        assertTrue(new File(pages, "res_gallery_sofia/photo1.jpg").isFile());
        String saved = application.getSharedPreferences("Gloria Mar", 0).getString("lastUpdate", "");
        // The stamp must have the shape yyyy-MM-dd_HH:mm.
        assertTrue(saved, saved.matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d:\\d\\d"));
        int served = server.zipsServed.size();
        // A first start is served seven zips. The count is kept so the second start can be shown
        // to download nothing.
        assertEquals(7, served);

        startApp();
        assertEquals(served, server.zipsServed.size());
    }

    @Test
    public void startWithoutTheServerOpensMainAndKeepsTheContentAndTheLastStamp() {
        startApp();
        // A known stamp is written so the test can tell whether the offline start overwrites it.
        application.getSharedPreferences("Gloria Mar", 0).edit().putString("lastUpdate", "2026-01-01_00:00").commit();
        // With the server down, the next startApp must still reach the main screen, because
        // startApp asserts that it opens.
        server.stop();

        startApp();
        assertTrue(new File(Storage.folders.get("issues"), "GloriaMar/res_info_sofia/index_BG.html").isFile());
        assertEquals("2026-01-01_00:00", application.getSharedPreferences("Gloria Mar", 0).getString("lastUpdate", ""));
    }

    @Test
    public void mainScreenShowsTitleAndMenuAndEachTouchRegionOpensItsScreen() {
        MainActivity main = startApp();
        assertEquals("Restaurant Gloria Mar Sofia", text(main, R.id.restaurant));
        View menu = main.findViewById(R.id.home_menu);
        // In the default language, bg, the menu background is home_menu_bg.
        assertEquals(R.drawable.home_menu_bg, shadowOf(menu.getBackground()).getCreatedFromResId());
        RoboMenu options = new RoboMenu(main);
        // RoboMenu gives onCreateOptionsMenu a menu to fill, so it can be called directly.
        main.onCreateOptionsMenu(options);
        assertEquals(main.getString(R.string.menu_settings), options.findItem(R.id.menu_settings).getTitle());

        // Each row holds the x and y of the touch as fractions of the menu's size, the screen it
        // must start, and for InfoActivity the expected "screen" extra. For example, 0.5, 0.3 must
        // start InfoActivity with INFO's ordinal.
        Object[][] regions = {
            {0.5f, 0.1f, ChooseRestaurantActivity.class, null},
            {0.2f, 0.3f, ReservationActivity.class, null},
            {0.5f, 0.3f, InfoActivity.class, Data.INFO_SCREEN.INFO},
            {0.2f, 0.6f, InfoActivity.class, Data.INFO_SCREEN.OFFERS},
            {0.5f, 0.6f, GalleryActivity.class, null},
            {0.8f, 0.6f, InfoActivity.class, Data.INFO_SCREEN.LUNCH},
            {0.2f, 0.9f, InfoActivity.class, Data.INFO_SCREEN.CATERING},
            {0.8f, 0.9f, ChooseLanguageActivity.class, null},
        };
        for (Object[] region : regions) {
            touch(menu, (Float) region[0], (Float) region[1]);
            // Each touch must start exactly one screen. Taking that intent off the list keeps the
            // next region's check separate.
            Intent started = nextStarted();
            assertEquals(((Class<?>) region[2]).getName(), started.getComponent().getClassName());
            if (region[3] != null) {
                // The extra holds the enum ordinal. The default of -1 makes a missing extra fail.
                assertEquals(((Data.INFO_SCREEN) region[3]).ordinal(), started.getIntExtra("screen", -1));
            }
        }
        touch(menu, 0.5f, 0.9f);
        // This region starts an ACTION_VIEW intent instead of one of the app's screens.
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
        touch(menu, 0.8f, 0.3f);
        // This region opens a dialog instead of starting a screen.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void chosenRestaurantIsSavedAndTitled() {
        MainActivity main = startApp();
        touch(main.findViewById(R.id.home_menu), 0.5f, 0.1f);
        Intent choose = nextStarted();
        Activity chooser = Robolectric.buildActivity(ChooseRestaurantActivity.class, choose).setup().get();
        assertEquals("Cacao del Mar", text(chooser, R.id.restaurant4));
        // A touch at 70% of the list height picks the restaurant saved as ordinal 3.
        touch(chooser.findViewById(R.id.restaurant_list), 0.5f, 0.7f);
        assertTrue(chooser.isFinishing());
        // Feeding the result back makes the main screen redraw its title from Data.restaurant.
        shadowOf(main).receiveResult(choose, Activity.RESULT_CANCELED, null);

        assertEquals(Data.RESTAURANT.CACAO_DEL_MAR, Data.restaurant);
        // The choice is saved under "restaurant" as the enum ordinal. The default of -1 makes a
        // missing value fail.
        assertEquals(3, application.getSharedPreferences("Gloria Mar", 0).getInt("restaurant", -1));
        assertEquals("Restaurant Cacao del Mar", text(main, R.id.restaurant));
    }

    @Test
    public void chosenLanguageIsSavedAndSwitchesMenuAndInfoBar() {
        MainActivity main = startApp();
        View menu = main.findViewById(R.id.home_menu);
        touch(menu, 0.8f, 0.9f);
        Intent choose = nextStarted();
        Activity chooser = Robolectric.buildActivity(ChooseLanguageActivity.class, choose).setup().get();
        chooser.findViewById(R.id.language_en).performClick();
        assertTrue(chooser.isFinishing());
        shadowOf(main).receiveResult(choose, Activity.RESULT_CANCELED, null);

        assertEquals("en", Lang.lang);
        assertEquals("en", application.getSharedPreferences("Gloria Mar", 0).getString("language", ""));
        // The menu image switches to the English drawable in the same activity, without rebuilding
        // the main screen.
        assertEquals(R.drawable.home_menu_en, shadowOf(menu.getBackground()).getCreatedFromResId());
        touch(menu, 0.5f, 0.3f);
        Activity info = Robolectric.buildActivity(InfoActivity.class, nextStarted()).setup().get();
        // An info screen opened afterwards takes its bottom bar drawable from the new language.
        assertEquals(R.drawable.bottom_en,
                shadowOf(info.findViewById(R.id.bottom).getBackground()).getCreatedFromResId());

        // The chooser is built again from the same intent and left with Back. It must finish and
        // keep English.
        Activity back = Robolectric.buildActivity(ChooseLanguageActivity.class, choose).setup().get();
        back.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(back.isFinishing());
        assertEquals("en", Lang.lang);
    }

    @Test
    public void infoScreensLoadTheUnpackedPageOfRestaurantAndLanguage() {
        MainActivity main = startApp();
        String pages = Storage.folders.get("issues") + "/GloriaMar/";
        // Each info screen maps to its page folder under GloriaMar. The file is index_BG.html
        // because the language in this test is bg.
        Object[][] screens = {
            {Data.INFO_SCREEN.INFO, "res_info_sofia"},
            {Data.INFO_SCREEN.OFFERS, "res_promo_sofia"},
            {Data.INFO_SCREEN.MENU, "res_menu_sofia"},
            {Data.INFO_SCREEN.LUNCH, "lunch_menu_sofia"},
            {Data.INFO_SCREEN.CATERING, "catering"},
        };
        for (Object[] screen : screens) {
            main.showInfo((Data.INFO_SCREEN) screen[0]);
            Activity info = Robolectric.buildActivity(InfoActivity.class, nextStarted()).setup().get();
            String url = shadowOf((WebView) info.findViewById(R.id.browser)).getLastLoadedUrl();
            assertEquals("file://" + pages + screen[1] + "/index_BG.html", url);
            assertTrue(url, new File(url.substring(7)).isFile());
        }
    }

    @Test
    public void infoBottomBarZonesActAndClose() {
        MainActivity main = startApp();
        // Each zone is an x fraction of the bottom bar and what it must start: null for nothing, a
        // class name, or an action. Every zone must also finish the info screen.
        Object[][] zones = {
            {0.1f, null},
            {0.2f, InfoActivity.class.getName()},
            {0.4f, GalleryActivity.class.getName()},
            {0.5f, InfoActivity.class.getName()},
            {0.7f, Intent.ACTION_VIEW},
        };
        for (Object[] zone : zones) {
            main.showInfo(Data.INFO_SCREEN.INFO);
            Activity info = Robolectric.buildActivity(InfoActivity.class, nextStarted()).setup().get();
            touch(info.findViewById(R.id.bottom), (Float) zone[0], 0.5f);
            assertTrue(info.isFinishing());
            Intent started = nextStarted();
            if (zone[1] == null) {
                assertNull(started);
            } else {
                // A started intent either names a component or carries an action, so a match on
                // either one is accepted.
                assertTrue(zone[1].equals(started.getAction())
                        || zone[1].equals(started.getComponent().getClassName()));
            }
        }
        main.showInfo(Data.INFO_SCREEN.INFO);
        Activity info = Robolectric.buildActivity(InfoActivity.class, nextStarted()).setup().get();
        // The right end of the bar closes the info screen and shows a dialog.
        touch(info.findViewById(R.id.bottom), 0.9f, 0.5f);
        assertTrue(info.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void galleryPagesTheUnpackedImagesAndIsEmptyWithoutAFolder() {
        MainActivity main = startApp();
        main.showGallery();
        ViewPager pager = Robolectric.buildActivity(GalleryActivity.class, nextStarted()).setup().get()
                .findViewById(R.id.pager);
        // The default restaurant's gallery has three unpacked images, so the pager has three
        // pages.
        assertEquals(3, pager.getAdapter().getCount());
        ImageView image = (ImageView) pager.getChildAt(0).findViewById(R.id.image);
        // A positive intrinsic width shows that the first page decoded a real image.
        assertTrue(image.getDrawable().getIntrinsicWidth() > 0);

        touch(main.findViewById(R.id.home_menu), 0.5f, 0.1f);
        Activity chooser = Robolectric.buildActivity(ChooseRestaurantActivity.class, nextStarted()).setup().get();
        // A touch at the bottom of the list picks a restaurant that has no gallery folder.
        // Data.restaurant changes even though no result is fed back, so the gallery must open with
        // no pages instead of failing.
        touch(chooser.findViewById(R.id.restaurant_list), 0.5f, 0.9f);
        main.showGallery();
        pager = Robolectric.buildActivity(GalleryActivity.class, nextStarted()).setup().get()
                .findViewById(R.id.pager);
        assertEquals(0, pager.getAdapter().getCount());
    }

    @Test
    public void mapShowsTheRestaurantsCoordinates() {
        MainActivity main = startApp();
        main.showMap();
        Intent map = nextStarted();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The default restaurant's coordinates are passed as the daddr parameter.
        assertEquals("http://maps.google.com/maps?daddr=42.000001,23.000001", map.getDataString());
    }

    @Test
    public void callAsksWithTheNumberAndYesDials() {
        MainActivity main = startApp();
        main.call();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Call +359000000001?", shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's click is handled through the main looper, so the looper is idled before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+359000000001", call.getDataString());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
