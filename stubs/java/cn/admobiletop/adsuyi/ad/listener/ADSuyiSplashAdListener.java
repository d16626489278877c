// Stand-in for the ADSuyi ad SDK's splash ad listener.
package cn.admobiletop.adsuyi.ad.listener;

import cn.admobiletop.adsuyi.ad.data.ADSuyiAdInfo;
import cn.admobiletop.adsuyi.ad.error.ADSuyiError;

public interface ADSuyiSplashAdListener {
    void onAdReceive(ADSuyiAdInfo info);

    void onAdFailed(ADSuyiError error);

    void onAdClose(ADSuyiAdInfo info);

    void onADTick(long millisLeft);

    void onAdExpose(ADSuyiAdInfo info);

    void onAdClick(ADSuyiAdInfo info);

    void onAdSkip(ADSuyiAdInfo info);
}
