package ivy.mobile;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/** The app's language: its code and the resource locale that follows it */
public class Lang
{
	/// The current language code, e.g. "bg", "en" or "ru"
	public static String lang;
	
	/// Stores the code and switches the app's resource locale to it
	public static void set(String code)
	{
		lang = code;
		
		Locale locale = new Locale(code);
		Locale.setDefault(locale);
		
		Resources resources = App.context.getResources();
		Configuration configuration = resources.getConfiguration();
		configuration.locale = locale;
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}
}
