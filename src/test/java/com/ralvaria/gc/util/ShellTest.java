package com.ralvaria.gc.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Shell writes each command as its bytes and a newline, nothing else. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    @Test
    public void execSendsTheCommandLineAsItIs() throws Exception {
        // cat hands every byte that it gets back as output
        Shell shell = new Shell("cat");
        try {
            shell.startOutputRecording();
            shell.exec(null, "echo abc");
            assertEquals("echo abc", shell.getOutputLine(5000));
        } finally {
            shell.destroy(null);
        }
    }
}
