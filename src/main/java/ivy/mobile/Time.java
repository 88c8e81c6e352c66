package ivy.mobile;

/** Helper for time */
public class Time
{
	/// Unix timestamp in millisecond
	public static long now()
	{
		return System.currentTimeMillis();
	}
}
