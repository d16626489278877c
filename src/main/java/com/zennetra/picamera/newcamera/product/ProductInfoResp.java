/*
 * Gson model of a product response envelope: code, msg and success sit beside a ProductInfo read
 * from "data". Only the "data" field is parsed by a custom deserializer; the other fields use
 * Gson's default mapping.
 */
package com.zennetra.picamera.newcamera.product;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.ProductInfo;
import com.zennetra.picamera.bean.ProductInfoDeserializer;

public class ProductInfoResp {

    @SerializedName("code")
    private int code;
    /**
     * The field-level JsonAdapter makes Gson pass the raw "data" element to
     * ProductInfoDeserializer instead of mapping ProductInfo reflectively, so any change to how
     * "data" is read belongs there.
     */
    @JsonAdapter(ProductInfoDeserializer.class)
    @SerializedName("data")
    private ProductInfo productInfo;
    @SerializedName("msg")
    private String msg;
    @SerializedName("success")
    private boolean success;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ProductInfo getProductInfo() {
        return productInfo;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setProductInfo(ProductInfo productInfo) {
        this.productInfo = productInfo;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        // Prints success, code, message, then productInfo inside braces; a null productInfo prints
        // as "null".
        return "success:" + success + ", code:" + code + ", message:" + msg + ", productInfo: {" + productInfo + "}";
    }
}
