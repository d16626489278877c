/*
 * Runs OnvifUtils calls against a LanCamera started fresh for each test and reached through an
 * OnvifDevice that carries the camera's credentials. setUp starts the camera and builds the
 * device, and tearDown stops the camera. The tests check device information and profiles, an
 * authentication failure, clock sync, a vendor JSON setting written and read back, which reply
 * codes count as success, and that stream URLs keep the order of the profiles they came from.
 */
package com.zennetra.picamera.onvif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.zennetra.picamera.bean.config.BaseResponse;
import com.zennetra.picamera.onvif.bean.DeviceInformation;
import com.zennetra.picamera.onvif.bean.GetStreamUriResponse;
import com.zennetra.picamera.onvif.bean.LocalTimeResponse;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.OnvifProfiles;
import com.zennetra.picamera.onvif.utils.OnvifUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.LanCamera;

@RunWith(RobolectricTestRunner.class)
public class OnvifUtilsTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }

    private LanCamera camera;
    private OnvifDevice device;

    @Before
    public void setUp() throws Exception {
        // The user and password given here are the ones enableAuth must match; the serial number
        // is what the device information reply carries.
        camera = new LanCamera("admin", "secret", "SN123").start(0);
        device = new OnvifDevice(camera.getAddress());
        // Credentials are set after the device is built, and a later enableAuth call replaces
        // them, as the wrong-password test does.
        device.enableAuth("admin", "secret");
    }

    @After
    public void tearDown() {
        // Stopping the camera after every test lets setUp start a new one with its initial state,
        // clock offset included.
        camera.stop();
    }

    @Test
    public void readsDeviceInfoAndProfiles() {
        // The result is cast, so getDeviceInformation is declared with a wider return type than
        // DeviceInformation.
        DeviceInformation info = (DeviceInformation) OnvifUtils.getDeviceInformation(device);
        assertTrue(info.isSuccess());
        assertEquals("SN123", info.getSerialNumber());
        OnvifProfiles profiles = (OnvifProfiles) OnvifUtils.getProfiles(device);
        // Index 1 is the second profile, whose token is p1 and whose name is sub.
        assertEquals("p1", profiles.getProfileList().get(1).getToken());
        assertEquals("sub", profiles.getProfileList().get(1).getName());
    }

    @Test
    public void wrongPasswordIsAuthError() {
        device.enableAuth("admin", "wrong");
        DeviceInformation info = (DeviceInformation) OnvifUtils.getDeviceInformation(device);
        assertFalse(info.isSuccess());
        // A false isSuccess alone does not say why the call failed; isAuthError marks the failure
        // as a credentials one.
        assertTrue(info.isAuthError());
    }

    @Test
    public void clockSyncMovesDeviceTime() {
        LocalTimeResponse before = OnvifUtils.getSystemDateAndTime(device);
        // The camera's clock starts more than 30 minutes (1,800,000 ms) ahead of this machine's,
        // so a working sync has a change to show.
        assertTrue(before.getTimeStamp() - System.currentTimeMillis() > 30 * 60 * 1000L);
        assertTrue(OnvifUtils.syncSystemDateAndTime(device));
        long offset = OnvifUtils.getSystemDateAndTime(device).getTimeStamp() - System.currentTimeMillis();
        // After the sync the device time must lie within 5 seconds of local time, on either side.
        assertTrue(Math.abs(offset) < 5000);
    }

    @Test
    public void vendorSettingReadsBackWithSuccessCode() {
        String set = OnvifUtils.callSkySystemData(device,
                "{\"service_type\":\"setting\",\"ver\":\"1.0\",\"cmd_name\":\"SK_SETTING_SET_STORAGE\",\"recordmode\":2}");
        // The set reply is read only as a BaseResponse for its code; the get reply is read as a
        // JsonObject because the value lives in its own recordmode field.
        assertTrue(new Gson().fromJson(set, BaseResponse.class).isSuccess());
        String got = OnvifUtils.callSkySystemData(device,
                "{\"service_type\":\"setting\",\"ver\":\"1.0\",\"cmd_name\":\"SK_SETTING_GET_STORAGE\"}");
        assertEquals(2, new Gson().fromJson(got, com.google.gson.JsonObject.class).get("recordmode").getAsInt());
    }

    @Test
    public void successCodesOfVendorReplies() {
        // Each of these four code strings must make BaseResponse.isSuccess true; the code is
        // passed as the message so a failing one is named.
        for (String code : new String[]{"0", "C0000", "S0000", "N0000"}) {
            assertTrue(code, new Gson().fromJson("{\"code\":\"" + code + "\"}", BaseResponse.class).isSuccess());
        }
        // A REBOOT request is answered with a code that isSuccess must reject.
        String bad = OnvifUtils.callSkySystemData(device, "{\"service_type\":\"setting\",\"cmd_name\":\"REBOOT\"}");
        assertFalse(new Gson().fromJson(bad, BaseResponse.class).isSuccess());
    }

    @Test
    public void streamsStayInProfileOrder() {
        for (com.zennetra.picamera.onvif.bean.Profile p : ((OnvifProfiles) OnvifUtils.getProfiles(device)).getProfileList()) {
            device.addRtspUrl(p.getName(), ((GetStreamUriResponse) OnvifUtils.getStreamUri(device, "RTSP", p.getToken())).getUrl());
        }
        // The key order main, then sub, shows that getRtspMap keeps the order in which addRtspUrl
        // was called, which here follows the profile list.
        assertEquals("[main, sub]", device.getRtspMap().keySet().toString());
        // The sub stream's URL ends with its profile token p1.
        assertTrue(device.getRtspMap().get("sub").endsWith("/p1"));
    }
}
