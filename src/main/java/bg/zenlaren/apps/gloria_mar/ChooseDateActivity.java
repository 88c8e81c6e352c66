/*
 * Lets the user pick the reservation date with a picker that starts at the stored date, or at
 * today when none is stored. Each change is written straight into the shared Data.reservationDate.
 * Closing by OK or Back only finishes the screen and returns no result, so the reservation form
 * rereads Data when it gets control back.
 */
package bg.zenlaren.apps.gloria_mar;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.ImageView;
import android.widget.TextView;

import bg.zenlaren.apps.data.Data;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class ChooseDateActivity extends Activity {
	
	protected TextView dateLabel;
	protected DatePicker datePicker;
	protected ImageView ok;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_choose_date);
		
		// Until a date is chosen the picker starts at today, and today is kept if it is confirmed.
		if (Data.reservationDate == null) {
			Data.reservationDate = Calendar.getInstance().getTime();
		}
		// Calendar splits the stored Date into the year, month and day the picker takes. The month
		// is zero-based, so 15 January is passed as (year, 0, 15).
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(Data.reservationDate);
		
		dateLabel = (TextView) findViewById(R.id.date_label);
		dateLabel.setTypeface(Data.font);
		
		datePicker = (DatePicker) findViewById(R.id.date);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), new OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Data is updated on every change, so both OK and Back keep the date last shown.
				Data.reservationDate = new GregorianCalendar(year, monthOfYear, dayOfMonth).getTime();
			}
			
		});
		
		ok = (ImageView) findViewById(R.id.ok);
		
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// OK only closes the screen, because the listener has already stored the date.
				finish();
			}
			
		});
	}
	
	/**
	 * Back is consumed and closes the screen just like OK. Other keys return false without being
	 * passed to the Activity's own onKeyDown.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}
	
}
