package com.ralnevel.tools.net.request.interfa;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server's {code, msg, data} reply: code 200 gives onSuccess, anything else onError with
 * that code and msg. onSuccess gets "data" when it is an object, else the whole reply (so an array
 * "data" and its sibling fields are read from it).
 */
public abstract class JsonRequestListener implements BaseRequestListener {

    public abstract void onSuccess(int tag, String msg, JSONObject data);

    @Override
    public void onResponse(int tag, String body) {
        JSONObject reply;
        try {
            reply = new JSONObject(body);
        } catch (JSONException e) {
            onError(tag, -1, "数据解析失败");
            return;
        }
        int code = reply.optInt("code", -1);
        String msg = reply.optString("msg");
        if (code != 200) {
            onError(tag, code, msg);
            return;
        }
        JSONObject data = reply.optJSONObject("data");
        onSuccess(tag, msg, data != null ? data : reply);
    }
}
