// Stand-in for the SenseTime effects SDK (sensetime.senseme.com.effects): its debug log.
package sensetime.senseme.com.effects.utils;

import android.util.Log;

public class LogUtils {

    public static void a(String tag, String message) {
        Log.d(tag, message);
    }
}
