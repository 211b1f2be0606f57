// Stand-in for the LeanCloud chat SDK's client: opening asks the signature factory and checks the
// signature as the chat server would.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.Backend;
import com.avos.avoscloud.Signature;
import com.avos.avoscloud.SignatureFactory;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;

import java.util.ArrayList;

public class AVIMClient {
    private static SignatureFactory signatureFactory;
    private final String clientId;

    private AVIMClient(String clientId) {
        this.clientId = clientId;
    }

    public static void setSignatureFactory(SignatureFactory factory) {
        signatureFactory = factory;
    }

    public static AVIMClient getInstance(String clientId) {
        // A new client comes back on every call here, while LeanCloud's getInstance gives the same
        // client for the same clientId.
        return new AVIMClient(clientId);
    }

    public void open(AVIMClientCallback callback) {
        Signature s = signatureFactory == null ? null : signatureFactory.createSignature(clientId, new ArrayList<String>());
        if (s == null || !Backend.sign(clientId, s.getTimestamp(), s.getNonce()).equals(s.getSignature())) {
            callback.done(this, new AVIMException(4102, "Signature verification failed."));
            return;
        }
        callback.done(this, null);
    }
}
