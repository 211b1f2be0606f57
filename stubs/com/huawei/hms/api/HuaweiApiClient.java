// Stand-in for HMS's HuaweiApiClient (only named by the membership screen's error-resolution path).
package com.huawei.hms.api;

import android.app.Activity;

public interface HuaweiApiClient {
    boolean isConnecting();

    boolean isConnected();

    void connect(Activity activity);
}
