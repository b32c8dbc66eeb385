/*
 * Receives each finished ResponseMessage through its single onResult callback.
 */
package plugin.feedback;

public interface ResultListener {
	void onResult(ResponseMessage result);
}
