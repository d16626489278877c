/*
 * Storage status response: the "storage" JSON array becomes a list of StorageDevice entries. Each
 * entry gives a status, record mode, total and remaining capacity, name, file system and type for
 * one device.
 */
package com.zennetra.picamera.bean.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StorageResponse extends BaseResponse {

    /**
     * Null when the "storage" key is absent.
     */
    @SerializedName("storage")
    private List<StorageDevice> storages;

    public List<StorageDevice> getStorages() {
        return storages;
    }

    public void setStorages(List<StorageDevice> storages) {
        this.storages = storages;
    }

    /**
     * This is a non-static inner class, so Java code that builds one by hand needs an enclosing
     * instance, as in response.new StorageDevice().
     */
    public class StorageDevice {

        /**
         * The status and recordmode values are plain ints with no allowed set defined here, and a
         * missing key leaves 0.
         */
        @SerializedName("status")
        private int status;

        @SerializedName("recordmode")
        private int recordMode;

        /**
         * Both capacities are longs, so values past the int limit of 2,147,483,647 still fit; the
         * class does not relate the remaining capacity to the total.
         */
        @SerializedName("totalcapacity")
        private long totalCapacity;

        @SerializedName("remaincapacity")
        private long remainCapacity;

        @SerializedName("name")
        private String name;

        @SerializedName("filesystem")
        private String filesystem;

        @SerializedName("type")
        private String type;

        public String getFilesystem() {
            return filesystem;
        }

        public String getName() {
            return name;
        }

        public int getRecordMode() {
            return recordMode;
        }

        public long getRemainCapacity() {
            return remainCapacity;
        }

        public int getStatus() {
            return status;
        }

        public long getTotalCapacity() {
            return totalCapacity;
        }

        public String getType() {
            return type;
        }

        public void setFilesystem(String filesystem) {
            this.filesystem = filesystem;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRecordMode(int recordMode) {
            this.recordMode = recordMode;
        }

        public void setRemainCapacity(long remainCapacity) {
            this.remainCapacity = remainCapacity;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setTotalCapacity(long totalCapacity) {
            this.totalCapacity = totalCapacity;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
