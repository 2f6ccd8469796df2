/* Unity Ads stand-in (an ad service, not rebuilt): keeps what is set; commit has nowhere to send it. */
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MetaData {
    private final Map<String, Object> mValues = new HashMap<>();

    public MetaData(Context context) {
    }

    public void set(String key, Object value) {
        mValues.put(key, value);
    }

    public void commit() {
    }
}
