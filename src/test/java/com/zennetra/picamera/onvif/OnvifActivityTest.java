package com.zennetra.picamera.onvif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.data.OnvifAccount;
import com.zennetra.picamera.greendao.database.TbOnvifAccountDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.BooleanSupplier;

import standin.LanCamera;

@RunWith(RobolectricTestRunner.class)
public class OnvifActivityTest {

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 8000; !done.getAsBoolean()
                && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the older LAN list as OnvifActivity.launch does and taps the first device's connect. */
    private static FragmentActivity openAndConnect() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        OnvifActivity.launch(home, OnvifActivity.TYPE_ONVIF);
        FragmentActivity list = Robolectric.buildActivity(OnvifActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView devices = list.findViewById(R.id.view_device_list);
        await(() -> devices.getAdapter().getItemCount() > 0);
        devices.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        devices.layout(0, 0, 1080, 1920);
        devices.getChildAt(0).findViewById(R.id.view_connect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    // The older LAN list signs in to the camera, keeps the account in the OnvifAccount table and
    // opens live view; found again later, the camera opens with the stored account, unasked.
    @Test
    public void signInIsStoredAndReused() throws Exception {
        LanCamera camera = new LanCamera("admin", "secret5", "SN-OLD-1").start(0);
        System.setProperty("picamera.onvif.discovery.host", "127.0.0.1");
        System.setProperty("picamera.onvif.discovery.port", String.valueOf(camera.getDiscoveryPort()));
        TbOnvifAccountDao dao = App.getInstance().getDaoSession().getTbOnvifAccountDao();
        try {
            FragmentActivity list = openAndConnect();
            View dialog = ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("AccountFragment")).getView();
            ((EditText) dialog.findViewById(R.id.view_input_pwd)).setText("secret5");
            dialog.findViewById(R.id.view_right).performClick();
            Intent[] live = new Intent[1];
            await(() -> (live[0] = shadowOf(list).getNextStartedActivity()) != null);
            assertEquals(CameraOnvifActivity.class.getName(), live[0].getComponent().getClassName());
            List<OnvifAccount> saved = dao.queryBuilder().where(TbOnvifAccountDao.Properties.Uuid.like("%SN-OLD-1%")).list();
            assertEquals(1, saved.size());
            assertEquals("secret5", saved.get(0).getPassword());

            FragmentActivity again = openAndConnect();
            assertNull(again.getSupportFragmentManager().findFragmentByTag("AccountFragment"));
            assertEquals(CameraOnvifActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        } finally {
            dao.queryBuilder().where(TbOnvifAccountDao.Properties.Uuid.like("%SN-OLD-1%")).buildDelete().executeDeleteWithoutDetachingEntities();
            camera.stop();
        }
    }
}
