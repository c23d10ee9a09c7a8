/*
 * Runs one background loop that fires the task once the delay has passed since the last start or
 * reset. Other threads steer it through volatile fields: startTimer and resetTimer move startTime,
 * cancelTimer pauses the timer and stopTimer ends the loop. The thread must itself be started
 * once; it begins paused, and after each firing it pauses again until the next startTimer.
 */
package com.ralvaria.gc.util;

import com.ralvaria.slf.SLF;

/**
 * Thread that invokes runnable when required time passed.
 */
public class TimerThread extends Thread {

    private volatile long startTime;

    private long delay;

    private volatile boolean pause = true;

    private volatile boolean stop;

    private Runnable task;

    public TimerThread( long delay, Runnable task ) {
        this.delay = delay;
        this.task = task;
    }

    @Override public void run() {
        startTime = System.currentTimeMillis();
        while ( !stop ) {
            try {
                // While paused, the loop only polls every delay ms. A startTimer during this sleep
                // is picked up on waking, and the remaining time is still measured from its
                // startTime; a stopTimer may take up to one delay to end the thread.
                if (pause) {
                    //noinspection BusyWait
                    sleep( delay );
                } else {
                    // Remembering startTime lets the loop detect a reset that happens during the
                    // sleep. With delay 1000, started at 0 and reset at 600, the wake at 1000 sees
                    // startTime 600, skips the task and sleeps again until 1600.
                    long oldStartTime = startTime;
                    long duration = startTime + delay - System.currentTimeMillis();
                    if ( duration > 0 ) {
                        sleep( duration );
                    }
                    if ( !pause && startTime == oldStartTime ) {
                        try {
                            SLF.raw( "Timer: runAction" );
                            // Pausing before running the task makes it fire once per start, and
                            // the task itself may call startTimer to arm another round. Exceptions
                            // thrown by the task are logged and the loop keeps running.
                            pause = true;
                            task.run();

                        } catch ( Exception ex ) {
                            SLF.e( "TimerThread", ex );
                        }
                    }
                }
            } catch ( InterruptedException e ) {
                // ignore
            }
        }
    }

    /**
     * Only moves the start point; it does not unpause a cancelled or never-started timer.
     */
    public void resetTimer() {
        SLF.raw( "Timer: reset" );
        startTime = System.currentTimeMillis();
    }

    public void cancelTimer() {
        SLF.raw( "Timer: cancel" );
        pause = true;
    }

    public void stopTimer() {
        stop = true;
    }

    public void startTimer() {
        SLF.raw( "Timer: start" );
        startTime = System.currentTimeMillis();
        pause = false;
    }

    public boolean isTimerStarted() {
        return !pause;
    }
}
