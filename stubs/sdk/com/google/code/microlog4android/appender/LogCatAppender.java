// Stand-in for microlog4android (not served): writes formatted lines to logcat.
package com.google.code.microlog4android.appender;

import android.util.Log;

import com.google.code.microlog4android.Level;

public class LogCatAppender extends Appender {
    @Override
    public void doLog(String name, Level level, Object msg) {
        Log.println(level == Level.INFO ? Log.INFO : Log.DEBUG, "microlog", formatter.format(name, level, msg));
    }
}
