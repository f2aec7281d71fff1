/*
 * For each uncaught exception, appends a report (crash time, app version name and stack trace) to
 * a crash log file, then passes the exception to the handler that was installed before.
 * getInstance keeps one shared instance with the Context it was first given; later Contexts are
 * ignored. register must run before any crash reaches uncaughtException, because that method
 * forwards to the handler saved there. Nothing is written while external storage is not mounted.
 */
package com.bravedor.reader.util;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler
{

    private static CrashHandler instance;

    private Context context;

    private Thread.UncaughtExceptionHandler defaultHandler;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.getDefault());

    private CrashHandler() {
    }

    public synchronized static CrashHandler getInstance(Context ctx) {
        if (instance != null) {
            return instance;
        }
        instance = new CrashHandler();
        instance.context = ctx;
        return instance;
    }

    private String getStackTraceString(Throwable ex)
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ThrowableExtension.printStackTrace(ex, pw);
        pw.close();

        return sw.toString();
    }

    /**
     * Opens the file read-write and seeks to its current length, so each report is appended; the
     * text is encoded with the platform default charset. Any failure is printed and returns false.
     */
    private boolean writeToFile(String text)
    {
        if (!AndroidUtils.isSdCardMounted()) {
            return false;
        }
        File log = getLogFile();
        if (log == null) {
            return false;
        }

        RandomAccessFile rf;
        try {
            rf = new RandomAccessFile(log, "rw");
            rf.seek(log.length());
            rf.write(text.getBytes());
            rf.close();

            return true;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }

    /**
     * createNewFile does nothing when the file already exists. A log of 1073741824 bytes (1 GiB)
     * or more is deleted, and the method calls itself to create a new empty file.
     */
    private File getLogFile()
    {
        if (!AndroidUtils.isSdCardMounted())
        {
            return null;
        }
        File cacheDir = FileUtils.getCacheDir(this.context, "log");
        File logFile = new File(cacheDir, "crash_log.txt");

        try {
            logFile.createNewFile();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }

        if ((logFile.exists()) && (logFile.length() >= 1073741824)) {
            logFile.delete();
            logFile = getLogFile();
        }
        return logFile;
    }

    /**
     * Falls back to "Unknown" so a failed lookup does not stop the report.
     */
    private String getVersionName()
    {
        try
        {
            return this.context.getPackageManager()
                    .getPackageInfo(this.context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return "Unknown";
    }

    public void register() {
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        String appVersion = "App Version: " + getVersionName();
        String stackTrace = getStackTraceString(ex);
        String crashTime = "Crash Time: " + this.dateFormat.format(new Date());

        StringBuilder content = new StringBuilder(
                "\n\n=============================================================================================================\n");
        content.append(crashTime).append("\n").append(appVersion)
                .append("\nERRORS: \n-------------------------------------------------------------------------------------------------------------\n");
        content.append(stackTrace);

        // The write result is ignored, so the previous handler runs whether or not the report was
        // saved.
        writeToFile(content.toString());

        this.defaultHandler.uncaughtException(thread, ex);
    }
}
