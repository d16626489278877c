/*
 * Gson model for one region. It holds an id, a country name, a domain abbreviation, a language, a
 * phone code, a remark and a list of HostInfo entries. Each HostInfo pairs a function label with a
 * server domain name, and all values are kept as the server sent them.
 */
package com.zennetra.picamera.login.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RegionInfo {

    @SerializedName("domainAbbreviation")
    private String domainAbbreviation;

    @SerializedName("countryName")
    private String countryName;

    @SerializedName("id")
    private String id;

    /**
     * This list is null when the JSON omits the key, because Gson then leaves the field unset.
     * Callers that iterate it must check for null first.
     */
    @SerializedName("serverDomainNameList")
    private List<HostInfo> serverDomainNameList;

    @SerializedName("language")
    private String language;

    @SerializedName("phoneCode")
    private String phoneCode;

    @SerializedName("remark")
    private String remark;

    public String getDomainAbbreviation() {
        return domainAbbreviation;
    }

    public String getCountryName() {
        return countryName;
    }

    /**
     * Returns the list itself, not a copy, so any change a caller makes to it shows in this
     * object.
     */
    public List<HostInfo> getServerDomainNameList() {
        return serverDomainNameList;
    }

    public String getId() {
        return id;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * The phone code is a string exactly as the server sent it, with no format check here.
     */
    public String getPhoneCode() {
        return phoneCode;
    }

    public String getRemark() {
        return remark;
    }

    public void setDomainAbbreviation(String domainAbbreviation) {
        this.domainAbbreviation = domainAbbreviation;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setServerDomainNameList(List<HostInfo> serverDomainNameList) {
        this.serverDomainNameList = serverDomainNameList;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    /**
     * toString labels domainAbbreviation as abbreviation and the host list as hostInfoList, and
     * prints each HostInfo through its own toString.
     */
    @Override
    public String toString() {
        return "RegionInfo{" +
                "id='" + id + '\'' +
                ", countryName='" + countryName + '\'' +
                ", abbreviation='" + domainAbbreviation + '\'' +
                ", phoneCode='" + phoneCode + '\'' +
                ", hostInfoList=" + serverDomainNameList +
                ", language='" + language + '\'' +
                ", remark='" + remark + '\'' +
                '}';
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * This class is static, so Gson can create it without an enclosing RegionInfo.
     */
    public static class HostInfo {
        @SerializedName("function")
        private String function;

        @SerializedName("serverDomainName")
        private String serverDomainName;

        public String getFunction() {
            return function;
        }

        public String getServerDomainName() {
            return serverDomainName;
        }

        public void setFunction(String function) {
            this.function = function;
        }

        public void setServerDomainName(String serverDomainName) {
            this.serverDomainName = serverDomainName;
        }

        @Override
        public String toString() {
            return "HostInfo{" +
                    "function='" + function + '\'' +
                    ", serverDomainName='" + serverDomainName + '\'' +
                    '}';
        }
    }
}
