package com.ralvaria.gc;

import android.content.Context;
import android.view.View;

import com.ralvaria.gc.parser.AbstractEventParser;
import com.ralvaria.gc.parser.SimpleSpenEventParser;
import com.ralvaria.gc.parser.TouchParserContext;
import com.ralvaria.gc.parser.TouchParserFactory;
import com.ralvaria.gc.util.ProcessUtil;
import com.ralvaria.gc.util.SystemBarUtil;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gc.util.Watchdog;
import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;

import java.io.DataInputStream;
import java.io.EOFException;

public class GlobalTouchObserverThread extends Thread {

    /**
     * Static and volatile, so quit() from any thread stops whichever instance is running, and the
     * read loops see the change without locking.
     */
    private volatile static boolean quit = false;

    private View.OnTouchListener listener = null;

    private final Context context;

    private long lastFailureTimestamp;

    public GlobalTouchObserverThread(Context context) {
        setName("GlobalTouchObserverThread");
        // Keep the application context, not the caller's (possibly activity) context.
        this.context =  context.getApplicationContext();
    }

    public boolean isRunning() {
        return !quit;
    }

    public static void quit(Context context) {
        SLF.v("quitObserving");
        quit = true;
        // Killing the shell stream also ends a readLine() that is blocked waiting for input, so
        // the loop can notice the flag.
        ShellInputStream.kill(context);
    }

