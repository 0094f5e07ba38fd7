/*
 * One shared dispatcher that passes post, register and unregister through to the default EventBus,
 * so all callers share one bus.
 */
package bus;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event bus: EventBus.getDefault(), the same bus MainBaseActivity uses directly.
 */
public final class EventDispatcher {

    private static final EventDispatcher instance = new EventDispatcher();

    public static EventDispatcher getInstance() {
        return instance;
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }

    public void register(Object subscriber) {
        // EventBus throws if the subscriber is already registered or has no @Subscribe methods.
        EventBus.getDefault().register(subscriber);
    }

    public void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }
}
