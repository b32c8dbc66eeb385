/*
 * Specialises BaseTask for a single HTTP request. start builds the request through the subclass,
 * records its subject as url and executes it on a shared pool. The background step opens the
 * stream, can unwrap gzip, and hands the data to the subclass's parser, turning failures into
 * responses with negative codes. Results go to the ResultListener. A timeout, network error or
 * connection error also starts a traceroute to the host, at most one at a time, guarded by the
 * static hostBlocked flag that ReportCallback clears.
 */
package plugin.feedback;

import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

public abstract class NetworkTask extends BaseTask<HttpRequest, Integer, ResponseMessage> {

	String url;
	/**
	 * Stays -1 until a request gets as far as reading the client's content length.
	 */
	public int contentLength = -1;

	/**
	 * With 10 core threads and a 10-slot queue, threads beyond 10 (up to 60) start only once the
	 * queue is full; when all 60 are busy and the queue is full, execute throws
	 * RejectedExecutionException, which start catches and prints.
	 */
	private static final BlockingQueue<Runnable> sWorkQueue = new LinkedBlockingQueue<Runnable>(
			10);
	private static final ThreadFactory sThreadFactory = new TaskThreadFactory();
	private static final ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(
			10, 60, 10, TimeUnit.SECONDS, sWorkQueue, sThreadFactory);

	ResultListener resultListener = null;
	ProgressListener callback;

	/**
	 * Static, so one running traceroute blocks new traces for every NetworkTask until its report
	 * arrives.
	 */
	static boolean hostBlocked = false;

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (callback != null) {
			if (values != null) {
				// Only the first progress value is forwarded.
				callback.onProgress(values[0]);
			}
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (resultListener != null) {
			ResponseMessage responseMessage = new ResponseMessage();
			// Cancellation reaches the listener as retcode -2, and the listener is then dropped.
			responseMessage.setRetcode(-2);
			resultListener.onResult(responseMessage);
		}
		resultListener = null;
	}

	public void setCallback(ProgressListener callback) {
		this.callback = callback;
	}

	@Override
	protected void onPostExecute(ResponseMessage result) {
		super.onPostExecute(result);
		if (resultListener != null) {
			resultListener.onResult(result);
		}

		// 网络问题打点
		if (!hostBlocked
				&& (result.getRetcode() == -6 || -1 == result.getRetcode() || -5 == result
						.getRetcode())) {

			TracerouteTask traceTask = new TracerouteTask(new ReportCallback(
					this));

			try {
				// The flag is set only after a trace actually starts; an unparsable url throws
				// first and leaves it clear.
				if (FeedbackUtil.isNotEmpty(url)) {
					traceTask.execute(new String[] { Uri.parse(url).getHost() });
					hostBlocked = true;
				}
			} catch (Exception e) {
			}

		}

	}

	@Override
	protected ResponseMessage doInBackground(HttpRequest... params) {
		return executeRequest(params);
	}

	protected ResponseMessage executeRequest(HttpRequest... params) {
		ResponseMessage result = null;
		ResponseParser parser = createParser();
		NetworkClient networkClient = NetworkClient.getInstance();
		InputStream inputStream = null;
		try {

			// Only the first request in the array is used.
			inputStream = networkClient.openStream(params[0]);
			// When the request's isNetDiagnoseAllowed flag is set, the body is read as gzip. If
			// the gzip header cannot be read, the stream is used as it is, from its start.
			if (params[0].isNetDiagnoseAllowed()) {
				inputStream = new BufferedInputStream(inputStream);
				// GZIPInputStream reads the header in its constructor; the 1024-byte mark lets
				// reset rewind whatever that read consumed.
				inputStream.mark(1024);
				try {
					inputStream = new GZIPInputStream(
							inputStream, 1024);
				} catch (IOException e) {
					e.printStackTrace();
					inputStream.reset();
				}

			}
			BufferedInputStream bufferedInputStream = new BufferedInputStream(
					inputStream);
			// The content length is cast to int, so a length above Integer.MAX_VALUE would wrap.
			contentLength = (int) networkClient.getContentLength();

			result = parser.parse(bufferedInputStream);
			bufferedInputStream.close();
			// Progress 100 is published only after a successful parse.
			publishProgress(100);
		} catch (RequestTimeoutException se) {
			se.printStackTrace();
			result = new ResponseMessage();
			result.setRetcode(-6);
			result.setRetdesc("网络请求超时");
		} catch (NetworkException ne) {
			ne.printStackTrace();
			result = new ResponseMessage();
			result.setRetcode(-1);
			result.setRetdesc("网络错误");
		} catch (ServerConnectException ce) {
			ce.printStackTrace();
			result = new ResponseMessage();
			if (!FeedbackUtil.isEmpty(ce.getDetail())) {
				// The exception is attached only when it carries a non-empty detail.
				result.setException(ce);
			}
			result.setRetcode(-5);
			result.setRetdesc("连接服务器错误");

		} catch (Exception e) {
			e.printStackTrace();
			result = new ResponseMessage();
			result.setRetcode(-3);
			result.setRetdesc("数据错误");
		} finally {
			// Closed on every path, so a failed request does not keep its connection open.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
			}
		}
		return result;
	}

	/**
	 * The listener is stored before execute so it is in place when the result arrives. A null
	 * request is skipped without a callback, and exceptions from execute, such as a second start
	 * or a rejected submission, are only printed.
	 */
	public void start(ResultListener listener) {
		this.resultListener = listener;

		HttpRequest[] params = new HttpRequest[1];
		params[0] = createRequest();
		try {
			if (params[0] != null) {
				url = params[0].getSubject();
				execute(params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected ThreadPoolExecutor getExecutor() {
		return sExecutor;
	}

	protected abstract HttpRequest createRequest();

	protected abstract ResponseParser createParser();

}
