/*
 * Holds the fields of a send or upload reply on top of BaseResponse's retcode and data: a code,
 * the id the server gave the message, and a network-diagnosis flag. It only has getters and
 * setters and does no parsing itself.
 */
package com.common.ntesfeedback.response;

import plugin.feedback.BaseResponse;

/**
 * The server's answer to a sent text or picture ("1|id" on success).
 */
public class FeedbackSendResponse extends BaseResponse {
    private String code;
    private String msgId;
    private boolean needNetDiagno;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public boolean isNeedNetDiagno() {
        return needNetDiagno;
    }

    public void setNeedNetDiagno(boolean needNetDiagno) {
        this.needNetDiagno = needNetDiagno;
    }
}
