/*
 * Prints tagged debug and error messages to standard output and standard error, doing nothing
 * unless the static debugEnabled flag is set, which defaults to off.
 */
package ads.vast.model;

public class Logger {

	public static boolean	debugEnabled	= false;
	
	public static void log(String tag, Object message) {
		if (!debugEnabled) {
			return;
		}
		System.out.println(tag + " : " + message);
	}
	
	public static void logError(String tag, Object message, Throwable error) {
		if (!debugEnabled) {
			return;
		}
		System.err.println(tag + " : " + message + " : " + error.getMessage());
		error.printStackTrace();
	}
}
