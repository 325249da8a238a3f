package com.ralnevel.tools.net.request.interfa;

/** Callbacks of UploadRequest, all on the main thread; onSuccess gets the raw reply body. */
public interface LoadListener {
    void onStart(int tag);

    void onSuccess(int tag, String msg, String body);

    void onError(int tag, int code, String msg);

    void onLoading(long total, long current);
}
