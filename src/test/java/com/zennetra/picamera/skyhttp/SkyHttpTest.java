/*
 * Checks two pieces of the HTTP layer against a cloud started for the class: the OTA base URL and
 * upgrade check through a Retrofit API, and the network interceptor that sets the Authorization
 * header.
 */
package com.zennetra.picamera.skyhttp;

import static org.junit.Assert.assertEquals;

import com.zennetra.picamera.ServerConfig;
import com.zennetra.picamera.login.AccountKit;
import com.zennetra.picamera.skyhttp.api.UpgradeApi;
import com.zennetra.picamera.skyhttp.interceptor.SkyAuthorizationInterceptor;
import com.zennetra.picamera.skyhttp.model.UpgradeResponse;

import android.util.Base64;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.Cloud;
import standin.cloud.SkyPaths;

@RunWith(RobolectricTestRunner.class)
public class SkyHttpTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }

    /**
     * Held for the whole class so tests can reach its URL and add packages to it.
     */
    private static Cloud cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = AccountKit.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        AccountKit.stopCloud();
    }

    /** The OTA host comes from the cloud setting; a device is up to date until a newer package is out. */
    @Test
    public void otaCheckOffersOnlyANewerPackage() {
        // The OTA setting resolves to the test cloud's own URL, so the API below talks to it.
        String base = SkyHttpConstants.resolve(ServerConfig.OTA_URL);
        assertEquals(cloud.url(), base);
        UpgradeApi api = new Retrofit.Builder().baseUrl(base)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(UpgradeApi.class);
        // The check's parameter is the device type and version as JSON, Base64-encoded.
        String param = Base64.encodeToString(
                "{\"devicetype\":\"IPC\",\"version\":\"1.2.9\"}".getBytes(), Base64.DEFAULT);

        // Code 1 means nothing newer is on offer for IPC 1.2.9.
        assertEquals(1, api.checkUpgrade("sign", param).blockingFirst().getCode());

        // 1.2.10 counts as newer than 1.2.9 only when version parts are compared as numbers; as
        // plain text it would sort first.
        SkyPaths.of(cloud).addPackage(Map.of("devicetype", "IPC", "pkgversion", "1.2.10"));
        UpgradeResponse newer = api.checkUpgrade("sign", param).blockingFirst();
        assertEquals(0, newer.getCode());
        assertEquals("1.2.10", newer.getData().getUpgradeInfo().getPkgversion());
    }

    /** The Authorization header a caller set is replaced, so exactly one value goes out. */
    @Test
    public void authorizationHeaderIsReplaced() throws Exception {
        List<String> sent = new ArrayList<>();
        // The auth interceptor is added first, so the recording one after it sees the request as
        // it leaves.
        OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(new SkyAuthorizationInterceptor("Basic secret"))
                .addNetworkInterceptor(chain -> {
                    sent.addAll(chain.request().headers("Authorization"));
                    return chain.proceed(chain.request());
                }).build();
        // The caller's own Authorization value of old must not survive beside the new one.
        client.newCall(new Request.Builder().url(cloud.url() + "/otav2/checkupgrade")
                .header("Authorization", "old").build()).execute().close();
        assertEquals(List.of("Basic secret"), sent);
    }
}
