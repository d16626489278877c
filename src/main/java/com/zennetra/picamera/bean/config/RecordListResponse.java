/*
 * Record list response: the "RecordList" JSON array becomes a list of the imported Record type. A
 * nested RecordItem bean describes one entry by file name, size, begin time, end time and type.
 */
package com.zennetra.picamera.bean.config;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;
import com.zennetra.picamera.query.RecordListResponse.Record;

import java.util.List;

public class RecordListResponse extends BaseResponse {

    /**
     * Stays null when "RecordList" is absent; an empty JSON array gives an empty list.
     */
    @SerializedName("RecordList")
    private List<Record> recordList;

    public List<Record> getRecordList() {
        return recordList;
    }

    public void setRecordList(List<Record> recordList) {
        this.recordList = recordList;
    }

    /**
     * Its JSON keys are capitalised, unlike the lowercase keys in most other responses here, and
     * Gson matches them case-sensitively.
     */
    @TargetJsonORM
    public static class RecordItem {
        @SerializedName("FileName")
        private String fileName;

        /**
         * Size is an int while the two times are longs, so a size above 2,147,483,647 does not fit
         * this field.
         */
        @SerializedName("Size")
        private int size;

        @SerializedName("BeginTime")
        private long beginTime;

        @SerializedName("EndTime")
        private long endTime;

        @SerializedName("Type")
        private int type;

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

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
