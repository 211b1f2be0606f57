// Stand-in for the LeanCloud SDK callback of this name.
package com.avos.avoscloud;

public abstract class SaveCallback {
    public abstract void done(AVException e);
}
