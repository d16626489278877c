/*
 * Response data bean combining an enabled flag with a VersionInfo, plus a nested InfoDetail record
 * that holds a name and two integer counters.
 */
package app.model;

import com.alibaba.ailabs.tg.mtop.data.BaseDataBean;

import app.mesh.model.VersionInfo;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class StatusData extends BaseDataBean implements IMTOPDataObject {

    /**
     * Because this is a primitive boolean, isEnabled reads false when the response left it unset,
     * while info stays null.
     */
    private boolean enabled;
    private VersionInfo info;

    public VersionInfo getInfo() {
        return info;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setInfo(VersionInfo info) {
        this.info = info;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * No field of StatusData has this type; it is a standalone record of a name, a count and a
     * total.
     */
    public static class InfoDetail {

        /**
         * count and total are primitive ints that default to 0; nothing here checks count against
         * total.
         */
        private int count;
        private String name;
        private int total;

        public String getName() {
            return name;
        }

        public int getCount() {
            return count;
        }

        public int getTotal() {
            return total;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }
}
