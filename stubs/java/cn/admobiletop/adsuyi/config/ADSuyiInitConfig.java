// Stand-in for the ADSuyi ad SDK's init options.
package cn.admobiletop.adsuyi.config;

public class ADSuyiInitConfig {
    public final String appId;

    ADSuyiInitConfig(String appId) {
        this.appId = appId;
    }

    public static class Builder {
        private String appId;

        public Builder appId(String appId) { this.appId = appId; return this; }
        /**
         * Only appId is kept; the other setters drop flags the SDK's builder records.
         */
        public Builder debug(boolean v) { return this; }
        public Builder agreePrivacyStrategy(boolean v) { return this; }
        public Builder isCanUseOaid(boolean v) { return this; }
        public Builder isCanUseWifiState(boolean v) { return this; }
        public Builder isCanUseLocation(boolean v) { return this; }
        public Builder isCanUsePhoneState(boolean v) { return this; }
        public Builder filterThirdQuestion(boolean v) { return this; }

        public ADSuyiInitConfig build() {
            return new ADSuyiInitConfig(appId);
        }
    }
}
