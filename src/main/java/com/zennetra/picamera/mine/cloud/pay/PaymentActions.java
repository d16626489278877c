package com.zennetra.picamera.mine.cloud.pay;

/**
 * payment actions for order
 */
public interface PaymentActions {

    /**
     * request Ali renewal auth info to web
     *
     * @param authInfo auth info
     */
    void aliRenewalAuth(String authInfo);

    /**
     * request ali pay info to web
     *
     * @param payInfo ali pay info
     */
    void requestAliPay(String payInfo);

    /**
     * request wechat pay to web
     */

    void requestWechatPay(String appId,
                          String partnerId,
                          String prepayId,
                          String nonceStr,
                          String timestamp,
                          String packageValue,
                          String sign,
                          String extData);

    /**
     * wechat pre entrust
     *
     * @param wechatPreEntrust pre entrust info
     */
    void wechatPreEntrust(String wechatPreEntrust);

}
