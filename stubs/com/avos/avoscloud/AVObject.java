// Stand-in for the LeanCloud SDK's AVObject: a client copy of a row of Backend's users table.
package com.avos.avoscloud;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AVObject {
    final Map<String, Object> data = new HashMap<>();

    void load(Map<String, Object> row) {
        data.clear();
        data.putAll(row);
        data.remove("password");
    }

    public String getObjectId() {
        return (String) data.get("objectId");
    }

    public void put(String key, Object value) {
        data.put(key, value);
    }

    public Object get(String key) {
        return data.get(key);
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(data.get(key));
    }

    public Date getDate(String key) {
        return (Date) data.get(key);
    }

    public AVFile getAVFile(String key) {
        return (AVFile) data.get(key);
    }

    /**
     * Copies every field to the row and reports success at once; the SDK saves over the network
     * and calls back later.
     */
    public void saveInBackground(SaveCallback callback) {
        Backend.users.get(getObjectId()).putAll(data);
        callback.done(null);
    }

    public void fetchInBackground(GetCallback<AVObject> callback) {
        load(Backend.users.get(getObjectId()));
        callback.done(this, null);
    }

    public void refreshInBackground(RefreshCallback<AVObject> callback) {
        load(Backend.users.get(getObjectId()));
        callback.done(this, null);
    }
}
