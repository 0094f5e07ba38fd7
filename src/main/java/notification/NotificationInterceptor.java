package notification;

import android.content.BroadcastReceiver;

/**
 * Base of the app's push interceptor. The app names its subclass in the
 * "notificationInterceptorReceiver" setting and declares it as a receiver; PushReceiver then
 * instantiates it for each push and calls onReceive with an intent addressed with the interceptor
 * action and the push extras, before the push is shown.
 */
public abstract class NotificationInterceptor extends BroadcastReceiver {
}
