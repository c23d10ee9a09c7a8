/*
 * Runs a command in a root shell and exposes the shell's standard output as an InputStream.
 * start() must come before read() and writeCommand(), since it creates the process and both pipes.
 * It sends the command and then an echo of three dashes, which appears in the output after the
 * command ends. close() does nothing before start().
 */
package com.dalvodex.gesturecontrol;

import android.content.Context;

import com.dalvodex.gesturecontrol.util.ProcessUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ShellInputStream extends InputStream {
	private Process process;
	private InputStream STDOUT;
	private DataOutputStream STDIN;
	private String command;

	public ShellInputStream(String command) {

		this.command = command;
	}

	public void start() throws IOException {
		String shell = "su";
		shell.toUpperCase();

		process = Runtime.getRuntime().exec(shell); //$NON-NLS-1$
		STDIN = new DataOutputStream(process.getOutputStream());
		STDOUT = process.getInputStream();
		STDIN.writeBytes(command + "\n"); //$NON-NLS-1$
		STDIN.flush();
		STDIN.writeBytes("echo ---\n"); //$NON-NLS-1$
		STDIN.flush();

	}

	public void writeCommand(String command) throws IOException {
		STDIN.writeBytes(command + "\n"); //$NON-NLS-1$
		STDIN.flush();

	}

	@Override
	public int read() throws IOException {
		return STDOUT.read();
	}

	@Override
	public void close() throws IOException {
		if (process == null) {
			return;
		}
		// Nested finally blocks make each later close step run even if an earlier one throws.
		try {
			STDIN.close();
		} finally {
			try {
				STDOUT.close();
			} finally {
				process.destroy();
			}
		}
	}

	public static void kill(Context context) {
		String wd = context.getFilesDir().getAbsolutePath() + "/";
		final String gmdgetevent = context.getFilesDir().getAbsolutePath()
				+ "/gmdgetevent";
		ProcessUtil.execAsRoot(wd + "busybox pkill " + gmdgetevent);
	}

}
