/*
 * Checks AdManager's splash decisions against one config parsed with Gson from CONFIG: whether the
 * day's show limit skips the ad, and which platform selectAd picks. Each test builds its own
 * manager, so no state passes between them.
 */
package com.zennetra.picamera.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystem;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * One enabled splash position with maxShownPerDay 2 and two platforms, skyworth weighted 1 and
     * admobile weighted 0.
     */
    private static final String CONFIG = "{\"positions\":[{\"position\":\"splash\",\"enabled\":true,"
            + "\"maxShownPerDay\":2,\"platforms\":[{\"name\":\"own\",\"platform\":\"skyworth\",\"weight\":1},"
            + "{\"name\":\"sdk\",\"platform\":\"admobile\",\"weight\":0}]}]}";

    /**
     * The record setAdsShownInfo takes: how often the splash ad was shown and when last, in epoch
     * milliseconds.
     */
    private static AdShownInfo shown(int count, long time) {
        AdShownInfo info = new AdShownInfo();
        info.setPosition(AdPosition.SPLASH.getValue());
        info.setShownCount(count);
        info.setLastShownTime(time);
        return info;
    }

    @Test
    public void dailyLimitSkipsOnlyForToday() {
        AdManager manager = new AdManager();
        // Without a config the manager has no rule for the position and answers skip.
        assertTrue("no config, no ad", manager.shouldSkipAd(AdPosition.SPLASH));
        manager.setAdvertiserConfig(new Gson().fromJson(CONFIG, AdvertiserConfig.class));
        manager.setAdsShownInfo(Collections.singletonList(shown(2, ShadowSystem.currentTimeMillis())));
        assertTrue(manager.shouldSkipAd(AdPosition.SPLASH));
        // The same count of 2, last shown 2 × 86400000 ms (two days) ago, no longer counts against
        // today, so the ad is not skipped.
        manager.setAdsShownInfo(Collections.singletonList(shown(2, ShadowSystem.currentTimeMillis() - 2 * 86400000L)));
        assertFalse(manager.shouldSkipAd(AdPosition.SPLASH));
    }

    @Test
    public void selectionSkipsSourcesWithoutWeight() {
        AdManager manager = new AdManager();
        // With no config there is no source to pick, so selectAd returns null.
        assertNull(manager.selectAd(AdPosition.SPLASH));
        manager.setAdvertiserConfig(new Gson().fromJson(CONFIG, AdvertiserConfig.class));
        // In each of 20 picks the weight-0 admobile source is passed over for skyworth.
        for (int i = 0; i < 20; i++) {
            assertEquals("skyworth", manager.selectAd(AdPosition.SPLASH).getPlatform());
        }
    }
}
