/*
 * Interface for receiving progress counts, start, completion, errors and individual items.
 */
package com.prirara.callback;

/**
* 上传，下载时的进度回调
*/
public interface HttpProgressCallback<T> {

    void updateProgress(long progress, long total);

    void onStart();

    void onComplete();

    void onError(Throwable e);

    void onNext(T t);
}
