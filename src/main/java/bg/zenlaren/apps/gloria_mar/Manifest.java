/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
package bg.zenlaren.apps.gloria_mar;

public final class Manifest
{
	public static final class permission
	{
		public static final java.lang.String C2D_MESSAGE = "bg.zenlaren.apps.gloria_mar.permission.C2D_MESSAGE";
	}
}
