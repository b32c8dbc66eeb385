/*
 * Fetches the server's replies through formRequest and returns them as a mutable list of
 * FeedbackMessage inside a BaseResponse with retcode 200. The no-argument constructor passes an
 * empty id, which is still sent as an empty lastMsgId parameter.
 */
package com.common.ntesfeedback.requests;

import com.common.ntesfeedback.document.FeedbackMessage;
import com.common.ntesfeedback.json.JsonSerializer;

import java.util.ArrayList;
import java.util.Arrays;

import plugin.feedback.BaseResponse;
import plugin.feedback.HttpRequest;
import plugin.feedback.NetworkTask;
import plugin.feedback.ResponseParser;

/**
 * Fetches the replies after lastMsgId (all of them when there is none), oldest first.
 */
public class PollMessagesRequest extends NetworkTask {

    /**
     * Sent as the lastMsgId form field; an empty value is sent as it is rather than being left
     * out.
     */
    private final String lastMsgId;

    public PollMessagesRequest() {
        this("");
    }

    public PollMessagesRequest(String lastMsgId) {
        this.lastMsgId = lastMsgId;
    }

    @Override
    protected HttpRequest createRequest() {
        return OnlineStatusRequest.formRequest("/poll", "lastMsgId", lastMsgId);
    }

    @Override
    protected ResponseParser createParser() {
        return new ResponseHandler() {
            @Override
            protected BaseResponse parseResponse(String responseBody) {
                FeedbackMessage[] replies = JsonSerializer.getInstance().deserialize(responseBody,
                        FeedbackMessage[].class);
                BaseResponse response = new BaseResponse();
                response.setRetcode(200);
                // Arrays.asList gives a fixed-size view, so the list is copied into an ArrayList
                // that callers can add to or remove from.
                response.setData(new ArrayList<FeedbackMessage>(Arrays.asList(replies)));
                return response;
            }
        };
    }
}
