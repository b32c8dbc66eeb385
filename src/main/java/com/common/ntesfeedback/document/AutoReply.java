/*
 * Plain holder for one FAQ entry; it has getters only, so its fields are set from the JSON config
 * by reflection.
 */
package com.common.ntesfeedback.document;

/**
 * One FAQ entry of the auto-reply config: the question shown and the answer added when it is tapped.
 */
public class AutoReply {
    private String index;
    private String question;
    private String reply;

    public String getIndex() {
        return index;
    }

    public String getQuestion() {
        return question;
    }

    public String getReply() {
        return reply;
    }
}
