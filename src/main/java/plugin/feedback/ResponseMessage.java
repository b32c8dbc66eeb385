/*
 * Common result fields of a network task: a numeric retcode, its description and any exception.
 * The JSON parsers set retcode to 200, and a retcode that is never set stays 0.
 */
package plugin.feedback;

public class ResponseMessage {

	private int retcode;
	private String retdesc;
	private Exception exception;

	public int getRetcode() {
		return retcode;
	}

	public void setRetcode(int retcode) {
		this.retcode = retcode;
	}

	public String getRetdesc() {
		return retdesc;
	}

	public void setRetdesc(String retdesc) {
		this.retdesc = retdesc;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}
}
