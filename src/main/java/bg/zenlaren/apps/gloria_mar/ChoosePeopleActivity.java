/*
 * Lets the user pick a party size from 1 to 10 on a NumberPicker. Each change is written at once
 * into the shared Data.reservationPeople, and the reservation flow reads it there after this
 * screen closes. The picker starts from the stored count, or from 1 when none is set. OK and Back
 * both only finish the activity, because the value is already stored by the time they are pressed.
 */
package bg.zenlaren.apps.gloria_mar;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.TextView;

import bg.zenlaren.apps.data.Data;

public class ChoosePeopleActivity extends Activity {
	
	protected NumberPicker numberPicker;
	protected TextView peopleLabel;
	protected ImageView ok;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_choose_people);
		
		numberPicker = (NumberPicker) findViewById(R.id.people);
		
		// On API 14 and up, descendant focus is blocked so the picker's text field cannot take
		// focus and bring up the keyboard. If that call throws, the first child is treated as the
		// EditText and its input type is set to none instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			try {
				numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			} catch (Exception ex) {
				OnFocusChangeListener listener = new OnFocusChangeListener() {
		            public void onFocusChange(View v, boolean hasFocus){
		            }
		        };
		        ((EditText)numberPicker.getChildAt(0)).setOnFocusChangeListener(listener);
		        ((EditText)numberPicker.getChildAt(0)).setInputType(InputType.TYPE_NULL);
			}
		}
		
		numberPicker.setMinValue(1);
		numberPicker.setMaxValue(10);
		
		// A stored value of 0 or less means no count has been chosen. It becomes 1 so Data matches
		// what the picker shows even if the user never scrolls it.
		if (Data.reservationPeople > 0) {
			numberPicker.setValue(Data.reservationPeople);
		} else {
			Data.reservationPeople = 1;
			numberPicker.setValue(1);
		}
		
		peopleLabel = (TextView) findViewById(R.id.people_label);
		peopleLabel.setTypeface(Data.font);
		
		numberPicker.setOnValueChangedListener(new OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				Data.reservationPeople = newVal;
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
