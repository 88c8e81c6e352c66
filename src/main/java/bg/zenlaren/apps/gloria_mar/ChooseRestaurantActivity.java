/*
 * Shows five restaurant rows in one vertical list and turns a single touch on that list into a
 * restaurant choice stored in Data. The "reservation" boolean extra picks where the choice goes:
 * true writes Data.reservationRestaurant, while false or a missing extra writes Data.restaurant.
 * The screen finishes right after the touch, so the caller reads the choice from Data when it
 * resumes.
 */
package bg.zenlaren.apps.gloria_mar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import bg.zenlaren.apps.data.Data;
import bg.zenlaren.apps.data.Data.RESTAURANT;

public class ChooseRestaurantActivity extends Activity {

	protected LinearLayout restaurantList;
	/**
	 * Read once from the launching intent's extras. It stays false when no extras are passed.
	 */
	protected boolean reservation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_choose_restaurant);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			reservation = bundle.getBoolean("reservation");
		}
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setTypeface(Data.font);
		title.setText(getString(R.string.choose_restaurant));
		
		// The header image tiles vertically so it fills the full height of the title view.
		BitmapDrawable top = (BitmapDrawable) getResources().getDrawable(R.drawable.top);
		top.setTileModeY(Shader.TileMode.REPEAT);
		
		// setBackground exists only from API 16, so older versions use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			title.setBackgroundDrawable(top);
		} else {
			title.setBackground(top);
		}
		
		TextView restaurant1 = (TextView) findViewById(R.id.restaurant1);
		restaurant1.setTypeface(Data.font);
		
		TextView restaurant2 = (TextView) findViewById(R.id.restaurant2);
		restaurant2.setTypeface(Data.font);
		
		TextView restaurant3 = (TextView) findViewById(R.id.restaurant3);
		restaurant3.setTypeface(Data.font);
		
		TextView restaurant4 = (TextView) findViewById(R.id.restaurant4);
		restaurant4.setTypeface(Data.font);
		
		TextView restaurant5 = (TextView) findViewById(R.id.restaurant5);
		restaurant5.setTypeface(Data.font);
		
		restaurantList = (LinearLayout) findViewById(R.id.restaurant_list);
		
		restaurantList.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN picks a restaurant and consumes the event. Other actions return
				// false.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Touch height becomes a fraction of the list height, and the list is split
					// into five equal bands of 0.2, one per row. For example, a touch at y=450 on
					// a 1000-pixel list gives 0.45, which falls in the third band and picks
					// NESSEBAR. Rows are matched by position alone, so reordering the layout
					// changes which restaurant each row selects.
					float y = event.getY() / restaurantList.getHeight();
					if (y <= 0.2f) {
						if (reservation) {
							Data.reservationRestaurant = RESTAURANT.SOFIA;
						} else {
							Data.restaurant = RESTAURANT.SOFIA;
						}
					} else if (y <= 0.4f) {
						if (reservation) {
							Data.reservationRestaurant = RESTAURANT.PAMPOROVO;
						} else {
							Data.restaurant = RESTAURANT.PAMPOROVO;
						}
					} else if (y <= 0.6f) {
						if (reservation) {
							Data.reservationRestaurant = RESTAURANT.NESSEBAR;
						} else {
							Data.restaurant = RESTAURANT.NESSEBAR;
						}
					} else if (y <= 0.8f) {
						if (reservation) {
							Data.reservationRestaurant = RESTAURANT.CACAO_DEL_MAR;
						} else {
							Data.restaurant = RESTAURANT.CACAO_DEL_MAR;
						}
					} else {
						if (reservation) {
							Data.reservationRestaurant = RESTAURANT.MARINA_DINEVI;
						} else {
							Data.restaurant = RESTAURANT.MARINA_DINEVI;
						}
					}
					
					finish();
					return true;
				}
				return false;
			}
			
		});
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}
	
}
