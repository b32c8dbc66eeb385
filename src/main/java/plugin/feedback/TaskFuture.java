/*
 * Wraps a worker Callable as a FutureTask bound to its BaseTask, and reports the outcome to
 * BaseTask.sHandler once the future completes. A result goes as message 1 and a cancel as message
 * 3. A failure or interrupt in the worker escapes done() as a RuntimeException instead.
 */
package plugin.feedback;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

class TaskFuture<Result> extends FutureTask<Result> {

	final BaseTask<?, ?, Result> task;

	TaskFuture(BaseTask<?, ?, Result> task, Callable<Result> worker) {
		super(worker);
		this.task = task;
	}

	@Override
	protected void done() {
		Result result;
		try {
			// done() runs only after the future has completed, so get() returns without waiting.
			result = get();
		} catch (CancellationException e) {
			// message 3 reports the cancel
			BaseTask.sHandler.obtainMessage(3, new TaskResult(task)).sendToTarget();
			return;
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		} catch (ExecutionException e) {
			throw new RuntimeException("An error occurred while executing doInBackground()",
					e.getCause());
		}
		// message 1 carries the result; wrapped so that a null result stays data[0] == null
		BaseTask.sHandler.obtainMessage(1, new TaskResult(task, new Object[] { result }))
				.sendToTarget();
	}
}
