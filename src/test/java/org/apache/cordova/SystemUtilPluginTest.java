/*
 * Checks SystemUtilPlugin's actions from the page side: device info and stored values, navigation
 * through an installed map app, sharing, QR scanning behind the camera permission, and the
 * six-digit PIN pad. install registers a package by name so that the plugin's installed-app checks
 * change their answer. answerPermission replays the system's answer to the requests the activity
 * made.
 */
package org.apache.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.ai.fyancard.main.MainActivity;
import com.ai.fyancard.main.R;
import com.google.zxing.activity.CaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SystemUtilPluginTest extends AppTestSupport {

    private static void install(MainActivity main, String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        shadowOf(main.getPackageManager()).installPackage(app);
    }

    @Test
    public void systemInfoAndNativeValues() throws Exception {
        MainActivity main = startMain();
        JSONObject info = new JSONObject(call(main, "SystemUtilPlugin", "getSystemInfo", "[]").message());
        WifiManager wifi = main.getApplicationContext().getSystemService(WifiManager.class);
        // The mac is whatever the WifiManager reports in this environment, and phoneNo comes back
        // empty.
        assertEquals(wifi.getConnectionInfo().getMacAddress(), info.getString("mac"));
        assertEquals("", info.getString("phoneNo"));
        call(main, "SystemUtilPlugin", "saveNativeValue", "[{\"key\":\"card\",\"value\":\"8860\"}]");
        assertEquals("\"8860\"", call(main, "SystemUtilPlugin", "getNativeValue", "[{\"key\":\"card\"}]").message());
        // A key that was never saved answers an empty JSON string, not an error.
        assertEquals("\"\"", call(main, "SystemUtilPlugin", "getNativeValue", "[{\"key\":\"none\"}]").message());
    }

    @Test
    public void outsideNavOpensTheMapOrSaysItIsMissing() throws Exception {
        MainActivity main = startMain();
        // Without the map app the call still answers OK but shows an alert about the missing app.
        assertTrue(call(main, "SystemUtilPlugin", "outsideNav", "[{\"loc\":\"阜阳站\"}]").ok());
        assertEquals("您的手机未安装百度地图APP", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        install(main, "com.baidu.BaiduMap");
        call(main, "SystemUtilPlugin", "outsideNav", "[{\"loc\":\"阜阳站\"}]");
        // Once the package is installed, a view intent with a baidumap direction URL in driving
        // mode for the given place must have been started.
        started(main, intent -> "baidumap://map/direction?destination=阜阳站&mode=driving".equals(intent.getDataString()));
    }

    @Test
    public void shareAnswersByTheChosenPlatform() throws Exception {
        MainActivity main = startMain();
        String web = "[{\"title\":\"一卡通\",\"thumbImg\":\"https://card.example/t.png\",\"description\":\"d\",\"webUrl\":\"https://card.example\"}]";
        Answers noWeChat = call(main, "SystemUtilPlugin", "share", web);
        // Item 0 of the chooser is WeChat, which is not installed, so the answer is an error.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertFalse(noWeChat.ok());
        assertEquals("\"未安装微信\"", noWeChat.message());
        install(main, "com.tencent.mobileqq");
        Answers qq = call(main, "SystemUtilPlugin", "share", web);
        // With QQ installed, item 2 answers status 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("1", new JSONObject(qq.message()).getString("status"));
        Answers cancelled = call(main, "SystemUtilPlugin", "share", web);
        // Cancelling the chooser answers status 0 once the main looper has run.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertEquals("0", new JSONObject(cancelled.message()).getString("status"));
    }

    @Test
    public void scanningAsksForTheCameraThenAnswersTheScan() throws Exception {
        MainActivity main = startMain();
        // The location request from start is answered first, denied, before scanning asks for the
        // camera with code 10101.
        answerPermission(main, 10100, Manifest.permission.ACCESS_FINE_LOCATION, false);
        Answers denied = call(main, "SystemUtilPlugin", "scanning", "[]");
        answerPermission(main, 10101, Manifest.permission.CAMERA, false);
        assertEquals("\"未获得相机权限无法使用扫一扫\"", denied.message());
        Answers scanned = call(main, "SystemUtilPlugin", "scanning", "[]");
        answerPermission(main, 10101, Manifest.permission.CAMERA, true);
        Intent scan = started(main, CaptureActivity.class).intent;
        // The capture screen returns result code 161 with the text in qr_scan_result, and the page
        // receives it as a JSON string.
        shadowOf(main).receiveResult(scan, 161, new Intent().putExtra("qr_scan_result", "ABC123"));
        assertEquals("\"ABC123\"", scanned.message());
    }

    @Test
    public void safeKeyBoardAnswersSixDigitsOrForgotPassword() throws Exception {
        MainActivity main = startMain();
        Answers pin = call(main, "SystemUtilPlugin", "safeKeyBoard", "[{\"fund\":\"10.00\"}]");
        View pad = popup().getContentView();
        assertEquals("¥:10.00", ((TextView) pad.findViewById(R.id.fundTip)).getText().toString());
        // Keys 1, 2, delete, 3, 4, 5, 6 leave five digits, 13456. The boxes fill in order, so
        // pwdTv4 is the last one filled and shows "0" instead of the digit, and pwdTv5 is still
        // empty.
        for (int key : new int[]{R.id.keyBtn1, R.id.keyBtn2, R.id.keyBtnDel, R.id.keyBtn3, R.id.keyBtn4,
                R.id.keyBtn5, R.id.keyBtn6}) {
            pad.findViewById(key).performClick();
        }
        assertEquals("0", ((TextView) pad.findViewById(R.id.pwdTv4)).getText().toString());
        assertEquals("", ((TextView) pad.findViewById(R.id.pwdTv5)).getText().toString());
        assertFalse(pin.answered());
        pad.findViewById(R.id.keyBtn0).performClick();
        // The sixth key, 0, completes the PIN: the answer is 134560 and the pad closes.
        assertEquals("\"134560\"", pin.message());
        assertFalse(popup().isShowing());
        Answers forgot = call(main, "SystemUtilPlugin", "safeKeyBoard", "[]");
        // Tapping forgot password answers an error whose message is 1001.
        popupView(R.id.forgetPwd).performClick();
        assertFalse(forgot.ok());
        assertEquals("1001", forgot.message());
    }
}
