package app.tasks;

/**
 * A listener added to a ListenerRegistry together with the executor it runs on.
 */
public interface TaskListener {
}
