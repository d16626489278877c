/*
 * Inflates the home plus-menu popup layout and checks that the scan and add-device entries show
 * their titles. This exercises each entry's reading of its title attribute during inflation.
 */
package com.zennetra.picamera.home.tabcamera;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zennetra.picamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlusMenuItemViewTest {

    // The item reads its title by styleable index: the plus menu's entries must show their titles.
    @Test
    public void plusMenuEntriesShowTheirTitles() {
        // Inflated with no parent against the application context, so only the layout and its item
        // attributes are under test.
        View menu = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.popup_window_home_plus_menu, null);
        TextView scan = menu.findViewById(R.id.view_qrcode_scan).findViewById(R.id.view_title);
        TextView add = menu.findViewById(R.id.view_add_device).findViewById(R.id.view_title);
        assertEquals("Scan QR code", scan.getText().toString());
        assertEquals("Add device", add.getText().toString());
    }
}
