/*
 * Interface that reports bytes read so far against the response length, plus completion.
 */
package com.prirara.callback;

public interface OkHttpInterceptCallback {

    void update(long bytesRead, long responseLength, boolean done);
}
