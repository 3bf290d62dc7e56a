/*
 * A lazily created singleton. init stores the context for reports and installs the instance as the
 * process-wide default handler. uncaughtException builds the trace, reports it, then passes the
 * exception on to the earlier handler, which on Android usually ends the process.
 */
package com.alnedex.newpiflow.tools;

import android.content.Context;

import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.tools.LogTools;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Default handler for uncaught exceptions: reports the stack trace through
 * PiflowInfoManager.updateCrash, then hands the exception to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Guards against a second init making the handler its own predecessor, which would make
		// uncaughtException call itself.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		try {
			new PiflowInfoManager(mContext).updateCrash(trace.toString());
		} catch (Exception e) {
			LogTools.e("CrashHandler", "crash report failed: " + e);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
