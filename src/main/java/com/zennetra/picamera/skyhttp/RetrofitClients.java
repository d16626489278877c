/*
 * Builds Retrofit service proxies for several backends, each on its own OkHttpClient with
 * timeouts, optional header interceptors, request logging and a Gson converter. Five getters cache
 * their proxy in a volatile static field using double-checked locking on the RetrofitClients class
 * monitor. resetInstances clears those fields under the same lock, so the next getter call builds
 * a fresh client. The other factory methods build a new client and proxy on every call, so a
 * caller that wants reuse must keep the result. Where a client has header interceptors, the
 * loggers are registered after them, so logged requests show what those interceptors put on the
 * request.
 */
package com.zennetra.picamera.skyhttp;

import androidx.annotation.NonNull;

import com.google.gson.GsonBuilder;
import com.moczul.ok2curl.CurlInterceptor;
import com.moczul.ok2curl.logger.Loggable;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.skyhttp.api.AppStoreApi;
import com.zennetra.picamera.skyhttp.api.CachedResourceApi;
import com.zennetra.picamera.skyhttp.api.CallRoomApi;
import com.zennetra.picamera.skyhttp.api.CountryInfoApi;
import com.zennetra.picamera.skyhttp.api.PaiMovieApi;
import com.zennetra.picamera.skyhttp.api.PrivacyPolicyApi;
import com.zennetra.picamera.skyhttp.api.SkyworthApi;
import com.zennetra.picamera.skyhttp.api.UpgradeApi;
import com.zennetra.picamera.skyhttp.api.UploadLogApi;
import com.zennetra.picamera.skyhttp.api.UserApi;
import com.zennetra.picamera.skyhttp.api.VipPayApi;
import com.zennetra.picamera.skyhttp.interceptor.ApkUpdateInterceptor;
import com.zennetra.picamera.skyhttp.interceptor.LoggingHeaderInterceptor;
import com.zennetra.picamera.skyhttp.interceptor.PiCameraHeaderInterceptor;
import com.zennetra.picamera.skyhttp.interceptor.SkyAuthorizationInterceptor;
import com.zennetra.picamera.skyhttp.interceptor.SkyRefreshTokenInterceptor;
import com.zennetra.picamera.skyhttp.interceptor.SkyTokenInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClients {


    /**
     * Pattern Gson uses to write and parse java.util.Date fields in every client here except the
     * OTA one, which uses a default Gson.
     */
    public static final String dateFormat = "yyyy-MM-dd HH:mm:ss";

    /**
     * Values are in milliseconds: 5 * 1000 = 5000 ms, so each socket read and write may wait 5
     * seconds. The OTA, monitor and bucket clients pass their own literal values instead.
     */
    private static final long READ_TIMEOUT = 5 * 1000;
    private static final long WRITE_TIMEOUT = 5 * 1000;
    /**
     * 6000 ms to establish a connection; buildVideoCallApi passes 5000 ms instead.
     */
    private static final long CONNECT_TIMEOUT = 6 * 1000;
    /**
     * 15000 ms handed to TimeoutDns, which only the getDnsApi client uses.
     */
    private static final long DNS_TIMEOUT = 15 * 1000;

    /**
     * 隐私政策
     */
    public static PrivacyPolicyApi createSfApi() {
        // A new client and proxy are built on each call and nothing is cached, so repeated calls
        // each get their own connection pool and dispatcher.
        final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder
                .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
        // As a network interceptor it runs for each request actually sent on the network, before
        // the two loggers added below.
        okHttpClientBuilder
                .addNetworkInterceptor(new ApkUpdateInterceptor());

        //okhttp3打印日志
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                new HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(String message) {
                        // Every line of the log goes through AppLog.error under the OkHttp tag,
                        // whether or not the exchange succeeded.
                        AppLog.error("OkHttp", message);
                    }
                });
        // BODY logs request and response lines, headers and full bodies.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        okHttpClientBuilder.addNetworkInterceptor(loggingInterceptor);
        // Ok2Curl writes each outgoing request as an equivalent curl command under the Ok2Curl
        // tag.
        okHttpClientBuilder.addNetworkInterceptor(
                new CurlInterceptor(new Loggable() {
                    @Override
                    public void log(String message) {
                        AppLog.error("Ok2Curl", message);
                    }
                })
        );
        OkHttpClient httpClient = okHttpClientBuilder.build();
        // If the resolved base URL has a path, it must end in '/' or baseUrl throws
        // IllegalArgumentException. The RxJava2 adapter lets interface methods return RxJava2
        // types.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SkyHttpConstants.resolve("https://global-sf.camera-cloud.example"))
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                        .setDateFormat(dateFormat).create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        return retrofit.create(PrivacyPolicyApi.class);
    }

    /**
     * Builds a fresh client on every call, set up like createSfApi's but aimed at another host.
     */
    public static AppStoreApi createStoreApi() {
        final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder
            .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
            .writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
            .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);

        okHttpClientBuilder
            .addNetworkInterceptor(new ApkUpdateInterceptor());

        //okhttp3打印日志
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
            new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    AppLog.error("OkHttp", message);
                }
            });
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        okHttpClientBuilder.addNetworkInterceptor(loggingInterceptor);
        okHttpClientBuilder.addNetworkInterceptor(
                new CurlInterceptor(new Loggable() {
                    @Override
                    public void log(String message) {
                        AppLog.error("Ok2Curl", message);
                    }
                })
        );
        OkHttpClient httpClient = okHttpClientBuilder.build();

        // No call adapter is added, so AppStoreApi methods are limited to Retrofit's built-in
        // return types such as Call.
        Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(SkyHttpConstants.resolve("http://store.tv-box.example"))
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                .setDateFormat(dateFormat).create()))
            .build();

        return retrofit.create(AppStoreApi.class);
    }


    /**
     * Cached proxy for BASE_URL. It is volatile, so a thread that reads a non-null value on the
     * unlocked fast path also sees the fully built proxy.
     */
    private static volatile SkyworthApi mainApi;

    public static SkyworthApi getMainApi() {
        // Reading the field once into a local keeps the fast path to a single volatile read once
        // the proxy exists.
        SkyworthApi api = mainApi;
        if (api != null) {
            return api;
        }
        // Takes the same class monitor as resetInstances, so a reset cannot interleave with
        // construction. The second null check stops two threads that both missed the fast path
        // from each building a client.
        synchronized (RetrofitClients.class) {
            if (mainApi != null) {
                return mainApi;
            }
            final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
            okHttpClientBuilder
                    .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                    .writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                    .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
            // SkyRefreshTokenInterceptor is an application interceptor. OkHttp runs it once per
            // call, ahead of every network interceptor, and it sees the final response after
            // redirects and retries. The network interceptors after it run in the order added, on
            // each request sent.
            okHttpClientBuilder.addInterceptor(new SkyRefreshTokenInterceptor())
                    .addNetworkInterceptor(new PiCameraHeaderInterceptor())
                    .addNetworkInterceptor(new SkyTokenInterceptor())
                    .addNetworkInterceptor(new LoggingHeaderInterceptor())
                    .addNetworkInterceptor(new SkyAuthorizationInterceptor());

            //okhttp3打印日志
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                    new HttpLoggingInterceptor.Logger() {
                        @Override
                        public void log(String message) {
                            AppLog.error("OkHttp", message);
                        }
                    });
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            // Added after the header interceptors, so the BODY log and the curl line show the
            // request as those interceptors left it.
            okHttpClientBuilder.addNetworkInterceptor(loggingInterceptor);
            okHttpClientBuilder.addNetworkInterceptor(
                    new CurlInterceptor(new Loggable() {
                        @Override
                        public void log(String message) {
                            AppLog.error("Ok2Curl", message);
                        }
                    })
            );

            // Read only while building, so the cached proxy keeps this base URL until
            // resetInstances clears it.
            String url = SkyHttpConstants.BASE_URL;

            // Only base URLs starting with https go through SslAuthHelper.enableTls; an http URL
            // skips the call.
            if (url.startsWith("https")) {
                SslAuthHelper.enableTls(okHttpClientBuilder);
            }
            OkHttpClient httpClient = okHttpClientBuilder.build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                            .setDateFormat(dateFormat).create()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            // Assigned only after the proxy is fully built, so the unlocked fast path never
            // returns a partly set-up one.
            mainApi = retrofit.create(SkyworthApi.class);
            return mainApi;
        }

    }


    /**
     * Builds a fresh client on each call with its own limits: 10000 ms for reads and connects and
     * 60000 ms for each write.
     */
    public static CachedResourceApi createBucketApi(){
        final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.readTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                .connectTimeout(10 * 1000, TimeUnit.MILLISECONDS);
        //okhttp3打印日志
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                new HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(@NonNull String message) {
                        AppLog.error("OkHttp", message);
                    }
                });
        // HEADERS logs request and response lines and headers but no bodies, unlike the BODY level
        // most other clients here use.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        okHttpClientBuilder.addNetworkInterceptor(loggingInterceptor);

        // Called without the scheme check that the BASE_URL getters apply.
        SslAuthHelper.enableTls(okHttpClientBuilder);

        OkHttpClient okHttpClient = okHttpClientBuilder.build();
        // No call adapter is added, so CachedResourceApi methods are limited to Retrofit's
        // built-in return types.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SkyHttpConstants.resolve("https://public-bucket.object-storage.example:443"))
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                        .setDateFormat(dateFormat).create()))
                .build();

        return retrofit.create(CachedResourceApi.class);
    }

    /**
     * Cached proxy for the country-info host, built and cleared by the same rules as mainApi.
     */
    private static volatile CountryInfoApi appApi;

    public static CountryInfoApi getAppApi() {
        CountryInfoApi api = appApi;
        if (api != null) {
            return api;
        }
        synchronized (RetrofitClients.class) {
            if (appApi != null) {
                return appApi;
            }
            final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
            okHttpClientBuilder
                    .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                    .writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                    .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
            // There is no refresh-token interceptor here, and SkyAuthorizationInterceptor runs
            // first among the network interceptors, unlike in getMainApi.
            okHttpClientBuilder
                    .addNetworkInterceptor(new SkyAuthorizationInterceptor())
                    .addNetworkInterceptor(new PiCameraHeaderInterceptor())
                    .addNetworkInterceptor(new LoggingHeaderInterceptor());

            //okhttp3打印日志
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                    new HttpLoggingInterceptor.Logger() {
                        @Override
                        public void log(String message) {
                            AppLog.error("OkHttp", message);
                        }
                    });
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            okHttpClientBuilder.addNetworkInterceptor(loggingInterceptor);
            okHttpClientBuilder.addNetworkInterceptor(
                    new CurlInterceptor(new Loggable() {
                        @Override
                        public void log(String message) {
                            AppLog.error("Ok2Curl", message);
                        }
                    })
            );

            SslAuthHelper.enableTls(okHttpClientBuilder);

            OkHttpClient httpClient = okHttpClientBuilder.build();

            // Unlike getMainApi, no RxJava2 call adapter is registered for this proxy.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(SkyHttpConstants.resolve("https://global-app.camera-cloud.example/"))
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                            .setDateFormat(dateFormat).create()))
                    .build();

            appApi = retrofit.create(CountryInfoApi.class);
            return appApi;
        }
    }

    /**
     * Cached proxy for BASE_URL like mainApi, but on a client with a custom DNS resolver and no
     * token refresh.
     */
    private static volatile UserApi dnsApi;

    public static UserApi getDnsApi() {
        UserApi api = dnsApi;
        if (api != null) {
            return api;
        }
        synchronized (RetrofitClients.class) {
            if (dnsApi != null) {
                return dnsApi;
            }
            final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
            okHttpClientBuilder
                    .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                    .writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                    .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
            // Replaces OkHttp's system resolver with TimeoutDns, given the 15000 ms DNS_TIMEOUT;
            // no other client here sets a resolver.
            okHttpClientBuilder.dns(new TimeoutDns(DNS_TIMEOUT));

            // Same network interceptors, in the same order, as getAppApi.
            okHttpClientBuilder
                    .addNetworkInterceptor(new SkyAuthorizationInterceptor())
                    .addNetworkInterceptor(new PiCameraHeaderInterceptor())
                    .addNetworkInterceptor(new LoggingHeaderInterceptor());

            //okhttp3打印日志
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                    new HttpLoggingInterceptor.Logger() {
                        @Override
                        public void log(String message) {
                            AppLog.error("OkHttp", message);
                        }
                    });
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            okHttpClientBuilder.addNetworkInterceptor(loggingInterceptor);
            okHttpClientBuilder.addNetworkInterceptor(
                    new CurlInterceptor(new Loggable() {
                        @Override
                        public void log(String message) {
                            AppLog.error("Ok2Curl", message);
                        }
                    })
            );

            String url = SkyHttpConstants.BASE_URL;

            if (url.startsWith("https")) {
                SslAuthHelper.enableTls(okHttpClientBuilder);
            }

            OkHttpClient httpClient = okHttpClientBuilder.build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                            .setDateFormat(dateFormat).create()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            // Same BASE_URL as getMainApi but a separate client, so the two proxies share no
            // connections or interceptor instances.
            dnsApi = retrofit.create(UserApi.class);

            return dnsApi;
        }
    }

    /**
     * Builds a client with no header interceptors and no curl logger, using 10000 ms read and
     * connect timeouts and a 60000 ms write timeout.
     */
    private static UpgradeApi buildOtaApi(String baseUrl) {
        final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder
                .readTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                .connectTimeout(10 * 1000, TimeUnit.MILLISECONDS);

        //okhttp3打印日志
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                new HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(String message) {
                        AppLog.error("OkHttp", message);
                    }
                });
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        okHttpClientBuilder.addNetworkInterceptor(loggingInterceptor);

        if (baseUrl.startsWith("https")) {
            SslAuthHelper.enableTls(okHttpClientBuilder);
        }

        OkHttpClient okHttpClient = okHttpClientBuilder.build();
        // Uses a default Gson, so Date fields are not bound to dateFormat.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        return retrofit.create(UpgradeApi.class);
    }

    /**
     * Uncached: each call builds a new client and proxy, and resetInstances does not touch it.
     */
    public static UpgradeApi getOtaApi() {
        return buildOtaApi(SkyHttpConstants.resolve("https://ota.camera-cloud.example"));
    }

    /**
     * Cached proxy for BASE_URL, using the same double-checked locking as mainApi.
     */
    private static volatile VipPayApi deviceApi;

    public static VipPayApi getDeviceApi() {
        VipPayApi api = deviceApi;
        if (api != null) {
            return api;
        }
        synchronized (RetrofitClients.class) {
            if (deviceApi != null) {
                return deviceApi;
            }
            final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
            okHttpClientBuilder
                    .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                    .writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                    .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
            // Same interceptors as getMainApi, except SkyAuthorizationInterceptor now runs before
            // LoggingHeaderInterceptor, so the latter sees the request as
            // SkyAuthorizationInterceptor left it.
            okHttpClientBuilder.addInterceptor(new SkyRefreshTokenInterceptor())
                    .addNetworkInterceptor(new PiCameraHeaderInterceptor())
                    .addNetworkInterceptor(new SkyTokenInterceptor())
                    .addNetworkInterceptor(new SkyAuthorizationInterceptor())
                    .addNetworkInterceptor(new LoggingHeaderInterceptor());

            //okhttp3打印日志
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                    new HttpLoggingInterceptor.Logger() {
                        @Override
                        public void log(String message) {
                            AppLog.error("OkHttp", message);
                        }
                    });
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            okHttpClientBuilder.addNetworkInterceptor(loggingInterceptor);
            okHttpClientBuilder.addNetworkInterceptor(
                    new CurlInterceptor(new Loggable() {
                        @Override
                        public void log(String message) {
                            AppLog.error("Ok2Curl", message);
                        }
                    })
            );

            String url = SkyHttpConstants.BASE_URL;
            if (url.startsWith("https://")) {
                SslAuthHelper.enableTls(okHttpClientBuilder);
            }

            OkHttpClient httpClient = okHttpClientBuilder.build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                            .setDateFormat(dateFormat).create()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();

            deviceApi = retrofit.create(VipPayApi.class);
            return deviceApi;
        }
    }

    /**
     * Cached proxy for BASE_URL with its own interceptor chain, cleared by resetInstances like the
     * others.
     */
    private static volatile PaiMovieApi basicAuthApi;

    public static PaiMovieApi getBasicAuthApi() {
        PaiMovieApi api = basicAuthApi;
        if (api != null) {
            return api;
        }
        synchronized (RetrofitClients.class) {
            if (basicAuthApi != null) {
                return basicAuthApi;
            }
            final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
            okHttpClientBuilder
                    .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                    .writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                    .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
            // Like getMainApi's chain, but the authorization interceptor is built with a fixed
            // Basic value instead of the no-argument form. No RxJava2 adapter is added below.
            okHttpClientBuilder.addInterceptor(new SkyRefreshTokenInterceptor())
                    .addNetworkInterceptor(new PiCameraHeaderInterceptor())
                    .addNetworkInterceptor(new SkyTokenInterceptor())
                    .addNetworkInterceptor(new LoggingHeaderInterceptor())
                    .addNetworkInterceptor(new SkyAuthorizationInterceptor(
                            "Basic YOUR_BASIC_AUTH_CREDENTIALS"
                    ));

            //okhttp3打印日志
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                    new HttpLoggingInterceptor.Logger() {
                        @Override
                        public void log(String message) {
                            AppLog.error("OkHttp", message);
                        }
                    });
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            okHttpClientBuilder.addNetworkInterceptor(loggingInterceptor);
            okHttpClientBuilder.addNetworkInterceptor(
                    new CurlInterceptor(new Loggable() {
                        @Override
                        public void log(String message) {
                            AppLog.error("Ok2Curl", message);
                        }
                    })
            );

            String url = SkyHttpConstants.BASE_URL;

            if (url.startsWith("https")) {
                SslAuthHelper.enableTls(okHttpClientBuilder);
            }

            OkHttpClient httpClient = okHttpClientBuilder.build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                            .setDateFormat(dateFormat).create()))
                    .build();

            basicAuthApi = retrofit.create(PaiMovieApi.class);
            return basicAuthApi;
        }
    }



    /**
     * Public, so callers may pass any base URL. Each call builds a new client with HEADERS-level
     * logging only, 10000 ms read and connect timeouts and a 60000 ms write timeout.
     */
    public static UploadLogApi buildMonitorApi(String baseUrl) {
        final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.readTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                .connectTimeout(10 * 1000, TimeUnit.MILLISECONDS);
        //okhttp3打印日志
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                new HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(String message) {
                        AppLog.error("OkHttp", message);
                    }
                });
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        okHttpClientBuilder.addNetworkInterceptor(loggingInterceptor);

        if (baseUrl.startsWith("https")) {
            SslAuthHelper.enableTls(okHttpClientBuilder);
        }

        OkHttpClient okHttpClient = okHttpClientBuilder.build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                        .setDateFormat(dateFormat).create()))
                .build();

        return retrofit.create(UploadLogApi.class);
    }


    /**
     * Uncached: each call builds a new client through buildMonitorApi.
     */
    public static UploadLogApi getMonitorApi() {
        return buildMonitorApi(SkyHttpConstants.resolve("https://monitor.tv-box.example"));
    }

    /**
     * Has no PiCameraHeaderInterceptor and no refresh-token interceptor, unlike the cached
     * BASE_URL clients, and makes no scheme check or TLS call.
     */
    private static CallRoomApi buildVideoCallApi(String baseUrl) {
        final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        // The connect timeout here is 5 * 1000 = 5000 ms, one second shorter than
        // CONNECT_TIMEOUT's 6000 ms.
        okHttpClientBuilder
                .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                .connectTimeout(5 * 1000, TimeUnit.MILLISECONDS);
        okHttpClientBuilder
                .addNetworkInterceptor(new SkyTokenInterceptor())
                .addNetworkInterceptor(new SkyAuthorizationInterceptor())
                .addNetworkInterceptor(new LoggingHeaderInterceptor());

        //okhttp3打印日志
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                new HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(String message) {
                        AppLog.error("OkHttp", message);
                    }
                });
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        okHttpClientBuilder.addNetworkInterceptor(loggingInterceptor);

        // Only the BODY logger follows the header interceptors; this client has no curl logger.
        OkHttpClient httpClient = okHttpClientBuilder.build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                        .setDateFormat(dateFormat).create()))
                .build();

        return retrofit.create(CallRoomApi.class);
    }


    /**
     * Uncached: a new client and proxy are built on each call.
     */
    public static CallRoomApi getVideoCallApi() {
        return buildVideoCallApi(SkyHttpConstants.resolve("https://videocall.call-vendor.example/"));
    }


    /**
     * Clears only the five cached proxies. A static synchronized method locks
     * RetrofitClients.class, the monitor the getters take, so a getter either finishes building
     * before the reset or starts after it and builds afresh. Proxies already handed out keep their
     * old clients.
     */
    public static synchronized void resetInstances() {
        dnsApi = null;
        appApi = null;
        mainApi = null;
        deviceApi = null;
        basicAuthApi = null;
    }
}
