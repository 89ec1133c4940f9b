package br.com.mibevel.base.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import br.com.mibevel.base.HelpActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Crash handler installed by the splash: an uncaught exception opens the crash screen
 * (HelpActivity) with the stack trace, in a new task, and ends the process.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Activity activity;
    private final Class<?> origin;

    public ExceptionHandler(Activity activity, Class<?> origin) {
        this.activity = activity;
        this.origin = origin;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        StringWriter stackTrace = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));
        Log.e(origin.getSimpleName(), stackTrace.toString());

        Intent intent = new Intent(activity, HelpActivity.class);
        intent.putExtra("ExceptionHandler_TRACE", stackTrace.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);

        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
