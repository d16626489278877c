package com.zennetra.picamera.mine.cloud.pay;

/**
 * cloud storage page actions
 */
public interface PageActions {

    /**
     * go to login page
     */
    void gotoLoginPage();

    /**
     * refresh token
     *
     * @return current token after a successful refresh, otherwise empty string
     */
    String getNewToken();

    /**
     * get app user info To carry out cloud storage services
     *
     * @return user info{@link com.zennetra.picamera.mine.cloud.dto.UserInfo}
     */
    String getUserInfo();

    /**
     * close current page
     */
    void closePage();

    /**
     * go to home page
     */
    void gotoHomePage();
}
