/*
 * Thrown by NetworkClient when the host cannot be resolved or no route to it exists.
 */
package plugin.feedback;

public class NetworkException extends FeedbackException {

	public NetworkException(String msg) {
		super(msg);
	}
}
