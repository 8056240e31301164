// Stand-in for microlog4android (not served): a logger; all loggers share one level and one set
// of appenders, so a logger set up once serves every class.
package com.google.code.microlog4android;

import com.google.code.microlog4android.appender.Appender;

import java.util.ArrayList;
import java.util.List;

public class Logger {
    private static final List<Appender> appenders = new ArrayList<>();
    private static Level level = Level.DEBUG;
    private final String name;

    Logger(String name) {
        this.name = name;
    }

    public void setLevel(Level l) {
        level = l;
    }

    public synchronized void addAppender(Appender appender) {
        if (!appenders.contains(appender)) appenders.add(appender);
    }

    public synchronized void removeAllAppenders() {
        appenders.clear();
    }

    public void debug(Object msg) {
        log(Level.DEBUG, msg);
    }

    public void info(Object msg) {
        log(Level.INFO, msg);
    }

    private void log(Level l, Object msg) {
        if (l.compareTo(level) < 0) return;
        List<Appender> copy;
        synchronized (this) {
            copy = new ArrayList<>(appenders);
        }
        for (Appender a : copy) a.doLog(name, l, msg);
    }
}
