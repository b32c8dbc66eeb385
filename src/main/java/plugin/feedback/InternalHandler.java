/*
 * Dispatches TaskResult messages by their what code: 1 finishes the task with the first data
 * element, 2 passes the whole data array as progress, and 3 cancels. Any other code is ignored.
 */
package plugin.feedback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Delivers task results, progress and cancels on the main thread.
 */
class InternalHandler extends Handler {

	InternalHandler() {
		// Binding to the main looper makes handleMessage run on the UI thread, whichever thread
		// created the handler.
		super(Looper.getMainLooper());
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		TaskResult result = (TaskResult) msg.obj;
		switch (msg.what) {
		case 1:
			result.task.finish(result.data[0]);
			break;
		case 2:
			// data is the task's own Progress[] array, as the override's bridge expects
			result.task.onProgressUpdate(result.data);
			break;
		case 3:
			result.task.onCancelled();
			break;
		default:
			break;
		}
	}
}
