package com.zennetra.picamera.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Screen WeChat opens with the answer to a sign-in request. A granted answer is kept until the
 * login screen takes it in its onResume (BaseLoginActivity).
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static SendAuth.Resp resp;

    public static boolean hasResp() {
        return resp != null;
    }

    /** Hands the answer over once, so it is not signed in with twice. */
    public static SendAuth.Resp getResp() {
        SendAuth.Resp result = resp;
        resp = null;
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID").handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp instanceof SendAuth.Resp && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            resp = (SendAuth.Resp) baseResp;
        }
    }
}
