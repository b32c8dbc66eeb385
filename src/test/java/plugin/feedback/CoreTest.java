package plugin.feedback;

import static org.junit.Assert.*;

import android.os.Looper;

import com.common.ntesfeedback.Harness;
import com.common.ntesfeedback.activities.FeedbackConfig;
import com.common.ntesfeedback.activities.FeedbackManager;
import com.common.ntesfeedback.document.FeedbackMessage;
import com.common.ntesfeedback.requests.OnlineStatusRequest;
import com.common.ntesfeedback.requests.PollMessagesRequest;
import com.common.ntesfeedback.response.FeedbackSendResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        FeedbackManager.getInstance().init(Harness.app());
    }

    @After
    public void tearDown() {
        Harness.stopServer();
    }

    private static ResponseMessage run(NetworkTask task) {
        // The one-slot array lets the lambda hand back the response; the test then blocks in
        // Harness.waitUntil until the callback has filled it.
        ResponseMessage[] result = new ResponseMessage[1];
        task.start(r -> result[0] = r);
        Harness.waitUntil(() -> result[0] != null);
        return result[0];
    }

    private static ServerSocket listen() throws Exception {
        // Port 0 takes any free port, with a backlog of 1, bound to the loopback address only.
        return new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    }

    /** A refused request (-5) starts one traceroute, saved in ntes_tarce; a failure while it runs starts none. */
    @Test
    public void failureSavesOneTrace() throws Exception {
        ServerSocket closed = listen();
        // Closing right away leaves a known port with nothing listening, so connecting to it is
        // refused.
        closed.close();
        Harness.setServerUrl("http://127.0.0.1:" + closed.getLocalPort());
        // The private static executor of TracerouteTask is read by reflection so the traceroutes
        // submitted during the test can be counted from getTaskCount.
        Field field = TracerouteTask.class.getDeclaredField("executor");
        field.setAccessible(true);
        ThreadPoolExecutor traces = (ThreadPoolExecutor) field.get(null);
        long before = traces.getTaskCount();
        synchronized (FeedbackCache.class) { // the trace waits here before its report, so it is still running
            assertEquals(-5, run(new OnlineStatusRequest()).getRetcode());
            // The first refusal marks the host blocked; the second request below fails while the
            // trace is still held, so the count must rise by exactly one.
            assertTrue(NetworkTask.hostBlocked);
            assertEquals(-5, run(new OnlineStatusRequest()).getRetcode());
            assertEquals(1, traces.getTaskCount() - before);
        }
        // Once the lock is released the trace can finish and clear the flag, and only then is its
        // report file read.
        Harness.waitUntil(() -> !NetworkTask.hostBlocked);
        String report = new String(FileUtil.readFile(new File(Harness.app().getFilesDir(), "ntes_tarce").getPath()));
        // The report is the assertion message, so a failure shows what was written.
        assertTrue(report, report.startsWith("tracert: 127.0.0.1\n"));
    }

    /** NetworkTask retcodes: timeout -6, bad data -3; SendResponseHandler: "1|id[|flag]" is 200 with the id, else -3. */
    @Test
    public void retcodes() throws Exception {
        // With the host already marked blocked, this timeout starts no traceroute, as
        // failureSavesOneTrace shows for a failure during a trace.
        NetworkTask.hostBlocked = true;
        FeedbackConfig.getInstance(Harness.app()).requestTimeout = 300;
        // The socket accepts connections but never answers, so the request can only end by timing
        // out; the short timeout set above keeps that quick.
        try (ServerSocket silent = listen()) {
            Harness.setServerUrl("http://127.0.0.1:" + silent.getLocalPort());
            assertEquals(-6, run(new OnlineStatusRequest()).getRetcode());
        }
        Harness.startServer();
        assertEquals(-3, run(new PollMessagesRequest("x")).getRetcode());
        SendResponseHandler handler = new SendResponseHandler();
        // Traced: 1|42 gives 200 with id 42; 1|43|1 sets the diagnosis flag from its third field;
        // a leading 0 or a 1 with an empty id gives -3.
        FeedbackSendResponse sent = (FeedbackSendResponse) handler.parseResponse("1|42");
        assertEquals("200 42", sent.getRetcode() + " " + sent.getMsgId());
        sent = (FeedbackSendResponse) handler.parseResponse("1|43|1");
        assertEquals("43 true", sent.getMsgId() + " " + sent.isNeedNetDiagno());
        assertEquals(-3, handler.parseResponse("0|empty message").getRetcode());
        assertEquals(-3, handler.parseResponse("1|").getRetcode());
    }

    /** BaseTask: works off the main thread, delivers onPostExecute on it, and runs only once. */
    @Test
    public void taskRunsOnce() {
        Thread[] seen = new Thread[2];
        // A one-thread pool of its own makes the worker thread certain to differ from the main
        // thread.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        BaseTask<Void, Void, Thread> task = new BaseTask<Void, Void, Thread>() {
            @Override
            protected Thread doInBackground(Void... input) {
                return Thread.currentThread();
            }

            @Override
            protected void onPostExecute(Thread worker) {
                seen[0] = worker;
                seen[1] = Thread.currentThread();
            }

            @Override
            protected ThreadPoolExecutor getExecutor() {
                return pool;
            }
        };
        task.execute();
        // A second execute fails straight away, before the first run has finished, and again after
        // it has.
        assertThrows(IllegalStateException.class, task::execute);
        Harness.waitUntil(() -> seen[1] != null);
        // onPostExecute runs on the main looper's thread while doInBackground ran on the pool's
        // worker.
        assertSame(Looper.getMainLooper().getThread(), seen[1]);
        assertNotSame(seen[1], seen[0]);
        assertThrows(IllegalStateException.class, task::execute);
        pool.shutdown();
    }

    /** MessageStore: newest page of 20 oldest first, the page before a message (same second included), one row per msgId on retry, markMessageSent. */
    @Test
    public void messagePages() {
        MessageStore store = MessageStore.getInstance();
        // Messages 0 to 24 get create times of i/2 seconds, so each pair shares a second: 4 and 5
        // both fall at second 2, 24 alone at second 12.
        for (int i = 0; i < 25; i++) {
            store.saveMessage(message(i, 1));
        }
        List<FeedbackMessage> page = store.loadMessages(null);
        assertEquals(20, page.size());
        // The newest 20 of 25 are 5 to 24, returned oldest first.
        assertEquals("5 24", page.get(0).getMsgId() + " " + page.get(19).getMsgId());
        List<FeedbackMessage> older = store.loadMessages(page.get(0));
        assertEquals(5, older.size());
        // Message 5 shares its second with 4, yet 4 is returned, so the page before a message
        // includes others from the same second.
        assertEquals("0 4", older.get(0).getMsgId() + " " + older.get(4).getMsgId());
        // Saving id 24 again with status 0 replaces its row, so the total stays 25 and index 24
        // shows 0.
        store.saveMessage(message(24, 0));
        store.markMessageSent("3");
        List<FeedbackMessage> all = store.getAllMessages();
        assertEquals(25, all.size());
        // Only message 3 changes, to status 2 after markMessageSent; message 2 keeps the 1 it was
        // saved with.
        assertEquals("0 2 1", all.get(24).getSendStatus() + " " + all.get(3).getSendStatus() + " " + all.get(2).getSendStatus());
    }

    private static FeedbackMessage message(int i, int status) {
        FeedbackMessage message = new FeedbackMessage();
        message.setMsgId("" + i);
        message.setMessage("m" + i);
        message.setIsUser(true);
        message.setSendStatus(status);
        message.setCreateTime(String.format("2024-01-01 10:00:%02d", i / 2));
        return message;
    }

    /** Base64Codec, AesUtil, HostPort and PingTarget. */
    @Test
    public void utilities() throws Exception {
        // The three inputs cover no padding, one = and two = in Base64.
        String[][] vectors = {{"Man", "TWFu"}, {"Ma", "TWE="}, {"M", "TQ=="}};
        for (String[] v : vectors) {
            assertEquals(v[1], Base64Codec.encode(v[0].getBytes()));
            assertEquals(v[0], new String(Base64Codec.decode(v[1])));
        }
        // Negative bytes check that values above 127 survive the round trip unchanged.
        byte[] bytes = {-1, 0, -128, 127, 64};
        assertArrayEquals(bytes, Base64Codec.decode(Base64Codec.encode(bytes)));
        // The key is 16 ASCII bytes, so encryption and decryption use the same 16-byte key.
        byte[] secret = AesUtil.encrypt("0123456789abcdef".getBytes(), "{\"a\":1}".getBytes());
        assertEquals("{\"a\":1}", AesUtil.decryptString("0123456789abcdef", secret));
        // Decrypting with a different key must end in a GeneralSecurityException rather than
        // return altered text.
        assertThrows(GeneralSecurityException.class, () -> AesUtil.decryptString("fedcba9876543210", secret));
        assertEquals(8080, (int) new HostPort("h", "8080").getPort());
        // A missing port and a port that is not a number both fall back to 80.
        assertEquals(80, (int) new HostPort("h", null).getPort());
        assertEquals(80, (int) new HostPort("h", "80a").getPort());
        // From a ping header the address inside the parentheses is taken; a bare address comes
        // back unchanged.
        assertEquals("127.0.0.1", new PingTarget("PING localhost (127.0.0.1) 56(84) bytes of data.").getHost());
        assertEquals("10.0.0.1", new PingTarget("10.0.0.1").getHost());
    }
}
