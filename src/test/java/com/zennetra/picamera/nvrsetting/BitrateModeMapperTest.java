/*
 * Checks that the bitrate mode mapper turns a known code into its label and that label back into
 * the code, and that a code it does not map comes out unchanged both ways, using the Robolectric
 * application context.
 */
package com.zennetra.picamera.nvrsetting;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.zennetra.picamera.nvrsetting.option.BitrateModeMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitrateModeMapperTest {
    @Test
    public void labelsRoundTripAndUnknownCodesStayRaw() {
        Context context = RuntimeEnvironment.getApplication();
        String label = BitrateModeMapper.getLabel(context, "INTE");
        assertEquals("Intelligent bitrate", label);
        assertEquals("INTE", BitrateModeMapper.getCodeFromLabel(context, label));
        // ABR is the code this test treats as unknown, so both lookups must return their input as
        // it stands.
        assertEquals("ABR", BitrateModeMapper.getLabel(context, "ABR"));
        assertEquals("ABR", BitrateModeMapper.getCodeFromLabel(context, "ABR"));
    }
}
