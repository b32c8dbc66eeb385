/*
 * Customer-service chat screen that lists stored and incoming messages with pull-to-refresh, sends
 * typed text and picked pictures, and switches hints and the float panel between on-duty and
 * off-duty looks. onCreate wires the views, loads the newest stored page and requests online
 * status. onResume registers the screen as the manager's listener and calls notifyState(0);
 * onPause sends 1. Each outgoing message follows one path: status 0, saved to MessageStore,
 * appended to the list the adapter reads, then a request whose callback gets that same object.
 */
package com.common.ntesfeedback.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.ntesfeedback.R;
import com.common.ntesfeedback.document.AutoReply;
import com.common.ntesfeedback.document.AutoReplyInfo;
import com.common.ntesfeedback.document.FeedbackMessage;
import com.common.ntesfeedback.requests.OnlineStatusRequest;
import com.common.ntesfeedback.requests.SendMessageRequest;
import com.common.ntesfeedback.requests.UploadPictureRequest;
import com.common.ntesfeedback.sendpicture.ActionCallback;
import com.common.ntesfeedback.sendpicture.BitmapUtils;
import com.common.ntesfeedback.sendpicture.LastImageFinder;
import com.common.ntesfeedback.view.KeyboardListenLayout;
import com.common.ntesfeedback.view.OnResizeListener;
import com.common.ntesfeedback.view.RefreshListener;
import com.common.ntesfeedback.view.RefreshableView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import plugin.feedback.FeedbackAdapter;
import plugin.feedback.FeedbackCore;
import plugin.feedback.FeedbackUtil;
import plugin.feedback.LogUtil;
import plugin.feedback.MessageItemListener;
import plugin.feedback.MessageStore;
import plugin.feedback.UserInfoStore;
import plugin.feedback.ToastUtil;

