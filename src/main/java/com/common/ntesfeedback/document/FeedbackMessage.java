/*
 * Holds one chat row for storage, the network and the list: its text or picture fields, who sent
 * it, its time and send state, and FAQ questions on auto-response rows.
 */
package com.common.ntesfeedback.document;

import android.graphics.Bitmap;

/**
 * One chat message, from the user or a reply. Gson maps the fields by name; the bitmap stays local.
 */
public class FeedbackMessage {
    /**
     * The id MessageStore.markMessageSent uses to find the stored message.
     */
    private String msgId;
    private String message;
    // "yyyy-MM-dd HH:mm:ss"
    private String createTime;
    /**
     * Decides the row's side; HostExample prints it as [me] or [service].
     */
    private boolean isUser;
    private String imageUrl;
    private String url;
    // 0 sending, 1 failed, 2 sent
    private int sendStatus;
    /**
     * Public and set for rows built on screen; LoadMoreRunnable skips these when finding the
     * oldest stored message. It is not transient, so it is serialized with the rest.
     */
    public boolean isAutoResponse;
    /**
     * Set on auto-response rows to list FAQ questions and null elsewhere, so readers must check
     * for null.
     */
    private AutoReply[] autoResponseQuestions;
    private boolean sendPic;
    /**
     * transient keeps the bitmap out of Gson's JSON, so it is null on any message read back and
     * has to be loaded again.
     */
    private transient Bitmap image;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public boolean getIsUser() {
        return isUser;
    }

    public void setIsUser(boolean isUser) {
        this.isUser = isUser;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    /**
     * Codes as in the field comment; SendMessageCallback sets 1 or 2.
     */
    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    /**
     * Sets the public isAutoResponse field, which has no getter and is read directly.
     */
    public void setAutoResponse(boolean autoResponse) {
        isAutoResponse = autoResponse;
    }

    public AutoReply[] getAutoResponseQuestions() {
        return autoResponseQuestions;
    }

    public void setAutoResponseQuestions(AutoReply[] autoResponseQuestions) {
        this.autoResponseQuestions = autoResponseQuestions;
    }

    public boolean isSendPic() {
        return sendPic;
    }

    public void setSendPic(boolean sendPic) {
        this.sendPic = sendPic;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}
