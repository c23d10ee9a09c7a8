package com.ralvaria.gc.util;

import android.content.Context;

import com.ralvaria.slf.SLF;

import eu.chainfire.libsuperuser.StreamGobbler;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * This class provides a shell class to handle interactive shell commands and output.
 */
public class Shell {

	private Process process;
	/**
	 * getOutputLine echoes this once per recording, and its return marks the end of output. A real
	 * output line equal to "---" also ends reading.
	 */
	private static String MARKER = "---";
	private volatile boolean markerFlag;
	private StreamGobbler is;
	private DataOutputStream os;
	private DataOutput dataOutput;
	/**
	 * Volatile because the gobbler thread reads it while callers replace it or set it to null.
	 */
	private volatile LinkedBlockingQueue<String> outputQueue;

	/**
	 * Create a shell.
	 * @param shell The shell to execute, i.e. "sh" or "su".
	 * @throws IOException IOException thrown from the system
	 */
	public Shell(String shell) throws IOException {

		SLF.d("Create shell: " + shell);
		// The shell's stdout is read line by line on the StreamGobbler thread.
		process = Runtime.getRuntime().exec(shell + "\n");
		is = new StreamGobbler(shell, process.getInputStream(), new StreamGobbler.OnLineListener() {
			@Override
			public void onLine(String line) {
				if (outputQueue != null) {
					try {
						// offer drops lines once 1000 unread lines are queued.
						outputQueue.offer(line);
					} catch (Exception e) {
					}
				}
			}
		});
		os = new DataOutputStream(process.getOutputStream());

		is.start();
	}


	/**
	 * Set DataOutput. This is used instead of the DataOutputStream, to send echo, for interactions
	 * with a FiFo.
	 * @param dataOutput
	 */
	public void setDataOutput(DataOutput dataOutput) {
		this.dataOutput = dataOutput;
	}


	public void startOutputRecording() {
		try {
			// A fresh queue discards lines from earlier recordings. Clearing markerFlag makes the
			// next read send a new marker.
			outputQueue = new LinkedBlockingQueue<>(1000);
			markerFlag = false;
		} catch (Exception e) {
			SLF.e("startOutputRecording", e);
			destroy(null);
		}
	}


	public void stopOutputRecording(boolean join) {
		// With join, waits until output ends (marker or a 1000 ms gap) before discarding the
		// queue.
		if (join) {
			while (getOutputLine(1000) != null);
		}
		outputQueue = null;
	}


	/**
	 * Returns the next line, or null on timeout, marker, destroyed shell or error. Any null ends
	 * the recording. A timeout of 0 or less waits without limit.
	 */
	public String getOutputLine(long timeout) {

		try {
			if (outputQueue != null && os != null) {
				if (!markerFlag) {
					if (this.dataOutput != null) {
						dataOutput.write(("echo " + MARKER + "\n").getBytes("ASCII"));
					} else {
						os.writeBytes("echo " + MARKER + "\n");
						os.flush();
					}
					markerFlag = true;
				}
				String value;
				if (timeout > 0) {
					value = outputQueue.poll(timeout, TimeUnit.MILLISECONDS);
				} else {
					value = outputQueue.take();
				}
				if (value != null && !value.equals(MARKER)) return value;
			}
		} catch (Exception e) {
			SLF.e("getOutputLine", e);
			destroy(null);
		}

		outputQueue = null;
		return null;
	}


	/**
	 * Destroy a shell process.
	 * @param context Unused. Maintained for a consistent method signature.
	 */
	public synchronized void destroy(Context context) {

		SLF.v("ProcessUtil destroy, os=", os);

		// Clearing os makes later destroy calls no-ops, makes exec return false and makes
		// getOutputLine return null.
		if (os != null) {
			try {
				os.write("exit\n".getBytes());
				os.flush();
				os.close();
				is.interrupt();
			} catch (Throwable t) {
				SLF.e("destroy root", t);
			}
			os = null;
			is = null;
			process = null;
		}
	}


	/**
	 * Execute a command. Note: This method does not handle a response.
	 *
	 * @param context Unused. Maintained for a consistent method signature.
	 * @param commands The commands to be executed.
	 */
	public synchronized boolean exec(Context context, String ... commands) {
		// Returns false when the shell is destroyed or a write fails. A write failure also
		// destroys the shell.
		boolean success = false;

		try {
			if (os != null) {
				for(String command: commands) {
					os.writeBytes(command);
					os.writeBytes("\n");
					os.flush();
				}
				success = true;
			}
		} catch (Exception e) {
			SLF.e("exec:" + Arrays.asList(commands), e);
			destroy(null);
		}
		return success;
	}

	/**
	 * Holds the lock for the whole exchange so other commands cannot mix into the collected
	 * output.
	 */
	public synchronized List<String> execAndJoin(Context context, String ... commands) {

		String line;
		List<String> result = new ArrayList<>();

		try {
			startOutputRecording();

			exec(context, commands);

			while (true) {
				line = getOutputLine(1000);
				if (line == null) break;
				result.add(line);
			}
			return result;
		} finally {
			stopOutputRecording(true);
		}
	}
}
