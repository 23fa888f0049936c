/*
 * Carries a server's non-success code, its message and the whole parsed response, so an error
 * handler can also read returned data.
 */
package com.prirara;

/**
 * Thrown from the Rx chain in HttpManager, so it is unchecked.
 */
public class ServerErrorException extends RuntimeException {

    private final String code;
    private final String reason;
    private final Object rawResult;

    public ServerErrorException(String code, String reason, Object rawResult) {
        // getMessage therefore returns the same text as getReason.
        super(reason);
        this.code = code;
        this.reason = reason;
        this.rawResult = rawResult;
    }

    public String getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }

    public Object getRawResult() {
        return rawResult;
    }
}
