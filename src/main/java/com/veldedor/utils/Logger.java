package com.veldedor.utils;

// Logging is disabled; these calls do nothing.
public class Logger {
    public static final void log(String tag, String message) {
    }
    /**
     * Exceptions passed here, including those caught in FontOverride, are discarded without any
     * output.
     */
    public static final void logException(String tag, Throwable e) {
    }
    public static final void logThrowable(String tag, Throwable t) {
    }
}
