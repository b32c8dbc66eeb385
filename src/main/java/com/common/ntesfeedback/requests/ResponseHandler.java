package com.common.ntesfeedback.requests;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import plugin.feedback.BaseResponse;
import plugin.feedback.ResponseMessage;
import plugin.feedback.ResponseParser;

/**
 * Reads the whole body as UTF-8 text and leaves its meaning to parseResponse.
 */
public abstract class ResponseHandler implements ResponseParser {

    @Override
    public ResponseMessage parse(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return parseResponse(out.toString("UTF-8"));
    }

    protected abstract BaseResponse parseResponse(String responseBody);
}
