/*
 * Keeps an in-memory text log in one static StringBuilder shared by all callers and echoes each
 * line to SLF.v.
 */
package com.dalvodex.gesturecontrol.util;

import com.dalvodex.gesturecontrol.SLF;

public class Watchdog {
    private static StringBuilder log = new StringBuilder();
    
    public static void clear() {
	log.setLength(0);
    }
    
    public static void append(String line) {
	SLF.v(line);
	log.append(line).append('\n');
    }
    
    /**
     * Returns the live builder, so later appends or clear change what the caller holds.
     */
    public static CharSequence getLog() {
	return log;
    }
    
}
