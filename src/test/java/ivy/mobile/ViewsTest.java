/*
 * Robolectric tests for the view helpers: GUI's sizing and placement by fractions, Graphics image
 * loading and thumbnails, Screen scaling, and UI toasts, dialogs and tags. setUp installs a fresh
 * activity as App.context and App.mainActivity. The first test sets Screen.size by hand, so its
 * expected numbers are worked out against 480 by 800.
 */
package ivy.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        App.context = activity;
        App.mainActivity = activity;
    }

    @Test
    public void guiSizesAndPlacesByFractionsOfParentOrScreen() {
        Screen.size.width = 480;
        Screen.size.height = 800;
        // With no parent, the fractions apply to Screen.size: width 0.5×480=240, height
        // 0.25×800=200, left margin 0.1×480=48, top margin 0.2×800=160.
        GUI<FrameLayout> frame = new GUI<FrameLayout>(FrameLayout.class, activity, null,
                new GUI.Size(0.5f, 0.25f), new GUI.Location(0.1f, 0.2f));
        assertEquals(240, frame.getSize().width);
        assertEquals(200, frame.getSize().height);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frame.getView().getLayoutParams();
        assertEquals(48, params.leftMargin);
        assertEquals(160, params.topMargin);

        // With a parent, the fractions apply to its 240×200. A zero height fraction is derived
        // from the width through the third argument: width 0.5×240=120, height 120/2=60.
        GUI<TextView> wide = new GUI<TextView>(TextView.class, activity, frame, new GUI.Size(0.5f, 0, 2f));
        assertEquals(120, wide.getSize().width);
        assertEquals(60, wide.getSize().height);
        assertSame(frame.getView(), wide.getView().getParent());
        // Height is 0.5×200=100 and width is 100×1.5=150, so the third argument is the
        // width-to-height ratio.
        GUI<TextView> tall = new GUI<TextView>(TextView.class, activity, frame, new GUI.Size(0, 0.5f, 1.5f));
        assertEquals(150, tall.getSize().width);
        assertEquals(100, tall.getSize().height);
    }

    /**
     * Writes a blank ARGB bitmap of the given size as a PNG named widthxheight.png in the folder,
     * and returns its path.
     */
    private static String png(File folder, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        File file = new File(folder, width + "x" + height + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getPath();
    }

    @Test
    public void graphicsLoadsSampledAndWritesThumbsKeepingTheAspect() throws Exception {
        File folder = activity.getFilesDir();
        String big = png(folder, 4096, 2048);
        // The flags alone change the decoded width: false,false keeps 4096; false,true halves it
        // to 2048; true,true brings it to 256, one sixteenth.
        assertEquals(4096, Graphics.loadImage(big, false, false).getWidth());
        assertEquals(2048, Graphics.loadImage(big, false, true).getWidth());
        assertEquals(256, Graphics.loadImage(big, true, true).getWidth());

        // The thumb replaces the source file, since the same path is decoded afterwards. 400×200
        // becomes 128×64 and 100×400 becomes 32×128: the longer side is set to 128 and the other
        // keeps the ratio.
        assertTrue(Graphics.createThumb(png(folder, 400, 200)));
        Bitmap wide = BitmapFactory.decodeFile(folder + "/400x200.png");
        assertEquals(128, wide.getWidth());
        assertEquals(64, wide.getHeight());
        assertTrue(Graphics.createThumb(png(folder, 100, 400)));
        Bitmap tall = BitmapFactory.decodeFile(folder + "/100x400.png");
        assertEquals(32, tall.getWidth());
        assertEquals(128, tall.getHeight());
    }

    @Test
    public void screenScalesViewsAndRescalesOneSide() {
        LinearLayout root = new LinearLayout(activity);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        TextView child = new TextView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, 50);
        params.setMargins(10, 20, 0, 0);
        child.setPadding(4, 4, 4, 4);
        root.addView(child, params);

        // Set explicitly so the result does not depend on what an earlier Screen.init left in this
        // static field.
        Screen.isTablet = false;
        // Scaling by 2 doubles fixed sizes, margins and padding down through the children:
        // 300→600, 100×50→200×100, margins 10,20→20,40, padding 4→8. MATCH_PARENT stays as it is,
        // being a negative constant rather than a size.
        Screen.scaleViewAndChildren(root, 2f);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, root.getLayoutParams().width);
        assertEquals(600, root.getLayoutParams().height);
        assertEquals(200, child.getLayoutParams().width);
        assertEquals(100, child.getLayoutParams().height);
        assertEquals(20, ((LinearLayout.LayoutParams) child.getLayoutParams()).leftMargin);
        assertEquals(40, ((LinearLayout.LayoutParams) child.getLayoutParams()).topMargin);
        assertEquals(8, child.getPaddingLeft());

        // Each call sets that side to the exact value given, replacing the scaled 200 and 100
        // instead of multiplying them.
        Screen.rescaleWidth(child, 33);
        Screen.rescaleHeight(child, 44);
        assertEquals(33, child.getLayoutParams().width);
        assertEquals(44, child.getLayoutParams().height);
    }

    @Test
    public void uiShowsMessagesPromptsAlertsAndReadsTags() {
        UI.showMessage("Saved");
        // The main looper is idled first, so a toast posted to the main thread has been shown
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());

        final boolean[] yes = {false};
        UI.prompt("Call", "Call now?", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { yes[0] = true; }
        }, null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Call now?", shadowOf(prompt).getMessage().toString());
        assertEquals("Yes", prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("No", prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(yes[0]);

        UI.alert("Note", "Done", 0);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Note", shadowOf(alert).getTitle().toString());
        // The OK button sits in the negative slot, not the positive one.
        assertEquals("OK", alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        TextView view = new TextView(activity);
        // getTag gives an empty string both when there is no tag and for a non-string tag such as
        // the integer 5; a string tag is returned as it is.
        assertEquals("", UI.getTag(view));
        view.setTag(5);
        assertEquals("", UI.getTag(view));
        view.setTag("menu");
        assertEquals("menu", UI.getTag(view));
    }
}
