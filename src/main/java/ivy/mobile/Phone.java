package ivy.mobile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;

public class Phone
{
	// Returns a unique ID for this device
	public static String getDeviceId()
	{
		TelephonyManager telManager = (TelephonyManager)App.context.getSystemService(Context.TELEPHONY_SERVICE);
		
		String result = telManager.getDeviceId();
		if(result == null || result.length() == 0)
		{
			// get ANDROID_ID if there is no real device id
			result = Settings.Secure.getString(App.context.getContentResolver(), Settings.Secure.ANDROID_ID); 
		}
		
		if(result == null)
		{
			// if the device file is already created
			String path = Storage.folders.get("root") + "device";
			
			File deviceFile = new File(path);
			if(deviceFile.exists())
			{
				// read the file
				result = Storage.readFile(path);
			}
			else
			{
				// create a new the device file
				result = Random.UUID();
				Storage.writeToFile(path, result);
			}
		}
		
		return result;
	}
	
	/** Dial a number */
	public static void call(String phoneNumber)
	{
		try
		{
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + phoneNumber));

			App.mainActivity.startActivity(callIntent);
		}
		catch(Exception ex)
		{
			Debug.log("Cannot call " + phoneNumber + " (" + ex.getMessage() + ")");
		}
	}
}
