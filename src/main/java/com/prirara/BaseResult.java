/*
 * Generic response envelope of a string code, a message and typed data; HttpManager treats "200"
 * as success.
 */
package com.prirara;

public class BaseResult<T> {

    private String code;
    private String msg;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
