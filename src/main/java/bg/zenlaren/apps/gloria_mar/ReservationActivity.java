/*
 * Shows the reservation form: five rows that each open a chooser screen, and a send button. The
 * choices live in static fields of Data, which the choosers write. When a chooser closes,
 * onActivityResult calls refresh, which rereads every row whatever the result code. send checks
 * that all five choices are set, builds a GET URL to the server's reservation script and hands it
 * to Net.download. The outcome reaches the user as a message from the request's callback.
 */
package bg.zenlaren.apps.gloria_mar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import bg.zenlaren.apps.data.Data;

import ivy.mobile.Lang;
import ivy.mobile.Net;
import ivy.mobile.UI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ReservationActivity extends Activity {
	
	protected TextView restaurantText;
	protected TextView dateText;
	protected TextView timeText;
	protected TextView peopleText;
	protected TextView phoneText;
	protected TextView sendText;
	protected View send;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_reservation);
		
		// Each row opens its chooser. The restaurant chooser is told that it picks the reservation's
		// restaurant, not the one being browsed.
		restaurantText = row(R.id.restaurant_text, new Intent(this, ChooseRestaurantActivity.class)
				.putExtra("reservation", true));
		dateText = row(R.id.date_text, new Intent(this, ChooseDateActivity.class));
		timeText = row(R.id.time_text, new Intent(this, ChooseTimeActivity.class));
		peopleText = row(R.id.people_text, new Intent(this, ChoosePeopleActivity.class));
		phoneText = row(R.id.phone_text, new Intent(this, ChoosePhoneActivity.class));
		
		sendText = (TextView) findViewById(R.id.send_text);
		sendText.setTypeface(Data.fontBold);
		sendText.setText(R.string.send);
		
		send = findViewById(R.id.send);
		send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				send();
			}
			
		});
		
		refresh();
	}
	
	/**
	 * Styles the row and binds it to start its chooser for a result. Every row uses request code
	 * 0, since onActivityResult refreshes all rows regardless of the code.
	 */
	protected TextView row(int id, final Intent chooser) {
		TextView row = (TextView) findViewById(id);
		row.setTypeface(Data.font);
		row.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(chooser, 0);
			}
			
		});
		return row;
	}
	
	/** Each row shows its label until it is chosen, then the choice. */
	public void refresh() {
		// The restaurant name is looked up by the enum's ordinal in Data.restaurantStrings, so
		// that array must follow the enum's order.
		restaurantText.setText(Data.reservationRestaurant == null ? getString(R.string.location)
				: getString(Data.restaurantStrings[Data.reservationRestaurant.ordinal()]));
		dateText.setText(Data.reservationDate == null ? getString(R.string.date) : date());
		// Time has its own flag because 00:00 is a valid choice and so cannot mark "unset". A
		// people count of 0 or less counts as not chosen.
		timeText.setText(Data.reservationTimeSet ? time() : getString(R.string.time));
		peopleText.setText(Data.reservationPeople > 0 ? String.valueOf(Data.reservationPeople)
				: getString(R.string.people));
		phoneText.setText(isPhoneSet() ? Data.reservationPhone : getString(R.string.phone));
	}
	
	/** Sends the reservation when all five are chosen; otherwise tells the user and sends nothing. */
	public void send() {
		if (Data.reservationRestaurant == null || Data.reservationDate == null
				|| !Data.reservationTimeSet || Data.reservationPeople <= 0 || !isPhoneSet()) {
			UI.showMessage(getString(R.string.reservation_note));
			return;
		}
		
		// Free-text values are URL-encoded. The time is encoded because of its colon, so 19:30 is
		// sent as 19%3A30, and a phone of "+359 888 123456" becomes %2B359+888+123456. The date is
		// only digits and dashes and goes as it is. The restaurant is sent as its ordinal number,
		// not its name.
		String url = String.format("%s/%s/reservation.php?device_id=%s&lang=%s&restaurant=%d"
				+ "&date=%s&time=%s&people=%d&phone=%s", Data.remoteServer, Data.mainFolder,
				encode(Data.deviceId), encode(Lang.lang), Data.reservationRestaurant.ordinal(),
				date(), encode(time()), Data.reservationPeople, encode(Data.reservationPhone));
		// With no path the request keeps no file and reports its outcome in the callback.
		Net.Request request = new Net.Request(url, null);
		request.callback = new Net.Request.Callback() {

			@Override
			public void onStart(Net.Request req) {
			}

			@Override
			public void onProgress(Net.Request req, int size) {
			}

			@Override
			public void onFinished(Net.Request req) {
				// Runs when the request ends. Only req.success picks between the success and fail
				// messages.
				UI.showMessage(getString(req.success ? R.string.reservation_success
						: R.string.reservation_fail));
			}
			
		};
		// The message is shown from the callback rather than here, so send returns before the
		// outcome is known.
		Net.download(request);
	}
	
	protected boolean isPhoneSet() {
		// The empty string counts as unset; it is what ChoosePhoneActivity stores for a blank
		// field.
		return Data.reservationPhone != null && Data.reservationPhone.length() > 0;
	}
	
	protected String date() {
		// Locale.US keeps ASCII digits whatever default locale Lang.set installed. For example, 15
		// January 2027 is formatted as 2027-01-15.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Data.reservationDate);
	}
	
	protected String time() {
		// %02d pads each part to two digits, so hour 9 and minute 5 give 09:05.
		return String.format(Locale.US, "%02d:%02d", Data.reservationHour, Data.reservationMinute);
	}
	
	/**
	 * A null value becomes the empty string. The catch returns the empty string as well, though
	 * every Java platform must support UTF-8.
	 */
	protected static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The choosers finish without setting a result, so the rows are refreshed on every return,
		// Back included.
		refresh();
	}
	
	/**
	 * Back leaves the choices in Data, so the form shows them again the next time it opens.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}
	
}
