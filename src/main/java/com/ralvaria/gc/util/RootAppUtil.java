package com.ralvaria.gc.util;

import android.content.Context;

import com.ralvaria.gc.setup.RootAvailableTask;
import com.ralvaria.slf.SLF;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class is a utility to get a rooted app context. It is also used to get a process handle to
 * launch system executables as root/shell.
 */
public class RootAppUtil {

	/**
	 * Only one shared instance is kept. A failure in system or runCommand sets it back to null, so
	 * the next getRootContext call builds a new context.
	 */
	private static RootContext mRootContext = null;


	/**
	 * This method returns a previously created instance of RootContext. If the root context was not
	 * already instantiated, this method create a new RootContext object and return it.
	 * @param context a context from which file dir's can be obtained.
	 * @return a RootContext object.
	 */
	public static RootContext getRootContext(Context context) {

		if (mRootContext == null) {

			// The trailing "/" lets file names be appended directly, e.g. workingDir + ".pipe" or
			// workingDir + "busybox".
			String workingDir = context.getFilesDir().getAbsolutePath() + "/";
			String classPath = workingDir + context.getPackageName() + ".jar";

			// On Lollipop and later the shell command comes from ProcessUtil; earlier versions use
			// plain "su".
			if (VersionUtil.isLollipop()) {
				mRootContext = new RootContext(context, ProcessUtil.getSystemAppShellCmd(context), workingDir,
					classPath);
			} else {
				mRootContext = new RootContext(context, "su", workingDir, classPath);
			}
		}

		return mRootContext;
	}


	/**
	 * The RootContext class encapsulates the calling of system command as root from inside a shell,
	 * and provides a mechanism for executing commands in an existing shell.
	 */
	public static class RootContext {

		private Context context;
		private String shellCmd;
		private boolean initialized = false;
		private RandomAccessFile pipeStream;
		private String workingDir;
		private String classPath;
		private Shell shell;


		RootContext(Context context, String shellCmd, String workingDir, String classPath) {

			this.shellCmd = shellCmd;
			this.workingDir = workingDir;
			this.classPath = classPath;
			this.context = context;

			init();
		}


		/**
		 * Initialize root context, i.e. create a root shell, set CLASSPATH, and start the a new
		 * Remote application on a FIFO pipe.
		 */
		private void init() {

			// This does nothing once initialized or while su is unavailable. runCommand calls it
			// on every use, so a failed setup is retried later.
			if (!initialized && RootAvailableTask.isSuAvailable()) {
				try {
					if (shell != null) {
						try {
							shell.destroy(context);
						} catch (Exception e) {
							SLF.e("RootContext.init", e);
						}
					}
					if (pipeStream != null) {
						try {
							pipeStream.close();
						} catch (Exception e) {
							SLF.e("RootContext.init", e);
						}
						pipeStream = null;
					}
					shell = new Shell(shellCmd);
					// CLASSPATH must be exported before app_process is started so the remote
					// process inherits it.
					system("export CLASSPATH=" + classPath);
					system("log -p i -t HideSoftKeys CLASSPATH=$CLASSPATH");

					String pipeCmd = "";
					if (VersionUtil.isIcs() && !VersionUtil.isLollipop()) {
					}

					String pipeName = workingDir + ".pipe";
					File file = new File(pipeName);
					// The FIFO is created only if missing. If it still does not exist afterwards,
					// initialized stays false.
					if (!file.exists()) {
						ProcessUtil.execAsApp(workingDir + "busybox mkfifo " + pipeName);
					}
					if (file.exists()) {
						// The FIFO is opened read-write so the open does not wait for the other
						// end to attach.
						pipeStream = new RandomAccessFile(file, "rw");
						// From here on, the output marker echo is written to the FIFO instead of
						// the shell's stdin.
						shell.setDataOutput(pipeStream);

						try {
							if (VersionUtil.isLollipop()) {
								SLF.d("Lollipop");
								// The remote's "Ready" is read here, as on KitKat, so that it is
								// not taken as the answer to the first command with output.
								shell.startOutputRecording();
								system(pipeCmd + "app_process " + workingDir + " com.ralvaria.remote.RemoteContext " + pipeName
									+ (SLF.verboseRemote ? " d" : "") );
								system("echo 0");
								SLF.d("Remote init: " + shell.getOutputLine(1000));
								shell.stopOutputRecording(true);
							} else if (VersionUtil.isKitKat()) {
								// Recording has to start before the launch so that the remote's
								// first line is not lost.
								shell.startOutputRecording();
								system(pipeCmd + "runcon u:r:system_app:s0 app_process " + workingDir
									+ " com.ralvaria.remote.RemoteContext " + pipeName + (SLF.verboseRemote ? " d" : ""));
								system("echo 0");

								// Waits up to 1000 ms. Anything other than "Ready" (including
								// null) falls back to starting app_process without runcon.
								String line = shell.getOutputLine(1000);
								SLF.d("Remote init: " + line);
								if (line == null || !line.equals("Ready")) {
									system(pipeCmd + "app_process " + workingDir + " com.ralvaria.remote.RemoteContext "
										+ pipeName + (SLF.verboseRemote ? " d" : ""));
								}
							} else {
								system(pipeCmd + "app_process " + workingDir + " com.ralvaria.remote.RemoteContext "
									+ pipeName + (SLF.verboseRemote ? " d" : ""));
							}
						} finally {
							// This runs on every branch. When recording was never started it only
							// clears the queue.
							shell.stopOutputRecording(false);
						}
						// Set only after the FIFO exists and the launch commands were written. An
						// exception leaves it false.
						initialized = true;
					}

				} catch (Exception e) {
					SLF.e("RootContext.init", e);
				}
			}
		}


