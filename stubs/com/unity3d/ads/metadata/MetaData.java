/* Unity Ads stand-in (an ad service, not rebuilt): there is nowhere to send what is set. */
package com.unity3d.ads.metadata;

import android.content.Context;

public class MetaData {
    public MetaData(Context context) {
    }

    public void set(String key, Object value) {
    }

    public void commit() {
    }
}
