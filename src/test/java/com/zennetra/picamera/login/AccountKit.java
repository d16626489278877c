package com.zennetra.picamera.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.zennetra.picamera.R;
import com.zennetra.picamera.skyhttp.auth.LoginBusiness2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import standin.cloud.AccountPaths;
import standin.cloud.Cloud;

/** Shared steps of the tests: the cloud stand-in, waiting, typing, SMS sign-in. */
public final class AccountKit {
    public static Cloud cloud;

    public static Cloud startCloud() throws Exception {
        cloud = Cloud.launch();
        // clients built by earlier tests keep the address of an earlier stand-in
        com.zennetra.picamera.skyhttp.SkyHttpConstants.setBaseUrl(cloud.url());
        com.zennetra.picamera.skyhttp.RetrofitClients.resetInstances();
        return cloud;
    }

    public static void stopCloud() {
        cloud.stop();
        System.clearProperty(com.zennetra.picamera.skyhttp.SkyHttpConstants.CLOUD_PROPERTY);
    }

    /** Runs the main looper until result gives a value (not null or false) or 15 s pass; returns the last value. */
    public static <T> T runUntil(Supplier<T> result) throws InterruptedException {
        return runUntil(0, result);
    }

    /** As runUntil, the looper's clock moving on step ms a turn. */
    public static <T> T runUntil(long step, Supplier<T> result) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; ; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(step));
            T value = result.get();
            if ((value != null && !Boolean.FALSE.equals(value)) || System.currentTimeMillis() > end) {
                shadowOf(Looper.getMainLooper()).idle();
                return value;
            }
        }
    }

    /** runUntil, failing the test if done still doesn't hold. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        await(0, done);
    }

    public static void await(long step, BooleanSupplier done) throws InterruptedException {
        org.junit.Assert.assertTrue("timed out", runUntil(step, done::getAsBoolean));
    }

    public static void type(View input, String text) {
        EditText e = input instanceof EditText ? (EditText) input : input.findViewById(R.id.view_input_text);
        e.setText(text);
    }

    /** A tap for the rows that act on their own touch events rather than on performClick. */
    public static void tap(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Text of the last ToastHelper2 toast (it shows its text in its own view). */
    public static String toast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        return t == null ? null : String.valueOf(((android.widget.TextView) t.getView().findViewById(R.id.view_message)).getText());
    }

    public static String code(String account) {
        return AccountPaths.of(cloud).sentCode(account);
    }

    /** The region the user picks on first start. */
    public static void pickRegion() throws InterruptedException {
        // the region the user picks on first start, before signing in
        com.zennetra.picamera.login.model.RegionInfo region = new com.zennetra.picamera.login.model.RegionInfo();
        region.setPhoneCode("66");
        appStarted();
        com.zennetra.picamera.utils.RegionUtils.saveRegion(region);
        com.zennetra.picamera.App.getInstance().setRegionInfo(region);
    }

    /** The app loads its saved region on a pool thread at start: waits until the pool has run all it was given. */
    public static void appStarted() throws InterruptedException {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) com.zennetra.picamera.App.getInstance().getExecutor();
        for (int i = 0; i < 400 && pool.getCompletedTaskCount() < pool.getTaskCount(); i++) {
            Thread.sleep(25);
        }
    }

    /**
     * The camera loader is one for the process and a new load joins its unfinished one: a load an
     * earlier test's app left, ended by an exception in that app, never finishes, and no later home
     * screen or sign-in got its cameras. That load is dropped.
     */
    public static void dropCameraLoad() {
        try {
            java.lang.reflect.Field load = com.zennetra.picamera.home.tabcamera.DeviceLoader.class.getDeclaredField("loadTask");
            load.setAccessible(true);
            load.set(com.zennetra.picamera.home.tabcamera.DeviceLoader.getInstance(), null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Leaves screens as Android does once the user has left them: paused, stopped, destroyed and
     * their windows removed. Left open, their timers and polls go on posting to the main looper
     * and lay out their views during a later test's set-up, before its app exists.
     */
    public static void close(Activity... screens) {
        Instrumentation i = InstrumentationRegistry.getInstrumentation();
        for (Activity a : screens) {
            Stage stage = ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(a);
            if (stage == Stage.RESUMED) i.callActivityOnPause(a);
            if (stage == Stage.RESUMED || stage == Stage.PAUSED || stage == Stage.STARTED || stage == Stage.RESTARTED) {
                ReflectionHelpers.callInstanceMethod(Activity.class, a, "performStop",
                        ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "closed"));
            }
            if (!a.isDestroyed()) i.callActivityOnDestroy(a);
            View decor = a.getWindow().peekDecorView();
            if (decor != null && decor.getParent() != null) a.getWindowManager().removeViewImmediate(decor);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Closes every screen the test still has open. */
    public static void closeScreens() {
        Set<Activity> open = new LinkedHashSet<>();
        for (Stage s : Stage.values()) {
            if (s != Stage.DESTROYED) open.addAll(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(s));
        }
        close(open.toArray(new Activity[0]));
    }

    /** Signs in by SMS code through the sign-in screen; returns the cloud's user id. */
    public static String signIn(String phone) throws InterruptedException {
        pickRegion();
        // sign-in ends by the process-wide camera load, which an unfinished one left would hold up
        dropCameraLoad();
        String before = md5();
        LoginMessageCodeActivity login = Robolectric.buildActivity(LoginMessageCodeActivity.class).setup().get();
        type(login.findViewById(R.id.view_phone_no_input), phone);
        login.findViewById(R.id.view_send_message_code).performClick();
        runUntil(() -> code(phone));
        type(login.findViewById(R.id.view_message_code_input), code(phone));
        ((CheckBox) login.findViewById(R.id.view_checkbox)).setChecked(true);
        login.findViewById(R.id.view_confirm).performClick();
        String user = runUntil(() -> md5().equals(before) ? null : cloud.tokens.get(md5()));
        // the sign-in goes on (account, IoT session, camera load, banners) until it opens home and
        // ends the screen, whose code countdown runs on for a minute
        runUntil(login::isFinishing);
        close(login);
        return user;
    }

    private static String md5() {
        return LoginBusiness2.getInstance().getCurrentToken() == null ? "" : LoginBusiness2.getInstance().getCurrentToken().getMd5();
    }

    /** The next screen the app starts, or null if none does in 15 s. */
    public static Intent next() throws InterruptedException {
        return next(0);
    }

    /** As next(), the looper's clock moving on step ms a turn. */
    public static Intent next(long step) throws InterruptedException {
        return runUntil(step, () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The next screen started whose class name contains name, skipping others. */
    public static Intent next(String name) throws InterruptedException {
        return runUntil(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().contains(name)) return i;
            }
            return null;
        });
    }
}
