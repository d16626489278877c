package com.zennetra.picamera.devicesetting;

import static com.zennetra.picamera.login.AccountKit.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.zennetra.picamera.R;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.SelectableItem;
import com.zennetra.picamera.devicesetting.sky.AdvanceSettingsActivity;
import com.zennetra.picamera.devicesetting.sky.OptionalAdapter;
import com.zennetra.picamera.devicesetting.sky.SettingCoverActivity;
import com.zennetra.picamera.greendao.database.TbDeviceDao;
import com.zennetra.picamera.devicesetting.sky.SettingLocalAccessActivity;
import com.zennetra.picamera.login.AccountKit;
import com.zennetra.picamera.login.view.PhoneCaptchaInputView;
import com.zennetra.picamera.utils.AppPreferences;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

import standin.iot.IotCloud;
import standin.iot.ProductPaths;

@RunWith(RobolectricTestRunner.class)
public class DeviceAccessTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }

    /** What the camera keeps of one SK_SETTING_SET_ command, asked back with its GET. */
    static Map<?, ?> sk(CameraInfo camera, String setting) {
        IotCloud c = IotCloud.get();
        Map<?, ?> out = (Map<?, ?>) c.invokeService(c.device(camera.getAliDeviceId()), "SkDataService",
                Collections.singletonMap("SkParams", "{\"cmd_name\":\"SK_SETTING_GET_" + setting + "\"}")).data;
        return (Map<?, ?>) out.get("SkResult");
    }

    /** What a JCO camera answers to "<cmd> -act list". */
    static String jcp(CameraInfo camera, String cmd) {
        IotCloud c = IotCloud.get();
        return String.valueOf(((Map<?, ?>) c.invokeService(c.device(camera.getAliDeviceId()), "DataServicesByJCP",
                Collections.singletonMap("jcpParams", cmd + " -act list")).data).get("result"));
    }

    static void type(Activity a, int field, String text) {
        ((EditText) a.findViewById(field).findViewById(R.id.view_input_text)).setText(text);
    }

    /** Taps the row and starts the screen it opens. */
    static Activity next(Activity from, int row) throws Exception {
        await(() -> from.findViewById(row).isEnabled());
        AdvanceSettingsTest.tap(from.findViewById(row));
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(SettingsHubsTest.activityClass(next), next).setup().get();
    }

    /** Changes the password on the old-password screen of the hub's password menu. */
    static Activity changePassword(CameraInfo camera, String old) throws Exception {
        Activity menu = next(SettingsHubsTest.open(camera), R.id.view_setting_password);
        Activity a = next(menu, R.id.view_change_password_use_old_password);
        type(a, R.id.view_old_password, old);
        type(a, R.id.view_new_password, "new456");
        type(a, R.id.view_confirm_password, "new456");
        a.findViewById(R.id.view_confirm).performClick();
        return a;
    }

    // A new camera's password is changed only with its own, the default 123456: a wrong old one
    // is refused and the screen stays; the right one reaches the camera and the screen closes.
    @Test
    public void passwordChangedByOldOne() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        Activity wrong = changePassword(camera, "wrong1");
        await(() -> wrong.getString(R.string.modify_password_failed).equals(AccountKit.toast()));
        assertEquals("123456", sk(camera, "PASSWORD").get("newpassword"));
        Activity a = changePassword(camera, "123456");
        await(a::isFinishing);
        assertEquals("new456", sk(camera, "PASSWORD").get("newpassword"));
    }

    // A JCO camera whose product offers only its JCP service takes the password changed from its
    // hub's password menu as its admin password, and the screen closes.
    @Test
    public void jcoPasswordChangedByOldOne() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("22", "IPC");
        ProductPaths.publishServices("pk22", "DataServicesByJCP");
        try {
            Activity a = changePassword(camera, "old123");
            await(a::isFinishing);
            assertTrue(jcp(camera, "userpasswd").contains("password=new456"));
        } finally {
            ProductPaths.publishServices("pk22");
        }
    }

    // A JCO camera is not sent a new password its command line would split into more words: the
    // change fails on the screen and the camera's admin password is left unset.
    @Test
    public void jcoPasswordWithWordsRefused() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("22", "IPC");
        ProductPaths.publishServices("pk22", "DataServicesByJCP");
        try {
            Activity a = next(next(SettingsHubsTest.open(camera), R.id.view_setting_password), R.id.view_change_password_use_old_password);
            type(a, R.id.view_old_password, "old123");
            type(a, R.id.view_new_password, "new -pass");
            type(a, R.id.view_confirm_password, "new -pass");
            com.zennetra.picamera.home.HomeActivityTest.tap(a.findViewById(R.id.view_confirm));
            await(() -> a.getString(R.string.modify_password_failed).equals(AccountKit.toast()));
            assertTrue(!jcp(camera, "userpasswd").contains("password="));
        } finally {
            ProductPaths.publishServices("pk22");
        }
    }

    // A JCO camera's admin password set from its advanced settings reaches the camera.
    @Test
    public void jcoAdminPasswordSet() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("22", "IPC");
        Activity advance = next(SettingsHubsTest.open(camera), R.id.view_setting_advance);
        Activity a = next(advance, R.id.view_change_device_password);
        type(a, R.id.view_change_password_new, "abc12345");
        type(a, R.id.view_change_password_again, "abc12345");
        a.findViewById(R.id.view_confirm).performClick();
        await(a::isFinishing);
        assertTrue(jcp(camera, "userpasswd").contains("password=abc12345"));
    }

    // Makes the JCP stand-in answer a command that starts with the given words with the given
    // error; returns its own handler, to be put back.
    public static IotCloud.ServiceHandler refuseJcp(String command, String error) throws Exception {
        java.lang.reflect.Method service = IotCloud.class.getDeclaredMethod("service", String.class);
        service.setAccessible(true);
        IotCloud.ServiceHandler jcp = (IotCloud.ServiceHandler) service.invoke(IotCloud.get(), "DataServicesByJCP");
        IotCloud.get().registerService("DataServicesByJCP", (c, d, args) -> String.valueOf(args.get("jcpParams")).startsWith(command)
                ? IotCloud.Reply.ok(Collections.singletonMap("result", error)) : jcp.call(c, d, args));
        return jcp;
    }

    // A JCO camera that answers the admin password with an error leaves the screen open on the
    // failure.
    @Test
    public void jcoAdminPasswordRefused() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("22", "IPC");
        IotCloud.ServiceHandler jcp = refuseJcp("userpasswd ", "[Error]set failed");
        try {
            Activity a = next(next(SettingsHubsTest.open(camera), R.id.view_setting_advance), R.id.view_change_device_password);
            type(a, R.id.view_change_password_new, "abc12345");
            type(a, R.id.view_change_password_again, "abc12345");
            com.zennetra.picamera.home.HomeActivityTest.tap(a.findViewById(R.id.view_confirm));
            await(() -> a.getString(R.string.change_failed).equals(AccountKit.toast()));
            assertTrue(!a.isFinishing());
        } finally {
            IotCloud.get().registerService("DataServicesByJCP", jcp);
        }
    }

    // LAN access switched on from the advanced settings, after the SMS code sent to the signed-in
    // phone is checked, is set on the camera and is on when the screen opens again.
    @Test
    public void lanAccessAfterSmsCheck() throws Exception {
        AccountKit.startCloud();
        AppPreferences.saveLoginPhoneNumber(RuntimeEnvironment.getApplication(), "13800000051");
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        Activity a = AdvanceSettingsTest.open(SettingLocalAccessActivity.class, camera);
        TurnOnOffSettingItemView lan = a.findViewById(R.id.view_lan_switcher);
        await(lan::isEnabled);
        AdvanceSettingsTest.tap(lan);
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("SecurityDialog").getView();
        dialog.findViewById(R.id.view_send_message_code).performClick();
        await(() -> AccountKit.code("13800000051") != null);
        ((PhoneCaptchaInputView) dialog.findViewById(R.id.verify_code_input)).setMessageCode(AccountKit.code("13800000051"));
        dialog.findViewById(R.id.view_right).performClick();
        await(() -> "1".equals(sk(camera, "LOCALACCESS").get("localaccess")));
        Activity again = AdvanceSettingsTest.open(SettingLocalAccessActivity.class, camera);
        TurnOnOffSettingItemView lanAgain = again.findViewById(R.id.view_lan_switcher);
        await(lanAgain::isEnabled);
        assertTrue(lanAgain.isChecked());
    }

    // The info screen, opened from the hub's name row, shows the address, serial number and Wi-Fi
    // signal the camera reports, and its reboot, once confirmed, reaches the camera.
    @Test
    public void infoShowsReportAndReboots() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        IotCloud c = IotCloud.get();
        IotCloud.Device d = c.device(camera.getAliDeviceId());
        Map<String, Object> report = new java.util.HashMap<>();
        report.put("IpV4", "192.168.7.21");
        report.put("SN", "SN0042");
        report.put("NetworkType", 1);
        report.put("WifiQuality", 80);
        c.setProperties(d, report);
        Activity a = next(SettingsHubsTest.open(camera), R.id.view_setting_name);
        TextView ip = a.findViewById(R.id.view_ip_address).findViewById(R.id.view_right_title);
        await(() -> "192.168.7.21".contentEquals(ip.getText()));
        TextView signal = a.findViewById(R.id.view_wifi_signal).findViewById(R.id.view_signal_text);
        await(() -> a.getString(R.string.signal_high).contentEquals(signal.getText()));
        assertEquals("SN0042", ((TextView) a.findViewById(R.id.view_device_sn).findViewById(R.id.view_right_title)).getText().toString());
        a.findViewById(R.id.view_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("rebootDialog").getView()
                .findViewById(R.id.view_confirm).performClick();
        await(() -> d.times.containsKey("Reboot"));
    }

    // A custom cover picked in the advanced settings' cover screen is stored for the camera, becomes
    // its picture, and is the one checked when the screen opens again.
    @Test
    public void coverPickedReadsBack() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        Activity advance = AdvanceSettingsTest.open(AdvanceSettingsActivity.class, camera);
        Activity a = next(advance, R.id.view_setting_cover_picture);
        AdvanceSettingsTest.tap(a.findViewById(R.id.view_custom_cover));
        String cover = "file:///android_asset/cover/home_indow_photos02.jpg";
        await(() -> cover.equals(String.valueOf(camera.getUri())));
        TbDeviceDao dao = App.getInstance().getDaoSession().getTbDeviceDao();
        await(() -> cover.equals(dao.load(camera.getAliDeviceId()).getFirmwareVersion()));
        assertEquals(1, dao.load(camera.getAliDeviceId()).getAppVersionCode());
        Activity again = Robolectric.buildActivity(SettingCoverActivity.class, a.getIntent()).setup().get();
        OptionalAdapter<?> covers = (OptionalAdapter<?>) ((RecyclerView) again.findViewById(R.id.view_optional_cover)).getAdapter();
        await(() -> ((SelectableItem) covers.getItemAt(0)).isChecked());
    }
}
