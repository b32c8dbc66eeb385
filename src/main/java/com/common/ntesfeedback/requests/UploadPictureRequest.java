/*
 * Uploads a picture. The common fields from formRequest are moved out of the body into the URL's
 * query string, and the file's bytes become the attachment, which NetworkClient posts as an
 * octet-stream body. createRequest does not read the message it keeps.
 */
package com.common.ntesfeedback.requests;

import com.common.ntesfeedback.document.FeedbackMessage;

import java.io.File;
import java.io.IOException;

import plugin.feedback.FileUtil;
import plugin.feedback.HttpRequest;
import plugin.feedback.NetworkTask;
import plugin.feedback.ResponseParser;
import plugin.feedback.SendResponseHandler;

/**
 * Posts a picture file as the body, with the usual params in the query string; the server answers
 * "1|id".
 */
public class UploadPictureRequest extends NetworkTask {

    private final FeedbackMessage message;
    private final File file;

    public UploadPictureRequest(FeedbackMessage message, File file) {
        this.message = message;
        this.file = file;
    }

    @Override
    protected HttpRequest createRequest() {
        HttpRequest request = OnlineStatusRequest.formRequest("/upload");
        // formRequest returns null when no server URL is set, and that null is passed on before
        // the subject is touched.
        if (request == null) {
            return null;
        }
        // Moving the fields into the URL frees the body for the picture. For example, subject S
        // and content product=a&account=b&channel=c become S?product=a&account=b&channel=c.
        request.setSubject(request.getSubject() + "?" + request.getContent());
        request.setContent(null);
        byte[] bytes;
        try {
            // The whole file is read into memory before the request is built.
            bytes = FileUtil.readFile(file.getPath());
        } catch (IOException e) {
            e.printStackTrace();
            // The server refuses an empty picture, so the message ends as failed.
            bytes = new byte[0];
        }
        request.setAttachment(bytes);
        return request;
    }

    @Override
    protected ResponseParser createParser() {
        return new SendResponseHandler();
    }
}
