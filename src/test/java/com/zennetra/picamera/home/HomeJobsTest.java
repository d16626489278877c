package com.zennetra.picamera.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.home.tabcamera.CameraItemView;
import com.zennetra.picamera.home.tabcamera.CameraOfflineHelpActivity;
import com.zennetra.picamera.home.tabcamera.CameraListPlayAdapter;
import com.zennetra.picamera.data.ContentCacheHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import standin.iot.IotCloud;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        HomeActivityTest.startStandIns();
    }

    private static Intent next() throws InterruptedException {
        Intent[] next = new Intent[1];
        HomeActivityTest.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    // The play list opened from the Devices tab: an item dragged below the next one swaps places
    // and the new order is saved for the account.
    @Test
    public void playListDragReorderIsSaved() throws Exception {
        HomeActivityTest.signIn("13800000031");
        IotCloud.Device first = HomeActivityTest.bindCamera("Front");
        IotCloud.Device second = HomeActivityTest.bindCamera("Back");
        HomeActivity home = HomeActivityTest.startHome();
        View root = home.getWindow().getDecorView();
        HomeActivityTest.waitFor(() -> HomeActivityTest.shows(root, "Front") && HomeActivityTest.shows(root, "Back"));
        home.findViewById(R.id.view_list_play_icon).performClick();
        Intent play = next();
        CameraListPlayActivity list = Robolectric.buildActivity(CameraListPlayActivity.class, play).setup().get();
        RecyclerView rows = list.findViewById(R.id.layout_vertical_view);
        HomeActivityTest.waitFor(() -> rows.getChildCount() == 2);
        ItemTouchHelper helper = (ItemTouchHelper) rows.getItemDecorationAt(rows.getItemDecorationCount() - 1);
        Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) f.get(helper);
        CameraListPlayAdapter adapter = (CameraListPlayAdapter) rows.getAdapter();
        String top = adapter.getCameras().get(0).getDeviceName();
        String bottom = adapter.getCameras().get(1).getDeviceName();
        RecyclerView.ViewHolder lifted = rows.findViewHolderForAdapterPosition(0);
        drag.onMove(rows, lifted, rows.findViewHolderForAdapterPosition(1));
        drag.clearView(rows, lifted);
        assertEquals(bottom, adapter.getCameras().get(0).getDeviceName());
        String saved = bottom + "," + top;
        HomeActivityTest.waitFor(() -> ContentCacheHelper.getInstance().queryRecentContentCache("13800000031", "ListSequence") != null);
        assertEquals(saved, ContentCacheHelper.getInstance().queryRecentContentCache("13800000031", "ListSequence").getDataValue());
        assertTrue(saved.contains(first.deviceName) && saved.contains(second.deviceName));
    }

    // An offline camera's card offers help, which opens the offline help screen for that camera.
    @Test
    public void offlineCardOpensHelp() throws Exception {
        HomeActivityTest.signIn("13800000032");
        IotCloud.Device camera = HomeActivityTest.bindCamera("Shed");
        camera.status = 3;
        HomeActivity home = HomeActivityTest.startHome();
        View root = home.getWindow().getDecorView();
        HomeActivityTest.waitFor(() -> HomeActivityTest.shows(root, "Shed"));
        CameraItemView card = HomeActivityTest.find(root, CameraItemView.class);
        View help = card.findViewById(R.id.view_offline_watch_help);
        HomeActivityTest.waitFor(help::isShown);
        help.performClick();
        Intent intent = next();
        assertEquals(".home.tabcamera.CameraOfflineHelpActivity", intent.getComponent().getShortClassName());
        assertTrue(Robolectric.buildActivity(CameraOfflineHelpActivity.class, intent).setup().get().getWindow().getDecorView().isShown());
    }
}
