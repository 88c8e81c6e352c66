package ivy.mobile;

import android.util.Log;

/**
 * Clasa de debug.
 * Seteaza cu prioritatea INFO toate log-urile catre Ivy.
 */

public class Debug {

    /**
     * Adauga un log.
     *
     * @param msg
     */
    public static void log(String msg) {

        // Null messages are skipped, so nothing is logged for them.
        if (msg != null) {
            
			Log.i("Ivy", msg);
        }
    }
}
