// Stand-in for microlog4android (not served): hands out loggers named after a class.
package com.google.code.microlog4android;

public class LoggerFactory {
    public static Logger getLogger(Class<?> cls) {
        return new Logger(cls.getName());
    }
}
