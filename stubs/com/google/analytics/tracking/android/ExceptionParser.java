package com.google.analytics.tracking.android;

/**
 * Stand-in for Google Analytics v3's ExceptionParser.
 */
public interface ExceptionParser {
    String getDescription(String threadName, Throwable throwable);
}
