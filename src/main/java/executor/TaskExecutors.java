/*
 * Holds one lazily created set of six executors: two cached pools and four single-thread queues.
 * All of their threads are daemons named "task-<name>".
 */
package executor;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The app's background executors. workExecutor is the general one; the picture loader uses one
 * queue per window priority (high 0, medium 1, low 2, idle 3) and syncExecutor for waited loads.
 */
public class TaskExecutors {
    private static TaskExecutors instance;

    /**
     * A cached pool reuses idle threads and adds new ones as tasks arrive, so waited loads on sync
     * do not queue behind each other.
     */
    private final ExecutorService work = Executors.newCachedThreadPool(daemon("work"));
    private final ExecutorService sync = Executors.newCachedThreadPool(daemon("sync"));
    /**
     * Each priority queue runs its tasks one at a time, in the order they were submitted.
     */
    private final ExecutorService high = Executors.newSingleThreadExecutor(daemon("high"));
    private final ExecutorService medium = Executors.newSingleThreadExecutor(daemon("medium"));
    private final ExecutorService low = Executors.newSingleThreadExecutor(daemon("low"));
    private final ExecutorService idle = Executors.newSingleThreadExecutor(daemon("idle"));

    private TaskExecutors() {
    }

    /**
     * Synchronized so that two first callers cannot create two instances, each with its own
     * threads.
     */
    public static synchronized TaskExecutors getInstance() {
        if (instance == null) {
            instance = new TaskExecutors();
        }
        return instance;
    }

    public Executor workExecutor() {
        return work;
    }

    public Executor syncExecutor() {
        return sync;
    }

    public Executor highExecutor() {
        return high;
    }

    public Executor mediumExecutor() {
        return medium;
    }

    public Executor lowExecutor() {
        return low;
    }

    public Executor idleExecutor() {
        return idle;
    }

    private static ThreadFactory daemon(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "task-" + name);
                // Daemon threads do not keep the process's JVM alive on exit.
                thread.setDaemon(true);
                return thread;
            }
        };
    }
}
