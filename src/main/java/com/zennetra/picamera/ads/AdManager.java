package com.zennetra.picamera.ads;

import android.text.TextUtils;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Decides from the advertiser config and the shown counts whether a position shows an ad and
 * from which source.
 */
public class AdManager {
    private AdvertiserConfig advertiserConfig;
    private List<AdShownInfo> adsShownInfo = new ArrayList<>();
    private final Random random = new Random();

    public void setAdvertiserConfig(AdvertiserConfig advertiserConfig) {
        this.advertiserConfig = advertiserConfig;
    }

    public void setAdsShownInfo(List<AdShownInfo> adsShownInfo) {
        this.adsShownInfo = adsShownInfo != null ? adsShownInfo : new ArrayList<AdShownInfo>();
    }

    /**
     * True when there is no config, the position is off, or its daily limit is reached today.
     */
    public boolean shouldSkipAd(AdPosition position) {
        AdvertiserConfig.PositionConfig config = findConfig(position);
        if (config == null || !config.isEnabled()) {
            return true;
        }
        if (config.getMaxShownPerDay() <= 0) {
            return false;
        }
        for (AdShownInfo info : adsShownInfo) {
            if (TextUtils.equals(info.getPosition(), position.getValue())
                    && DateUtils.isToday(info.getLastShownTime())
                    && info.getShownCount() >= config.getMaxShownPerDay()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks one source of the position by weight; null when it has none with a weight above 0.
     */
    public AdSelection selectAd(AdPosition position) {
        AdvertiserConfig.PositionConfig config = findConfig(position);
        if (config == null || config.getPlatforms() == null) {
            return null;
        }
        int total = 0;
        for (AdSelection selection : config.getPlatforms()) {
            total += Math.max(0, selection.getWeight());
        }
        if (total == 0) {
            return null;
        }
        int pick = random.nextInt(total);
        for (AdSelection selection : config.getPlatforms()) {
            pick -= Math.max(0, selection.getWeight());
            if (pick < 0) {
                return selection;
            }
        }
        return null;
    }

    private AdvertiserConfig.PositionConfig findConfig(AdPosition position) {
        if (advertiserConfig == null || advertiserConfig.getPositions() == null) {
            return null;
        }
        for (AdvertiserConfig.PositionConfig config : advertiserConfig.getPositions()) {
            if (TextUtils.equals(config.getPosition(), position.getValue())) {
                return config;
            }
        }
        return null;
    }
}