		/**
		 * Run a command in the root shell.
		 * @param cmd
		 * 			A command line to be written to the shell.
		 */
		private synchronized void system(String cmd) {

			SLF.v("Root context: '" + cmd + "'");

			try {
				if (shell.exec(this.context, cmd + "\n")) return;
			} catch (Exception e) {
				SLF.e("RootContext.system", e);
				mRootContext = null;
				return;
			}
			mRootContext = null;
			throw new IllegalStateException("Root shell write failed");
		}


		/**
		 * Run a command as root. The command is written to the pipe of the remote process.
		 * @param cmd
		 * 			A command to be run as root.
		 */
		public void runCommand(String cmd) {

			// Without su the command is silently dropped.
			if (!RootAvailableTask.isSuAvailable()) return;

			init();

			SLF.v("RemoteContext pipe: '" + cmd + "'");

			try {
				// Each command is one newline-terminated ASCII line on the FIFO. Non-ASCII
				// characters are sent as '?'.
				pipeStream.write((cmd + "\n").getBytes("ASCII"));
			} catch (Exception e) {
				SLF.e("RootContext.system", e);
				mRootContext = null;
				// Resetting both flags makes the next call rebuild the pipe and the remote
				// process.
				initialized = false;
			}
		}


		/**
		 * Run a command as root. The command is written to the pipe of the remote process. The
		 * output of the shell is collected and sent back as a list of strings.
		 *
		 * @param cmd A command to be run as root.
		 * @return The result of running the command.
		 */
		public List<String> runCommandWithOutput(String cmd) {

			// Returns an empty list both when su is unavailable and on any error.
			if (!RootAvailableTask.isSuAvailable()) {
				return Collections.emptyList();
			}

			init();

			SLF.v("RemoteContext pipe: '" + cmd + "'");

			try {
				shell.startOutputRecording();
				pipeStream.write((cmd + "\n").getBytes("ASCII"));

				String line;
				List<String> result = new ArrayList<>();
				// Reading stops at the first 1000 ms without output or at the marker line.
				while (true) {
					line = shell.getOutputLine(1000);
					if (line == null) break;
					result.add(line);
				}
				return result;
			} catch (Exception e) {
				SLF.e("RootContext.system", e);
				mRootContext = null;
				initialized = false;
			} finally {
				shell.stopOutputRecording(false);
			}

			return Collections.emptyList();
		}


		/**
		 * Close the shell process.
		 */
		public void closeProcess() throws Exception {
			shell.destroy(context);
		}
	}


}
