package com.ralvaria.gc;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvaria.gc.util.ProcessUtil;
import com.ralvaria.slf.SLF;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream of a process.
 */
public class ShellInputStream extends InputStream {

	private DataOutputStream STDIN;
	private InputStream STDOUT;
	private Process process;

	public void start(Context context, String command) throws IOException {
		SLF.raw("ShellInputStream.start: " + command);
		String shell = "su";
		shell.toUpperCase();
		// Starts a root shell through su. Commands go to its stdin, and this stream reads its
		// stdout.
		process = Runtime.getRuntime().exec(shell);
		STDIN=new DataOutputStream(process.getOutputStream());
		STDOUT=process.getInputStream();

		writeCommand(command);
	}
	
	public void writeCommand(String command) throws IOException {
		// echo --- marks the end of the command output
		String s = command + ";echo ---\n";
		SLF.v("ShellInputStream.writeCommand: " + s);
		STDIN.writeBytes(s);
		// Flushing sends the command to the shell immediately instead of leaving it in the buffer.
		STDIN.flush();
	}

	@Override
	public int read() throws IOException {
		// Reads stdout only and returns -1 once the shell's output ends.
		return STDOUT.read();
	}

	public static void kill(final Context context) {
		SLF.v("ShellInputStream.kill");
		AsyncTask<Void, Void, Void> t = new AsyncTask<Void, Void, Void>() {
        	@Override
			protected Void doInBackground(Void... params) {
        		String gmdgetevent = context.getFilesDir().getAbsolutePath() + "/gmdgetevent";
				ProcessUtil.killall(context, gmdgetevent);
        		return null;
			}
        }.execute();
        
        // The caller blocks in get() until killall finishes. Errors are logged, not thrown.
        try {
			t.get();
		} catch (Exception e) {
			SLF.e("ShellInputStream.kill", e);
		}
	}

}
