package ivy.mobile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

// Helper for screen environment
public class Screen
{
	public static class Size
	{
		public int width = 480;
		public int height = 800;
	}
	
	public enum ScreenOrientation
	{
		UNKNOWN, PORTRAIT, LANDSCAPE
	};
	
	/// current screen size
	public static Size size = new Size();
	
	/// current screen orientation
	public static ScreenOrientation orientation;
	
	/// Device is a tablet or mobile phone?
	public static boolean isTablet = false;
	
	/// Custom angle value, not used by this class
	public static int angle = 0;
	
	/// Reads the current screen size as well as default setup
	@SuppressLint("NewApi")
	public static void init()
	{
		WindowManager wm = (WindowManager)App.context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		Screen.size.width = display.getWidth();
		Screen.size.height = display.getHeight();
		
		if((App.context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
		{
		    // on an extra large screen device ...
			setOrientation(ScreenOrientation.LANDSCAPE);
			Screen.isTablet = true;
		}
		else if((App.context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
		{
		    // on a large screen device ...
			setOrientation(ScreenOrientation.LANDSCAPE);
			Screen.isTablet = true;
		}
		else if((App.context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
		{
		    // on a normal screen device ...
			setOrientation(ScreenOrientation.PORTRAIT);
			Screen.isTablet = false;
		}
		else if((App.context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
		{
		    // on a small screen device ...
			setOrientation(ScreenOrientation.PORTRAIT);
			Screen.isTablet = false;
		}
	}
	
	/// Reads the current screen orientation
	public ScreenOrientation getOrientation()
	{
		if(App.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			orientation = ScreenOrientation.PORTRAIT;
		}
		else if(App.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			orientation = ScreenOrientation.LANDSCAPE; 
		}
		else
		{
			orientation = ScreenOrientation.UNKNOWN;
		}
		
		return orientation;
	}
	
	/// Sets the screen orientation to portrait or landscape
	public static void setOrientation(ScreenOrientation ori)
	{
		if(ori == ScreenOrientation.PORTRAIT)
		{
			App.mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else
		{
			App.mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		orientation = ori;
	}
	
	/** Scale layout to fit the screen size. It does not use density for scaling! */
	public static void scaleContents(View rootView, View compView)
	{
	    float xscale = (float)rootView.getWidth() / compView.getWidth();
	    float yscale = (float)rootView.getHeight() / compView.getHeight();
	    float scale = isTablet ? yscale : Math.min(xscale, yscale);
	    
	    scaleViewAndChildren(rootView, scale);
	}
	
	/** Scale width only, for diff resolution */
	public static void rescaleWidth(View view, int width)
	{
		if(view != null)
		{
			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			if(layoutParams != null)
			{
				layoutParams.width = width;
				view.setLayoutParams(layoutParams);
			}
		}
	}

	/** Scale height only, for diff resolution */
	public static void rescaleHeight(View view, int height)
	{
		if(view != null)
		{
			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			if(layoutParams != null)
			{
				layoutParams.height = height;
				view.setLayoutParams(layoutParams);
			}
		}
	}
	
	/** Scale layout to fit the screen size. It does not use density for scaling! */
	public static void scaleViewAndChildren(View root, float scale)
	{
		if(root != null)
		{
	    ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
	    
	    if(layoutParams != null)
	    {
		    // Scale up/down the main layout dimension
		    if (layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT && layoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT)
		    {
		        layoutParams.width *= scale;
		    }
		
		    if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT && layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT)
		    {
		        layoutParams.height *= scale;
		    }
		
		    // Scale the view's margins
		    if (layoutParams instanceof ViewGroup.MarginLayoutParams)
		    {
		        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)layoutParams;
		
		        marginParams.leftMargin *= scale;
		        marginParams.rightMargin *= scale;
		        marginParams.topMargin *= scale;
		        marginParams.bottomMargin *= scale;
		    }
		
		    root.setLayoutParams(layoutParams);
		
		    // Scale up the view's padding
		    root.setPadding((int)(root.getPaddingLeft() * scale), (int)(root.getPaddingTop() * scale), (int)(root.getPaddingRight() * scale), (int)(root.getPaddingBottom() * scale));
		    
		    // Scale up the text size
		    if(Screen.isTablet) 
		    {
		      if (root instanceof TextView) 
		      {
		        // getTextSize() is in pixels, so set the scaled size in pixels too
		        ((TextView)root).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView)root).getTextSize() * scale);
		      } 
		    }	
		
		    if (root instanceof ViewGroup)
		    {
		        ViewGroup groupView = (ViewGroup)root;
		
		        int cCount = groupView.getChildCount();
		        for (int i = 0; i < cCount; i++)
		        {
		            scaleViewAndChildren(groupView.getChildAt(i), scale);
		        }
		    }
	    } // end if layout
		} // end if root
	}

}
