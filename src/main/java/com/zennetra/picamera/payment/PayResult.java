/*
 * Reads the two keys out of the map once, in the constructor. A null map leaves both getters null,
 * and so does a missing key for that getter.
 */
package com.zennetra.picamera.payment;

import java.util.Map;

/**
 * The map Alipay's PayTask.payV2 answers with: resultStatus ("9000" paid) and result.
 */
public class PayResult {
    private final String resultStatus;
    private final String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult == null ? null : rawResult.get("resultStatus");
        result = rawResult == null ? null : rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

}
