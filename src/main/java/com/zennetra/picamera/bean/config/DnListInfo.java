/*
 * Response holding the "dn_list" JSON array as a list of strings; the list stays null when the key
 * is absent.
 */
package com.zennetra.picamera.bean.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DnListInfo extends BaseResponse {

    @SerializedName("dn_list")
    private List<String> dnList;

    public List<String> getDnList() {
        return dnList;
    }

    public void setDnList(List<String> dnList) {
        this.dnList = dnList;
    }
}
