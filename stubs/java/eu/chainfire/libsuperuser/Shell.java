package eu.chainfire.libsuperuser;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * Stand-in for the root-shell library eu.chainfire.libsuperuser (not served by a registry): runs
 * commands through a real `su` process and returns their output lines.
 */
public class Shell {

	/**
	 * Runs the commands in a new shell and returns its output lines, or null when the shell could
	 * not be run.
	 */
	public static List<String> run(String shell, String[] commands) {
		Debug.log("[" + shell + "+] " + String.join("; ", commands));
		try {
			Process process = Runtime.getRuntime().exec(shell);
			final List<String> output = Collections.synchronizedList(new ArrayList<String>());
			StreamGobbler stdout = new StreamGobbler(shell + "-", process.getInputStream(),
					new StreamGobbler.OnLineListener() {
						@Override
						public void onLine(String line) {
							output.add(line);
						}
					});
			StreamGobbler stderr = new StreamGobbler(shell + "*", process.getErrorStream(), null);
			stdout.start();
			stderr.start();

			DataOutputStream stdin = new DataOutputStream(process.getOutputStream());
			for (String command : commands) {
				stdin.write((command + "\n").getBytes("UTF-8"));
			}
			stdin.write("exit\n".getBytes("UTF-8"));
			stdin.flush();
			stdin.close();

			process.waitFor();
			stdout.join();
			stderr.join();
			return new ArrayList<String>(output);
		} catch (Exception e) {
			Debug.log("[" + shell + "-] " + e);
			return null;
		}
	}

	public static class SU {

		public static List<String> run(String command) {
			return Shell.run("su", new String[] { command });
		}

		/**
		 * True when a root shell runs and `id` reports uid 0.
		 */
		public static boolean available() {
			List<String> result = run("id");
			if (result != null) {
				for (String line : result) {
					if (line.contains("uid=0")) {
						return true;
					}
				}
			}
			return false;
		}
	}
}
