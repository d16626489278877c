package com.zennetra.picamera.devicesetting;

import static com.zennetra.picamera.login.AccountKit.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.sky.enhance.area.AlarmSoundAdapter;
import com.zennetra.picamera.discovery.DeviceEntity;
import com.zennetra.picamera.home.HomeActivityTest;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.model.AlarmVoiceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomAlarmSoundTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }

    // Robolectric's AudioRecord hands over any amount at once: the recorder spun and a 200 ms hold
    // wrote ~10 MB, whose upload outlasted the save wait on a busy core. A microphone at 8 kHz, 16 bit
    // gives 16 bytes a millisecond.
    @Before
    public void pacedMicrophone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    @After
    public void anyMicrophone() {
        ShadowAudioRecord.clearSource();
    }


    private static List<AlarmVoiceInfo> voices() {
        return RetrofitClients.getMainApi().selectVoice().blockingFirst().getVoiceInfoList();
    }

    /** Types the name into the voice-name dialog the screen shows and saves it. */
    private static void name(Activity a, String name) {
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("renameDialog").getView();
        ((EditText) dialog.findViewById(R.id.view_editor)).setText(name);
        dialog.findViewById(R.id.view_right).performClick();
    }

    /** The row at the position, laid out on a screen of its own. */
    private static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    // The owner's camera: a recording and a text-to-speech voice made on the custom sound screen
    // (opened from the alarm sound screen's add row) are saved to the cloud, listed on the alarm
    // sound screen when the custom screen reports them, and listed voices are deleted and renamed there.
    @Test
    public void recordSpeakListAndDelete() throws Exception {
        HomeActivityTest.startStandIns();
        HomeActivityTest.signIn("13800000071");
        CameraInfo camera = EnhancedAlarmTest.camera();
        Field owned = DeviceEntity.class.getDeclaredField("owned");
        owned.setAccessible(true);
        owned.setInt(camera.getAliDevice(), 1);
        ImageSettingsTest.report(camera, "{\"CustomedVoice\":[{\"type\":\"MD\",\"id\":\"\",\"name\":\"\",\"status\":0}]}");
        Activity sound = EnhancedAlarmTest.fromHub(camera, R.id.view_motion_detect_sound);
        // this build's flavor hides the custom rows when the screen opens: call the add row's hook
        ((AlarmSoundAdapter.OnAlarmSoundActionListener) sound).onAddClick();
        Intent next = shadowOf(sound).getNextStartedActivity();
        Activity custom = Robolectric.buildActivity(SettingsHubsTest.activityClass(next), next).setup().get();

        View record = custom.findViewById(R.id.view_record);
        File dir = new File(App.getInstance().getExternalCacheDir(), "record");
        long t = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // held until the recorder's thread has written sound (on a busy machine it began after a
        // 200 ms hold, the file stayed empty and its upload was refused)
        await(() -> dir.listFiles(f -> f.getName().startsWith("temp_") && f.length() > 0).length > 0);
        record.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 1, 1, 0));
        custom.findViewById(R.id.view_listen_confirm).performClick();
        name(custom, "Door");
        await(() -> shadowOf(custom).getResultCode() == Activity.RESULT_OK);
        assertEquals("Door", voices().get(0).getVoiceName());

        custom.findViewById(R.id.view_edit_word).performClick();
        ((EditText) custom.findViewById(R.id.view_editor)).setText("Intruder");
        custom.findViewById(R.id.view_left).performClick();
        // 8 characters at 8 kHz, 16 bit: the preview fetched is the text's own length
        await(() -> dir.listFiles(f -> !f.getName().startsWith("temp_") && f.length() == 8 * 2400).length == 1);
        custom.findViewById(R.id.view_right).performClick();
        name(custom, "Words");
        await(() -> voices().size() == 2);

        shadowOf(sound).receiveResult(next, Activity.RESULT_OK, null);
        RecyclerView list = sound.findViewById(R.id.view_sound_list);
        await(() -> list.getAdapter().getItemViewType(list.getAdapter().getItemCount() - 2) == 3);
        int row = list.getAdapter().getItemCount() - 3;
        row(list, row).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.view_delete).performClick();
        await(() -> list.getAdapter().getItemViewType(list.getAdapter().getItemCount() - 3) != 3);
        assertEquals("Words", voices().get(0).getVoiceName());

        row(list, row).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.view_add_alias).performClick();
        name(sound, "Spoken");
        await(() -> "Spoken".equals(voices().get(0).getVoiceName()));
    }
}
