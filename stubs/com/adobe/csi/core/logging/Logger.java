// Stand-in for the logging library's Logger, which cannot be had here: it hands each message on to
// java.util.logging (trace FINEST, debug FINE, warn WARNING, error SEVERE).
package com.adobe.csi.core.logging;

import java.util.logging.Level;

/**
 * Logger that writes through java.util.logging.
 */
public final class Logger
{
    /** The java.util.logging logger written to. */
    private final java.util.logging.Logger delegate;

    /** Wraps the java.util.logging logger of the same name. */
    private Logger(final java.util.logging.Logger delegate)
    {
        this.delegate = delegate;
    }

    /** Returns the logger named after the class. */
    public static Logger getLogger(final Class<?> type)
    {
        return new Logger(java.util.logging.Logger.getLogger(type.getName()));
    }

    /** Logs at FINEST. */
    public void trace(final Object message)
    {
        this.log(Level.FINEST, message, null);
    }

    /** Logs at FINE. */
    public void debug(final Object message)
    {
        this.log(Level.FINE, message, null);
    }

    /** Logs at WARNING. */
    public void warn(final Object message)
    {
        this.log(Level.WARNING, message, null);
    }

    /** Logs at SEVERE. */
    public void error(final Object message)
    {
        this.log(Level.SEVERE, message, null);
    }

    /** Logs at SEVERE with the cause. */
    public void error(final Object message, final Throwable cause)
    {
        this.log(Level.SEVERE, message, cause);
    }

    /** Logs the message and cause at the level, with this logger's name as their source. */
    private void log(final Level level, final Object message, final Throwable cause)
    {
        this.delegate.logp(level, this.delegate.getName(), null, String.valueOf(message), cause);
    }
}
