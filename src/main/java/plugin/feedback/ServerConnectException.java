/*
 * A FeedbackException for failed server connections, carrying a detail string besides its message.
 */
package plugin.feedback;

public class ServerConnectException extends FeedbackException {

	private final String detail;

	public ServerConnectException(String msg, String detail) {
		super(msg);
		this.detail = detail;
	}

	/**
	 * What the server or the connection said, e.g. the HTTP status line.
	 */
	public String getDetail() {
		return detail;
	}
}
