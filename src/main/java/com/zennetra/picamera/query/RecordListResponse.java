/*
 * JSON reply listing recordings under the key "RecordList"; each Record carries a file name, begin
 * and end times, a type code and a size.
 */
package com.zennetra.picamera.query;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

import java.util.List;

@TargetJsonORM
public class RecordListResponse {

    @SerializedName("RecordList")
    private List<Record> records;

    public List<Record> getRecords() {
        return records;
    }

    public void setRecords(List<Record> records) {
        this.records = records;
    }

    @TargetJsonORM
    public static class Record {

        @SerializedName("FileName")
        private String fileName;

        /**
         * Times are kept as long and the size as int, exactly as read; nothing here converts or
         * compares them.
         */
        @SerializedName("BeginTime")
        private long beginTime;

        @SerializedName("EndTime")
        private long endTime;

        @SerializedName("Type")
        private int type;

        @SerializedName("Size")
        private int size;

        public long getBeginTime() {
            return beginTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public String getFileName() {
            return fileName;
        }

        public int getSize() {
            return size;
        }

        public int getType() {
            return type;
        }

        public void setBeginTime(long beginTime) {
            this.beginTime = beginTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public void setFileName(String name) {
            this.fileName = name;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

}
