/*
 * Stand-in for timber-loggly's com.github.tony19.timber.loggly.LogglyTree (jar not available): a
 * Timber tree that sends nothing anywhere.
 */
package com.github.tony19.timber.loggly;

import timber.log.Timber;

public class LogglyTree extends Timber.Tree {

    public LogglyTree(String token) {
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
    }
}
