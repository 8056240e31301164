// Stand-in for microlog4android (not served): where a log line goes, formatted by its formatter.
package com.google.code.microlog4android.appender;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.format.PatternFormatter;

public abstract class Appender {
    protected PatternFormatter formatter = new PatternFormatter();

    public void setFormatter(PatternFormatter formatter) {
        this.formatter = formatter;
    }

    public abstract void doLog(String name, Level level, Object msg);
}
