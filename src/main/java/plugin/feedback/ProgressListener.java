/*
 * A single-method callback that receives a progress number.
 */
package plugin.feedback;

public interface ProgressListener {
	void onProgress(int progress);
}
