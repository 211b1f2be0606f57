// Stand-in for the LeanCloud SDK's AVFile: a file known by its URL.
package com.avos.avoscloud;

import java.util.Map;

public class AVFile {
    private final String url;

    /**
     * name and metaData are ignored; the SDK's AVFile keeps them.
     */
    public AVFile(String name, String url, Map<String, Object> metaData) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
