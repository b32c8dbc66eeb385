/*
 * Robolectric tests drive the feedback plug-in through its activator lifecycle, config loading
 * from the app's files directory, the user-info store, FeedbackManager persistence and the
 * pull-to-refresh view in ServiceActivity. Each test starts from Harness.reset(), and the same
 * call is repeated mid-test to check what survives on disk once state is rebuilt. The helpers
 * write a one-entry cywt_N.json into the files directory, announce it with a local broadcast, idle
 * the main looper and read back the first auto-reply question. Because each written config has one
 * entry and the shipped one has four, the entry count and question show which config is loaded.
 */
package com.common.ntesfeedback.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.common.ntesfeedback.Harness;
import com.common.ntesfeedback.R;
import com.common.ntesfeedback.document.UserInfo;
import com.common.ntesfeedback.plugin.BundleContextFactory;
import com.common.ntesfeedback.publicservice.FeedbackService;
import com.common.ntesfeedback.publicserviceImpl.FeedbackServiceImpl;
import com.common.ntesfeedback.view.RefreshableView;
import com.netease.tech.uibus.UIBusService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.BundleContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import plugin.feedback.FeedbackCore;
import plugin.feedback.FileUtil;
import plugin.feedback.UserInfoStore;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Every helper writes into this application's files directory, so the config files a test
     * creates are the ones the plug-in is asked to read.
     */
    private final Application app = Harness.app();

    @Before
    public void setUp() throws Exception {
        Harness.reset();
    }

    @After
    public void tearDown() {
        // Stops any server Harness started, so a test that used the network leaves nothing
        // listening for the next one.
        Harness.stopServer();
    }

    /** onStart registers service, config (the shipped one when the host has none newer), update receiver and bus router; onStop undoes them; no bus is fine. */
    @Test
    public void startAndStop() throws Exception {
        BundleContext context = new BundleContext(app);
        UIBusService bus = new UIBusService();
        // The bus is registered under its class name before onStart so the activator can find it;
        // the bare context further down has none, to cover that case.
        context.registerService(UIBusService.class.getName(), bus, null);
        MyActivator activator = new MyActivator();
        activator.onStart(context);
        // Four entries come from the shipped config, while every file written by write() has one,
        // so this count shows the shipped config is the one loaded.
        assertEquals(4, FeedbackCore.getInstance().getAutoReplyInfo().getAutoreply().length);
        String name = FeedbackService.class.getName();
        assertSame(FeedbackServiceImpl.getInstance(), context.getService(context.getServiceReference(name)));
        assertNotNull(FeedbackManager.getInstance().getConfig());
        // Passing shows the update receiver is live after onStart: writing cywt_5.json and
        // broadcasting its name makes q5 the first question.
        assertEquals("q5", update("cywt_5.json", "q5"));
        // The extras differ from the defaults read back below (true and 0), so the assertions can
        // tell that they were passed through the router into the intent.
        Bundle extras = new Bundle();
        extras.putBoolean("data_show_faq", false);
        extras.putInt("feedback_tag", 7);
        Uri uri = Uri.parse("ntesfeedback://service");
        assertTrue(bus.openUri(app, uri, extras));
        // Robolectric records started activities instead of launching them, so the intent the
        // router built can be inspected here.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ServiceActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.getBooleanExtra("data_show_faq", true));
        assertEquals(7, intent.getIntExtra("feedback_tag", 0));

        activator.onStop(context);
        assertNull(context.getServiceReference(name));
        assertFalse(bus.openUri(app, uri, extras));
        // With the receiver gone, the broadcast for cywt_6.json changes nothing and q5 from before
        // onStop is still the loaded question.
        assertEquals("q5", update("cywt_6.json", "q6"));

        BundleContext bare = new BundleContext(app);
        new MyActivator().onStart(bare);
        assertNotNull(bare.getService(bare.getServiceReference(name)));
        // Without a bus in the context, onStart must still register the service and leave the
        // factory's bus null rather than fail.
        assertNull(BundleContextFactory.getInstance().getUIBusService());
    }

    /** The shipped asset is copied and loaded, the broadcast reloads, the newest cywt_N.json in files wins. */
    @Test
    public void configUpdate() throws Exception {
        FeedbackCore.getInstance().initialize(app);
        // initialize must leave the shipped config in the files directory as cywt_0.json, next to
        // the numbered files written later.
        assertTrue(new File(app.getFilesDir(), "cywt_0.json").isFile());
        assertEquals(4, FeedbackCore.getInstance().getAutoReplyInfo().getAutoreply().length);
        assertEquals("q3", update("cywt_3.json", "q3"));
        // cywt_12.json gets no broadcast, so only the scan in initialize can load it; as text the
        // names sort with cywt_3 after cywt_12, so a plain string order would give q3, not q12.
        write("cywt_12.json", "q12");
        Harness.reset();
        FeedbackCore.getInstance().initialize(app);
        assertEquals("q12", faq());
    }

    /** User info is saved without its private fields; FeedbackManager keeps its state, the first-message flag persisted. */
    @Test
    public void userInfoAndManagerState() throws Exception {
        FeedbackManager manager = FeedbackManager.getInstance();
        manager.init(app);
        UserInfo user = new UserInfo();
        user.setPhoneNum("138");
        user.setSession("s");
        user.setOffen_cinema_ids("1,2");
        user.setNickName("nick");
        user.setLoginStatus(true);
        user.setUserName("name");
        user.setAcountId("acc");
        // Saving through UserInfoStore and loading into a fresh object shows which fields are
        // persisted.
        UserInfoStore.getInstance().saveUserInfo(user);
        UserInfo loaded = new UserInfo();
        loaded.load();
        // The concatenation equals false only if the four string fields come back empty (a null
        // would print as null) and the login status is false, so none of them was saved.
        assertEquals("false", loaded.getPhoneNum() + loaded.getSession() + loaded.getOffen_cinema_ids()
                + loaded.getNickName() + loaded.getLoginStatus());
        assertEquals("name acc", loaded.getUserName() + " " + loaded.getAcountId());
        // The saved object still holds its own values: saving leaves out those fields without
        // clearing them.
        assertEquals("138s1,2nicktrue", user.getPhoneNum() + user.getSession() + user.getOffen_cinema_ids()
                + user.getNickName() + user.getLoginStatus());

        // setAccount returns the manager, which allows the chained setSessionId.
        manager.setAccount("a1").setSessionId("sid");
        manager.setFirstMsgSet(true);
        assertEquals("a1 sid", manager.getAccount() + " " + manager.getSessionId());
        // After the reset only the first-message flag is checked, since it is the state expected
        // to be persisted; account and session are checked before it.
        Harness.reset();
        FeedbackManager.getInstance().init(app);
        assertTrue(FeedbackManager.getInstance().isFirstMsgSet());
    }

    /** RefreshableView in ServiceActivity: a pull released past 50dp calls onRefresh, a shorter one does not; a layout attribute puts that layout under the header. */
    @Test
    public void pullThreshold() {
        // setup() takes the activity through create, start and resume, so its view is laid out and
        // can take touch events.
        ServiceActivity activity = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        float dp = activity.getResources().getDisplayMetrics().density;
        // At the 30% follow rate a 130dp drag moves the header about 39dp, short of 50dp; the
        // 200dp drag below moves it about 60dp, past it.
        drag(activity.refreshView, dp, 130);
        assertFalse(activity.refreshing);
        // Puts the view back at rest, so the second drag does not begin from wherever the first
        // one left the scroll.
        activity.refreshView.scrollTo(0, 0);
        drag(activity.refreshView, dp, 200);
        assertTrue(activity.refreshing);
        // The attribute value is the layout's resource id written as a string, which Robolectric
        // resolves as a reference.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.refreshableLayout, "" + R.layout.item_service_auto_title).build();
        RefreshableView withLayout = new RefreshableView(activity, attrs);
        // Two children, with the inflated TextView at index 1, show the layout was placed after
        // the header.
        assertEquals(2, withLayout.getChildCount());
        assertTrue(withLayout.getChildAt(1) instanceof TextView);
    }

    /** Down, a move past the touch slop, a move to length dp (the view follows at 30%), up. */
    private static void drag(View view, float dp, int length) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The second point lies 20dp below the first to get past the touch slop before the real
        // pull; the up event stays at the final point so no extra movement is added.
        float[] ys = {10, 10 + 20 * dp, 10 + length * dp, 10 + length * dp};
        for (int i = 0; i < 4; i++) {
            // All events share the down time t and are 1 ms apart; x stays at 50 and only y
            // changes.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], 50, ys[i], 0));
        }
    }

    private void write(String file, String question) throws Exception {
        // The question is spliced in unescaped, so it must hold no quote or backslash for the JSON
        // to stay valid.
        String json = "{\"autoreply\":[{\"index\":\"1\",\"question\":\"" + question
                + "\",\"reply\":\"r\"}],\"floatMessage\":\"on\",\"floatMessageOff\":\"off\"}";
        FileUtil.writeFile(json.getBytes("UTF-8"), new File(app.getFilesDir(), file).getPath());
    }

    private static String faq() {
        // Every file from write() has exactly one entry, so index 0 is the question just written.
        return FeedbackCore.getInstance().getAutoReplyInfo().getAutoreply()[0].getQuestion();
    }

    /** Writes the file, sends the update broadcast for it and returns the first FAQ question then loaded. */
    private String update(String file, String question) throws Exception {
        write(file, question);
        // The extra carries the bare file name, not a full path.
        LocalBroadcastManager.getInstance(app)
                .sendBroadcast(new Intent("com.netease.railwayticket.checkUpdate").putExtra("path", file));
        // Idling the main looper runs the receiver before faq() reads, so the result reflects the
        // file just announced.
        shadowOf(Looper.getMainLooper()).idle();
        return faq();
    }
}
