/*
 * Builds and parses the status request. It also holds formRequest, the builder that every feedback
 * request in this package uses. createRequest sends the common fields to the status path, and the
 * parser turns the JSON body into an AutoReplyInfo inside a BaseResponse. formRequest reads the
 * server URL from UserInfoStore and the product, account and channel from FeedbackManager, so both
 * must be set up before any task runs.
 */
package com.common.ntesfeedback.requests;

import android.net.Uri;

import com.common.ntesfeedback.activities.FeedbackManager;
import com.common.ntesfeedback.document.AutoReplyInfo;
import com.common.ntesfeedback.json.JsonSerializer;

import plugin.feedback.BaseResponse;
import plugin.feedback.FeedbackUtil;
import plugin.feedback.HttpRequest;
import plugin.feedback.NetworkTask;
import plugin.feedback.ResponseParser;
import plugin.feedback.UserInfoStore;

/**
 * Asks the server whether an agent is on duty; the answer is an AutoReplyInfo with ifOnline set.
 */
public class OnlineStatusRequest extends NetworkTask {

    @Override
    protected HttpRequest createRequest() {
        return formRequest("/status");
    }

    @Override
    protected ResponseParser createParser() {
        return new ResponseHandler() {
            @Override
            protected BaseResponse parseResponse(String responseBody) {
                BaseResponse response = new BaseResponse();
                // Retcode 200 is set whatever deserialize returns; this parser never sets any
                // other code.
                response.setRetcode(200);
                response.setData(JsonSerializer.getInstance().deserialize(responseBody,
                        AutoReplyInfo.class));
                return response;
            }
        };
    }

    /**
     * The request every feedback call makes: server URL plus path, with product, account and
     * channel and then the given name/value pairs form-encoded as content. Null when no server
     * URL is set.
     */
    static HttpRequest formRequest(String path, String... nameValues) {
        String serverUrl = UserInfoStore.getInstance().getServerUrl();
        if (FeedbackUtil.isEmpty(serverUrl)) {
            // A missing server URL gives null instead of an exception, so callers that change the
            // request, like UploadPictureRequest, check for null first.
            return null;
        }
        FeedbackManager manager = FeedbackManager.getInstance();
        // formatText turns null into an empty string and trims, so the product, account and
        // channel keys are always sent, even when empty.
        Uri.Builder params = new Uri.Builder()
                .appendQueryParameter("product", FeedbackUtil.formatText(manager.getProductName()))
                .appendQueryParameter("account", FeedbackUtil.formatText(manager.getAccount()))
                .appendQueryParameter("channel", FeedbackUtil.formatText(manager.getChannel()));
        // Pairs are read two at a time and an odd trailing name is dropped; for example ("a", "1",
        // "b") appends only a=1.
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            params.appendQueryParameter(nameValues[i], nameValues[i + 1]);
        }
        HttpRequest request = new HttpRequest();
        request.setSubject(serverUrl + path);
        // The encoded query becomes the body, so NetworkClient sends it as a form-encoded POST
        // unless an attachment replaces it.
        request.setContent(params.build().getEncodedQuery());
        return request;
    }
}
