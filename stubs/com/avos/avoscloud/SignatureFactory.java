// Stand-in for the LeanCloud SDK's SignatureFactory: the chat client asks it before opening.
package com.avos.avoscloud;

import java.util.List;

public interface SignatureFactory {
    Signature createSignature(String peerId, List<String> watchIds);
}
