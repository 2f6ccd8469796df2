/* Unity Ads stand-in (an ad service, not rebuilt). */
package com.unity3d.services.banners;

public class BannerErrorInfo {
    public String errorCode;
    public String errorMessage;
}
