/*
 * Turns an HttpRequest into an open response stream, through one shared instance. openStream picks
 * the body and method, uses the configured timeout for both connecting and reading, and sets up
 * HTTPS through FeedbackSslSocketFactory. It writes the body with a fixed length and returns the
 * input stream only for 2xx statuses, recording the content length. Timeouts, unknown or
 * unreachable hosts, refused connections and non-2xx statuses become the plug-in's own exceptions,
 * while other IOExceptions pass through unchanged. FeedbackCore must have a context, because the
 * timeout is read from FeedbackConfig on every call.
 */
package plugin.feedback;

import com.common.ntesfeedback.activities.FeedbackConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;

/**
 * Opens HTTP(S) requests over HttpURLConnection and maps connection failures to the exceptions
 * NetworkTask turns into retcodes.
 */
public class NetworkClient {

	private static NetworkClient instance;

	/**
	 * Shared by all callers and overwritten by each successful openStream, so it describes
	 * whichever response was opened last; volatile makes that write visible across threads.
	 */
	private volatile long contentLength = -1;

	public static synchronized NetworkClient getInstance() {
		if (instance == null) {
			instance = new NetworkClient();
		}
		return instance;
	}

	/**
	 * POST when the request has a body (the attachment, else the encoded content), GET otherwise.
	 * Only a 2xx response returns its body.
	 */
	public InputStream openStream(HttpRequest request) throws IOException,
			RequestTimeoutException, NetworkException, ServerConnectException {
		byte[] body = request.getAttachment();
		String contentType = "application/octet-stream";
		if (body == null && request.getContent() != null) {
			// Content is encoded with the request's own encoding, and the same name goes into the
			// Content-Type, so the server decodes the bytes as they were written.
			body = request.getContent().getBytes(request.encoding);
			contentType = "application/x-www-form-urlencoded;charset=" + request.encoding;
		}
		// One value bounds the connect and each separate read, so a slow transfer can take longer
		// than this in total.
		int timeout = (int) FeedbackConfig.getInstance(
				FeedbackCore.getInstance().getContext()).requestTimeout;

		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(request.getSubject())
					.openConnection();
			// Plain http URLs skip the SSL setup.
			if (connection instanceof HttpsURLConnection) {
				setupHttps((HttpsURLConnection) connection);
			}
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			// Once this header is set by hand, HttpURLConnection no longer unzips the response, so
			// the returned stream may hold gzip data.
			if (request.isNetDiagnoseAllowed()) {
				connection.setRequestProperty("Accept-Encoding", "gzip");
			}
			if (body != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType);
				// A fixed length streams the body with an exact Content-Length; writing more or
				// fewer bytes than body.length makes the connection throw.
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			} else {
				connection.setRequestMethod("GET");
			}

			// getResponseCode sends the request and blocks until the status line arrives.
			int status = connection.getResponseCode();
			if (status < 200 || status >= 300) {
				String detail = "HTTP " + status + " " + connection.getResponseMessage();
				// On an error status the connection is dropped and its body is never read.
				connection.disconnect();
				throw new ServerConnectException("HTTP error", detail);
			}
			// getContentLengthLong gives -1 when the response has no Content-Length header.
			contentLength = connection.getContentLengthLong();
			return connection.getInputStream();
		} catch (SocketTimeoutException e) {
			throw new RequestTimeoutException(e.getMessage());
		} catch (UnknownHostException | NoRouteToHostException e) {
			throw new NetworkException(e.getMessage());
		} catch (ConnectException e) {
			throw new ServerConnectException("connect failed", e.getMessage());
		}
	}

	private void setupHttps(HttpsURLConnection connection) throws IOException {
		try {
			// A new factory is built for each HTTPS connection, and a GeneralSecurityException
			// from it reaches the caller wrapped as a plain IOException.
			FeedbackSslSocketFactory factory = new FeedbackSslSocketFactory(null);
			connection.setSSLSocketFactory(factory.sslContext.getSocketFactory());
			connection.setHostnameVerifier(factory.getHostnameVerifier());
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Content length of the last response opened, -1 when unknown.
	 */
	public long getContentLength() {
		return contentLength;
	}
}
