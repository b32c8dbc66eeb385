/*
 * Process-wide coordinator for the feedback screen. init loads the core, the config and a stored
 * flag once, and a Handler drives message polling. notifyState queues an immediate what-1 message,
 * and stopPolling clears the handler's queue. pollMessages either queues the next what-1 message
 * after config.longTimeout, or sends a PollMessagesRequest keyed on the newest staff reply. The
 * account, product, channel and session getters pass through to FeedbackConfig or FeedbackCore, so
 * init must have run first.
 */
package com.common.ntesfeedback.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.common.ntesfeedback.document.FeedbackMessage;
import com.common.ntesfeedback.requests.PollMessagesRequest;
import com.common.ntesfeedback.sendpicture.ActionCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import plugin.feedback.FeedbackCore;
import plugin.feedback.MessageStore;

public class FeedbackManager {

	private FeedbackManager() {

	}

	private static FeedbackManager INSTANCE = new FeedbackManager();
	private static Object LOCK = new Object();
	/**
	 * Weak, so the singleton does not keep the Context alive; pollMessages treats a cleared
	 * reference like an app in the background.
	 */
	WeakReference<Context> contextRef;
	
	FeedbackConfig config = null;
	MessageListener activityListener = null;
	/**
	 * Written by setActivityListener; ServiceActivity passes itself in onResume and null in
	 * onDestroy.
	 */
	MessageListener pendingListener = null;
	private ActionCallback pictureSender = null;

	// onResume时为0，onPause时为1
	int state = 0;
	// Set by stopPolling, so a poll under way then schedules no next one.
	boolean pollingStopped = false;

	private HashMap<String, String> extras = null;

	private String userKey = null;
	private String userName = null;

	private boolean firstMsgSet = false;
	SharedPreferences preferences;

	// 轮询消息，仅在应用处于前台时发送请求
	Handler handler = new PollHandler(this);

	public void init(Context context) {
		// Only the first call does any work, because contextRef is non-null after it; later
		// contexts are ignored.
		if (contextRef == null) {
			contextRef = new WeakReference<Context>(context);

			FeedbackCore.getInstance().initialize(context);
			config = FeedbackConfig.getInstance(context);
			loadPreferences(context);
		}
	}

	private void loadPreferences(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		firstMsgSet = preferences.getBoolean(
				"sp_key_mm_first_msg_set", false);
	}

	public boolean isFirstMsgSet() {
		return firstMsgSet;
	}

	public void setFirstMsgSet(boolean firstMsgSet) {
		this.firstMsgSet = firstMsgSet;
		// Requires init first, since preferences is set by loadPreferences; commit writes the
		// value to storage before returning.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("sp_key_mm_first_msg_set", firstMsgSet);
		editor.commit();
	}

	public static FeedbackManager getInstance() {
		return INSTANCE;
	}

	public FeedbackConfig getConfig() {
		return config;
	}

	public MessageListener getActivityListener() {
		return activityListener;
	}

	protected void setActivityListener(MessageListener listener) {
		pendingListener = listener;
	}

	public void notifyState(int state) {
		this.state = state;
		pollingStopped = false;

		// Removing first leaves exactly one what-1 message queued, however often onResume and
		// onPause fire. Clearing pollingStopped undoes stopPolling.
		handler.removeMessages(1);
		handler.sendEmptyMessage(1);
	}

	public boolean isAppForeground(Context context) {
		try {
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Asks for up to 10 running tasks and compares only the first task's top activity
			// package with this app's; an empty list or any exception counts as background.
			List<ActivityManager.RunningTaskInfo> appProcesses = activityManager
					.getRunningTasks(10);
			if (appProcesses == null || appProcesses.isEmpty()) {
				return false;
			} else {
				String currentPkg = appProcesses.get(0).topActivity
						.getPackageName();
				if (context.getPackageName().equals(currentPkg)) {
					return true;
				}
			}
		} catch (Exception ex) {

		}

		return false;
	}

	final void pollMessages() {
		Context context = (contextRef == null ? null : contextRef.get());
		// With no live context or the app in the background, no request is sent, and the next
		// what-1 message waits longTimeout, 120,000 ms by default.
		if (context == null || !isAppForeground(context)) {
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, config.longTimeout);
			return;
		}

		FeedbackMessage lastMsg = findLastReply();
		// The newest staff reply's id goes into the request; with no such reply the request is
		// built without an id.
		PollMessagesRequest r = (lastMsg != null ? new PollMessagesRequest(lastMsg.getMsgId()) : new PollMessagesRequest());
		r.start(new PollCallback(this));
	}

	private FeedbackMessage findLastReply() {
		ArrayList<FeedbackMessage> lastMsgs = MessageStore.getInstance().getAllMessages();
		// Sorts the list from MessageStore in place, then walks from the end, so the last entry in
		// that order that is neither the user's nor an auto response wins. An empty or user-only
		// store gives null.
		Collections.sort(lastMsgs, new LastReplyComparator(this));
		for (int i = lastMsgs.size() - 1; i >= 0; i--) {
			FeedbackMessage item = lastMsgs.get(i);
			if (!item.getIsUser() && !item.isAutoResponse) {
				return item;
			}
		}
		return null;
	}

	/**
	 * 添加发送图片的监听
	 */
	public void setPictureSender(ActionCallback s) {
		pictureSender = s;
	}

	/**
	 * 发送照片
	 */
	public void sendPictures() {
		// Needs setPictureSender first; ServiceActivity registers itself in onCreate, so this runs
		// its onAction.
		pictureSender.onAction();
	}

	public void stopPolling() {
		setState(1);
		pollingStopped = true;

		// Passing null removes every queued callback and message, not only what 1, so no delayed
		// poll fires after this.
		handler.removeCallbacksAndMessages(null);
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getAccount() {
		return config.getAccount();
	}

	public FeedbackManager setAccount(String accountName) {
		config.setAccount(accountName);
		return INSTANCE;
	}

	public String getSecret() {
		return config.getSecret();
	}

	public String getProductName() {
		return config.getProductName();
	}

	public String getChannel() {
		return config.getChannel();
	}

	public String getUserKey() {
		return userKey;
	}

	public HashMap<String, String> getUserName() {
		return extras;
	}

	public String getSessionId() {
		return FeedbackCore.getInstance().getSessionId();
	}

	public boolean isDebug() {
		return config.isDebug();
	}

	public void setSessionId(String sessionId) {
		FeedbackCore.getInstance().setSessionId(sessionId);
	}

}
