/*
 * Immutable pair of an untyped payload and an int type; a receiver switches on the type, then
 * casts the data.
 */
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
