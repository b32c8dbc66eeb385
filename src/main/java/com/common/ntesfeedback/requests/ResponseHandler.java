/*
 * Base parser for the JSON requests. parse reads the entire stream into memory, decodes it as
 * UTF-8 and hands the text to the subclass's parseResponse, whose BaseResponse becomes the result.
 */
package com.common.ntesfeedback.requests;

import java.io.IOException;
import java.io.InputStream;

import plugin.feedback.BaseResponse;
import plugin.feedback.FileUtil;
import plugin.feedback.ResponseMessage;
import plugin.feedback.ResponseParser;

/**
 * Reads the whole body as UTF-8 text and leaves its meaning to parseResponse.
 */
public abstract class ResponseHandler implements ResponseParser {

    @Override
    public ResponseMessage parse(InputStream in) throws IOException {
        // readAll reads the stream to its end but does not close it.
        return parseResponse(new String(FileUtil.readAll(in), "UTF-8"));
    }

    protected abstract BaseResponse parseResponse(String responseBody);
}
