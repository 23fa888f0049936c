// Stand-in for the missing com.dallavan.app.utils.EventMessage, written from its callers (EventBus
// messages: 1 = switch to tab 1, 10 = location picked, 50 = refresh the shop list).
package com.dallavan.app.utils;

public class EventMessage {
    private Object data;
    private int messageType;

    public EventMessage(Object data, int messageType) {
        this.data = data;
        this.messageType = messageType;
    }

    public Object getData() {
        return data;
    }

    public int getMessageType() {
        return messageType;
    }
}
