/*
 * Exposes the content and attachment fields inherited from FeedbackParams; the subject and the
 * attachment getter also come from there.
 */
package plugin.feedback;

/**
 * One HTTP request: the URL is the subject; the attachment, else the content, is the body.
 */
public class HttpRequest extends FeedbackParams {

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setAttachment(byte[] attachment) {
		this.attachment = attachment;
	}
}
