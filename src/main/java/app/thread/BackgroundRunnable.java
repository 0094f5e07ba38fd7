package app.thread;

import android.os.Process;

/**
 * The thread's priority is never restored, so it stays lowered after the task finishes.
 */
public final class BackgroundRunnable implements Runnable {
    public final Runnable task;

    public BackgroundRunnable(Runnable task) {
        this.task = task;
    }

    @Override
    public final void run() {
        // Lower the current thread to background priority before running the task
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        task.run();
    }
}
