package app.error;

import app.context.ContextHolder;

/**
 * A context holder that prints itself; AppLogger.safeToString uses its own toString.
 */
public interface ThrowableWrapper<T> extends ContextHolder<T> {
}
