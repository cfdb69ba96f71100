/*
 * Runs a hot update of the local web resource directory that does not ask the user unless the
 * server and a stored flag both leave the update optional. If the directory is missing, the
 * constructor hands everything to an IncreAskManager with its own popup; otherwise it loads the
 * directory and requests version info. getVersionAfter chooses what the outer handler receives:
 * this instance for a forced update, or a lightweight IncreAskManager that will ask. showMsgPop
 * leads to startIncre, which deletes stale files and starts downloads counted by getFileAfter.
 * mHandler's DOWN_OVER then saves the file list and version and restarts.
 */
package com.ai.fyancard.main.version;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.fyancard.main.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热更新管理中心
 *
 */
public class IncreForceManager extends BaseIncre {
    private static int ScreenHeight;
    private static int ScreenWidth;
    /**
     * Codes for mHandler; getVersionAfter separately sends code 3 and DOWN_OVER to the outer
     * handler.
     */
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    private ProgressBar mProgress;
    private TextView mProgressText;
    private String netVersion;
    private JSONObject netFilesJson;
    /**
     * Number of finished downloads, reset by showUpdatePop and compared with the bar's maximum.
     */
    private int progress;
    private View updateTip;
    private PopupWindow updatePop;
    /**
     * Set by showMsgPop; showUpdatePop uses it to size the popup.
     */
    WindowManager windowManager;

    /**
     * Without an existing directory, a new IncreAskManager takes over with its own popup and
     * version check, and this instance does no more.
     */
    public IncreForceManager(Context context, Handler handler, final WindowManager windowManager, final View appWebView) {
        this.handler = handler;
        increManager = this;
        appContext = context;
        wwwDir = getWWWdir();
        if (wwwDir.exists()) {
            loadUrl(wwwDir);
            getVersionInfo();
        }else {
            new IncreAskManager(context,handler,windowManager,appWebView);
        }
    }

    @Override
    protected void startIncre(JSONObject netJson) throws JSONException, IOException {
        //创建或获取一个轻量级存储类SharedPreferences对象
        SharedPreferences sp = getVersionInfoSp();
        SharedPreferences.Editor editor = sp.edit();
        if (!wwwDir.exists()) wwwDir.mkdir();
        locExceptPath = wwwDir.getParentFile().getAbsolutePath() + "/";
        String jsonStr = sp.getString("fileJsonList", null);
        Boolean increRunning = sp.getBoolean("increRunning", false);
        //获取本地配置项fileJsonList,若为空,则获取本地文件列表;若有值则转化为json形式
        JSONObject locJson;
        // The stored list is used only when no earlier update was interrupted; otherwise the
        // directory is scanned.
        if (jsonStr != null&&!increRunning) {
            try {
                locJson = new JSONObject(jsonStr);
            } catch (JSONException e) {
                Log.w("IncreForceManager", "startIncre:JSONObject格式化错误 ");
                Log.w("IncreForceManager", "startIncre:获取本地旧文件列表 ");
                locJson = getFileList(wwwDir.getAbsolutePath(), locExceptPath);
            }
        } else {
            Log.w("IncreForceManager", "startIncre:获取本地旧文件列表 ");
            locJson = getFileList(wwwDir.getAbsolutePath(), locExceptPath);
        }
        //移除需要删除的文件/哈希值被改变的文件/需要添加的文件
        List<String> rmvList = rmvCompare(locJson, netJson);
        List<ValAndkey> addList = addCompare(locJson, netJson);
        // The popup is built before deletions start; with nothing to download it is not shown.
        showUpdatePop(addList.size());
        //正在更新标志.
        editor.putBoolean("increRunning", true);
        //提交更改
        editor.apply();
        netFilesJson = netJson;
        //删除过时文件.
        for (String rmv : rmvList) {
            File rmvFile = new File(locExceptPath + rmv);
            // Entries resolving outside locExceptPath are logged and skipped, not deleted.
            if (isWithinDir(locExceptPath, rmvFile)) {
                delFile(rmvFile);
            } else {
                Log.w("IncreForceManager", "startIncre:忽略目录外路径 " + rmv);
            }
        }
        //下载新文件.
        for (ValAndkey valAndkey : addList) {
            downFile((String) valAndkey.val,valAndkey.key);
        }
        //无需下载时(只删除了文件)直接完成
        if (addList.isEmpty()) mHandler.sendEmptyMessage(DOWN_OVER);

    }

