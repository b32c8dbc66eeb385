/*
 * Names each new thread "TaskExecutor #n", counting from 1 for each factory. The atomic counter
 * keeps the names unique when threads are made concurrently.
 */
package plugin.feedback;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class ExecutorThreadFactory implements ThreadFactory {

	final TaskExecutor outer;
	private final AtomicInteger count = new AtomicInteger(1);

	ExecutorThreadFactory(TaskExecutor outer) {
		this.outer = outer;
	}

	@Override
	public Thread newThread(Runnable r) {
		return new Thread(r, "TaskExecutor #" + count.getAndIncrement());
	}
}
