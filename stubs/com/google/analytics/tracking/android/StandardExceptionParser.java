package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.Collection;

/**
 * Stand-in for Google Analytics v3's StandardExceptionParser: the exception and the thread name.
 */
public class StandardExceptionParser implements ExceptionParser {

    /**
     * Ignored; GA v3 uses them to choose frames.
     */
    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    @Override
    public String getDescription(String threadName, Throwable throwable) {
        return throwable + " {" + threadName + "}";
    }
}
