// Stand-in for the LeanCloud SDK callback of this name.
package com.avos.avoscloud;

public abstract class RefreshCallback<T extends AVObject> {
    public abstract void done(T object, AVException e);
}
