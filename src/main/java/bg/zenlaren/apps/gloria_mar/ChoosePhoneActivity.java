/*
 * Edits the reservation phone number in a text field prefilled from Data.reservationPhone. When
 * the screen closes by OK or Back, the trimmed text is stored back into Data. The caller gets no
 * result and rereads Data itself.
 */
package bg.zenlaren.apps.gloria_mar;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import bg.zenlaren.apps.data.Data;

public class ChoosePhoneActivity extends Activity {
	
	protected TextView phoneLabel;
	protected EditText phone;
	protected ImageView ok;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_choose_phone);
		
		phoneLabel = (TextView) findViewById(R.id.phone_label);
		phoneLabel.setTypeface(Data.font);
		
		phone = (EditText) findViewById(R.id.phone);
		// A number is put into the field only when one is stored, so a first visit starts with an
		// empty field.
		if (Data.reservationPhone != null) {
			phone.setText(Data.reservationPhone);
		}
		
		ok = (ImageView) findViewById(R.id.ok);
		
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}
			
		});
	}
	
	/** OK and Back both keep what was typed. */
	protected void close() {
		// Trimming turns a blank entry into the empty string, which the reservation form treats as
		// not set. For example, "  " is stored as "" and the phone row goes back to showing its
		// label.
		Data.reservationPhone = phone.getText().toString().trim();
		finish();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			return true;
		}
		// Keys other than Back are reported as not handled, without calling the Activity's own
		// onKeyDown.
		return false;
	}
	
}
