/*
 * Tests picture sending and showing end to end: ServiceActivity's picture button,
 * AllImageActivity's grid, album popup and preview, and reply pictures fetched from the
 * FeedbackServer. MediaStoreStandIn is registered as the "media" provider and seeded per test.
 * Each picture's id sits in its blue channel, so shown() and uploaded() can tell a picture on
 * screen or on the server by one pixel. A picture row counts as sent once its time column matches
 * SENT_TIME.
 */
package com.common.ntesfeedback.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.ntesfeedback.Harness;
import com.common.ntesfeedback.MediaStoreStandIn;
import com.common.ntesfeedback.R;
import com.common.ntesfeedback.document.FeedbackMessage;
import com.common.ntesfeedback.sendpicture.BitmapUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import feedbackserver.FeedbackServer;
import plugin.feedback.FeedbackUtil;

/**
 * The helpers read grid cells and chat rows as laid-out children, so the screen must be tall
 * enough to hold them all; h800dp sets that height.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class PictureTest {

    /**
     * Matches a "yyyy-MM-dd HH:mm:ss" time; the sending and failed texts never match it.
     */
    private static final String SENT_TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";
    private FeedbackServer server;

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        server = Harness.startServer();
        MediaStoreStandIn.pictures.clear();
        MediaStoreStandIn.cursors.clear();
        // Registering the provider under authority "media" sends the app's MediaStore queries to
        // MediaStoreStandIn.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    }

    @After
    public void tearDown() {
        Harness.stopServer();
    }

    /** The newest picture is offered once and sent; else the picker opens. */
    @Test
    public void sendsNewestPictureOrOpensPicker() throws Exception {
        MediaStoreStandIn.add(1, "a");
        MediaStoreStandIn.add(2, "a");
        // The chat opens without ChatTest's FAQ wait; later steps use waitUntil where they need
        // the network.
        ServiceActivity chat = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        View pictureButton = chat.findViewById(R.id.send_picture_tv);
        pictureButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您是要发送这张图片么？", shadowOf(dialog).getTitle().toString());
        // Of pictures 1 and 2, the dialog offers 2, the one with the later date added.
        assertEquals(2, shown(dialog.findViewById(R.id.last_save_iv)));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The wait needs both conditions: the server has the upload, and the row shows its send
        // time.
        Harness.waitUntil(() -> server.sent().size() == 1 && sentRows(chat) == 1);
        View row = pictureRows(chat).get(0);
        assertEquals(2, shown(row.findViewById(R.id.pic_content)));
        // Each entry of server.sent() is a URL the upload can be fetched from.
        assertEquals(2, uploaded(server.sent().get(0)));

        // With no newer picture than the one just sent, the button opens AllImageActivity instead
        // of offering picture 2 again.
        pictureButton.performClick();
        assertEquals(AllImageActivity.class.getName(),
                shadowOf(Harness.app()).getNextStartedActivity().getComponent().getClassName());
        MediaStoreStandIn.add(3, "a");
        // A newer picture 3 is offered; the negative button then opens the picker.
        pictureButton.performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, shown(dialog.findViewById(R.id.last_save_iv)));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The looper is idled so that work posted by the click runs before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AllImageActivity.class.getName(),
                shadowOf(Harness.app()).getNextStartedActivity().getComponent().getClassName());

        // A tap on the sent picture opens the popup showing picture 2.
        row.findViewById(R.id.pic_content).performClick();
        assertEquals(2, shown(popupImage()));
    }

    /** The picker's grid, nine picks at most, preview of a deleted pick, Back, albums, send; the picture store's cursors closed. */
    @Test
    public void picksPicturesAndSendsEach() throws Exception {
        Set<String> all = new HashSet<>();
        Set<String> screenshots = new HashSet<>();
        // Ids 1 to 3 go to album "截图" and ids 4 to 10 to "相机".
        for (int id = 1; id <= 10; id++) {
            String path = MediaStoreStandIn.add(id, id > 3 ? "相机" : "截图");
            all.add(path);
            if (id <= 3) {
                screenshots.add(path);
            }
        }
        // The chat is opened first so that its messages can receive what the picker sends.
        ServiceActivity chat = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        AllImageActivity picker = Robolectric.buildActivity(AllImageActivity.class).setup().get();
        GridView grid = picker.gridView;
        // The grid fills only after its load, so the wait is for all 10 cells.
        Harness.waitUntil(() -> grid.getChildCount() == 10);
        assertEquals(all, cellPaths(grid));
        for (int i = 0; i < 10; i++) {
            grid.getChildAt(i).findViewById(R.id.image).performClick();
            // The first nine taps select; the tenth cell stays unselected.
            assertEquals(i < 9 ? R.drawable.icon_data_select : R.drawable.icon_data_unselect,
                    shadowOf(((ImageView) grid.getChildAt(i).findViewById(R.id.isselected)).getDrawable())
                            .getCreatedFromResId());
        }
        assertEquals(9, BitmapUtils.paths.size());
        // The over-limit tap also shows the toast about the nine-picture maximum.
        Harness.waitUntil(() -> ShadowToast.showedToast("最多选择9张图片"));

        // Deleting the first pick's file before preview makes one page show the deleted-file text
        // instead of an image.
        assertTrue(new File(BitmapUtils.paths.get(0)).delete());
        picker.findViewById(R.id.preview_btn).performClick();
        // ViewPager keeps only pages near the current one as children, so the page texts are
        // checked with contains, while the adapter count below gives the full nine.
        Harness.waitUntil(() -> picker.previewPopup != null && pageTexts(picker).contains("图片已被删除")
                && pageTexts(picker).contains("image"));
        assertEquals(9, ((ViewPager) picker.previewPopup.getContentView().findViewById(R.id.viewpager))
                .getAdapter().getCount());

        // Back is consumed, finishes the picker and clears the picks, and no picture row reaches
        // the chat.
        assertTrue(picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(picker.isFinishing());
        assertTrue(BitmapUtils.paths.isEmpty());
        assertTrue(chat.messages.stream().noneMatch(FeedbackMessage::isSendPic));

        AllImageActivity picker2 = Robolectric.buildActivity(AllImageActivity.class).setup().get();
        // A second picker opens its album popup from the title button.
        picker2.titleButton.performClick();
        PopupWindow albumPopup = picker2.popupWindow;
        assertTrue(albumPopup.isShowing());
        ListView albums = (ListView) albumPopup.getContentView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < albums.getAdapter().getCount(); i++) {
            names.add(((TextView) albums.getAdapter().getView(i, null, albums).findViewById(R.id.album_name_tv))
                    .getText().toString());
        }
        // The names are compared as a set, because their order is not asserted.
        assertEquals(new HashSet<>(List.of("所有图片", "相机", "截图")), new HashSet<>(names));
        // Choosing "截图" closes the popup, sets the title and narrows the grid to the three
        // screenshots.
        albums.performItemClick(null, names.indexOf("截图"), 0);
        assertFalse(albumPopup.isShowing());
        assertEquals("截图", picker2.titleButton.getText().toString());
        Harness.waitUntil(() -> picker2.gridView.getChildCount() == 3);
        assertEquals(screenshots, cellPaths(picker2.gridView));

        picker2.gridView.getChildAt(0).findViewById(R.id.image).performClick();
        picker2.gridView.getChildAt(2).findViewById(R.id.image).performClick();
        Set<Integer> picked = new HashSet<>();
        // The picked ids are read from the chosen files' pixels, since which ids cells 0 and 2
        // hold depends on the grid order.
        for (String path : BitmapUtils.paths) {
            picked.add(BitmapFactory.decodeFile(path).getPixel(0, 0) & 0xFF);
        }
        picker2.findViewById(R.id.send_btn).performClick();
        assertTrue(picker2.isFinishing());
        // Sending finishes the picker, and both uploads and both sent rows must appear.
        Harness.waitUntil(() -> server.sent().size() == 2 && sentRows(chat) == 2);
        Set<Integer> shownIds = new HashSet<>();
        Set<Integer> uploadedIds = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            shownIds.add(shown(pictureRows(chat).get(i).findViewById(R.id.pic_content)));
            uploadedIds.add(uploaded(server.sent().get(i)));
        }
        // Sets are compared because the order of sending is not asserted.
        assertEquals(2, picked.size());
        assertEquals(picked, shownIds);
        assertEquals(picked, uploadedIds);
        // Every cursor the provider handed out in this test has been closed by now.
        assertTrue(MediaStoreStandIn.cursors.stream().allMatch(Cursor::isClosed));
    }

    /** A reply picture is downloaded to its file, shown in its row, kept, and opens the popup; a row reused for a picture not yet kept shows neither. */
    @Test
    public void showsAndKeepsReplyPicture() throws Exception {
        Harness.hostInFront();
        ServiceActivity chat = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        byte[] png = MediaStoreStandIn.png(7);
        // Picture 7 is queued on the server as a reply.
        server.replyPicture(png);
        Harness.waitUntil(() -> replyImage(chat) != null && shown(replyImage(chat)) == 7);
        int position = replyPosition(chat);
        File kept = new File(FeedbackUtil.toFilePath(chat.messages.get(position).getImageUrl()));
        // The file at toFilePath of the reply's imageUrl holds exactly the downloaded bytes.
        assertArrayEquals(png, Files.readAllBytes(kept.toPath()));
        replyImage(chat).performClick();
        // A tap on the reply picture opens the popup showing 7.
        assertEquals(7, shown(popupImage()));

        Harness.stopServer();
        // With the server stopped, a freshly built row still shows 7, so the picture no longer
        // depends on the network.
        View redrawn = chat.adapter.getView(position, null, chat.listView);
        assertEquals(7, shown(redrawn.findViewById(R.id.image)));

        FeedbackMessage notCached = new FeedbackMessage();
        notCached.setMessage("p");
        // A changed imageUrl names a picture that has no kept file.
        notCached.setImageUrl(chat.messages.get(position).getImageUrl() + "2");
        chat.messages.add(notCached);
        // Passing the row built above as convertView shows how a reused row behaves.
        ImageView recycled = chat.adapter.getView(chat.messages.size() - 1, redrawn, chat.listView)
                .findViewById(R.id.image);
        // The reused view shows the loading icon and has no click listener, so neither the old
        // picture nor its tap carries over.
        assertEquals(R.drawable.image_loading_icon, shadowOf(recycled.getDrawable()).getCreatedFromResId());
        assertFalse(recycled.hasOnClickListeners());
    }

    /** Pictures: a failed upload offers a retry; tapping the picture uploads it to the server now set. */
    @Test
    public void retriesFailedPictureUpload() throws Exception {
        MediaStoreStandIn.add(5, "a");
        ServiceActivity chat = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        // The server stops only after the chat has opened, so only the upload fails.
        Harness.stopServer();
        chat.findViewById(R.id.send_picture_tv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The picture row ends with the failed text.
        Harness.waitUntil(() -> pictureRows(chat).size() == 1 && "发送失败，点击重试".equals(time(pictureRows(chat).get(0))));

        FeedbackServer again = Harness.startServer();
        // A tap on the failed picture uploads it to the newly started server.
        pictureRows(chat).get(0).findViewById(R.id.pic_content).performClick();
        Harness.waitUntil(() -> again.sent().size() == 1 && sentRows(chat) == 1);
        // The retry reuses the row rather than adding a second one.
        assertEquals(1, pictureRows(chat).size());
        assertEquals(5, uploaded(again.sent().get(0)));
    }

    private static List<View> pictureRows(ServiceActivity chat) {
        List<View> rows = new ArrayList<>();
        // Only laid-out rows are scanned, in screen order, so rows off screen are never counted.
        for (int i = 0; i < chat.listView.getChildCount(); i++) {
            View pic = chat.listView.getChildAt(i).findViewById(R.id.pic_content);
            if (pic != null && pic.getVisibility() == View.VISIBLE) {
                rows.add(chat.listView.getChildAt(i));
            }
        }
        return rows;
    }

    /** Picture rows showing their send time, which marks them sent. */
    private static int sentRows(ServiceActivity chat) {
        int sent = 0;
        for (View row : pictureRows(chat)) {
            sent += time(row).matches(SENT_TIME) ? 1 : 0;
        }
        return sent;
    }

    private static String time(View row) {
        return ((TextView) row.findViewById(R.id.text_time)).getText().toString();
    }

    /** The id of the picture an image view shows (see MediaStoreStandIn.png). */
    private static int shown(View image) {
        // Reads the blue byte of pixel (0, 0); a drawable that is not a BitmapDrawable throws
        // ClassCastException here.
        return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getPixel(0, 0) & 0xFF;
    }

    /** The id of the picture the server holds at url. */
    private static int uploaded(String url) throws Exception {
        // The upload URL is fetched over HTTP from the running server; try-with-resources closes
        // the stream.
        try (InputStream in = new URL(url).openStream()) {
            byte[] bytes = in.readAllBytes();
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getPixel(0, 0) & 0xFF;
        }
    }

    private static View popupImage() {
        PopupWindow popup = shadowOf(Harness.app()).getLatestPopupWindow();
        // The latest popup must be showing, or the calling test fails here.
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(R.id.listview_popup_show_iv);
    }

    private static Set<String> cellPaths(GridView grid) {
        Set<String> paths = new HashSet<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each cell's image view carries its file path as its tag.
            paths.add((String) grid.getChildAt(i).findViewById(R.id.image).getTag());
        }
        return paths;
    }

    private static List<String> pageTexts(AllImageActivity picker) {
        ViewGroup pager = picker.previewPopup.getContentView().findViewById(R.id.viewpager);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A TextView page gives its text, and any other page counts as "image".
            texts.add(page instanceof TextView ? ((TextView) page).getText().toString() : "image");
        }
        return texts;
    }

    private static int replyPosition(ServiceActivity chat) {
        for (int i = 0; i < chat.messages.size(); i++) {
            FeedbackMessage m = chat.messages.get(i);
            // Returns the first message that is not from the user and has an imageUrl, or -1 if
            // none does.
            if (!m.getIsUser() && m.getImageUrl() != null) {
                return i;
            }
        }
        return -1;
    }

    private static ImageView replyImage(ServiceActivity chat) {
        int position = replyPosition(chat);
        // An adapter position maps to a child index by subtracting the first visible position; for
        // example, position 5 with first visible 2 is child 3. getChildAt gives null for a row
        // that is not laid out.
        View row = position < 0 ? null : chat.listView.getChildAt(position - chat.listView.getFirstVisiblePosition());
        return row == null ? null : row.findViewById(R.id.image);
    }
}
