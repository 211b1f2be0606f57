// Stand-in for the LeanCloud SDK's AVCloud: calls Backend's cloud functions; callbacks run at once.
package com.avos.avoscloud;

import java.util.Map;

public class AVCloud {
    @SuppressWarnings("unchecked")
    public static <T> T callFunction(String name, Map<String, ?> params) throws AVException {
        return (T) Backend.call(name, params);
    }

    /**
     * Calls back before returning; the SDK calls back later, after its network request.
     */
    public static <T> void callFunctionInBackground(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        T result;
        try {
            result = callFunction(name, params);
        } catch (AVException e) {
            callback.done(null, e);
            return;
        }
        callback.done(result, null);
    }

    public static <T> void rpcFunctionInBackground(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        callFunctionInBackground(name, params, callback);
    }
}
