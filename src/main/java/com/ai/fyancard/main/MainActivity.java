/*
 * Hosts the Cordova web app and links native features to it through a main-thread handler and
 * EventBus strings. On create it starts the incremental resource manager, which reports back
 * through the handler. It also starts location updates, or requests the location permission first.
 * Scanner results, picked images (uploaded first) and camera-permission answers are rebroadcast on
 * EventBus for the page side. A CHECK_VERSION post, or handler message 3, fetches version info and
 * passes it to UpdateManager. The EventBus registration and the location client made here are
 * released in onDestroy.
 */
package com.ai.fyancard.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;

import com.ai.fyancard.main.global.Constants;
import com.ai.fyancard.main.global.GlobalStore;
import com.ai.fyancard.main.upload.FileUpLoadPresenter;
import com.ai.fyancard.main.upload.OnCompleteUploadListener;
import com.ai.fyancard.main.upload.model.AttachBean;
import com.ai.fyancard.main.version.BaseIncre;
import com.ai.fyancard.main.version.IncreForceManager;
import com.ai.fyancard.main.version.UpdateManager;
import com.ai.fyancard.main.version.model.Response;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.AbsCallback;
import com.wq.photo.widget.PickConfig;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.apache.cordova.CordovaActivity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 主页面: 加载静态资源, 处理扫码、选图、定位与版本更新
 */
public class MainActivity extends CordovaActivity {

    /**
     * Interval between location requests, in milliseconds (60 000, one fix per minute).
     */
    private static final int LOCATION_SCAN_SPAN = 60 * 1000;
    private LocationClient locationClient;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:// 加载页面
                    loadUrl((String) msg.obj);
                    break;
                // -1 falls through to 2 and gets the same popup.
                case -1:
                case 2:// 资源更新提示
                    ((BaseIncre) msg.obj).showMsgPop(appView.getView(), getWindowManager());
                    break;
                case 3:// 资源需要更高版本的 app
                    // false: the "already latest" toast is not shown for this automatic check.
                    checkAppUpdate(false);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init() must run first: it builds appView, which the next lines read.
        init();
        EventBus.getDefault().register(this);
        // The instance is not kept; it reports only through the handler passed in.
        new IncreForceManager(this, handler, getWindowManager(), appView.getView());
        // If already granted, location starts now; otherwise onRequestPermissionsResult starts it
        // once the user grants.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocation();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    Constants.PermissionCode.LOCATION);
        }
    }

    @Subscribe
    public void onEventMainThread(String msg) {
        // Every String posted on EventBus reaches this subscriber; only CHECK_VERSION acts, with
        // the toast enabled.
        if (Constants.EventConstant.CHECK_VERSION.equals(msg))
            checkAppUpdate(true);
    }

    /**
     * Posts to UPDATE_APP, takes the reply's "data" object, copies four fields into a Response and
     * lets UpdateManager decide; isShowMsg only controls the toast when nothing is newer.
     */
    private void checkAppUpdate(final boolean isShowMsg) {
        OkHttpUtils.post(Constants.Api.UPDATE_APP).execute(new AbsCallback<JSONObject>() {
            @Override
            public JSONObject parseNetworkResponse(okhttp3.Response response) throws Exception {
                // Throws if the body is not JSON or has no "data" object, so no Response is built.
                return new JSONObject(response.body().string()).getJSONObject("data");
            }

            @Override
            public void onResponse(boolean isFromCache, JSONObject data, Request request, okhttp3.Response response) {
                Response verResponse = new Response();
                // optString gives "" for a missing key, so absent fields reach UpdateManager as
                // empty strings, not null.
                verResponse.setCompatibleVersion(data.optString("requiredMinimumVer"));
                verResponse.setIntroduction(data.optString("remark"));
                verResponse.setLastVersion(data.optString("latestVer"));
                verResponse.setUpdateURL(data.optString("downloadUrl"));
                UpdateManager.getUpdateManager().checkAppUpdate(appView.getView(), getWindowManager(),
                        MainActivity.this, verResponse, isShowMsg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 161 为扫码页返回的结果码
        if (requestCode == 1 && resultCode == 161) {
            // The scanned text is appended with no separator: "ABC123" is posted as
            // "SCANNER_RESULTABC123".
            EventBus.getDefault().post("SCANNER_RESULT" + intent.getStringExtra("qr_scan_result"));
        } else if (requestCode == PickConfig.PICK_REQUEST_CODE && resultCode == RESULT_OK) {
            // Each picked path becomes a bean with only attachPath set, so the upload omits the
            // business form fields.
            List<AttachBean> attachList = new ArrayList<>();
            for (String path : intent.getStringArrayListExtra(PickConfig.EXTRA_PICKED_PATHS)) {
                AttachBean bean = new AttachBean();
                bean.setAttachPath(path);
                attachList.add(bean);
            }
            new FileUpLoadPresenter(this, attachList, new OnCompleteUploadListener() {
                @Override
                public void OnComplete(List<AttachBean> uploaded) {
                    // Only beans that uploaded are posted, so the list can be shorter than the
                    // selection, or empty.
                    EventBus.getDefault().post(uploaded);
                }
            }).startTask();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults (request interrupted) counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == Constants.PermissionCode.SCANNING_CAMERA) {
            EventBus.getDefault().post(granted ? "SCANNING_CAMERA_PERMISION_YES" : "SCANNING_CAMERA_PERMISION_NO");
        } else if (requestCode == Constants.PermissionCode.LOCATION && granted) {
            startLocation();
        }
    }

    private void startLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setScanSpan(LOCATION_SCAN_SPAN);
        option.setIsNeedAddress(true);
        // The application context keeps the client from holding this activity.
        locationClient = new LocationClient(getApplicationContext());
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Each fix overwrites the shared values; coordinates are stored as text, e.g. 32.9
                // becomes "32.9".
                GlobalStore.setLatitude(String.valueOf(location.getLatitude()));
                GlobalStore.setLongitude(String.valueOf(location.getLongitude()));
                GlobalStore.setAddrStr(location.getAddrStr());
                GlobalStore.setCityName(location.getCity());
                GlobalStore.setCityCode(location.getCityCode());
                GlobalStore.setPoiList(location.getPoiList());
            }
        });
        locationClient.start();
    }

    @Override
    public void onDestroy() {
        // locationClient is still null if the permission was never granted, hence the check.
        EventBus.getDefault().unregister(this);
        if (locationClient != null)
            locationClient.stop();
        super.onDestroy();
    }
}
