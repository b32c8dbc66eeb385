/*
 * Runs a one-shot background computation. execute moves the task from PENDING to RUNNING, calls
 * onPreExecute on the caller's thread, stores the arguments in the worker and hands the future to
 * the executor the subclass supplies. Progress is posted through the shared static handler, and
 * finish delivers the result to onPostExecute before marking the task FINISHED.
 */
package plugin.feedback;

import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * AsyncTask-style task whose work runs on the executor returned by
 * {@link #getExecutor()}; results and progress are delivered through a shared
 * handler.
 */
public abstract class BaseTask<Params, Progress, Result> {
	private final WorkerRunnable<Params, Result> mWorker;
	private final FutureTask<Result> mFuture;

	/**
	 * Volatile so a status change made on one thread is seen by calls to execute from another.
	 */
	private volatile Status mStatus = Status.PENDING;

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onProgressUpdate(Progress... values) {
	}

	protected void onCancelled() {
	}

	public final boolean isCancelled() {
		return mFuture.isCancelled();
	}

	protected abstract Result doInBackground(Params... input);

	/**
	 * A second call throws IllegalStateException whether the task is still running or already
	 * done, so each instance runs at most once.
	 */
	public final BaseTask<Params, Progress, Result> execute(Params... input) {
		BaseTask<Params, Progress, Result> ret = this;
		if (mStatus != Status.PENDING) {
			switch (mStatus) {
			case RUNNING:
				throw new IllegalStateException(
						"Cannot execute task:" + " the task is already running.");
			case FINISHED:
				throw new IllegalStateException("Cannot execute task:"
						+ " the task has already been executed "
						+ "(a task can be executed only once)");
			default:
				break;
			}
		}

		mStatus = Status.RUNNING;

		onPreExecute();

		mWorker.params = input;

		ThreadPoolExecutor executor = getExecutor();
		if (executor != null) {
			executor.execute(mFuture);
		} else {
			// With no executor the status stays RUNNING and null is returned, so this instance can
			// never be executed again.
			ret = null;
		}

		return ret;
	}

	public final void publishProgress(Progress... values) {
		// message 2 carries a progress update
		sHandler.obtainMessage(2, new TaskResult(this, values)).sendToTarget();
	}

	/**
	 * A cancelled future turns any result into null before onPostExecute; FINISHED is set only
	 * after that callback returns.
	 */
	void finish(Result result) {
		if (isCancelled()) {
			result = null;
		}
		onPostExecute(result);
		mStatus = Status.FINISHED;
	}

	protected abstract ThreadPoolExecutor getExecutor();

	{
		// Instance initializers run before any subclass constructor body, so the worker and future
		// exist before execute or isCancelled can be called.
		mWorker = new TaskWorker(this);

		mFuture = new TaskFuture(this, mWorker);
	}

	static final InternalHandler sHandler = new InternalHandler();

}
