/*
 * Checks two screens: the cloud store's web page with its JavaScript payment bridge, and About
 * with its version row and privacy link. The store is opened through
 * CloudMarketActivity.startHomePage from an About screen. The WebView is then read back through
 * its Robolectric shadow to see which URLs it loaded. Each payment call on the bridge is expected
 * to answer the page with a javascript: URL whose JSON reports failure.
 */
package com.zennetra.picamera.mine;

import static com.zennetra.picamera.login.AccountKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.mine.cloud.pay.WebJsBridge;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The web store's payment bridge answers unpaid; About opens its policy pages. */
@RunWith(RobolectricTestRunner.class)
public class StoreAndAboutTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }

    @BeforeClass
    public static void start() throws Exception {
        startCloud();
    }

    @Test
    public void storePaymentAnswersUnpaid() throws Exception {
        signIn("13800000501");
        CloudMarketActivity.startHomePage(Robolectric.buildActivity(AboutActivity.class).setup().get());
        CloudMarketActivity store = Robolectric.buildActivity(CloudMarketActivity.class, next("CloudMarketActivity")).setup().get();
        // The WebView is reached by position as the first child of the service layout, not by an
        // id.
        WebView web = (WebView) ((android.view.ViewGroup) store.findViewById(R.id.ll_mine_cloud_service_layout)).getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/webapp/#/"));
        // The bridge is the object registered under the name "android", the name page scripts call
        // it by.
        WebJsBridge bridge = (WebJsBridge) shadowOf(web).getJavascriptInterface("android");
        // The payment fields are arbitrary strings; the answer is read from the next
        // javascript:payCallback URL loaded.
        bridge.requestWechatPay("app", "partner", "prepay", "nonce", "1", "Sign=WXPay", "sign", "");
        runUntil(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:payCallback"));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"resultType\":\"failure\""));
        bridge.requestAliPay("order");
        // The Alipay answer is recognised by "alipay" appearing in the loaded URL, and it also has
        // to report failure.
        runUntil(() -> shadowOf(web).getLastLoadedUrl().contains("alipay"));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"resultType\":\"failure\""));
    }

    @Test
    public void aboutOpensPolicyAndVersionTapAsksNothingInThisBuild() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.view_version_number).performClick();
        // A condition that never holds keeps runUntil polling for its full span, which gives any
        // delayed toast time to appear.
        runUntil(() -> false);
        assertEquals(null, ShadowToast.getLatestToast()); // the overseas build has no store check
        about.findViewById(R.id.view_privacy_agreement).performClick();
        Intent policy = next("ProtocolActivity");
        assertNotNull(policy);
        // Building the policy screen from the intent checks only that its setup does not throw.
        Robolectric.buildActivity(ProtocolActivity.class, policy).setup();
    }
}
