/*
 * Shows a locally stored HTML page for one info screen of the selected restaurant in a WebView,
 * above a bottom button bar that matches the language. The screen type arrives as the int extra
 * "screen", holding an INFO_SCREEN ordinal. Lang.lang picks both the bar image and the page file.
 * Touching the bar asks the MainActivity kept in App.mainActivity to open another screen, then
 * closes this one.
 */
package bg.zenlaren.apps.gloria_mar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import bg.zenlaren.apps.data.Data;
import bg.zenlaren.apps.data.Data.INFO_SCREEN;

import ivy.mobile.App;
import ivy.mobile.Lang;
import ivy.mobile.Storage;

public class InfoActivity extends Activity {
	
	protected WebView browser;
	protected ImageView bottom;
	protected INFO_SCREEN screen;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_info);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// An out-of-range value falls back to INFO. A missing key reads as 0, which selects the
		// first INFO_SCREEN constant.
		int id = bundle.getInt("screen");
		
		if (id >= 0 && id < INFO_SCREEN.values().length) {
			screen = INFO_SCREEN.values()[id];
		} else {
			screen = INFO_SCREEN.INFO;
		}
		
		browser = (WebView) findViewById(R.id.browser);
		browser.setHorizontalScrollBarEnabled(false);
		browser.setVerticalScrollBarEnabled(false);
		
		bottom = (ImageView) findViewById(R.id.bottom);
		
		// Any language other than "en" or "ru" gets the Bulgarian bar.
		if (Lang.lang.equals("en")) {
			bottom.setBackgroundResource(R.drawable.bottom_en);
		} else if (Lang.lang.equals("ru")) {
			bottom.setBackgroundResource(R.drawable.bottom_ru);
		} else {
			bottom.setBackgroundResource(R.drawable.bottom_bg);
		}
		
		String restaurant = Data.getRestaurantName(Data.restaurant);
		
		Data.initStorage();
		
		// Only OFFERS and MENU change the folder type, to "promo" and "menu"; every other screen
		// keeps "info".
		String type = "info";
		if (screen == INFO_SCREEN.OFFERS) {
			type = "promo";
		} else if (screen == INFO_SCREEN.MENU) {
			type = "menu";
		}
		
		String path;
		// With MENU and Lang.lang "en", the page loaded is GloriaMar/res_menu_<name>/index_EN.html
		// under the "issues" folder. LUNCH uses its own per-restaurant folder, and CATERING uses
		// one folder shared by all restaurants.
		if (screen == INFO_SCREEN.LUNCH) {
			path = String.format("%s/GloriaMar/lunch_menu_%s/index_%s.html", Storage.folders.get("issues"), restaurant, Lang.lang.toUpperCase());
		} else if (screen == INFO_SCREEN.CATERING) {
			path = String.format("%s/GloriaMar/catering/index_%s.html", Storage.folders.get("issues"), Lang.lang.toUpperCase());
		} else {
			path = String.format("%s/GloriaMar/res_%s_%s/index_%s.html", Storage.folders.get("issues"), type, restaurant, Lang.lang.toUpperCase());
		}
		
		String url = String.format("file://%s", path);
				
		browser.loadUrl(url);
		
		bottom.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// The touch x is taken as a fraction of the bar width and matched against six
					// zones with bounds 0.15, 0.3, 0.45, 0.6 and 0.8. For example, 500 px on a
					// 1000-px bar gives 0.5, the fourth zone, which opens MENU. Whichever zone is
					// hit, this screen finishes afterwards.
					float x = event.getX() / bottom.getWidth();
					if (x <= 0.15f) {
						// leftmost button only closes this screen
					} else if (x <= 0.3f) {
						((MainActivity) App.mainActivity).showInfo(Data.INFO_SCREEN.OFFERS);
					} else if (x <= 0.45f) {
						((MainActivity) App.mainActivity).showGallery();
					} else if (x <= 0.6f) {
						((MainActivity) App.mainActivity).showInfo(Data.INFO_SCREEN.MENU);
					} else if (x <= 0.8f) {
						((MainActivity) App.mainActivity).showMap();
					} else {
						((MainActivity) App.mainActivity).call();
					}
					
					finish();
					return true;
				}
				
				return false;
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
