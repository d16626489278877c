/*
 * Robolectric tests of the group list and group detail screens, checked through the GroupManager
 * singleton they share. restarted() uses reflection to build a new manager and put it in the
 * static "instance" field. The groups it then holds are only those it reads back, so asserts made
 * on it test what was saved. listeners() reads the manager's private listener set to check that
 * closed screens leave none of their listeners behind. The cloud and broker used by the
 * HomeActivityTest helpers are started once for the class.
 */
package com.zennetra.picamera.group;

import static com.zennetra.picamera.login.AccountKit.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.zennetra.picamera.R;
import com.zennetra.picamera.home.HomeActivityTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class GroupTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }

    @BeforeClass
    public static void startStandIns() throws Exception {
        // These go into static fields of HomeActivityTest, so every test of this class shares one
        // cloud and one broker.
        HomeActivityTest.startStandIns();
    }

    /** The groups as the app finds them after a restart: a new GroupManager reads them back. */
    private static GroupManager restarted() throws Exception {
        // The no-arg constructor is not public, so it is made accessible before newInstance.
        Constructor<GroupManager> c = GroupManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        Field instance = GroupManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so set takes null as its receiver.
        instance.set(null, c.newInstance());
        return GroupManager.getInstance();
    }

    /** What GroupManager tells of every change to the groups. */
    @SuppressWarnings("unchecked")
    private static java.util.Set<GroupManager.GroupListener> listeners() throws Exception {
        // The set is read from the current instance, so call this after restarted() to inspect the
        // new manager.
        Field listeners = GroupManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        return (java.util.Set<GroupManager.GroupListener>) listeners.get(GroupManager.getInstance());
    }

    // The group list, opened and closed, leaves nothing of it listening to the groups.
    @Test
    public void closedGroupListStopsListening() throws Exception {
        // A fresh manager first, so listeners left by earlier tests in this run do not count.
        restarted();
        // Destroy completes the lifecycle; a listener still in the set after it would never be
        // removed.
        Robolectric.buildActivity(GroupActivity.class).setup().pause().stop().destroy();
        assertTrue(listeners().isEmpty());
    }

    // A group's detail screen, opened from the group list and closed, leaves nothing of it
    // listening to the groups.
    @Test
    public void closedGroupDetailStopsListening() throws Exception {
        restarted();
        GroupActivity groups = Robolectric.buildActivity(GroupActivity.class).setup().get();
        // tap delivers touch events through the window, unlike performClick.
        HomeActivityTest.tap(groups.findViewById(R.id.view_floating_button));
        ((EditText) groups.findViewById(R.id.view_editor)).setText("Yard");
        HomeActivityTest.tap(groups.findViewById(R.id.view_confirm));
        // A copy of the listeners with the list screen still open, so the later compare checks
        // only what the detail screen added.
        java.util.Set<GroupManager.GroupListener> before = new java.util.HashSet<>(listeners());
        // Confirming a new group starts its detail screen; getNextStartedActivity takes that
        // intent off the queue.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(GroupDetailActivity.class, detail).setup().pause().stop().destroy();
        assertEquals(before, listeners());
    }

    // A group is made, a camera moved into it, kept over a restart, then the group deleted.
    @Test
    public void createMoveRestartDelete() throws Exception {
        HomeActivityTest.signIn("13800000006");
        HomeActivityTest.bindCamera("Attic");
        View home = HomeActivityTest.startHome().getWindow().getDecorView();
        // Waits until the home screen lists the camera, so it is known to the app before the
        // groups are read.
        runUntil(() -> HomeActivityTest.shows(home, "Attic"));
        restarted();

        GroupActivity groups = Robolectric.buildActivity(GroupActivity.class).setup().get();
        // The click only schedules the editor dialog; idling shows it before its field is filled.
        groups.findViewById(R.id.view_floating_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) groups.findViewById(R.id.view_editor)).setText(" Yard ");
        groups.findViewById(R.id.view_confirm).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // " Yard " was entered, so this also checks that the name is trimmed.
        assertEquals("Yard", detail.getStringExtra("group.name"));

        GroupDetailActivity page = Robolectric.buildActivity(GroupDetailActivity.class, detail).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The first row of cameras outside the group; only one is bound, so it is Attic.
        OtherGroupDetailItemView row = HomeActivityTest.find(page.findViewById(R.id.view_other_camera_list), OtherGroupDetailItemView.class);
        View icon = row.findViewById(R.id.view_right_icon);
        // The x is the icon's middle in the row's own coordinates, and the y is the row's middle,
        // because the event goes to the row.
        float x = (icon.getLeft() + icon.getRight()) / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            row.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, row.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(HomeActivityTest.shows(page.findViewById(R.id.view_current_group_list), "Attic"));
        // Read back after a restart, so the move must have been saved.
        assertEquals("Attic", restarted().getGroup("Yard").getItems().get(0).getDisplayName());

        // A new detail screen from the same intent, opened on the group as it now is.
        page = Robolectric.buildActivity(GroupDetailActivity.class, detail).setup().get();
        page.findViewById(R.id.view_delete).performClick();
        // Idling shows the confirm dialog that the delete click scheduled.
        shadowOf(Looper.getMainLooper()).idle();
        page.findViewById(R.id.view_confirm).performClick();
        assertNull(restarted().getGroup("Yard"));
    }
}
