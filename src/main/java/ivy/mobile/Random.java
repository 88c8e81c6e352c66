package ivy.mobile;

/** Random helper */
public class Random
{
	/// Create an unique ID
	public static String UUID()
	{
		return java.util.UUID.randomUUID().toString();
	}
	
	/// Returns a random integer in [min, max]
	public static int getInt(int min, int max)
	{
        java.util.Random rand = new java.util.Random();
        return rand.nextInt(max + 1 - min) + min;
	}
	
	/// Returns a random integer in range [0, max]
    public static int getInt(int max)
    {
        java.util.Random rand = new java.util.Random();
        return rand.nextInt(max + 1);
    }
    
	/// Returns a random float in range [0, 1)
	public static float getFloat()
	{
        java.util.Random rand = new java.util.Random();
        return rand.nextFloat();
	}
	

}
