package ivy.mobile;

/** Helper for conversions */
public class Calc
{
	/// The integer in the text, 0 for null or no number
	public static int getInt(String text)
	{
		try
		{
			return Integer.parseInt(text.trim());
		}
		catch(Exception e)
		{
			return 0;
		}
	}
}
