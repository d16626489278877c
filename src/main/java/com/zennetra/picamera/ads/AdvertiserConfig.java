package com.zennetra.picamera.ads;

import java.util.List;

/**
 * The ad strategy from GET /skyworthOperation/advertiser/v1/getAdvertiserConf: per position
 * whether ads show, how many times a day, and from which sources. createTime is stamped by the
 * app when it caches the config.
 */
public class AdvertiserConfig {
    private List<PositionConfig> positions;
    private long createTime;
    private transient boolean fromCache;

    public static class PositionConfig {
        private String position;
        private boolean enabled;
        /** 0 means no daily limit */
        private int maxShownPerDay;
        private List<AdSelection> platforms;

        public String getPosition() {
            return position;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public int getMaxShownPerDay() {
            return maxShownPerDay;
        }

        public List<AdSelection> getPlatforms() {
            return platforms;
        }
    }

    public List<PositionConfig> getPositions() {
        return positions;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }
}
