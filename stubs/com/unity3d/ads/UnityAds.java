/* Unity Ads stand-in (an ad service, not rebuilt): initialization completes, every placement
 * loads, show only logs. */
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class UnityAds {
    public enum UnityAdsInitializationError { INTERNAL_ERROR }

    public enum UnityAdsLoadError { INTERNAL_ERROR }

    /**
     * Completes at once, ignoring gameId and testMode; Unity Ads initializes asynchronously
     * instead.
     */
    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        listener.onInitializationComplete();
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        listener.onUnityAdsAdLoaded(placementId);
    }

    public static void show(Activity activity, String placementId, UnityAdsShowOptions options, Object showListener) {
        Log.i("UnityAds", "show " + placementId);
    }
}
