/*
 * Plain holder for one logged operation: a description, a date string, a numeric time, an IP
 * string and a model name. Nothing links date and time to each other, so a caller must set both.
 */
package com.zennetra.picamera.data;

public class OperationLog {
    private String description;
    private String date;
    private long time;
    private String ip;
    private String model;

    public OperationLog() {
    }

    public OperationLog(String description, String date, long time, String ip, String model) {
        this.description = description;
        this.date = date;
        this.time = time;
        this.ip = ip;
        this.model = model;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getIp() {
        return ip;
    }

    public String getModel() {
        return model;
    }

    public long getTime() {
        return time;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // Prints all five fields, quoting the string ones.
        return "TbOperationLog{" +
                "description='" + description + '\'' +
                ", date='" + date + '\'' +
                ", time=" + time +
                ", ip='" + ip + '\'' +
                ", model='" + model + '\'' +
                '}';
    }
}
