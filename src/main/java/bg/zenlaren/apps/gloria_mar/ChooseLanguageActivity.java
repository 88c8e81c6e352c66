/*
 * Full-screen, title-less picker that sets the app language to "bg", "en" or "ru" through Lang.set
 * when one of three images is tapped. It then closes itself, so the screen that opened it shows
 * again. The Back key also just closes it and leaves the language unchanged.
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

import ivy.mobile.Lang;

public class ChooseLanguageActivity extends Activity {
	
	protected ImageView languageBg;
	protected ImageView languageEn;
	protected ImageView languageRu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title must be removed before setContentView, because requesting a window feature
		// after content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_choose_language);
		
		languageBg = (ImageView) findViewById(R.id.language_bg);
		languageEn = (ImageView) findViewById(R.id.language_en);
		languageRu = (ImageView) findViewById(R.id.language_ru);
		
		languageBg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Lang.set("bg");
				finish();
			}
			
		});
		
		languageEn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Lang.set("en");
				finish();
			}
			
		});
		
		languageRu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Lang.set("ru");
				finish();
			}
			
		});
	}
	
	/**
	 * Back finishes the screen and reports the key as handled. Every other key returns false
	 * without calling super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}
	
}
