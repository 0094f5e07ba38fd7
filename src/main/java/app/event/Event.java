/*
 * Immutable message for the EventBus that pairs a type string with an optional payload.
 */
package app.event;

/**
 * Event posted on the EventBus; type is one of the EventType constants, data depends on the type.
 */
public class Event {

    public final String type;
    public final Object data;

    public Event(String type) {
        // The payload is null for events that carry only a type.
        this(type, null);
    }

    public Event(String type, Object data) {
        this.type = type;
        this.data = data;
    }
}
