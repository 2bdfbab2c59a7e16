package crash;

import android.util.Log;

/**
 * Writes each exception it is handed, with its stack trace, to the Android log. NVApplication
 * creates it and routes every uncaught exception here; MainActivity hands it the ones it catches.
 */
public class CrashLogger {
    public static final String TAG = "CrashLogger";

    public void log(Throwable exception) {
        Log.e(TAG, "Exception on thread " + Thread.currentThread().getName(), exception);
    }
}