public class ServiceActivity extends BaseActivity implements
        View.OnClickListener, AbsListView.OnScrollListener, MessageListener, ActionCallback, OnResizeListener,
        RefreshListener, MessageItemListener {
    View serviceView;
    ListView listView;
    /**
     * The adapter's backing list; every change here is followed by notifyDataSetChanged, and
     * onHandleItemClick indexes into it by the view tag.
     */
    ArrayList<FeedbackMessage> messages = new ArrayList<FeedbackMessage>();
    EditText editContent;
    FeedbackAdapter adapter;
    private TextView sendButton;
    private TextView sendPictureButton;
    private KeyboardListenLayout rootLayout;
    /**
     * Set by onRefresh, so a second pull while a load is pending just ends the refresh gesture.
     */
    boolean refreshing;
    RefreshableView refreshView;

    /**
     * Set by loadLocalFaq; while it is null, isOffDuty uses the weekday schedule and
     * onAutoReplyClick shows nothing.
     */
    AutoReplyInfo autoReplyInfo;
    ImageView workerStatusImage;
    TextView workerDescText;
    View floatPanel;
    private boolean showFaq;
    private int feedbackTag;
    int faqPosition = 0;
    public FeedbackManager feedbackManager;
    // 最后一条图片的地址
    private String lastImagePath = "";

    /**
     * Stays null until loadLocalFaq runs; loadMessages(null) adds it to the list only when it is
     * non-null.
     */
    FeedbackMessage faqMessage = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_service_new);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // Without extras showFaq keeps false; with extras but no such key, it defaults to
            // true.
            showFaq = bundle.getBoolean("data_show_faq", true);
        }
        feedbackTag = getIntent().getIntExtra("feedback_tag", 0);
        FeedbackConfig.getInstance(this);
        FeedbackCore.getInstance().initialize(getApplicationContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        feedbackManager = FeedbackManager.getInstance();
        // The application context is passed, so the manager's stored reference does not point at
        // this activity.
        feedbackManager.init(getApplicationContext());

        // Makes FeedbackManager.sendPictures call this activity's onAction.
        feedbackManager.setPictureSender(this);

        initTitleBar();
        workerStatusImage = (ImageView) findViewById(R.id.worker_status_image);
        floatPanel = findViewById(R.id.feedback_floatpanel);
        workerDescText = (TextView) findViewById(R.id.worker_desc_tv);
        serviceView = findViewById(R.id.service_view);
        rootLayout = (KeyboardListenLayout) findViewById(R.id.layout_root);
        rootLayout.setOnResizeListener(this);
        refreshView = (RefreshableView) findViewById(R.id.refreshview);
        refreshView.setRefreshEnabled(true);
        refreshView.setDownText("下拉查看更多消息");
        refreshView.setRefreshListener(this);

        listView = (ListView)findViewById(R.id.list);
        // A blank footer 50 dp tall sits after the last message in the list.
        LinearLayout footerView = new LinearLayout(this);
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                FeedbackUtil.dipToPx(this, 50)));
        listView.addFooterView(footerView);
        adapter = new FeedbackAdapter(messages, this, this, feedbackTag);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);

        editContent = (EditText) findViewById(R.id.edit_content);
        editContent.setOnClickListener(this);

        sendButton = (TextView) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);
        sendPictureButton = (TextView) findViewById(R.id.send_picture_tv);
        sendPictureButton.setOnClickListener(this);

        faqPosition = MessageStore.getInstance().getFaqPosition();
        LogUtil.info("count", "faqPosition:" + faqPosition);
        // 加载聊天记录
        loadMessages(null);

        // faqMessage is still null here, so the list holds only the newest stored page, and its
        // last element is the newest message after the sort.
        FeedbackMessage lastMsg = null;
        if (messages.size() >= 1) {
            lastMsg = messages.get(messages.size() - 1);
        }
        // The tip flag is true when there are no messages, the last one is the user's, or the
        // intent asked for the FAQ; a staff reply last with showFaq false gives false.
        requestOnlineStatus(lastMsg == null || lastMsg.getIsUser() || showFaq);
    }


    final void refreshWorkerStatus() {
        if (isOffDuty()) {
            editContent.setHint("客服下班啦,留言我们会尽快回复您");
            workerStatusImage.setImageResource(R.drawable.icon_worker_sleepping);
            // Both branches take the float text from FeedbackCore's auto-reply info and fall back
            // to a string resource when it is empty or null.
            String floatMsgText = FeedbackCore.getInstance().getAutoReplyInfo().getFloatMessageOff();
            if (!TextUtils.isEmpty(floatMsgText)) {
                workerDescText.setText(floatMsgText);
            } else {
                workerDescText.setText(getResources().getString(R.string.worker_sleepping_desc));
            }
            floatPanel.setBackgroundColor(getResources().getColor(R.color.mm_feed_back_yellow));
            getOfflineTextView().setVisibility(View.VISIBLE);
            getOnlineTextView().setVisibility(View.GONE);
        } else {
            editContent.setHint("请输入您的意见");
            workerStatusImage.setImageResource(R.drawable.icon_worker_working);
            String floatMsgText = FeedbackCore.getInstance().getAutoReplyInfo().getFloatMessage();
            if (!TextUtils.isEmpty(floatMsgText)) {
                workerDescText.setText(floatMsgText);
            } else {
                workerDescText.setText(getResources().getString(R.string.worker_working_desc));
            }

            floatPanel.setBackgroundColor(Color.WHITE);
            getOfflineTextView().setVisibility(View.GONE);
            getOnlineTextView().setVisibility(View.VISIBLE);
        }
    }

	@Override
	public void onKeyboardStateChanged(int keyboardState) {
	}

    @Override
    public void onImageSelected(String path) {
    }

    private void initTitleBar() {
        FeedbackConfig config = feedbackManager.getConfig();
        String telephone = config.getTelephone();

        // The phone button is hidden when the configured telephone number is empty or null.
        getRightButton().setVisibility(TextUtils.isEmpty(telephone) ?  View.GONE : View.VISIBLE);
        getRightButton().setText(getResources().getString(R.string.telephone));
        getRightButton().setOnClickListener(this);
        setTitle("客服MM");

        setupLeftButton();
    }

    @Override
    protected void onDestroy() {
        // Clears the class-level BitmapUtils.paths list, so picks not yet sent are not sent from a
        // later screen.
        BitmapUtils.paths.clear();
        super.onDestroy();
        LogUtil.info("count", "service activity destroy");
        feedbackManager.setActivityListener(null);
    }

    final String dateTimePattern = "yyyy-MM-dd HH:mm:ss";
    /**
     * Every createTime set in this activity comes from this formatter, at one-second resolution.
     */
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat(dateTimePattern, Locale.CHINA);
    private SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA);

    private void requestOnlineStatus(final boolean isTipVis) {
        OnlineStatusRequest r = new OnlineStatusRequest();
        // isTipVis is handed to OnlineStatusCallback together with this activity.
        r.start(new OnlineStatusCallback(this, isTipVis));
    }

    final void loadLocalFaq() {
        // Builds a local auto-response message that holds the FAQ questions, stamped now; it is
        // not added to the list here.
        autoReplyInfo = FeedbackCore.getInstance().getAutoReplyInfo();
        faqMessage = new FeedbackMessage();
        faqMessage.setAutoResponse(true);
        faqMessage.setCreateTime(dateTimeFormat.format(new Date()));
        LogUtil.info("count", "loadLocalFaq if faqMsg.setCreateTime");
        faqMessage.setAutoResponseQuestions(autoReplyInfo.getAutoreply());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_send) {
            sendTextMessage();
        } else if (id == R.id.send_picture_tv) {
            // The newest image is offered in a dialog only when it differs from the one offered
            // last time; otherwise, or with no image, the full picker opens. So a first tap after
            // a new screenshot shows the dialog, and a second tap opens AllImageActivity.
            String path = LastImageFinder.getLastImagePath(this);
            if (path != null && !lastImagePath.equals(path)) {
                LogUtil.debug("GetLastImage", "path:" + path);
                lastImagePath = path;
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.last_image_dialog,
                        (ViewGroup) findViewById(R.id.lasg_image_layout));
                ImageView imageView = (ImageView) layout.findViewById(R.id.last_save_iv);
                imageView.setImageBitmap(BitmapUtils.loadScaledBitmap(path));
                new AlertDialog.Builder(this).setTitle("您是要发送这张图片么？").setView(layout)
                        .setPositiveButton("确定", new SendLastImageListener(this, path))
                        .setNegativeButton("选择其他", new ChooseOtherImageListener(this)).show();
            } else {
                openAllImages();
            }
        } else if (id == R.id.btn_right) {
            // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + feedbackManager.getConfig().getTelephone());
            intent.setData(data);
            startActivity(intent);
        } else if (id == R.id.edit_content) {
            // The float panel shows only while staff are off duty.
            if (isOffDuty()) {
                floatPanel.setVisibility(View.VISIBLE);
            } else {
                floatPanel.setVisibility(View.GONE);
            }
        }
    }

    private void sendTextMessage() {
        // 确认有输入
        if (!FeedbackUtil.isEmpty(editContent.getText().toString())) {
            FeedbackMessage msg = new FeedbackMessage();
            // The id is the current time in milliseconds as text; imageUrl stays null, so onRetry
            // resends this message as text.
            msg.setMsgId("" + System.currentTimeMillis());
            msg.setMessage(editContent.getText().toString());
            msg.setCreateTime(dateTimeFormat.format(new Date()));
            msg.setIsUser(true);
            msg.setImageUrl(null);

            sendMessage(msg);
        } else {
            ToastUtil.showMessage(this, "还是说点什么吧");
        }
    }

    private void sendMessage(final FeedbackMessage message) {
        // Status is reset to 0 before saving, also when onRetry resends a message.
        message.setSendStatus(0);

        // 在ListView中显示
        MessageStore.getInstance().saveMessage(message);
        // A retried message is already in the list, so this check keeps it from showing twice.
        if (!messages.contains(message)) {
            messages.add(message);
        }
        adapter.notifyDataSetChanged();
        refreshList();

        // The callback is built with the same object the list holds.
        SendMessageRequest r = new SendMessageRequest(message);
        r.start(new SendMessageCallback(this, message));

        // 清空编辑框
        editContent.setText("");
    }

    final void openAllImages() {
        startActivity(new Intent(this, AllImageActivity.class));
    }

    final void loadMessages(FeedbackMessage lmsg) {
        ArrayList<FeedbackMessage> ms = MessageStore.getInstance().loadMessages(lmsg);

        // Only the first load (lmsg null) adds the FAQ entry, so paging back never repeats it.
        if (lmsg == null && faqMessage != null) {
            LogUtil.info("count", "loadMsgFromStore : " + faqMessage.getCreateTime());
            messages.add(faqMessage);
        }

        // An older page goes in front, so that the stable sort keeps the saving order within one second.
        messages.addAll(0, ms);
        // Pages and the FAQ entry come back into time order here.
        Collections.sort(messages, new MessageTimeComparator(this));
        adapter.notifyDataSetChanged();
        refreshView.finishRefresh();

        // Opening or paging the chat resets the stored newMsg count to 0.
        UserInfoStore.getInstance().putInt("newMsg", 0);
    }

    @Override
    public void onRetry(FeedbackMessage msg) {
        LogUtil.debug("OnRetry", "ImageUrl:" + msg.getImageUrl());
        // A message with an image path is re-uploaded as a picture; text messages carry a null
        // imageUrl.
        if (msg.getImageUrl() != null) {
            sendPicture(msg);
        } else {
            sendMessage(msg);
        }
    }

    final boolean isOffDuty() {
        // A server value of 1 returns false and 0 returns true; other values, negative values or
        // missing info fall through to the local schedule.
        if (autoReplyInfo != null && autoReplyInfo.getIfOnline() >= 0) {
            if (autoReplyInfo.getIfOnline() == 1) {
                return false;
            } else if (autoReplyInfo.getIfOnline() == 0) {
                return true;
            }
        }

        Date now = new Date(System.currentTimeMillis());
        Date begin = null;
        Date end = null;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        // The Calendar of a fresh SimpleDateFormat is used only to read today's weekday in the
        // default time zone.
        Calendar cal = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).getCalendar();
        cal.setTime(now);

        try {
            begin = simpleDateFormat.parse("08:30:00");
            end = simpleDateFormat.parse("23:59:59");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // 周末不在线
        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
                || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            return true;
        }

        if (begin != null && end != null) {
            // Only hours are compared here: on a weekday, 07:45 gives true (7 < 8) and 14:00 gives
            // false.
            if (now.getHours() < begin.getHours() || now.getHours() > end.getHours()) {
                return true;
            }

            if (now.getHours() == end.getHours() && now.getMinutes() > end.getMinutes()) {
                return true;
            }
        }

        return false;
    }


    final void refreshList() {
        // Posting queues the scroll on the UI thread, so it runs after the current
        // notifyDataSetChanged call has returned.
        listView.post(new ScrollToBottomRunnable(this));
    }

    @Override
    public void onResize(int rlHeight, int keyBoardHeight, int keyBoardHeadHeight, int displayHeight) {
        // With SOFT_INPUT_ADJUST_RESIZE, each resize of the root layout queues the same scroll as
        // after a new message.
        refreshList();
    }

    @Override
    public void onListChanged() {
        listView.post(new ListChangedRunnable(this));
    }

    @Override
    public void onResume() {
        super.onResume();

        feedbackManager.setActivityListener(this);
        // State 0 marks the screen as in front and queues an immediate poll message; onPause sends
        // 1.
        feedbackManager.notifyState(0);
    }

    @Override
    public void onPause() {
        super.onPause();

        feedbackManager.notifyState(1);
    }

    @Override
    public void onAutoReplyClick(int index) {
        try {
            // Finds the reply whose numeric index equals the clicked one. A non-numeric index,
            // null info or a null list throws, and the catch turns the click into a no-op.
            AutoReply[] ars = autoReplyInfo.getAutoreply();
            AutoReply ar = null;
            for (AutoReply item : ars) {
                if (Integer.parseInt(item.getIndex()) == index) {
                    ar = item;
                    break;
                }
            }

            if (ar != null && !TextUtils.isEmpty(ar.getReply())) {
                // 本地构造
                FeedbackMessage msg = new FeedbackMessage();
                msg.setAutoResponse(true);
                msg.setCreateTime(dateTimeFormat.format(new Date()));
                msg.setMessage(ar.getReply());

                // The reply is only shown; it is neither saved to MessageStore nor sent to the
                // server.
                messages.add(msg);
                adapter.notifyDataSetChanged();
                refreshList();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onRefresh(RefreshableView refreshView) {
        // While a load is pending, a new pull just ends the gesture; otherwise LoadMoreRunnable
        // runs after 500 ms.
        if (refreshing) {
            refreshView.finishRefresh();
        } else {
            refreshing = true;

            refreshView.postDelayed(new LoadMoreRunnable(this), 500);
        }
    }

    @Override
    public void onAction() {
        LogUtil.debug("ServiceActivity", "BitmapUtils.paths.size():" + BitmapUtils.paths.size());
        // Each path in BitmapUtils.paths becomes one picture message, with a scaled bitmap for the
        // row and the path for the upload.
        for (int i = 0; i < BitmapUtils.paths.size(); i++) {
            LogUtil.debug(getClass().getSimpleName(), "--发送图片--");
            FeedbackMessage msg = new FeedbackMessage();
            Bitmap bitmap = BitmapUtils.loadScaledBitmap(BitmapUtils.paths.get(i));
            // The index keeps the ids of pictures sent in the same millisecond apart.
            msg.setMsgId("" + System.currentTimeMillis() + i);
            msg.setMessage("发送图片");
            msg.setCreateTime(dateTimeFormat.format(new Date()));
            msg.setSendPic(true);
            msg.setIsUser(true);
            msg.setImage(bitmap);
            msg.setImageUrl(BitmapUtils.paths.get(i));
            sendPicture(msg);
        }
        // Clearing afterwards means a later onAction sends nothing unless new paths are added.
        BitmapUtils.paths.clear();
    }

    final void sendPicture(final FeedbackMessage message) {
        // 发送照片
        message.setSendStatus(0);

        // 在ListView中显示
        MessageStore.getInstance().saveMessage(message);
        if (!messages.contains(message)) {
            messages.add(message);
        }
        adapter.notifyDataSetChanged();
        refreshList();

        // The upload reads the file at imageUrl; the callback is built with the same message
        // object.
        UploadPictureRequest r = new UploadPictureRequest(message, new File(message.getImageUrl()));
        r.start(new UploadPictureCallback(this, message));

        // 清空编辑框
        editContent.setText("");
    }

    @Override
    public void onHandleItemClick(View v) {
        // The clicked view's tag is read as an index into messages.
        int itemPosition = (Integer) v.getTag();
        FeedbackMessage feedBackMessage = messages.get(itemPosition);
        // A URL that is empty or the literal text null is treated as absent. Then a message with
        // an image opens the image popup, and one with neither does nothing.
        if (!FeedbackUtil.isEmpty(feedBackMessage.getUrl())
                && !feedBackMessage.getUrl().equals("null")) {
            String url = feedBackMessage.getUrl();

            Uri uri = null;
            try {
                if (!FeedbackUtil.isEmpty(url)) {
                    uri = Uri.parse(url);
                }
            } catch (Exception e) {

            }
            // The intent carries only the parsed URI as data, so the system picks an app for it; a
            // parse failure leaves uri null and nothing starts.
            Intent it = new Intent();
            if (uri != null) {
                it.setData(uri);
                startActivity(it);
            }
            return;
        } else if (feedBackMessage.getImage() != null) {
            showImagePopup(feedBackMessage, v);
            return;
        }
    }


    private void showImagePopup(FeedbackMessage feedBackMessage, final View v) {
        if (feedBackMessage.getImage() != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View popupView = inflater.inflate(R.layout.activity_show_image_popup, null);
            final PopupWindow imagePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            ImageView iv = (ImageView) popupView.findViewById(R.id.listview_popup_show_iv);
            // A background drawable plus outside touch and focus lets a tap outside or Back close
            // the popup; a tap on the image goes to PopupDismissListener.
            imagePopup.setBackgroundDrawable(new BitmapDrawable());
            imagePopup.setOutsideTouchable(true);
            imagePopup.setFocusable(true);
            iv.setBackgroundColor(Color.WHITE);
            iv.setImageBitmap(BitmapUtils.scaleBitmap(feedBackMessage.getImage()));
            iv.setOnClickListener(new PopupDismissListener(this, imagePopup));
            imagePopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Idle and fling states set the float panel's visibility from isOffDuty; a touch scroll
        // leaves it as it is.
        switch (scrollState) {
            // 当不滚动时
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                if (isOffDuty()) {
                    floatPanel.setVisibility(View.VISIBLE);
                } else {
                    floatPanel.setVisibility(View.GONE);
                }
                break;
            // 滚动时
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                break;
            // 使用飞快滑动后
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                if (isOffDuty()) {
                    floatPanel.setVisibility(View.VISIBLE);
                } else {
                    floatPanel.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

    }

    @Override
    public void onMessagesReceived(List<FeedbackMessage> msgs) {
        LogUtil.info("count", "getMessage from onReceivedUpdateUI of serviceActivity.");
        // Expects at least one message: only the first one's status is checked, and status 2 marks
        // that id as sent in MessageStore.
        FeedbackMessage msgRet = msgs.get(0);
        if (msgRet.getSendStatus() == 2) {
            String msgId = msgRet.getMsgId();
            MessageStore.getInstance().markMessageSent(msgId);
        }
        // All received messages are appended at the end without sorting.
        messages.addAll(msgs);
        refreshList();

        adapter.notifyDataSetChanged();
        // Also ends any pull-to-refresh gesture still showing.
        refreshView.finishRefresh();
    }
}
