/*
 * Loading contract for banner, rewarded and interstitial ads, each taking a context, a load
 * request and a handler for results; the banner call also takes the target view and its width and
 * height.
 */
package com.unity3d.scar.adapter.common;

import android.content.Context;

import com.unity3d.services.ads.gmascar.handlers.ScarBannerAdHandler;
import com.unity3d.services.ads.gmascar.handlers.ScarInterstitialAdHandler;
import com.unity3d.services.ads.gmascar.handlers.ScarRewardedAdHandler;
import com.unity3d.services.banners.BannerView;

public interface e_2 {
    void a(Context context, BannerView banner, p7.b_2 adLoadRequest, int width, int height, ScarBannerAdHandler scarBannerAdHandler);

    void b(Context context, p7.b_2 adLoadRequest, ScarRewardedAdHandler scarRewardedAdHandler);

    void c(Context context, p7.b_2 adLoadRequest, ScarInterstitialAdHandler scarInterstitialAdHandler);
}
