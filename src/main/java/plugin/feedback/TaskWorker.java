/*
 * Runs its BaseTask's doInBackground on the params array, which must be assigned to this worker
 * first.
 */
package plugin.feedback;

class TaskWorker<Params, Result> extends WorkerRunnable<Params, Result> {

	final BaseTask<Params, ?, Result> task;

	TaskWorker(BaseTask<Params, ?, Result> task) {
		this.task = task;
	}

	@Override
	public Result call() throws Exception {
		return task.doInBackground(params);
	}
}
