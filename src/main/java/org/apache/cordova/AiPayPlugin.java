/*
 * Runs a payment order through the payment SDK's PayTask on a new thread and reports the outcome
 * through a Handler. execute stores the callback context and the order string in fields. The
 * worker thread calls payV2 and posts the result map as message 101, and handleMessage answers the
 * stored context with success or error depending on resultStatus.
 */
package org.apache.cordova;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;

public class AiPayPlugin extends CordovaPlugin {

    private static final String TAG = "AiPayPlugin";
    private CallbackContext callbackContext;
    private Context mContext;

    private String url = "";
    private String title = "";
    private static ThreadPoolExecutor threadPoolExecutor;
    private String orderInfo;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // execute returns true for every action, but only zfbPay starts any work.
        this.callbackContext = callbackContext;
        this.mContext = cordova.getActivity();
        try {
            if ("zfbPay".equals(action)) {
                orderInfo = args.getString(0);
                // payV2 returns its result map synchronously, so the call runs on this separate
                // thread rather than the caller's.
                payThread = new Thread(payRunnable);
                payThread.start();
            }
        } catch (Exception e) {
            callbackContext.error(e.getMessage());
        }

        return true;
    }

    Thread payThread;

    Runnable payRunnable = new Runnable() {
        @Override
        public void run() {
            PayTask alipay = new PayTask(cordova.getActivity());
            Map<String, String> result = alipay.payV2(orderInfo, true);
            Message msg = new Message();
            msg.what = 101;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * plugin, so handleMessage runs there and not on the pay thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    Map<String, String> map = (Map<String, String>) msg.obj;
                    String resultStatus = map.get("resultStatus");
                    // Drops the thread reference once its result has arrived.
                    if (payThread != null) {
                        payThread = null;
                    }
                    // 判断resultStatus 为9000则代表支付成功
                    if ("9000".equals(resultStatus)) {
                        callbackContext.success("支付成功");
                    } else {
                        callbackContext.error("支付失败");
                    }
                default:
            }
            super.handleMessage(msg);
        }
    };

}
