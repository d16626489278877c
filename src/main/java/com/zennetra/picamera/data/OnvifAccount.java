/*
 * Carries the saved account name and password for one ONVIF camera, identified by its uuid, as
 * plain getters and setters with no checks on any field.
 */
package com.zennetra.picamera.data;

/**
 * Saved sign-in of an ONVIF camera (row of tb_onvif_account, keyed by uuid_accountSystem).
 */
public class OnvifAccount {
    /**
     * The uuid alone; the class keeps no account-system part of the key.
     */
    private String uuid;
    private String account;
    private String password;

    public OnvifAccount() {
    }

    public OnvifAccount(String uuid, String account, String password) {
        this.uuid = uuid;
        this.account = account;
        this.password = password;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
