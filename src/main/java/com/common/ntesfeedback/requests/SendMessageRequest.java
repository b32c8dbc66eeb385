/*
 * Sends one text message. createRequest form-encodes the message text under msg together with the
 * common fields, and SendResponseHandler parses the reply. Only the text goes to the server; the
 * message's other fields are not sent.
 */
package com.common.ntesfeedback.requests;

import com.common.ntesfeedback.document.FeedbackMessage;

import plugin.feedback.HttpRequest;
import plugin.feedback.NetworkTask;
import plugin.feedback.ResponseParser;
import plugin.feedback.SendResponseHandler;

/**
 * Posts the user's text; the server answers "1|id".
 */
public class SendMessageRequest extends NetworkTask {

    private final FeedbackMessage message;

    public SendMessageRequest(FeedbackMessage message) {
        this.message = message;
    }

    @Override
    protected HttpRequest createRequest() {
        return OnlineStatusRequest.formRequest("/send", "msg", message.getMessage());
    }

    @Override
    protected ResponseParser createParser() {
        return new SendResponseHandler();
    }
}
