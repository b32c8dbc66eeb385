/*
 * Shared thread pool with no core threads, no upper limit and a SynchronousQueue, so each task is
 * handed to an idle thread or starts a new one. Idle threads end after 200 seconds. Threads come
 * from an ExecutorThreadFactory built with this instance.
 */
package plugin.feedback;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    private ThreadPoolExecutor executor = null;

    private static TaskExecutor instance;

    public static synchronized TaskExecutor getInstance(){
        if(instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    public TaskExecutor() {
        executor = new ThreadPoolExecutor(
                0,
                Integer.MAX_VALUE,
                200,
                TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>());
        executor.setThreadFactory(new ExecutorThreadFactory(this));
    }

    /**
     * Method to execute.
     *
     * @param task Runnable task
     */
    public void execute(Runnable task) {
        executor.execute(task);
    }

}
