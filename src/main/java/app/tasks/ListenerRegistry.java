/*
 * Declares adding a TaskListener to run on a given Executor and removing a listener by its
 * ListenerHandle.
 */
package app.tasks;

import events.ListenerHandle;

import java.util.concurrent.Executor;

public interface ListenerRegistry {
    void addListener(Executor executor, TaskListener listener);

    void removeListener(ListenerHandle listener);
}
