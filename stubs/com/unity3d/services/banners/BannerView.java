/* Unity Ads stand-in (an ad service, not rebuilt): a grey box of the banner's size whose load() reports it loaded. */
package com.unity3d.services.banners;

import android.app.Activity;
import android.graphics.Color;
import android.view.*;

public class BannerView extends View {
    private final String mPlacementId;
    private IListener mListener;

    public interface IListener {
        void onBannerLoaded(BannerView bannerAdView);

        void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo);

        void onBannerClick(BannerView bannerAdView);

        void onBannerLeftApplication(BannerView bannerAdView);
    }

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        mPlacementId = placementId;
        float density = activity.getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams((int) (size.mWidth * density), (int) (size.mHeight * density)));
        setBackgroundColor(Color.LTGRAY);
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    public void setListener(IListener listener) {
        mListener = listener;
    }

    /**
     * Reports loaded at once without fetching anything, whereas a real Unity banner loads
     * asynchronously and may report failure.
     */
    public void load() {
        if (mListener != null) {
            mListener.onBannerLoaded(this);
        }
    }
}
