/*
 * Answers version queries from the web layer with package data from PackageManager. For
 * validateVersion it fetches the server's version record and hands it to UpdateManager.
 * loadVersionInfo posts to the version endpoint, parses the body into JSON, copies four fields of
 * "data" into a Response and sends it as message 1 to updataHandler. updataHandler then calls
 * checkAppUpdate with the Cordova web view and windowManager. Returning false for unknown actions
 * lets Cordova treat them as invalid actions.
 */
package org.apache.cordova;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.ai.fyancard.main.version.UpdateManager;
import com.ai.fyancard.main.version.model.Response;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.AbsCallback;

import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CDVAppVersion extends CordovaPlugin {
    /**
     * Holds the last fetched version record; it is written in the network callback and passed on
     * through the message.
     */
    private Response verResponse;
    /**
     * Stays null within this class and is passed as is to checkAppUpdate.
     */
    WindowManager windowManager=null;
    @Override
    public boolean execute(String action, JSONArray args,
                           CallbackContext callbackContext) throws JSONException {
        try {
            if (action.equals("getAppVersion")) {
                try {
                    PackageManager pm = this.cordova.getActivity().getPackageManager();
                    PackageInfo pi = pm.getPackageInfo(cordova.getActivity().getPackageName(), 0);
                    String appVersion = pi.versionName;

                    // If the manifest label is a plain string rather than a resource, labelRes is
                    // 0 and getString throws, which lands in the catch below.
                    int labelRes = pi.applicationInfo.labelRes;
                    String appName = this.cordova.getActivity().getResources().getString(labelRes);

                    JSONObject obj = new JSONObject();
                    obj.put("appVersion", appVersion);
                    obj.put("appName", appName);

                    // The result has the shape {"appVersion": versionName, "appName": label}.
                    callbackContext.success(obj);
                } catch (Exception e) {
                    Log.e("VersionInfo", "Exception", e);
                    callbackContext.error(e.getMessage());
                }
            } else if (action.equals("getPackageName")) {
                callbackContext.success(this.cordova.getActivity().getPackageName());
            } else if (action.equals("getVersionNumber")) {
                PackageManager packageManager = cordova.getActivity().getPackageManager();
                callbackContext.success(packageManager.getPackageInfo(cordova.getActivity().getPackageName(),0).versionName);
            } else if (action.equals("getVersionCode")) {
                PackageManager packageManager = cordova.getActivity().getPackageManager();
                // versionCode is an int, so the callback receives a number rather than a string.
                callbackContext.success(packageManager.getPackageInfo(cordova.getActivity().getPackageName(),0).versionCode);
            } else if(action.equals("validateVersion")){
                //开启更新
                loadVersionInfo();
            }else{
                return false;
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            callbackContext.success("N/A");
            return true;

        }
    }


    /**
     * Runs asynchronously and never uses the callback context, so the only visible result of
     * validateVersion is the update dialog.
     */
    private void loadVersionInfo() {
        OkHttpUtils.post("https://card.example:2443/edot-webapp/system/clientver/find/android/fyykt").execute(new AbsCallback<JSONObject>() {

            @Override
            public JSONObject parseNetworkResponse(okhttp3.Response response) throws Exception {
                InputStream is = response.body().byteStream();
                StringBuffer b = new StringBuffer();
                int ch;
                // Each byte read, from 0 to 255, is stored as one char.
                while ((ch = is.read()) != -1) {
                    b.append((char) ch);
                }
                // ISO8859_1 turns each of those chars back into the same byte, and the bytes are
                // then decoded as UTF-8; e.g. bytes E4 B8 AD become three chars, then the same
                // three bytes, then one CJK character.
                String result = new String(b.toString().getBytes("ISO8859_1"),
                        "UTF-8");
                Log.e("result",result);
                return new JSONObject(result);
            }

            @Override
            public void onResponse(boolean b, JSONObject jsonObject, Request request, okhttp3.Response response) {
                try {
                    // Expects "data" to hold requiredMinimumVer, remark, latestVer and
                    // downloadUrl; if any key is missing, the JSONException is only printed and no
                    // dialog appears.
                    JSONObject jsonObj = jsonObject.getJSONObject("data");
                    verResponse = new Response();
                    verResponse.setCompatibleVersion(jsonObj.getString("requiredMinimumVer"));
                    verResponse.setIntroduction(jsonObj.getString("remark"));
                    verResponse.setLastVersion(jsonObj.getString("latestVer"));
                    verResponse.setUpdateURL(jsonObj.getString("downloadUrl"));
                    // Handing the record to updataHandler makes checkAppUpdate run on that
                    // handler's looper instead of the network callback thread.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = verResponse;
                    updataHandler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, okhttp3.Response response, Exception e) {
                // On failure this only defers to AbsCallback; no dialog is shown and no callback
                // is answered.
                super.onError(isFromCache, call, response, e);
            }
        });
    }

    Handler updataHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://打开弹窗
                    Response responseM = (Response) msg.obj;
                    // The host activity is cast to CordovaActivity to reach its web view.
                    UpdateManager.getUpdateManager().checkAppUpdate(((CordovaActivity) cordova.getActivity()).appView.getView(),windowManager, cordova.getActivity(),responseM,true);
                    break;
                default:
                    break;
            }
        }

        ;
    };

}
