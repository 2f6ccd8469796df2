/* Unity Ads stand-in (an ad service, not rebuilt): a banner's size in dp. */
package com.unity3d.services.banners;

/**
 * Stores width and height without the getWidth and getHeight accessors that the Unity Ads class
 * provides.
 */
public class UnityBannerSize {
    final int mWidth;
    final int mHeight;

    public UnityBannerSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
}
