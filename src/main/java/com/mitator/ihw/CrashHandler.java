/*
 * Keeps one shared handler that appends every uncaught throwable's stack trace to bfcrash.log in
 * the working directory. It then forwards the crash to whatever default handler existed when the
 * instance was built.
 */
package com.mitator.ihw;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Appends each uncaught throwable's stack trace to bfcrash.log, which the crashInfo action reads,
 * then hands a real thread's crash on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    /**
     * Captured once, when getInstance first builds the instance. When MainActivity is the first
     * caller, this is the earlier default handler and not this one.
     */
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        try (PrintWriter out = new PrintWriter(new FileWriter("bfcrash.log", true))) {
            e.printStackTrace(out);
        } catch (IOException io) {
            Log.e("hwgj", "bfcrash.log: " + io.getMessage());
        }
        // A failed write is only logged, and forwarding still happens. A null thread gets its
        // trace written but is never forwarded, because forwarding needs both a thread and an
        // earlier handler.
        if (thread != null && previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
