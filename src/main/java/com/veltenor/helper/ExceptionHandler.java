package com.veltenor.helper;

import android.util.Log;

import com.veltenor.MyApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * Appends lines to the app's log file, log.txt in its files folder (in the temp folder before the
 * application has started). Logging never throws: a failure to write is dropped.
 */
public class ExceptionHandler {

    public static synchronized void appendLog(String text) {
        try {
            MyApplication application = MyApplication.getInstance();
            File dir = application != null ? application.getFilesDir() : new File(System.getProperty("java.io.tmpdir"));
            FileWriter writer = new FileWriter(new File(dir, "log.txt"), true);
            try {
                writer.write(new Date() + " " + text + "\n");
            } finally {
                writer.close();
            }
        } catch (Throwable t) {
            Log.w("ExceptionHandler", "log not written: " + t);
        }
    }

    public static void appendLog(Throwable throwable) {
        StringWriter trace = new StringWriter();
        if (throwable != null)
            throwable.printStackTrace(new PrintWriter(trace));
        appendLog(trace.toString());
    }
}
