/*
 * Drives ServiceActivity under Robolectric against the FeedbackServer that Harness starts. Each
 * test checks what the chat screen shows, what MessageStore keeps and what reaches the server.
 * Every test starts from Harness.reset() and a new server. The static helpers open the activity
 * and wait for its FAQ message, render rows through the adapter, seed MessageStore directly and
 * shift the default time zone. Delayed work is reached by advancing the main looper, either with
 * idle() or with Harness.waitUntil().
 */
package com.common.ntesfeedback.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.ntesfeedback.Harness;
import com.common.ntesfeedback.R;
import com.common.ntesfeedback.document.AutoReplyInfo;
import com.common.ntesfeedback.document.FeedbackMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import feedbackserver.FeedbackServer;
import plugin.feedback.FeedbackCore;
import plugin.feedback.MessageStore;

/** The chat screen through ServiceActivity and the server stand-in, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * retry() points this field at a new server midway, so tearDown stops whichever server is
     * current.
     */
    FeedbackServer server;

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        server = Harness.startServer();
    }

    @After
    public void tearDown() {
        Harness.stopServer();
    }

    static ActivityController<ServiceActivity> build(Intent i) {
        // setup() takes the activity through create, start and resume. The wait then requires a
        // non-null faqMessage, so any test that opens the chat fails after 10 s if the screen
        // never sets it.
        ActivityController<ServiceActivity> c = Robolectric.buildActivity(ServiceActivity.class, i).setup();
        Harness.waitUntil(() -> c.get().faqMessage != null);
        return c;
    }

    static ServiceActivity open(Intent i) {
        return build(i).get();
    }

    static View row(ServiceActivity a, int i) {
        // Passing no convertView makes the adapter build a new view, so rows off screen can be
        // read too, and a row can be read again after its message changes.
        return a.adapter.getView(i, null, a.listView);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String time(ServiceActivity a, int i) {
        return text(row(a, i), R.id.text_time);
    }

    static String line(View row, int i) {
        // Reads the i-th child of layout_content; the FAQ and answer rows show their lines there,
        // one TextView per line.
        return ((TextView) ((ViewGroup) row.findViewById(R.id.layout_content)).getChildAt(i)).getText().toString();
    }

    static int find(ServiceActivity a, String s) {
        // Returns the first index whose message text equals s, or -1 if there is none.
        for (int i = 0; i < a.messages.size(); i++) {
            if (s.equals(a.messages.get(i).getMessage())) return i;
        }
        return -1;
    }

    static FeedbackMessage stored(String s) {
        // Returns the first stored message with this text, or null; a test can use it to see
        // whether a message was saved at all.
        for (FeedbackMessage m : MessageStore.getInstance().getAllMessages()) {
            if (s.equals(m.getMessage())) return m;
        }
        return null;
    }

    static void save(String id, String time, boolean user) {
        // FeedbackCore is initialized before the store is touched, because store25() and save()
        // also run before any activity is open.
        FeedbackCore.getInstance().initialize(Harness.app());
        FeedbackMessage m = new FeedbackMessage();
        m.setMsgId(id);
        m.setMessage(id);
        // The id doubles as the text. time supplies minutes and seconds within one fixed hour, so
        // for example "00:05" saves a message at second 5.
        m.setCreateTime("2024-01-01 00:" + time);
        m.setIsUser(user);
        // Status 2 saves the message as sent, matching the rule in rows().
        m.setSendStatus(2);
        MessageStore.getInstance().saveMessage(m);
    }

    static void store25() {
        // i / 2 gives two messages each second: m0 and m1 at 00:00, m2 and m3 at 00:01, and so on
        // up to m24 alone at 00:12. The ties let loadMore() check that messages within one second
        // keep their saving order.
        for (int i = 0; i < 25; i++) save("m" + i, String.format("00:%02d", i / 2), false);
    }

    static JSONObject faq() throws Exception {
        // The FAQ asset is read whole as UTF-8, so assertions compare against the same questions,
        // replies and off-duty text the screen uses.
        return new JSONObject(new String(Harness.app().getAssets().open("cywt_0.json").readAllBytes(), "UTF-8"));
    }

    static void idle(long ms) {
        // Moves the looper clock on and runs the work that comes due; unlike waitUntil, it does
        // not wait for background threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Sets the default zone so that the local time now is hour:xx. */
    static void zoneAt(int hour) {
        // The offset is floorMod(hour - utc + 12, 24) - 12, always between -12 and 11. For
        // example, hour 3 at 20 UTC gives floorMod(-5, 24) - 12 = 7, so GMT+7 makes 20 + 7 = 27,
        // which is 3 local. An hour boundary crossed between this line and the check moves the
        // local hour by one.
        int utc = (int) (System.currentTimeMillis() / 3600000 % 24);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", Math.floorMod(hour - utc + 12, 24) - 12)));
    }

    static int newMsg() {
        // -1 means the "newMsg" key has never been written.
        return PreferenceManager.getDefaultSharedPreferences(Harness.app()).getInt("newMsg", -1);
    }

    static void send(ServiceActivity a, String s) {
        // Fills the input field and taps the send button, just as a user would.
        a.editContent.setText(s);
        a.findViewById(R.id.btn_send).performClick();
    }

    /** Title bar, hotline, FAQ when due (questions from cywt_0.json), newest stored page, duty panel. */
    @Test
    public void openChat() throws Exception {
        ServiceActivity a = open(null);
        // The title and the hotline text on the right button come from the opened screen, the
        // hotline text from the app's telephone string.
        assertEquals("客服MM", text(a.getWindow().getDecorView(), R.id.title_text));
        assertEquals(View.VISIBLE, a.getRightButton().getVisibility());
        assertEquals(a.getString(R.string.telephone), a.getRightButton().getText().toString());
        // The FAQ row shows online_text, and its first four lines are the first four questions in
        // the asset, in order.
        View r = row(a, a.messages.indexOf(a.faqMessage));
        assertEquals(View.VISIBLE, r.findViewById(R.id.online_text).getVisibility());
        for (int i = 0; i < 4; i++) {
            assertEquals(faq().getJSONArray("autoreply").getJSONObject(i).getString("question"), line(r, i));
        }
        assertEquals(View.VISIBLE, a.getOnlineTextView().getVisibility());
        // While on duty, a tap on the input leaves floatPanel hidden.
        a.editContent.performClick();
        assertEquals(View.GONE, a.floatPanel.getVisibility());
        store25();
        // After reopening with 25 stored messages, exactly 20 rows load, the newest page m5 to m24
        // in saving order, and no FAQ row joins them.
        a = open(null);
        assertEquals(20, a.messages.size());
        assertEquals("m5", a.messages.get(0).getMsgId());
        assertEquals("m24", a.messages.get(19).getMsgId());
        // The data_show_faq extra brings the FAQ row back even with stored messages.
        a = open(new Intent().putExtra("data_show_faq", true));
        assertTrue(a.messages.contains(a.faqMessage));
        // With a stored user message and the server off duty, the FAQ row still appears. The
        // offline text and the asset's floatMessageOff text show, and a tap on the input opens
        // floatPanel.
        save("u", "01:00", true);
        server.setOnDuty(false);
        a = open(null);
        assertTrue(a.messages.contains(a.faqMessage));
        assertEquals(View.VISIBLE, a.getOfflineTextView().getVisibility());
        assertEquals(faq().getString("floatMessageOff"), a.workerDescText.getText().toString());
        a.editContent.performClick();
        assertEquals(View.VISIBLE, a.floatPanel.getVisibility());
    }

    /** An empty field only toasts; a text shows as sending, is saved, reaches the server, then shows its time. */
    @Test
    public void sendText() {
        ServiceActivity a = open(null);
        int n = a.messages.size();
        // Empty input only toasts and adds no row.
        send(a, "");
        assertEquals("还是说点什么吧", ShadowToast.getTextOfLatestToast());
        assertEquals(n, a.messages.size());
        send(a, "你好");
        // The new row is appended at index n right away and shows the sending text; the store
        // already holds the message before the server answers.
        FeedbackMessage m = a.messages.get(n);
        assertEquals("正在发送", time(a, n));
        assertNotNull(stored("你好"));
        // The row's time column changing to the message's createTime marks the send as finished; m
        // is taken before the wait because it is the object being compared.
        Harness.waitUntil(() -> m.getCreateTime().equals(time(a, n)));
        // The server received exactly this one text, and the stored status became 2.
        assertEquals(List.of("你好"), server.sent());
        assertEquals(2, stored("你好").getSendStatus());
    }

    /** With the server down a text ends as failed; tapping it resends it and it shows sent. */
    @Test
    public void retry() {
        ServiceActivity a = open(null);
        // The server stops only after the chat has opened against it, so only the send fails.
        Harness.stopServer();
        send(a, "重试");
        int n = a.messages.size() - 1;
        FeedbackMessage m = a.messages.get(n);
        // After the failed text shows, the stored status is 1.
        Harness.waitUntil(() -> "发送失败，点击重试".equals(time(a, n)));
        assertEquals(1, stored("重试").getSendStatus());
        // The new server listens on a new port, and the resend reaching it shows that the URL is
        // read again at send time.
        server = Harness.startServer();
        row(a, n).findViewById(R.id.text_content).performClick();
        // A tap on the failed text puts the row back to the sending text.
        assertEquals("正在发送", time(a, n));
        Harness.waitUntil(() -> m.getCreateTime().equals(time(a, n)));
        assertEquals(List.of("重试"), server.sent());
        // The resend reuses the existing row, so the count is unchanged.
        assertEquals(n + 1, a.messages.size());
    }

    /** Tapping an FAQ question adds its answer as a new row. */
    @Test
    public void faqAnswer() throws Exception {
        ServiceActivity a = open(null);
        int n = a.messages.size();
        View r = row(a, a.messages.indexOf(a.faqMessage));
        ((ViewGroup) r.findViewById(R.id.layout_content)).getChildAt(1).performClick();
        // Tapping the second question appends exactly one row, whose first line is the asset's
        // second reply.
        assertEquals(n + 1, a.messages.size());
        assertEquals(faq().getJSONArray("autoreply").getJSONObject(1).getString("reply"), line(row(a, n), 0));
    }

    /** Polled replies reach the open chat and the store; with no chat their count adds up in "newMsg"; opening resets it. */
    @Test
    public void replies() {
        // Polls reach the server only while the host is in front, so this comes first.
        Harness.hostInFront();
        ActivityController<ServiceActivity> c = build(null);
        ServiceActivity a = c.get();
        // The manager is kept because it outlives the activity, and the rest of the test watches
        // its handler.
        FeedbackManager m = a.feedbackManager;
        server.reply("您好", null);
        Harness.waitUntil(() -> find(a, "您好") >= 0);
        assertEquals("您好", text(row(a, find(a, "您好")), R.id.text_content));
        assertNotNull(stored("您好"));
        c.pause().stop().destroy();
        // A pending message 1 on the manager's handler after destroy shows that polling goes on
        // with no chat open.
        Harness.waitUntil(() -> m.handler.hasMessages(1));
        server.reply("一", null);
        server.reply("二", null);
        // Advancing by longTimeout brings the next poll due; both replies arrive in it, so newMsg
        // reads 2.
        idle(m.getConfig().longTimeout);
        Harness.waitUntil(() -> stored("二") != null);
        assertEquals(2, newMsg());
        server.reply("三", null);
        idle(m.getConfig().longTimeout);
        Harness.waitUntil(() -> stored("三") != null);
        // One more reply raises the count from 2 to 3, so counts add across polls rather than
        // replace each other.
        assertEquals(3, newMsg());
        open(null);
        // Opening the chat resets newMsg to 0, and polling is scheduled again afterwards.
        assertEquals(0, newMsg());
        Harness.waitUntil(() -> m.handler.hasMessages(1));
    }

    /** After stopPolling no poll reaches the server, also when a poll was under way. */
    @Test
    public void stopPolling() {
        Harness.hostInFront();
        ServiceActivity a = open(null);
        FeedbackManager m = a.feedbackManager;
        Harness.waitUntil(() -> m.handler.hasMessages(1));
        server.reply("一", null);
        // The poll started here is still under way when stopPolling runs, and its reply still
        // reaches the chat.
        m.pollMessages();
        m.stopPolling();
        Harness.waitUntil(() -> find(a, "一") >= 0);
        server.reply("二", null);
        idle(m.getConfig().longTimeout);
        long t = SystemClock.uptimeMillis();
        // About 30 looper steps of 100 ms pass beyond longTimeout, and "二" must still be absent
        // from the store.
        Harness.waitUntil(() -> SystemClock.uptimeMillis() > t + 3000);
        assertNull(stored("二"));
    }

    /** Pulling down adds the older stored page after 500 ms, in saving order within one second. */
    @Test
    public void loadMore() {
        store25();
        ServiceActivity a = open(null);
        a.refreshView.startRefresh();
        // At 400 ms the older page has not arrived yet; waitUntil then keeps advancing the clock
        // in 100 ms steps until it does.
        idle(400);
        assertEquals(20, a.messages.size());
        Harness.waitUntil(() -> a.messages.size() == 25);
        // All 25 rows end up in saving order, so tied pairs such as m0 and m1 keep their order.
        for (int i = 0; i < 25; i++) assertEquals("m" + i, a.messages.get(i).getMsgId());
    }

    /** Tapping a link reply opens the link; the hotline button dials the number. */
    @Test
    public void linkAndDial() {
        Harness.hostInFront();
        // The link reply is queued before the chat opens, so the first poll brings it.
        server.reply("请看", "http://127.0.0.1/help");
        ServiceActivity a = open(null);
        Harness.waitUntil(() -> find(a, "请看") >= 0);
        row(a, find(a, "请看")).findViewById(R.id.text_content).performClick();
        // The started activity's data is exactly the reply's link.
        assertEquals(Uri.parse("http://127.0.0.1/help"), shadowOf(a).getNextStartedActivity().getData());
        a.getRightButton().performClick();
        Intent d = shadowOf(a).getNextStartedActivity();
        // The hotline button starts a dial intent carrying the tel: URI below.
        assertEquals(Intent.ACTION_DIAL, d.getAction());
        assertEquals("tel:0000-00000000", d.getDataString());
    }

    /** Rule: isOffDuty follows the server flag (1 on, 0 off), else the local schedule (03:00 off; 12:00 on, weekends off). */
    @Test
    public void offDuty() {
        ServiceActivity a = open(null);
        // A fresh AutoReplyInfo replaces the loaded one, so the server flag can be set directly;
        // -1 hands the decision to the local schedule.
        a.autoReplyInfo = new AutoReplyInfo();
        a.autoReplyInfo.setIfOnline(1);
        assertFalse(a.isOffDuty());
        a.autoReplyInfo.setIfOnline(0);
        assertTrue(a.isOffDuty());
        a.autoReplyInfo.setIfOnline(-1);
        TimeZone tz = TimeZone.getDefault();
        try {
            zoneAt(3);
            assertTrue(a.isOffDuty());
            zoneAt(12);
            // At 12:00 local time the result is off duty exactly on Saturday and Sunday.
            int d = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            assertEquals(d == Calendar.SATURDAY || d == Calendar.SUNDAY, a.isOffDuty());
        } finally {
            // The original zone is restored even when an assertion fails, so later tests keep the
            // normal zone.
            TimeZone.setDefault(tz);
        }
    }

    /** Rule: adapter rows: user status 0/1/2 -> sending / failed with retry mark / time; reply row; answer row. */
    @Test
    public void rows() {
        ServiceActivity a = open(null);
        // Rows are rebuilt by hand from an empty list, and each is rendered as soon as it is
        // added.
        a.messages.clear();
        String t = "2024-01-01 00:00:00";
        String[] shown = {"正在发送", "发送失败，点击重试", t, t, t};
        for (int i = 0; i < 5; i++) {
            FeedbackMessage m = new FeedbackMessage();
            m.setMessage(" 好 ");
            m.setCreateTime(t);
            // Indexes 0 to 2 are user rows with send status 0, 1 and 2, index 3 is a reply and
            // index 4 is an answer.
            m.setIsUser(i < 3);
            m.setSendStatus(i);
            m.setAutoResponse(i == 4);
            a.messages.add(m);
            View r = row(a, i);
            // max(0, i - 2) gives view types 0, 0, 0, 1, 2: all user rows share type 0, the reply
            // has type 1 and the answer type 2.
            assertEquals(Math.max(0, i - 2), a.adapter.getItemViewType(i));
            assertEquals(shown[i], text(r, R.id.text_time));
            // The text " 好 " shows trimmed to "好", in text_content for user and reply rows and in
            // the first line of the answer row.
            assertEquals("好", i < 4 ? text(r, R.id.text_content) : line(r, 0));
            // The retry image is visible only on the failed row with status 1.
            if (i < 4) assertEquals(i == 1 ? View.VISIBLE : View.GONE, r.findViewById(R.id.image).getVisibility());
        }
        // An answer row hides online_text, which the FAQ row in openChat() shows.
        assertEquals(View.GONE, row(a, 4).findViewById(R.id.online_text).getVisibility());
    }
}
