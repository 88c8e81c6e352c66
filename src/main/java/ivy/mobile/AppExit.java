package ivy.mobile;

import android.app.Activity;
import android.os.Bundle;

/** Started by App.exit() with the extra EXIT: it closes the main screen and itself, and with them the app */
public class AppExit extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if(getIntent().getBooleanExtra("EXIT", false))
		{
			App.mainActivity.finish();
			finish();
		}
	}
}
