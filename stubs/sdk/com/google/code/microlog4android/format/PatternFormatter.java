// Stand-in for microlog4android (not served): formats a line by pattern: %d date, %P level,
// %c logger name, %m message; %T (throwable) stays empty, as nothing logs one.
package com.google.code.microlog4android.format;

import com.google.code.microlog4android.Level;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PatternFormatter {
    private String pattern = "%d [%P] %m %T";

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String format(String name, Level level, Object msg) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 == pattern.length()) {
                sb.append(c);
                continue;
            }
            char k = pattern.charAt(++i);
            if (k == 'd') sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            else if (k == 'P') sb.append(level);
            else if (k == 'c') sb.append(name);
            else if (k == 'm') sb.append(msg);
            else if (k != 'T') sb.append('%').append(k);
        }
        return sb.toString();
    }
}