    public void setListener(View.OnTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {

        // run() clears the flag, so a quit() that lands before the thread starts has no effect.
        quit = false;
        Watchdog.clear();
        Watchdog.append("Event thread started");

        if (!VersionUtil.isFullVersion(context) || VersionUtil.isRegisteredWithKey(context)) {
            VersionUtil.checkRegistration(context, false);
        }

        AbstractEventParser parser;
        AbstractEventParser spenParser = null;

        DataInputStream dis;
        TouchParserFactory parserFactory = new TouchParserFactory(context, listener);
        int cycle = 0;
        int errorCount = 0;
        parser = null;
        ShellInputStream ssi;

        SLF.v("Started GlobalTouchObserverThread run.");
        // On Lollipop the second helper binary is used; when an SELinux context is known, the
        // command is prefixed with runcon in that context.
        String path0 = context.getFilesDir().getAbsolutePath() + ( (VersionUtil.isLollipop()) ? "/gmdgetevent2" : "/gmdgetevent");
        if (VersionUtil.getSELinuxContext() != null) {
            path0 = "runcon " + VersionUtil.getSELinuxContext() + " " + path0;
        }
        final String path = path0;

        try {
            TouchParserContext.reset();
            while (!quit) {
                SLF.v("Started GlobalTouchObserverThread cycle.");
                ssi = null;
                try {
                    try {
                        // Any earlier helper process is killed before a new one starts, so only
                        // one stream is open at a time.
                        ShellInputStream.kill(context);
                        // With a device already found and a parser built, the helper goes straight
                        // to that device (plus the S Pen file if any); otherwise state is reset
                        // and the helper runs with -p, whose output parseDevices reads.
                        if (TouchParserContext.getDetectedMultitouchDeviceFile() != null && parser != null) {
                            String devFile = TouchParserContext.getDetectedMultitouchDeviceFile();
                            if (TouchParserContext.getSpenFile() != null) {
                                devFile += " " + TouchParserContext.getSpenFile();
                            }
                            ssi = new ShellInputStream();
                            ssi.start(context, path + " " + devFile);
                        } else {
                            TouchParserContext.reset();
                            ssi = new ShellInputStream();
                            ssi.start(context, path + " -p");
                        }
                    } catch (Exception e) {
                        SLF.e("Could not open NativeEventStream", e);
                        Thread.sleep(200);
                        errorCount++;
                        // Up to 100 failed starts, 200 ms apart (about 20 s), before giving up and
                        // stopping the service.
                        if (errorCount < 100) {
                            continue;
                        } else {
                            UIHandler.showLongToast(context, "Could not get ROOT access.\nGesture Control service stopped.");
                            BackgroundService.stop(context);
                            break;
                        }
                    }

                    dis = new DataInputStream(ssi);

                    // Reuse the parser of an earlier cycle, otherwise detect the device first
                    if (parser != null) {
                        SLF.d("Parser pre-created: " + TouchParserContext.getDetectedMultitouchDevice() + " (" + parser.getParserName() + ")");
                    }
                    else {
                        // If the listing did not finish, the helper is restarted on the detected
                        // device; if it did, the command is written to the same shell.
                        boolean successfulyFinished = parserFactory.parseDevices(dis);
                        parser = TouchParserContext.getParser();
                        if (parser != null) {
                            SLF.d("Parser created: " + TouchParserContext.getDetectedMultitouchDevice() + " (" + parser.getParserName() + ")");
                            TouchParserContext.setFinishedListingDevices(true);
                        }

                        if (parser != null) {
                            String devFile = TouchParserContext.getDetectedMultitouchDeviceFile();
                            if (TouchParserContext.getSpenFile() != null) {
                                devFile += " " + TouchParserContext.getSpenFile();
                            }
                            if (!successfulyFinished) {
                                ShellInputStream.kill(context);
                                ssi = new ShellInputStream();
                                ssi.start(context, path + " " + devFile);
                                dis = new DataInputStream(ssi);
                            } else {
                                ssi.writeCommand(path + " " + devFile);
                            }
                        } else {
                            // No parser after the listing counts as a failed cycle.
                            cycle++;
                        }
                    }

                    if (parser != null) {

                        SLF.d("Staring event stream...");
                        String line;

                        // The S Pen parser is built once and kept across cycles.
                        if (TouchParserContext.getSpenFile() != null && spenParser == null) {
                            spenParser = new SimpleSpenEventParser(context, listener);
                        }

                        while (!quit) {
                            try {
                                line = dis.readLine();
                                SLF.raw("raw: ", line);

                                // Both a null line and the "---" marker go to the EOFException
                                // handler, which ends this cycle and starts a new helper.
                                if (line == null) {
                                    SLF.d("raw: null !!!!!!!!!!!!");
                                    throw new EOFException();
                                } else if (line.equals("---")) {
                                    SLF.d("getevent process died");
                                    throw new EOFException();
                                }

                                // The first character names the source device, the data starts after the separator
                                final String srcId = line.substring(0, 1);
                                // A line shorter than two characters throws
                                // StringIndexOutOfBoundsException, which the catches below do not
                                // take, so it ends the cycle through the Throwable handler.
                                line = line.substring(2);

                                if (srcId.equals("1")) {
                                    parser.parse(line);
                                } else if (spenParser != null) {
                                    spenParser.parse(line);
                                }
                            } catch (NumberFormatException e) {
                                SLF.e("GlobalTouchObserver", e);
                            } catch (ArrayIndexOutOfBoundsException e) {
                                SLF.e("GlobalTouchObserver", e);
                            }
                        }
                    } else {
                        SLF.d("No parser. Retry...");
                    }
                } catch (final EOFException e) {
                    SLF.e("GlobalTouchObserver", e);
                    cycle++;
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ignored) {
                    }
                } catch (final Throwable e) {
                    SLF.e("GlobalTouchObserver", e);
                    cycle++;
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ignored) {
                    }
                } finally {
                    // This runs after every cycle, including the continue and break in the
                    // start-up error path.
                    if (ssi != null) {
                        ShellInputStream.kill(context);
                    }
                    // Failures are only counted within five minutes of the previous one
                    if (System.currentTimeMillis() - lastFailureTimestamp > 300000) {
                        cycle = 0;
                    }
                    // Example: failures at minutes 0, 2, 4, 6 and 8 reach cycle 5 and stop the
                    // thread; a six-minute gap resets the count to 0.
                    lastFailureTimestamp = System.currentTimeMillis();
                    if (cycle > 4) {
                        TouchParserContext.setFinishedListingDevices(true);
                        int titleId;
                        if (VersionUtil.isSpenMode(context)) {
                            titleId = R.string.alert_title_gmd_spen;
                        }
                        else {
                            titleId = R.string.alert_title_gmd_gc;
                        }
                        // The alert tells apart "no device found" from "device found but the
                        // connection kept failing".
                        if (TouchParserContext.getDetectedMultitouchDevice() == null) {
                            int messageId;
                            if (VersionUtil.isSpenMode(context)) {
                                messageId = R.string.alert_message_no_spen;
                            }
                            else {
                               messageId = R.string.alert_message_no_device;
                            }
                            UIHandler.showAlert(context, titleId, messageId);
                        }
                        else {
                            UIHandler.showAlert(context, titleId, R.string.alert_message_failed_device_connection);
                        }
                        quit = true;
                    }
                    SLF.v("Cycle finished.");
                }
            }
        } finally {
            // Runs even when an error escapes the loop, so the system bar is restored and the
            // parser shut down.
            SystemBarUtil.showSystemBar(context, false);
            if (parser != null) {
                parser.shutdown(context);
            }
        }
        SLF.v("Quit thread. flag=",quit);

        BackgroundService.stop(context);

        ProcessUtil.destroy(context);

        Watchdog.append("Event thread stopped.");
    }
}
