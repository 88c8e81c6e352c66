/*
 * Drives the reservation form through each chooser screen as a user would. It checks the row
 * texts, the fields the server receives and the message shown after send. Each chooser is built
 * from the intent the form recorded, acted on, required to finish, and its result is then fed back
 * to the form by hand. A second test leaves the phone blank and checks that send refuses without
 * queuing a request.
 */
package bg.zenlaren.apps.gloria_mar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import bg.zenlaren.apps.data.Data;

import ivy.mobile.Net;

import java.util.Map;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ReservationTest extends AppHostTest {

    /**
     * This is the form under test; each test sets it before calling choose or row.
     */
    private Activity reservation;

    /** Taps the row, runs the chooser it opens with the user's action, and returns to the form. */
    private Activity choose(int row, Class<? extends Activity> chooser, Consumer<Activity> action) {
        reservation.findViewById(row).performClick();
        // nextStarted takes the intent off the list, so each row click must be matched by exactly
        // one call here.
        Intent intent = nextStarted();
        assertEquals(chooser.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(chooser, intent).setup().get();
        action.accept(screen);
        assertTrue(screen.isFinishing());
        // RESULT_CANCELED matches the choosers, which finish without setting a result. The form
        // refreshes on any result.
        shadowOf(reservation).receiveResult(intent, Activity.RESULT_CANCELED, null);
        return screen;
    }

    private String sendAndWaitForMessage() {
        // The toast record is cleared first, so the wait below sees only the toast raised by this
        // send.
        ShadowToast.reset();
        reservation.findViewById(R.id.send).performClick();
        // The success or fail toast comes from the request callback, so the looper is run until a
        // toast appears.
        assertTrue(Host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        return ShadowToast.getTextOfLatestToast();
    }

    private String row(int id) {
        return ((TextView) reservation.findViewById(id)).getText().toString();
    }

    @Test
    public void chosenReservationIsSentAndTheUserToldTheOutcome() {
        MainActivity main = startApp();
        main.showReservation();
        reservation = Robolectric.buildActivity(ReservationActivity.class, nextStarted()).setup().get();
        // Until a choice is made, each row shows its label from resources.
        assertEquals("Restaurant", row(R.id.restaurant_text));

        choose(R.id.restaurant_text, ChooseRestaurantActivity.class,
                screen -> touch(screen.findViewById(R.id.restaurant_list), 0.5f, 0.5f));
        choose(R.id.date_text, ChooseDateActivity.class, screen -> {
            ((DatePicker) screen.findViewById(R.id.date)).updateDate(2027, 0, 15);
            screen.findViewById(R.id.ok).performClick();
        });
        choose(R.id.time_text, ChooseTimeActivity.class, screen -> {
            ((TimePicker) screen.findViewById(R.id.time)).setHour(19);
            ((TimePicker) screen.findViewById(R.id.time)).setMinute(30);
            screen.findViewById(R.id.ok).performClick();
        });
        choose(R.id.people_text, ChoosePeopleActivity.class, screen -> {
            NumberPicker picker = screen.findViewById(R.id.people);
            picker.setValue(4);
            // setValue does not fire the change listener. The test calls the listener itself, with
            // old value 1 and new value 4, as a user scroll would.
            shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 1, 4);
            screen.findViewById(R.id.ok).performClick();
        });
        choose(R.id.phone_text, ChoosePhoneActivity.class, screen -> {
            ((EditText) screen.findViewById(R.id.phone)).setText("+359 888 123456");
            screen.findViewById(R.id.ok).performClick();
        });
        assertEquals("Nessebar", row(R.id.restaurant_text));
        assertEquals("2027-01-15", row(R.id.date_text));
        assertEquals("19:30", row(R.id.time_text));
        assertEquals("4", row(R.id.people_text));
        assertEquals("+359 888 123456", row(R.id.phone_text));

        assertEquals(main.getString(R.string.reservation_success), sendAndWaitForMessage());
        // server.reservations holds one map of query fields for each request received.
        Map<String, String> sent = server.reservations.get(0);
        assertEquals(Data.deviceId, sent.get("device_id"));
        assertEquals("bg", sent.get("lang"));
        assertEquals("2", sent.get("restaurant"));
        assertEquals("2027-01-15", sent.get("date"));
        assertEquals("19:30", sent.get("time"));
        assertEquals("4", sent.get("people"));
        // The phone comes back decoded with its plus and spaces intact, which checks the encoding
        // done by send.
        assertEquals("+359 888 123456", sent.get("phone"));

        // With the server stopped, the same complete form is sent again; the request fails and the
        // fail message is shown.
        server.stop();
        assertEquals(main.getString(R.string.reservation_fail), sendAndWaitForMessage());
    }

    @Test
    public void missingFieldIsToldAndNothingSent() {
        MainActivity main = startApp();
        main.showReservation();
        reservation = Robolectric.buildActivity(ReservationActivity.class, nextStarted()).setup().get();
        choose(R.id.restaurant_text, ChooseRestaurantActivity.class,
                screen -> touch(screen.findViewById(R.id.restaurant_list), 0.5f, 0.1f));
        choose(R.id.date_text, ChooseDateActivity.class, screen -> screen.findViewById(R.id.ok).performClick());
        choose(R.id.time_text, ChooseTimeActivity.class, screen -> screen.findViewById(R.id.ok).performClick());
        choose(R.id.people_text, ChoosePeopleActivity.class, screen -> screen.findViewById(R.id.ok).performClick());
        choose(R.id.phone_text, ChoosePhoneActivity.class, screen -> screen.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        // An empty phone string keeps the row on its label.
        assertEquals("Phone", row(R.id.phone_text));

        assertEquals(main.getString(R.string.reservation_note), sendAndWaitForMessage());
        // An empty Net.queue shows that send returned before building any request.
        assertTrue(Net.queue.isEmpty());
        assertEquals(0, server.reservations.size());
    }
}
