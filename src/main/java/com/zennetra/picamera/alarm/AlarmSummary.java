/*
 * Plain holder for an alarm summary's id, title, content, type and status, filled either through
 * the five-argument constructor or, after the empty one, through setters.
 */
package com.zennetra.picamera.alarm;

public class AlarmSummary {
    /**
     * Boxed Long, so the id is null on an instance made with the no-argument constructor until
     * setId is called.
     */
    private Long id;
    private String content;
    private String title;
    private int type;
    private int status;

    public AlarmSummary() {
    }

    public AlarmSummary(Long id, String title, int type, int status, String content) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.status = status;
        this.content = content;
    }

    public Long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
