import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.common.ntesfeedback.R;
import com.common.ntesfeedback.activities.MyActivator;
import com.common.ntesfeedback.activities.ServiceActivity;
import com.common.ntesfeedback.document.AutoReply;
import com.common.ntesfeedback.document.FeedbackMessage;
import com.netease.tech.uibus.UIBusService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.BundleContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import feedbackserver.FeedbackServer;

/**
 * Does the host's part: Robolectric is the Android host, stubs/ stand in for the plug-in framework,
 * the UI bus and the feedback server. Run with: mvn -B test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HostExample {

    @Test
    public void openFeedbackScreen() throws Exception {
        // Started with 0; the port actually used is read back through server.port() to build the
        // preference URL.
        FeedbackServer server = FeedbackServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the URL is stored before the activator starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("sever_url", "http://127.0.0.1:" + server.port()).commit();

        // The host delivers the FAQ config into its files folder, with a version above 0.
        Files.write(new File(app.getFilesDir(), "cywt_1.json").toPath(),
                app.getAssets().open("cywt_0.json").readAllBytes());

        // The UI bus goes into the context before onStart, so it is already there when the
        // activator runs.
        BundleContext context = new BundleContext(app);
        UIBusService uiBus = new UIBusService();
        context.registerService(UIBusService.class.getName(), uiBus, null);
        MyActivator activator = new MyActivator();
        activator.onStart(context);

        // Robolectric does not launch the activity; it records the started intent, which
        // getNextStartedActivity hands back for buildActivity.
        uiBus.openUri(app, Uri.parse("ntesfeedback://service"), null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // setup() drives the activity through create, start and resume, so its list view exists
        // afterwards.
        ServiceActivity screen = Robolectric.buildActivity(ServiceActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.list);
        // The on/off-duty answer comes back from the server and adds the FAQ row.
        for (int i = 0; i < 100 && list.getAdapter().getCount() <= 1; i++) {
            // Each round advances the paused main looper by 100 ms and sleeps 20 ms of real time
            // so work off the main thread can finish. There are at most 100 rounds, about 2 s real
            // and 10 s looper time, and the loop stops once the adapter has more than one row.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }

        View window = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; NATIVE graphics mode makes draw render
        // real pixels into it.
        Bitmap png = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(png));
        try (FileOutputStream out = new FileOutputStream("target/feedback-screen.png")) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            Object row = rows.getItem(i);
            // Only FeedbackMessage rows are printed; any other row type in the adapter is skipped.
            if (row instanceof FeedbackMessage) {
                FeedbackMessage msg = (FeedbackMessage) row;
                // A null message text prints as nothing after the time.
                StringBuilder text = new StringBuilder(msg.getCreateTime() + "  "
                        + (msg.getMessage() == null ? "" : msg.getMessage()));
                // Rows that carry FAQ questions list each one indented on its own line.
                if (msg.getAutoResponseQuestions() != null) {
                    for (AutoReply question : msg.getAutoResponseQuestions()) {
                        text.append("\n    ").append(question.getQuestion());
                    }
                }
                System.out.println((msg.getIsUser() ? "[me] " : "[service] ") + text);
            }
        }
        System.out.println("screen saved: target/feedback-screen.png");

        activator.onStop(context);
        server.stop();
    }
}
