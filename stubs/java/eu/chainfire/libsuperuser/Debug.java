package eu.chainfire.libsuperuser;

/*
 * Stand-in for the root-shell library eu.chainfire.libsuperuser (not served by a registry): the
 * debug switch that the program sets. When on, the shell commands and their output are logged.
 */
public class Debug {

	private static boolean debug = false;

	public static void setDebug(boolean enable) {
		debug = enable;
	}

	static void log(String message) {
		if (debug) {
			android.util.Log.d("libsuperuser", message);
		}
	}
}
