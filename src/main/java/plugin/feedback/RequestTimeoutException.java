/*
 * Thrown by NetworkClient when connecting or reading times out, carrying the socket exception's
 * message.
 */
package plugin.feedback;

public class RequestTimeoutException extends FeedbackException {

	public RequestTimeoutException(String msg) {
		super(msg);
	}
}
