package events;

/**
 * Identifies a listener registration so it can be removed from a ListenerRegistry.
 */
public interface ListenerHandle {
}
