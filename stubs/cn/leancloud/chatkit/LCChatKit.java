// Stand-in for LeanCloud's ChatKit: opens the chat client and remembers who is signed in to chat.
package cn.leancloud.chatkit;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;

public class LCChatKit {
    private static final LCChatKit instance = new LCChatKit();
    private String currentUserId;

    public static LCChatKit getInstance() {
        return instance;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void open(final String userId, final AVIMClientCallback callback) {
        AVIMClient.getInstance(userId).open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
                currentUserId = e == null ? userId : null;
                callback.done(client, e);
            }
        });
    }
}
