/*
 * Response data bean whose info field holds an OtaInfo record for an available update: download
 * address, version, checksum, size, minimum app version and whether the update is allowed. Both
 * classes override toString, so a logged instance prints every field of the nested record.
 */
package app.model;

import com.alibaba.ailabs.tg.mtop.data.BaseDataBean;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class DeviceVersionInfo extends BaseDataBean implements IMTOPDataObject {

    private OtaInfo info;

    public OtaInfo getInfo() {
        return info;
    }

    public void setInfo(OtaInfo info) {
        this.info = info;
    }

    @Override
    public String toString() {
        // Delegates to OtaInfo.toString through %s, which prints null when info is unset.
        return String.format("DeviceVersionInfo {%s}", info);
    }

    public static class OtaInfo {

        private String otaUrl;
        private String version;
        private String md5;
        /**
         * Size and canOta are kept as strings, so callers must parse them; nothing here converts
         * or validates them.
         */
        private String size;
        private String minimumAppVersion;
        private String canOta;

        public String getCanOta() {
            return canOta;
        }

        public String getMd5() {
            return md5;
        }

        public String getMinimumAppVersion() {
            return minimumAppVersion;
        }

        public String getOtaUrl() {
            return otaUrl;
        }

        public String getSize() {
            return size;
        }

        public String getVersion() {
            return version;
        }

        public void setCanOta(String canOta) {
            this.canOta = canOta;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public void setMinimumAppVersion(String minimumAppVersion) {
            this.minimumAppVersion = minimumAppVersion;
        }

        public void setOtaUrl(String otaUrl) {
            this.otaUrl = otaUrl;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        @Override
        public String toString() {
            // Fields appear in declaration order, and unset ones print as null.
            return String.format("DeviceVersionInfo(otaUrl: %s, version: %s, md5: %s, size: %s, minimumAppVersion: %s, canOta: %s)",
                    otaUrl, version, md5, size, minimumAppVersion, canOta);
        }
    }
}
