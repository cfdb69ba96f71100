/*
 * Receives WeChat SDK callbacks and forwards each request and response to the Umeng
 * WXCallbackActivity parent. The errCode switch has only a default branch.
 */
package com.ai.fyancard.main.wxapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信回调Activity
 */
public class WXEntryActivity extends WXCallbackActivity {

    @Override
    public void onResp(BaseResp resp) {
        super.onResp(resp);

        switch (resp.errCode) {
        default:
            break;
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        super.onReq(baseReq);

    }
}
