/*
 * Gathers messages into one process-wide text buffer, one per line, logging each as well; getLog
 * returns the live buffer itself.
 */
package com.ralvaria.gc.util;

import com.ralvaria.slf.SLF;

public class Watchdog {
    private static StringBuilder log = new StringBuilder();

    public static void clear() {
        log.setLength(0);
    }

    public static void append(String msg) {
        SLF.v(msg);
        log.append(msg).append('\n');
    }

    public static CharSequence getLog() {
        return log;
    }
}
