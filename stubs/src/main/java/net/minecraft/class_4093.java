// Stand-in for Minecraft's ReentrantThreadExecutor (class_4093): a task queue that the client thread drains.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public abstract class class_4093 implements Executor {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the tasks queued so far; tasks they queue wait for the next call. */
    public void runTasks() {
        for (int pending = tasks.size(); pending > 0; pending--) {
            Runnable task = tasks.poll();
            if (task == null) return;
            try {
                task.run();
            } catch (RuntimeException error) {
                error.printStackTrace();
            }
        }
    }
}
