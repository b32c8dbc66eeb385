/*
 * Data holder for the FAQ list and the duty status. The local config fills it, and
 * OnlineStatusCallback overwrites ifOnline and any non-empty float texts from the server.
 */
package com.common.ntesfeedback.document;

/**
 * The FAQ config (cywt_N.json) and the server's on/off-duty status.
 */
public class AutoReplyInfo {
    /**
     * FAQ entries in config order; with no setter, only JSON fills it.
     */
    private AutoReply[] autoreply;
    // 1 on duty, 0 off duty, -1 not known yet
    private int ifOnline = -1;
    /**
     * Empty server values leave these as the local config set them.
     */
    private String floatMessage;
    /**
     * Both texts may stay null when neither the config nor the server supplies them.
     */
    private String floatMessageOff;

    public AutoReply[] getAutoreply() {
        return autoreply;
    }

    public int getIfOnline() {
        return ifOnline;
    }

    public void setIfOnline(int ifOnline) {
        this.ifOnline = ifOnline;
    }

    public String getFloatMessage() {
        return floatMessage;
    }

    public void setFloatMessage(String floatMessage) {
        this.floatMessage = floatMessage;
    }

    public String getFloatMessageOff() {
        return floatMessageOff;
    }

    public void setFloatMessageOff(String floatMessageOff) {
        this.floatMessageOff = floatMessageOff;
    }
}
