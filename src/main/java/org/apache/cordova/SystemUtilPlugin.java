/*
 * Dispatches page requests to native features: device info, directions in an external map app, a
 * share panel, QR scanning, a secure keypad, a throttled version check, and string storage in
 * private shared preferences. Most actions answer at once, but sharing, scanning and the keypad
 * answer later through a listener, an EventBus subscriber or the keypad overrides. Each execute
 * call stores its callback context in a shared field, and those later answers go to whichever
 * context was stored last. Scanning registers the plugin on EventBus before the permission or scan
 * result can be posted; onDestroy removes that registration.
 */
package org.apache.cordova;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.widget.Toast;

import com.ai.fyancard.main.global.Constants;
import com.ai.fyancard.main.utils.SystemUtils;
import com.ai.fyancard.main.view.KeyPopuWindow;
import com.google.zxing.activity.CaptureActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova插件
 */
public class SystemUtilPlugin extends CordovaPlugin{
    /**
     * Overwritten on each execute; the EventBus subscriber and the share listener reply through
     * it, so a later call redirects any pending asynchronous result.
     */
    CallbackContext callbackContext;
    /**
     * Time in milliseconds of the last accepted version check; starting at zero lets the first
     * request through.
     */
    private long clickTime = 0;//记录第一次点击的时间
    /**
     * Opened lazily by the two storage actions and reused afterwards.
     */
    private SharedPreferences sp;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext0) throws JSONException {
        this.callbackContext = callbackContext0;
        if ("getSystemInfo".equals(action)) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("mac", SystemUtils.getMacAddress(cordova.getActivity()));
                // The phone number is always returned as an empty string.
                String phoneNo = "";
                obj.put("phoneNo", phoneNo);
                callbackContext0.success(obj);
            } catch (Exception e) {
                callbackContext0.error(e.getMessage());
            }
        }else  if ("outsideNav".equals(action)) {
            try {
                JSONObject locObj = args.getJSONObject(0);
                // Directions are sent only when the map app's package is installed; otherwise a
                // dialog with an empty OK handler informs the user, and success is reported in
                // both branches.
                if (isAvilible(cordova.getActivity(), "com.baidu.BaiduMap")) {
                    // The loc value is inserted into the URI as given, without URL encoding.
                    String url = "baidumap://map/direction?destination=" +locObj.getString("loc") + "&mode=driving";
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(url));
                    cordova.getActivity().startActivity(intent);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(cordova.getActivity());
                    builder.setTitle("温馨提示")
                            .setMessage("您的手机未安装百度地图APP")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    builder.create().show();
                }
                callbackContext0.success();
            } catch (Exception e) {
                callbackContext0.error(e.getMessage());
            }
        }else if ("share".equals(action)) {//share
            try {
                // Any failure in this block goes to a toast and the error callback.
                // Results come later through shareListener.
                JSONObject paras = (JSONObject)args.get(0);
                String title = paras.getString("title");
                String thumbImg = paras.getString("thumbImg");
                String description = paras.getString("description");
                String webUrl = paras.getString("webUrl");
                UMImage umImage = new UMImage(cordova.getActivity(), thumbImg);//网络图片
                UMWeb umWeb  = new UMWeb(webUrl);
                umWeb.setTitle(title);
                umWeb.setThumb(umImage);
                umWeb.setDescription(description);
                // Four targets are listed in the panel, and execute returns before the user picks
                // one.
                new ShareAction(cordova.getActivity()).withMedia(umWeb)
                        .setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE)
                        .setCallback(shareListener).open();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(cordova.getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                callbackContext0.error(e.getMessage());
            }
        } else if ("scanning".equals(action)) {//scanning
            //注册EventBus
            if (!EventBus.getDefault().isRegistered(this))
                        EventBus.getDefault().register(this);
            //判断是否大于6.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //判断是否获取相机权限
                if (ActivityCompat.checkSelfPermission(cordova.getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    //申请相机权限
                    ActivityCompat.requestPermissions(cordova.getActivity(), new String[]{Manifest.permission.CAMERA}, Constants.PermissionCode.SCANNING_CAMERA);
                }else{
                    // The permission is already held, so the scanner opens directly; when a
                    // request is made instead, the outcome is expected as an EventBus string
                    // handled by onEventMainThread.
                    openScanning();
                }
            } else {
                // Below Android 6.0 the camera permission is granted at install time, so no
                // runtime check is made.
                openScanning();
            }
        }else if("safeKeyBoard".equals(action)){
            // The cast requires the host activity to be a CordovaActivity, whose web view anchors
            // the keypad popup.
            CordovaActivity cordovaActivity = (CordovaActivity)cordova.getActivity();
            String fundStr = "";
            // Without arguments the keypad gets an empty fund string; with arguments the first
            // must be an object carrying fund, or the JSONException leaves execute.
            if(null != args && args.length() > 0)
                fundStr = args.getJSONObject(0).getString("fund");
            KeyPopuWindow keyPopuwindow = new KeyPopuWindow(cordova.getActivity(),fundStr){
                @Override
                public void inputComplete(String text) {
                    callbackContext0.success(text);
                }
                @Override
                public void forgetPwd() {
                    // Error code 1001 tells the page that the forgot-password path was chosen
                    // instead of completing input.
                    callbackContext0.error(1001);
                }
            };
            keyPopuwindow.showAtLocation(cordovaActivity.appView.getView(), Gravity.BOTTOM,0 ,0);
        }else if("checkVersion".equals(action)){
            //检查版本
            long time = System.currentTimeMillis();
            // Requests within 1000 ms of the last accepted one are dropped: with clickTime at
            // 5000, a call at 5800 is ignored, while one at 6100 posts check_version and moves
            // clickTime to 6100. Neither case sends a callback.
            if (time - clickTime > 1000) {
                clickTime = time;
                EventBus.getDefault().post("check_version");
            }
        }else if("saveNativeValue".equals(action)){
            // Key and value are required strings; commit writes synchronously, and no callback
            // result is sent for this action.
            JSONObject paraJSon = args.getJSONObject(0);
            String saveKey = paraJSon.getString("key");
            String saveValue = paraJSon.getString("value");
            // The file name must match the one in getNativeValue so that both actions share one
            // store.
            if(null == sp)sp =  cordova.getActivity().getSharedPreferences("fycardAPP_WEB",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(saveKey,saveValue);
            editor.commit();
        }else if("getNativeValue".equals(action)){
            JSONObject paraJSon = args.getJSONObject(0);
            String key = paraJSon.getString("key");
            if(null == sp)sp =  cordova.getActivity().getSharedPreferences("fycardAPP_WEB",Context.MODE_PRIVATE);
            // A key that was never saved yields an empty string, not an error.
            callbackContext0.success(sp.getString(key,""));
        }
        return true;
    }
    /**
     * Request code sent with the scanner activity; the scanned text is delivered to
     * onEventMainThread as an EventBus string.
     */
    private int REQUEST_CODE = 1;//请求扫描二维码码
    private int RESULT_OK = 0xA1;
    /**
     * Started from the host activity itself, so the activity result goes to that activity, not to
     * this plugin.
     */
    private void openScanning(){
        Intent intent = new Intent(cordova.getActivity(), CaptureActivity.class);
        cordova.getActivity().startActivityForResult(intent, REQUEST_CODE);
    }
    /**
     * Handles strings posted on EventBus: a permission denial fails the stored callback, a grant
     * opens the scanner, and a SCANNER_RESULT message succeeds with the marker removed, so
     * SCANNER_RESULTabc gives abc. Other strings, such as the check_version this plugin posts, are
     * ignored.
     */
    @Subscribe
    public void onEventMainThread(String msg) {
        if ("SCANNING_CAMERA_PERMISION_NO".equals(msg))
            callbackContext.error("未获得相机权限无法使用扫一扫");
        else if ("SCANNING_CAMERA_PERMISION_YES".equals(msg)) {
                openScanning();
        }else if(msg.startsWith("SCANNER_RESULT")){
            callbackContext.success(msg.replace("SCANNER_RESULT","") );
        }
    }
    @Override
    public void onDestroy() {
        // Only scanning registers the plugin, so the check skips unregistering when scanning was
        // never used.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * Shared by every share request; success gives status 1 and cancel gives status 0, both
     * through the success callback, and errors are reported only for the four listed targets.
     */
    private UMShareListener shareListener = new UMShareListener() {
        JSONObject  shareResult;
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // The per-platform branches are empty, so every target produces the same result.
            if(platform == SHARE_MEDIA.QQ){//QQ好友

            }else if(platform == SHARE_MEDIA.QZONE){//QQ Zone

            }else if(platform == SHARE_MEDIA.WEIXIN){//微信好友

            }else if(platform == SHARE_MEDIA.WEIXIN_CIRCLE){//微信朋友圈

            }
            shareResult = new JSONObject();
            try {
                shareResult.put("status","1");
                shareResult.put("msg","分享成功");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callbackContext.success(shareResult);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Any error on the QQ or QZONE targets is reported as the app not being installed,
            // whatever t holds; errors from unlisted platforms send no callback.
            if(platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE){
                Toast.makeText(cordova.getActivity(), "未安装QQ", Toast.LENGTH_LONG).show();
                callbackContext.error("未安装QQ");
            }else if(platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE){
                Toast.makeText(cordova.getActivity(), "未安装微信", Toast.LENGTH_LONG).show();
                callbackContext.error("未安装微信");
            }
        }
        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            shareResult = new JSONObject();
            try {
                shareResult.put("status","0");
                shareResult.put("msg","取消分享");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callbackContext.success(shareResult);
        }
    };
    /**
     * 检查是否安装了指定包名的应用
     * @param context 上下文
     * @param packageName 包名
     * @return 已安装返回true
     */
    private boolean isAvilible(Context context, String packageName) {
        //获取packagemanager
        PackageManager packageManager = context.getPackageManager();
        //获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        //用于存储所有已安装程序的包名
        List<String> packageNames = new ArrayList<String>();
        //将包名逐一取出，放入packageNames中
        if(packageInfos != null){
            // Collects every installed package name and then checks membership; a null package
            // list reports the app as not installed.
            for(int i = 0; i < packageInfos.size(); i++){
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        //判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
        return packageNames.contains(packageName);
    }
}
