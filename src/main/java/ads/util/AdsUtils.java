/*
 * Two static helpers: a blocking fetch of a URL's content, and formatting of a second count as a
 * clock string.
 */
package ads.util;

import android.annotation.SuppressLint;
import android.os.StrictMode;

import com.solvevia.playerads.natives.APIRequest;

public class AdsUtils {

public static String fetchRequest(String url) {
    String contentResponse = "";
    try {
        // Lifts StrictMode limits for the calling thread before the request; any exception yields
        // an empty string.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        contentResponse = APIRequest.getRequest(url);
    } catch (Exception e) {
        e.printStackTrace();
        contentResponse = "";
    }
    return contentResponse;
}
@SuppressLint("DefaultLocale")
public static String formatTime(int seconds) {
    // Example: 3725 seconds gives 01:02:05.
    final int hour = seconds / 3600;
    final int min = seconds % 3600 / 60;
    final int sec = seconds % 60;
    return String.format("%02d:%02d:%02d", hour, min, sec);
} 
 
}
