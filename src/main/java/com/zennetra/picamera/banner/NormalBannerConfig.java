/*
 * Per-screen banner slots from the normalBannerConfig object. The accessors drop the B1 suffix of
 * the JSON keys, and any slot missing from the JSON stays null.
 */
package com.zennetra.picamera.banner;

import com.google.gson.annotations.SerializedName;

public class NormalBannerConfig {

    @SerializedName("myPageB1")
    private BannerPage myPageB1;

    @SerializedName("homePageB1")
    private BannerPage homePageB1;

    @SerializedName("buyPageB1")
    private BannerPage buyPageB1;

    public BannerPage getBuyPage() {
        return buyPageB1;
    }

    public BannerPage getHomePage() {
        return homePageB1;
    }

    public BannerPage getMyPage() {
        return myPageB1;
    }

    public void setBuyPage(BannerPage buyPageB1) {
        this.buyPageB1 = buyPageB1;
    }

    public void setHomePage(BannerPage homePageB1) {
        this.homePageB1 = homePageB1;
    }

    public void setMyPage(BannerPage myPageB1) {
        this.myPageB1 = myPageB1;
    }
}
