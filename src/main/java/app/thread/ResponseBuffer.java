/*
 * Wraps one held value, which get returns typed as Object.
 */
package app.thread;

/**
 * A held resource; get returns what it holds.
 */
public interface ResponseBuffer {
    Object get();
}
