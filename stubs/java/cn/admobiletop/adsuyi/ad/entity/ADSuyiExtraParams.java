// Stand-in for the ADSuyi ad SDK's local ad options.
package cn.admobiletop.adsuyi.ad.entity;

public class ADSuyiExtraParams {
    public final ADSuyiAdSize adSize;

    ADSuyiExtraParams(ADSuyiAdSize adSize) {
        this.adSize = adSize;
    }

    public static class Builder {
        private ADSuyiAdSize adSize;

        public Builder adSize(ADSuyiAdSize adSize) {
            this.adSize = adSize;
            return this;
        }

        public ADSuyiExtraParams build() {
            return new ADSuyiExtraParams(adSize);
        }
    }
}
