/*
 * Stand-in for the QR scanner screen (a device's part, not rebuilt): with no camera it closes
 * unanswered. On a phone it answers result 161 with the text under the extra "qr_scan_result".
 */
package com.google.zxing.activity;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
