package com.elnera.util;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

/** Logs through the microlog logger that MainActivity sets up (logcat and the day's file). */
public class LogUtil {
    /**
     * All messages go through this one logger, named after LogUtil rather than the calling class.
     */
    private static final Logger logger = LoggerFactory.getLogger(LogUtil.class);

    public static void d(String msg) {
        logger.debug(msg);
    }

    public static void i(String msg) {
        logger.info(msg);
    }
}
