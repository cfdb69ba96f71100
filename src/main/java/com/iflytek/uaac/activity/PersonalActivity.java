/*
 * Opens the authentication personal page. It takes urlInside, appends token and type from the
 * launching intent as encoded query parameters, and loads the result in the WebView built by
 * UccpLoginActivity.showPage.
 */
package com.iflytek.uaac.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.iflytek.uaac.HTMLAddress;

/**
 * 统一认证个人信息页, token 与 type 作为页面参数
 */
public class PersonalActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = Uri.parse(HTMLAddress.getInstance().urlInside).buildUpon()
                .appendQueryParameter("token", getIntent().getStringExtra("token"))
                .appendQueryParameter("type", getIntent().getStringExtra("type"))
                .build().toString();
        UccpLoginActivity.showPage(this).loadUrl(url);
    }
}
