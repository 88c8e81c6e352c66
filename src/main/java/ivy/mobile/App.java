/*
 * Holds process-wide static references, namely the application context, a Handler, the main
 * activity and the package name, and offers exit(), which launches AppExit through the main
 * activity.
 */
package ivy.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class App {
    public static Context     context;
    public static Handler     handler     = new Handler();
    public static Activity    mainActivity;

	public static String       packageName;

    public static void exit() {

        // intentul cu care este lansata activitatea de iesire
        Intent intent = new Intent(App.context, AppExit.class);
        // CLEAR_TOP removes activities stacked above an existing AppExit in the task; context and
        // mainActivity must be set before exit() is called.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXIT", true);

        // start
        App.mainActivity.startActivity(intent);
    }
}
