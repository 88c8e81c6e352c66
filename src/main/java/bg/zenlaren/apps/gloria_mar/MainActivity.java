/*
 * Runs the full-screen home screen, where one menu image is split by touch position into regions
 * that open other screens, a maps route or a phone prompt. The selected restaurant
 * (Data.restaurant) and language (Lang.lang) are static state read by refresh() to set the title
 * text and the menu image. Each sub-screen is started for a result, so every return runs
 * onActivityResult, which saves Data and refreshes. The Back key ends the whole process, not just
 * this activity.
 */
package bg.zenlaren.apps.gloria_mar;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import bg.zenlaren.apps.data.Data;

import ivy.mobile.App;
import ivy.mobile.Debug;
import ivy.mobile.Lang;
import ivy.mobile.Phone;
import ivy.mobile.Storage;
import ivy.mobile.UI;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MainActivity extends Activity
{
	/* component references */
	protected TextView restaurant;
	protected LinearLayout homeMenu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		/* set full screen mode */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_main);

		// Publishes this activity through App's static fields so code outside it can reach it;
		// they point here until something else overwrites them.
		App.context = this;
		App.mainActivity = this;
		
		/* get component references */
		restaurant = (TextView)findViewById(R.id.restaurant);
		restaurant.setTypeface(Data.fontBold);
		homeMenu = (LinearLayout)findViewById(R.id.home_menu);
		
		/* the menu is one image; the touch position relative to its size picks the item */
		homeMenu.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Only ACTION_DOWN selects an item and returns true. Any other action does nothing
				// and returns false.
				boolean ret = false;

				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					// Example: a tap at x=0.5, y=0.6 of the view size falls in the band above 0.47
					// and up to 0.73, and in the middle column, so it opens the gallery. A
					// zero-sized view gives NaN or Infinity here, because float division does not
					// throw.
					float x = event.getX() / homeMenu.getWidth();
					float y = event.getY() / homeMenu.getHeight();

					// The top 20% is one full-width band. Below it are three rows of thirds. Each
					// boundary is inclusive, so y exactly 0.47 still belongs to the second row.
					if (y <= 0.2f)
					{
						chooseRestaurant();
					}
					else if (y <= 0.47f)
					{
						if (x <= 0.33f)
						{
							showReservation();
						}
						else if (x <= 0.66f)
						{
							showInfo(Data.INFO_SCREEN.INFO);
						}
						else
						{
							call();
						}
					}
					else if (y <= 0.73f)
					{
						if (x <= 0.33f)
						{
							showInfo(Data.INFO_SCREEN.OFFERS);
						}
						else if (x <= 0.66f)
						{
							showGallery();
						}
						else
						{
							showInfo(Data.INFO_SCREEN.LUNCH);
						}
					}
					else
					{
						if (x <= 0.33f)
						{
							showInfo(Data.INFO_SCREEN.CATERING);
						}
						else if (x <= 0.66f)
						{
							showMap();
						}
						else
						{
							chooseLanguage();
						}
					}

					ret = true;
				}

				return ret;
			}
		});

		// Sets the title and the language-specific menu image from the current static state.
		refresh();
		
		try
		{
			PackageInfo info = getPackageManager().getPackageInfo( "bg.zenlaren.apps.gloria_mar", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures)
			{
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Debug.log(e.getMessage());
		}
		catch (NoSuchAlgorithmException e)
		{
			Debug.log(e.getMessage());
		}
	}
	
	public void chooseRestaurant()
	{
		Intent myIntent = new Intent(this, ChooseRestaurantActivity.class);
    	// Every screen uses request code 0. onActivityResult ignores the code and the result, so
    	// any return triggers a save and refresh.
    	startActivityForResult(myIntent, 0);
	}
	
	public void chooseLanguage()
	{
		Intent myIntent = new Intent(this, ChooseLanguageActivity.class);
    	startActivityForResult(myIntent, 0);
	}
	
	public void showInfo(Data.INFO_SCREEN screen)
	{
		Intent myIntent = new Intent(this, InfoActivity.class);
    	// Sends the enum ordinal as an int, so the receiver must decode it with the same
    	// INFO_SCREEN order.
    	myIntent.putExtra("screen", screen.ordinal());
    	startActivityForResult(myIntent, 0);
	}
	
	public void showGallery()
	{
		Intent myIntent = new Intent(this, GalleryActivity.class);
    	startActivityForResult(myIntent, 0);
	}
	
	public void showReservation()
	{
		Intent myIntent = new Intent(this, ReservationActivity.class);
    	startActivityForResult(myIntent, 0);
	}
	
	public void showMap()
	{
		int res = Data.restaurant.ordinal();
		// An index outside the locations table does nothing at all.
		if (res >= 0 && res < Data.restaurantLocations.length)
		{
			String loc = Data.restaurantLocations[res];
			
			Intent intent = new Intent(Intent.ACTION_VIEW, 
		    Uri.parse("http://maps.google.com/maps?daddr=" + loc));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			try
			{
				startActivity(intent);
				
				// Runs only if startActivity did not throw. It resets the Storage folder list to
				// root and issues under Zenlaren/<mainFolder>.
				Storage.folders.clear();
		        Storage.addFolder("root", String.format("Zenlaren/%s", Data.mainFolder));
		    	Storage.addFolder("issues", String.format("Zenlaren/%s/issues", Data.mainFolder));
			}
			catch (ActivityNotFoundException ex)
			{
			    Debug.log("Google Maps was not found!");
			}
		}
	}
	
	public void call()
	{
		int res = Data.restaurant.ordinal();
		if (res >= 0 && res < Data.restaurantPhones.length)
		{
			final String number = Data.restaurantPhones[res];
			
			OnClickListener onYes =
			new OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// The prompt appears even for an empty or null number. Only the Yes handler
					// checks it before dialing.
					if (number != null && number.length() > 0)
					{
						Phone.call(number);
					}
				}
			};
			
			String message = getString(R.string.call_prompt, number);
			UI.prompt("", message, onYes, null);
		}
	}
	
	public void refresh()
	{
		int res = Data.restaurant.ordinal();
		if (res >= 0 && res < Data.restaurantStrings.length)
		{
			String text;
			// The first three restaurant indexes use the restaurant_title1 format, all later ones
			// restaurant_title2. The result is parsed as HTML.
			if (res < 3)
			{
				text = getString(R.string.restaurant_title1,
					getString(Data.restaurantStrings[res]));
			}
			else
			{
				text = getString(R.string.restaurant_title2,
					getString(Data.restaurantStrings[res]));
			}
			restaurant.setText(Html.fromHtml(text));
		}
		
		// A null language becomes "bg" and is written back to Lang.lang. Any code other than "en"
		// or "ru" gets the Bulgarian image.
		if (Lang.lang == null)
		{
			Lang.lang = "bg";
		}
		
		if (Lang.lang.equals("en"))
		{
			homeMenu.setBackgroundResource(R.drawable.home_menu_en);
		}
		else if (Lang.lang.equals("ru"))
		{
			homeMenu.setBackgroundResource(R.drawable.home_menu_ru);
		}
		else
		{
			homeMenu.setBackgroundResource(R.drawable.home_menu_bg);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode,
		int resultCode, Intent data)
	{
		// Saves before refreshing on every return, whatever resultCode is.
		Data.save();
		refresh();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{
        boolean consume = false;
        // Back finishes the activity and then ends the process. Other keys return false without
        // reaching super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	finish();
        	System.exit(0);
        	consume = true;
        }
 
        return consume;
    }
	
	@Override
	public void onDestroy()
	{
		Data.save();
		super.onDestroy();
	}
}
