// Stand-in for the Alipay SDK's payment task: no payment can be made here, so every order comes
// back unpaid (resultStatus 4000, order payment failed).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> m = new HashMap<>();
        m.put("resultStatus", "4000");
        m.put("memo", "payment is not available");
        m.put("result", "");
        return m;
    }
}
