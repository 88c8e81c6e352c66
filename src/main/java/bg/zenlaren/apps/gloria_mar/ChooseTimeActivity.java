/*
 * Lets the user choose a reservation time on a 24-hour TimePicker, writing every change into
 * Data.reservationHour and Data.reservationMinute. On the first visit the time is seeded once to
 * the start of the next hour. Data.reservationTimeSet then stops later visits from overwriting the
 * user's choice. OK and Back only close the screen.
 */
package bg.zenlaren.apps.gloria_mar;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import bg.zenlaren.apps.data.Data;

import java.util.Calendar;

public class ChooseTimeActivity extends Activity {
	
	protected TextView timeLabel;
	protected TimePicker timePicker;
	protected ImageView ok;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_choose_time);
		
		Calendar calendar = Calendar.getInstance();
		
		if (!Data.reservationTimeSet) {
			// Picks the next full hour and wraps it past midnight. For example, at 23:40 the hour
			// becomes 24, the check turns that into 0, and the picker starts at 00:00.
			Data.reservationHour = calendar.get(Calendar.HOUR_OF_DAY) + 1;
			if (Data.reservationHour > 23) {
				Data.reservationHour -= 24;
			}
			Data.reservationMinute = 0;
			Data.reservationTimeSet = true;
		}
		
		timeLabel = (TextView) findViewById(R.id.time_label);
		timeLabel.setTypeface(Data.font);
		
		timePicker = (TimePicker) findViewById(R.id.time);
		// 24-hour mode lets the 0–23 hour kept in Data be shown and stored without any AM/PM
		// conversion.
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(Data.reservationHour);
		timePicker.setCurrentMinute(Data.reservationMinute);
		timePicker.setOnTimeChangedListener(new OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				Data.reservationHour = hourOfDay;
				Data.reservationMinute = minute;
			}
			
		});
		
		ok = (ImageView) findViewById(R.id.ok);
		
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}
	
}
