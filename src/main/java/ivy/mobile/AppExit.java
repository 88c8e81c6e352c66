package ivy.mobile;

import android.app.Activity;
import android.os.Bundle;

/** Started by App.exit() with the extra EXIT: it closes itself and with it the app */
public class AppExit extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if(getIntent().getBooleanExtra("EXIT", false))
		{
			finish();
		}
	}
}
