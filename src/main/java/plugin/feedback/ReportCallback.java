/*
 * Receives traceroute output for a NetworkTask, saves it through FileStorage.saveText under a
 * fixed name, and clears hostBlocked so a later network failure can start another trace.
 */
package plugin.feedback;

import com.common.ntesfeedback.image_loader.FileStorage;

class ReportCallback implements TraceListener {

	final NetworkTask task;

	ReportCallback(NetworkTask task) {
		this.task = task;
	}

	@Override
	public void onProgress(String tips) {

	}

	@Override
	public void onResult(String tips) {
		FileStorage.saveText(tips, "ntes_tarce",
				true);
		NetworkTask.hostBlocked = false;

	}
}
