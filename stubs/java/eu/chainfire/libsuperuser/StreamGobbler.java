package eu.chainfire.libsuperuser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/*
 * Stand-in for the root-shell library eu.chainfire.libsuperuser (not served by a registry): a
 * thread that reads a process's output line by line and hands each line to a listener, until the
 * stream ends.
 */
public class StreamGobbler extends Thread {

	public interface OnLineListener {
		void onLine(String line);
	}

	private final String shell;
	private final BufferedReader reader;
	private final OnLineListener listener;

	public StreamGobbler(String shell, InputStream inputStream, OnLineListener onLineListener) {
		this.shell = shell;
		this.reader = new BufferedReader(new InputStreamReader(inputStream));
		this.listener = onLineListener;
		setName("StreamGobbler " + shell);
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				Debug.log("[" + shell + "] " + line);
				if (listener != null) {
					listener.onLine(line);
				}
			}
		} catch (IOException e) {
			// the stream was closed: the process has ended
		}
		try {
			reader.close();
		} catch (IOException e) {
			// nothing left to do
		}
	}
}
