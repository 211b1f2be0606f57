// Stand-in for the LeanCloud SDK callback of this name.
package com.avos.avoscloud;

public abstract class AVMobilePhoneVerifyCallback {
    public abstract void done(AVException e);
}
