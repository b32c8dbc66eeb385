/*
 * Adds an untyped result, which callers read back by casting to the type the request's parser
 * stored.
 */
package plugin.feedback;

public class BaseResponse extends ResponseMessage {

	private Object data;

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
