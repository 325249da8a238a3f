package com.ralnevel.craftsman.modules.receiver;

/**
 * EventBus event between a list and its screen: what happened, and two positions.
 */
public class TabUIEvent {
    private final String msg;
    private final int position;
    private final int staffAnswers;

    public TabUIEvent(String msg, int position, int staffAnswers) {
        this.msg = msg;
        this.position = position;
        this.staffAnswers = staffAnswers;
    }

    public String getMsg() {
        return msg;
    }

    public int getPosition() {
        return position;
    }

    public int getStaffAnswers() {
        return staffAnswers;
    }
}
