/* Unity Ads stand-in (an ad service, not rebuilt). */
package com.unity3d.ads;

public class UnityAdsShowOptions {
}