    /**
     * Canonical paths with a trailing separator, so /a/bc does not count as inside /a/b.
     */
    private static boolean isWithinDir(String basePath, File file) throws IOException {
        String base = new File(basePath).getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Synchronized against concurrent completions; the call that makes progress equal the file
     * count posts DOWN_OVER, and earlier calls post DOWN_UPDATE.
     */
    @Override
    protected synchronized void getFileAfter(File file) {
        Log.w("下载完成","getFileAfter: "+file.getAbsolutePath());
        progress++;
        if (progress == mProgress.getMax()){
            mHandler.sendEmptyMessage(DOWN_OVER);
        }else {
            mHandler.sendEmptyMessage(DOWN_UPDATE);
        }
    }

    /**
     * The fields are read in order inside one try, so a missing field stops the rest: without
     * updateTip, netVersion and appRequire are set but forceUpdate stays false.
     */
    @Override
    protected void getVersionAfter(JSONObject jsonObject) throws JSONException {
        JSONObject data = jsonObject.getJSONObject("data");
        String appRequire = "0";
        String updateTip = "";
        Boolean forceUpdate = false;
        try {
            netVersion = data.getString("version");
            appRequire = data.getString("appRequire");
            updateTip = data.getString("updateTip");
            forceUpdate = data.getBoolean("forceUpdate");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SharedPreferences sp = getVersionInfoSp();
        String locVersion = sp.getString("version", "0");
        Log.w(locVersion+"获取到版本信息", "onResponse: " + netVersion);
        // Nothing is sent unless the stored version is older than the remote one.
        if (compareVersion(locVersion, netVersion) < 0) {
            Message msg = new Message();
            String locAppVersion = getVersionName(appContext);
            Log.w("app信息对比", "本地: "+locAppVersion+"---appRequire:"+appRequire);
            // Code 3, with whether the directory exists, is sent when the app is older than
            // appRequire.
            if (compareVersion(locAppVersion, appRequire) < 0) {
                msg.what = 3;
                msg.obj = wwwDir.exists();
            }else {
                msg.what = DOWN_OVER;
                // A stored forceUpdate flag forces the update once and is then cleared; otherwise
                // the server flag decides, and without either the caller gets an asking manager
                // built from the tip and remote version.
                if (sp.getBoolean("forceUpdate", false)){
                    msg.obj = getIncreManager();
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putBoolean("forceUpdate",false);
                    edit.apply();
                }else if (forceUpdate){
                    msg.obj = getIncreManager();
                }else {
                    msg.obj = new IncreAskManager(appContext,handler,updateTip,netVersion);
                }
            }
            handler.sendMessage(msg);
        }

    }

    @Override
    protected void socketError() {
        Toast.makeText(appContext, "网络连接失败", Toast.LENGTH_SHORT).show();
        if (updatePop != null) updatePop.dismiss();
        super.socketError();
    }

    /**
     * Stores the anchor view and window manager before getFileList so a later showUpdatePop can
     * size and place its popup.
     */
    @Override
    public void showMsgPop(View appWebView, WindowManager windowManager) {
        this.appWebView = appWebView;
        this.windowManager = windowManager;
        getFileList();
    }

    private void showUpdatePop(int max) {
        // With zero files to fetch no popup is created and the bar fields are left unset; the
        // DOWN_OVER handler null-checks updatePop for this case.
        if (max == 0) return;
        Display display = windowManager.getDefaultDisplay();
        ScreenWidth = display.getWidth();
        ScreenHeight = display.getHeight();
        updateTip = LayoutInflater.from(appContext).inflate(R.layout.layout_incre_progress, null);
        updatePop = new PopupWindow(updateTip, ScreenWidth, ScreenHeight);
        updatePop.setContentView(updateTip);
        updatePop.setFocusable(false);
        mProgress = updateTip.findViewById(R.id.update_progress);
        mProgressText = updateTip.findViewById(R.id.update_progress_text);
        mProgressText.setText("0/"+max);
        mProgress.setProgress(progress = 0);
        mProgress.setMax(max);
        updatePop.showAtLocation(appWebView, Gravity.CENTER, 0, 0);
        updateTip.findViewById(R.id.ll_btns).setVisibility(View.GONE);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    mProgress.setProgress(progress);
                    mProgressText.setText(progress+"/"+mProgress.getMax());
                    break;
                // Clears increRunning and saves the remote list and version before restarting;
                // startIncre sets netFilesJson before the downloads start.
                case DOWN_OVER:
                    SharedPreferences.Editor editor = getVersionInfoSp().edit();
                    editor.putBoolean("increRunning", false);
                    editor.putString("fileJsonList", netFilesJson.toString());
                    editor.putString("version", netVersion);
                    editor.apply();
                    if (updatePop != null) updatePop.dismiss();
                    restart();
                    break;
                default:
                    break;
            }
        }
    };
}
