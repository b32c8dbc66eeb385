/*
 * Turns a response InputStream into a ResponseMessage, or fails with IOException.
 */
package plugin.feedback;

import java.io.IOException;
import java.io.InputStream;

public interface ResponseParser {
	ResponseMessage parse(InputStream in) throws IOException;
}
