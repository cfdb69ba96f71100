/*
 * Opens native screens for the page: a web view with a URL, title and top-navigation flag, a login
 * screen, and a personal-info screen. The first two register this plugin on EventBus, so that a
 * later string event can answer the stored callback. The subscriber replies once and then
 * unregisters, so each opening expects one event. Exceptions during dispatch go to the error
 * callback.
 */
package org.apache.cordova;

import android.content.Intent;

import com.ai.fyancard.main.MyWebViewActivity2;
import com.iflytek.uaac.HTMLAddress;
import com.iflytek.uaac.activity.PersonalActivity;
import com.iflytek.uaac.activity.UccpLoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova插件
 */
public class WebViewPugin extends CordovaPlugin{
    private static   final String TAG = "WebViePlugin";
    /**
     * Replaced on each execute; an EventBus reply goes to the latest context, including one from
     * openPersonInfo, which does not register the plugin.
     */
    private CallbackContext callbackContext;
    private  JSONObject argObj ;
    private String url = "";
    private String title = "";
    /**
     * Base address handed to the login and personal-info screens.
     */
    private final String webUrl = "https://sso.ahzwfw.gov.cn/";
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext0) throws JSONException {
        this.callbackContext = callbackContext0;
        try {
            if ("openNewWebView".equals(action)) {
                if (!EventBus.getDefault().isRegistered(this))
                    EventBus.getDefault().register(this);
                argObj = args.getJSONObject(0);
                url = argObj.getString("url");
                title = argObj.getString("title");
                // topNav defaults to 1 when the argument object omits it, and it is sent as the
                // type extra.
                String topNav = "1";
                if (argObj.has("topNav"))
                    topNav = argObj.getString("topNav");
                Intent mIntent = new Intent(cordova.getActivity(), MyWebViewActivity2.class);
                mIntent.putExtra("url", url);
                mIntent.putExtra("title", title);
                mIntent.putExtra("type",topNav);
                cordova.getActivity().startActivity(mIntent);
                return true;
            } else if ("openLoginView".equals(action)) {
                if (!EventBus.getDefault().isRegistered(this))
                    EventBus.getDefault().register(this);
                // The login address is set on the shared HTMLAddress instance before the screen
                // starts with request code 90080.
                HTMLAddress.getInstance().url =  HTMLAddress.getInstance().initHTMLAddress(webUrl,"LOGIN_SELECT") +"&appCode=YOUR_APP_CODE";
                Intent mIntent = new Intent(cordova.getActivity(),UccpLoginActivity.class);
                cordova.getActivity().startActivityForResult(mIntent, 90080);
                return true;
            }else if("openPersonInfo".equals(action)){
                // Expects two plain string arguments, token then type; a missing one throws and is
                // reported through the error callback.
                String token = args.getString(0);
                String type = args.getString(1);
                HTMLAddress.getInstance().urlInside = webUrl;
                Intent mIntent = new Intent(cordova.getActivity(),PersonalActivity.class);
                mIntent.putExtra("token",token);
                mIntent.putExtra("type",type);
                cordova.getActivity().startActivity(mIntent);
                return true;
            }
            // An unknown action returns false, so Cordova answers it as an invalid action.
            return false;
        }catch (Exception e){
            callbackContext0.error( e.getMessage());
        }
         // Reached only after an exception, when the error callback has already been sent.
         return true;
    }
    /**
     * onBack fails the callback and 1 succeeds with 1. A UCCP: message succeeds with an object
     * holding the rest as token and an empty host, so UCCP:abc gives token abc. Any other string
     * succeeds unchanged.
     */
    @Subscribe
    public void onEventMainThread(String msg) {
        if("onBack".equals(msg)){
            callbackContext.error(msg);
        }else if("1".equals(msg)){
            callbackContext.success(msg);
        }else{
            if(msg.startsWith("UCCP:")){
                JSONObject obj = new JSONObject();
                try {
                    obj.put("token",msg.replace("UCCP:",""));
                    obj.put("host","");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callbackContext.success(obj);
            }else{
                callbackContext.success(msg);
            }
        }
        // Any string event, including ones posted for other subscribers, is answered and ends the
        // registration.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        // Removes a registration that is still active because no event arrived before the plugin
        // was destroyed.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }
}
