/*
 * Holds the list of services a device returns, each as a namespace and an address, together with
 * the response status from OnvifResponse.
 */
package com.zennetra.picamera.onvif.bean;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

/**
 * Service 服务
 */
public class GetServicesResponse extends OnvifResponse {
  private List<Service> serviceList;

  public List<Service> getServiceList() {
    return serviceList;
  }

  public void setServiceList(List<Service> serviceList) {
    this.serviceList = serviceList;
  }

  /**
   * A null list prints as null; otherwise each Service is rendered through its own toString.
   */
  @NonNull
  @Override
  public String toString() {
    String tmp = "null";
    if(serviceList != null) {
      tmp = Arrays.toString(serviceList.toArray());
    }
    return "{" +
        "success:" + isSuccess() +
        ", code:" + getCode() +
        ", message:" + getMessage() +
        ", serviceList:" + tmp +
        '}';
  }

  /**
   * As a non-static inner class, each Service is tied to an enclosing GetServicesResponse and must
   * be created through that instance.
   */
  public class Service {
    private String namespace;
    private String address;

    public String getAddress() {
      return address;
    }

    public String getNamespace() {
      return namespace;
    }

    public void setAddress(String address) {
      this.address = address;
    }

    public void setNamespace(String namespace) {
      this.namespace = namespace;
    }

    @NonNull
    @Override
    public String toString() {
      return "{" +
          "namespace:" + namespace +
          ", address:" + address +
          '}';
    }
  }
}
