/*
 * Maps the server's answer, with keys signature, timestamp and nonce, onto the SDK's Signature;
 * peerId is sent as clientId and watchIds plays no part.
 */
package com.daltetec.com.xichuangzhu.lcim;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.Signature;
import com.avos.avoscloud.SignatureFactory;
import com.daltetec.com.xichuangzhu.utils.L;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gets the chat sign-in signature for a client id from the app's cloud function "sign". Runs on the
 * chat SDK's thread, so the call blocks. Answers null when the server refuses.
 */
public class KeepAliveSignatureFactory implements SignatureFactory {
    @Override
    public Signature createSignature(String peerId, List<String> watchIds) {
        Map<String, Object> params = new HashMap<>();
        params.put("clientId", peerId);
        try {
            // A synchronous call: it returns only when the server answers, or it throws
            // AVException.
            Map<String, Object> result = AVCloud.callFunction("sign", params);
            Signature signature = new Signature();
            signature.setSignature((String) result.get("signature"));
            // The timestamp must come back as a Long for this cast to succeed.
            signature.setTimestamp((Long) result.get("timestamp"));
            signature.setNonce((String) result.get("nonce"));
            return signature;
        } catch (AVException e) {
            // The failure is logged and answered with null; no retry happens here.
            L.e("sign--" + e);
            return null;
        }
    }
}
