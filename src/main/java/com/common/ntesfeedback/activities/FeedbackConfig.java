/*
 * Holds feedback settings for the whole process: product name, platform, account, secret, channel,
 * hotline number, status, debug flag and two timeouts. Both constructors are private, so
 * getInstance is the only way to get one, and every caller shares the instance it builds. A setter
 * therefore changes what all readers see.
 */
package com.common.ntesfeedback.activities;

import android.content.Context;

import com.common.ntesfeedback.document.AutoReplyInfo;

public class FeedbackConfig {
	private static FeedbackConfig instance = null;
	private static Object lock = new Object();
	private Context context;
	private String productName; // 产品名称
	private String platform; // 运行平台
	private String account; // 账户名
	private String secret; // 账户密码
	private String channel; // 渠道
	private String telephone; // 服务热线
	private int status;
	private boolean debug;

	/**
	 * Both are in milliseconds, 10,000 and 120,000 by default; FeedbackManager waits longTimeout
	 * before the next poll while the app is in the background.
	 */
	public long requestTimeout;
	public long longTimeout;

	private AutoReplyInfo autoReply = null;

	private FeedbackConfig() {
		requestTimeout = 10 * 1000;
		longTimeout = 120 * 1000;

		productName = "huoche";
		platform = "android";
		account = null;
		secret = null;
		channel = "3";
		telephone = "0000-00000000";
		status = 0;
		debug = false;
	}

	private FeedbackConfig(Context context) {
		this();
		this.context = context;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * 根据Context获得FeedbackConfig的单例
	 */
	public static FeedbackConfig getInstance(Context context) {
		// The unlocked check serves calls after creation; the second check under the lock stops
		// two first callers from building two instances. Only the first call's Context is kept.
		if (instance != null) {
			return instance;
		}

		synchronized (lock) {
			if (instance == null) {
				instance = new FeedbackConfig(context);
			}
		}

		return instance;
	}

	protected String getProductName() {
		return productName;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getSecret() {
		return secret;
	}

	protected boolean isDebug() {
		return debug;
	}

	public String getChannel() {
		return channel;
	}

}
