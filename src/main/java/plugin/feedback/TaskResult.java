/*
 * Pairs a BaseTask with the payload objects posted in its messages.
 */
package plugin.feedback;

@SuppressWarnings("rawtypes")
class TaskResult {
	final BaseTask task;
	final Object[] data;

	TaskResult(BaseTask task, Object... data) {
		this.task = task;
		this.data = data;
	}
}
