package com.ralnevel.tools.net.request.interfa;

/** Callbacks of NetRequest, all on the main thread and with the tag the request was started with. */
public interface BaseRequestListener {
    void onStart(int tag);

    /** The body of an HTTP 200 reply. */
    void onResponse(int tag, String body);

    void onError(int tag, int code, String msg);
}
