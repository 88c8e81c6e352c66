/*
 * Static helpers that read a view's String tag and show toasts and dialogs on App.context.
 * showMessage posts its work to App.handler, so it can be called from a background thread. prompt
 * and alert build the dialog where they are called.
 */
package ivy.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

/** Helper for declaring (common) UI components */
public class UI
{	
	/// Get Tag value from any view
	public static String getTag(View view)
	{
		String tag = "";  
		Object value = view.getTag();
		
		// A null tag or a tag that is not a String both give "".
		if(value != null && value instanceof String)
		{
			tag = value.toString();
		}
		
		return tag;
	}

	/// Show message on screen
	public static void showMessage(final String text)
	{
		App.handler.post(new Runnable() 
		{
		    public void run() 
		    {
		    	if(text != null) 
		    	{
		    		int length = Toast.LENGTH_LONG;
		    		// Text shorter than 50 chars gets the short duration: 49 chars is short, 50 is
		    		// long.
		    		if(text.length() < 50)
		    		{
		    			length = Toast.LENGTH_SHORT;
		    		}
		    		
			    	Toast toast = Toast.makeText(App.context, text, length);
			    	toast.show();
		    	}
		    }
		});
	}

	/// Show a dialog asking for user decision
	public static void prompt(String title, String message, DialogInterface.OnClickListener yesClickListener, DialogInterface.OnClickListener noClickListener)
	{
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(App.context);
		dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		dialogBuilder.setTitle(title);
		dialogBuilder.setMessage(message);	
		dialogBuilder.setPositiveButton(R.string.yes, yesClickListener);
		dialogBuilder.setNegativeButton(R.string.no, noClickListener);
		dialogBuilder.show();
	}
	
	/** An alert box */
	public static void alert(String title, String message, int drawableResId)
	{
		// With no context the alert is silently skipped.
		if(App.context != null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(App.context);
			// setCancelable(false) means only the OK button closes the alert.
			builder.setTitle(title)
		       .setIcon(drawableResId)
		       .setMessage(message)
		       .setCancelable(false)
		       .setNegativeButton("OK", new DialogInterface.OnClickListener() 
		       {
		           // The body is empty because clicking the button already dismisses the dialog.
		           public void onClick(DialogInterface dialog, int id)
		           {
		          	 
		           }
		       });
			
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
}
