/*
 * Pairs a raw SDK response with the data parsed from it, so callbacks get both through one
 * IoTResult. Code, id, messages and raw bytes are read from the wrapped response on each call;
 * only the parsed data is held separately.
 */
package com.zennetra.picamera.iotrequest;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;

class DataResponse<RESPONSE_DATA> implements IoTResult<RESPONSE_DATA> {

    private IoTResponse ioTResponse;
    private RESPONSE_DATA data;

    /**
     * ioTResponse must be non-null, since every getter except getData reads through it; data may
     * be null when parsing failed.
     */
    public DataResponse(IoTResponse ioTResponse, RESPONSE_DATA data) {
        this.ioTResponse = ioTResponse;
        this.data = data;
    }

    @Override
    public int getCode() {
        return ioTResponse.getCode();
    }

    @Override
    public RESPONSE_DATA getData() {
        return data;
    }

    @Override
    public String getId() {
        return ioTResponse.getId();
    }

    @Override
    public String getLocalizedMsg() {
        return ioTResponse.getLocalizedMsg();
    }

    @Override
    public String getMessage() {
        return ioTResponse.getMessage();
    }

    @Override
    public byte[] getRawData() {
        return ioTResponse.getRawData();
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("id: ");
        stringBuilder.append(getId());
        stringBuilder.append(", code: ");
        stringBuilder.append(getCode());
        stringBuilder.append(", message: ");
        stringBuilder.append(getMessage());
        stringBuilder.append(", localizedMsg: ");
        stringBuilder.append(getLocalizedMsg());
        String rawDataStr;
        if (getRawData() != null) {
            stringBuilder.append(", rawData: ");
            // The raw bytes are decoded with the platform default charset, while RequestSender's
            // parsing decodes them as UTF-8.
            rawDataStr = new String(getRawData());
        } else {
            // The label is folded into the null text itself, so both branches print ", rawData: "
            // exactly once.
            rawDataStr = ", rawData: null";
        }
        stringBuilder.append(rawDataStr);

        return stringBuilder.toString();
    }
}
