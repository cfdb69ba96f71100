/*
 * Runs a hot update of the local web resource directory that can ask the user first, showing
 * full-screen popups and progress while files change. The first constructor shows a comparison
 * popup and calls the inherited getVersionInfo. getVersionAfter compares the stored and remote
 * versions and decides which message to send to the caller's handler. showMsgPop then either
 * prompts the user or, after an interrupted run, opens the progress popup directly. That popup
 * starts either a per-file update (startIncre, getFileAfter) or a full archive download on a
 * worker thread, and mHandler finishes both through downOver.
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
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.fyancard.main.R;
import com.ai.fyancard.main.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热更新管理中心
 *
 */
public class IncreAskManager extends BaseIncre {
    /**
     * Screen size is kept at class level by loadPopup and showMsgPop; every popup is sized to the
     * full screen, and showUpdatePop uses the values stored earlier.
     */
    private static int ScreenHeight;
    private static int ScreenWidth;
    /**
     * Message codes handled by mHandler; DOWN_START and DOWN_OVER are also sent, with other
     * payloads, to the outer handler from getVersionAfter.
     */
    private static final int DOWN_NOSDCARD = 0;
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    private static final int DOWN_START = 3;
    private static final int DOWN_MAX = 4;
    private static final int SET_MSG = 5;
    private ProgressBar mProgress;
    private TextView mProgressText;
    /**
     * Label text written by background code and copied into mProgressText when mHandler handles
     * DOWN_UPDATE: done/total in file mode, downloaded MB/total MB in archive mode.
     */
    private String mProgressTextShow;
    private String netVersion;
    private String increTip;
    private String appRequire;
    /**
     * Remote file list kept so downOver can store it as fileJsonList; it stays null on the
     * full-archive path, so no list is stored and the next incremental run scans the disk.
     */
    private JSONObject netFilesJson;
    /**
     * Shared counter: finished files in incremental mode, a 0-100 percentage in archive mode;
     * showUpdatePop resets it to 0.
     */
    private int progress;
    private String locVersion;
    PopupWindow progressPopup;
    private PopupWindow selectTipPopup;
    private View selectTip;
    private PopupWindow updatePop;

    /**
     * Posts loadPopup to the given handler so the popup is created on that handler's thread, then
     * requests version info; getVersionAfter dismisses this popup later.
     */
    public IncreAskManager(Context context, final Handler handler, final WindowManager windowManager, final View appWebView) {
        this.handler = handler;
        increManager = this;
        appContext = context;
        wwwDir = getWWWdir();
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadPopup(windowManager, appWebView);
            }
        });
        getVersionInfo();
    }

    /**
     * Lightweight form that only records the tip text and remote version for a later showMsgPop;
     * it shows no popup and requests nothing.
     */
    public IncreAskManager(Context context, Handler handler, String increTip, String netVersion) {
        this.handler = handler;
        this.netVersion = netVersion;
        this.increTip = increTip;
        increManager = this;
        appContext = context;
        wwwDir = getWWWdir();
    }

    //加载正在对比的Pop
    public void loadPopup(WindowManager windowManager, View appWebView) {
        // The popup is anchored at the centre of the web view and sized from the display at the
        // moment of the call.
        Display display = windowManager.getDefaultDisplay();
        ScreenWidth = display.getWidth();
        ScreenHeight = display.getHeight();
        View versionProgress = LayoutInflater.from(appContext).inflate(R.layout.dialog_incre_progress, null);
        progressPopup = new PopupWindow(versionProgress, ScreenWidth, ScreenHeight);
        progressPopup.setContentView(versionProgress);
        progressPopup.showAtLocation(appWebView, Gravity.CENTER, 0, 0);
    }

    @Override
    protected void startIncre(JSONObject netJson) throws JSONException, IOException {
        // Status text goes through mHandler so the label is only changed on its thread; SET_MSG
        // writes into mProgressText, so the popup from showUpdatePop must already exist.
        Message msg = new Message();
        msg.what = SET_MSG;
        msg.obj = "正在进行资源比对";
        mHandler.sendMessage(msg);
        //创建或获取一个轻量级存储类SharedPreferences对象
        SharedPreferences sp = getVersionInfoSp();
        SharedPreferences.Editor editor = sp.edit();
        // locExceptPath is the web directory's parent with a trailing slash; paths in both file
        // lists are resolved relative to it.
        if (!wwwDir.exists()) wwwDir.mkdir();
        locExceptPath = wwwDir.getParentFile().getAbsolutePath() + "/";
        String jsonStr = sp.getString("fileJsonList", null);
        Boolean increRunning = sp.getBoolean("increRunning", false);
        //获取本地配置项fileJsonList,若为空,则获取本地文件列表;若有值则转化为json形式
        JSONObject locJson;
        // The stored list is used only when no earlier update was left unfinished; if increRunning
        // is still true, the disk may differ from the list, so the directory is scanned instead.
        if (jsonStr != null && !increRunning) {
            try {
                locJson = new JSONObject(jsonStr);
            } catch (JSONException e) {
                Log.w("IncreAskManager", "startIncre:JSONObject格式化错误 ");
                Log.w("IncreAskManager", "startIncre:获取本地旧文件列表 ");
                locJson = getFileList(wwwDir.getAbsolutePath(), locExceptPath);
            }
        } else {
            Log.w("IncreAskManager", "startIncre:获取本地旧文件列表 ");
            locJson = getFileList(wwwDir.getAbsolutePath(), locExceptPath);
        }
        //移除需要删除的文件/哈希值被改变的文件/需要添加的文件
        List<String> rmvList = rmvCompare(locJson, netJson);
        List<ValAndkey> addList = addCompare(locJson, netJson);
        //正在更新标志.
        editor.putBoolean("increRunning", true);
        //提交更改
        editor.apply();
        netFilesJson = netJson;
        msg = new Message();
        msg.what = SET_MSG;
        msg.obj = "正在删除旧资源";
        mHandler.sendMessage(msg);
        //删除过时文件.
        for (String rmv : rmvList) {
            File rmvFile = new File(locExceptPath + rmv);
            if (isWithinDir(locExceptPath, rmvFile)) {
                delFile(rmvFile);
            } else {
                Log.w("IncreAskManager", "startIncre:忽略目录外路径 " + rmv);
            }
        }
        //下载新文件.
        msg = new Message();
        // Sending the total sets the bar's maximum; with an empty add list the maximum becomes 0,
        // progress is already 0, and mHandler calls downOver at once.
        msg.what = DOWN_MAX;
        msg.obj = addList.size();
        mHandler.sendMessage(msg);
        // Downloads start in list order; getFileAfter counts finished files against the maximum
        // sent above.
        for (ValAndkey valAndkey : addList) {
            downFile((String) valAndkey.val, valAndkey.key);
        }

    }

    /**
     * Canonical paths resolve .. segments and symbolic links first; the appended separator keeps a
     * sibling such as /a/bc from matching base /a/b.
     */
    private static boolean isWithinDir(String basePath, File file) throws IOException {
        String base = new File(basePath).getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Synchronized so concurrent completions on this instance do not lose increments; with a
     * maximum of 3, the first two calls post 1/3 and 2/3, and the third posts DOWN_OVER instead.
     */
    @Override
    protected synchronized void getFileAfter(File file) {
        Log.w("下载完成", "getFileAfter: " + file.getAbsolutePath());
        progress++;
        if (progress == mProgress.getMax()) {
            mHandler.sendEmptyMessage(DOWN_OVER);
        } else {
            mProgressTextShow = progress + "/" + mProgress.getMax();
            Message msg = new Message();
            msg.what = DOWN_UPDATE;
            mHandler.sendMessage(msg);
        }

    }

    /**
     * Sends a message only when the stored version is older than the remote one: DOWN_START with
     * whether the web directory exists if the app is older than appRequire, otherwise DOWN_OVER
     * carrying the manager. A missing data field throws before anything is sent.
     */
    @Override
    protected void getVersionAfter(JSONObject jsonObject) throws JSONException {
        progressPopup.dismiss();
        JSONObject data = jsonObject.getJSONObject("data");
        netVersion = data.getString("version");
        appRequire = data.getString("appRequire");
        increTip = data.getString("updateTip");

        SharedPreferences sp = getVersionInfoSp();
        // Without a stored version, "0" is compared against the remote version.
        locVersion = sp.getString("version", "0");
        if (compareVersion(locVersion, netVersion) < 0) {
            Message msg = new Message();
            String locAppVersion = getVersionName(appContext);
            if (compareVersion(locAppVersion, appRequire) < 0) {
                msg.what = DOWN_START;
                msg.obj = wwwDir.exists();
            } else {
                msg.what = DOWN_OVER;
                msg.obj = getIncreManager();
            }
            handler.sendMessage(msg);
        }

    }

    /**
     * Dismisses whichever popups exist before the inherited handling; either may be null depending
     * on the constructor and the steps that ran.
     */
    @Override
    protected void socketError() {
        Toast.makeText(appContext, "网络连接失败", Toast.LENGTH_SHORT).show();
        if (progressPopup != null) progressPopup.dismiss();
        if (updatePop != null) updatePop.dismiss();
        super.socketError();
    }

    /**
     * Stores the anchor view and screen size that showUpdatePop needs later.
     */
    @Override
    public void showMsgPop(View appWebView, WindowManager windowManager) {
        this.appWebView = appWebView;
        Display display = windowManager.getDefaultDisplay();
        ScreenWidth = display.getWidth();
        ScreenHeight = display.getHeight();
        Boolean increRunning = getVersionInfoSp().getBoolean("increRunning", false);
        // An interrupted update goes straight to the progress view in file-list mode without
        // asking.
        if (increRunning) {
            showUpdatePop(true);
        } else {
            selectTip = LayoutInflater.from(appContext).inflate(R.layout.dialog_incre_msg, null);
            selectTipPopup = new PopupWindow(selectTip, ScreenWidth, ScreenHeight);
            selectTipPopup.setContentView(selectTip);
            TextView title = selectTip.findViewById(R.id.tv_dialog_title);
            title.setText(increTip);
            Button leftBtn = selectTip.findViewById(R.id.btn_left);
            Button rightBtn = selectTip.findViewById(R.id.btn_right);
            final Boolean isWWWexist = wwwDir.exists();
            // With existing resources the left button area is hidden; without them, the cancel
            // button exits the process and the right button fetches, so the user can only fetch or
            // quit.
            if (isWWWexist) {
                selectTip.findViewById(R.id.ll_btn_left).setVisibility(View.GONE);
                leftBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectTipPopup.dismiss();
                    }
                });
            } else {
                leftBtn.setVisibility(View.GONE);
                Button cancleBtn = selectTip.findViewById(R.id.btn_cancle);
                cancleBtn.setText("退出程序");
                cancleBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.exit(0);
                    }
                });
                rightBtn.setText("立即获取");
                title.setText("需要获取一卡通静态资源");
            }
            // The flag captured here picks the route in showUpdatePop: the incremental file list
            // when resources exist, the full archive otherwise.
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTipPopup.dismiss();
                    showUpdatePop(isWWWexist);
                }
            });
            selectTipPopup.showAtLocation(appWebView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * The bar starts at maximum 100 for the percentage of the archive download; the incremental
     * path later replaces it with the file count through DOWN_MAX.
     */
    private void showUpdatePop(Boolean isWWWexist) {
        View updateTip = LayoutInflater.from(appContext).inflate(R.layout.layout_incre_progress, null);
        updatePop = new PopupWindow(updateTip, ScreenWidth, ScreenHeight);
        updatePop.setContentView(updateTip);
        updatePop.setFocusable(false);
        TextView title = updateTip.findViewById(R.id.tv_dialog_title);
        title.setText("正在下载资源包");
        mProgress = updateTip.findViewById(R.id.update_progress);
        mProgressText = updateTip.findViewById(R.id.update_progress_text);
        mProgressText.setText(isWWWexist?"正在获取文件列表":"开始下载资源包");
        // progress is reset together with the bar so counts from an earlier attempt do not carry
        // over.
        mProgress.setProgress(progress = 0);
        mProgress.setMax(100);
        updatePop.showAtLocation(appWebView, Gravity.CENTER, 0, 0);
        updateTip.findViewById(R.id.ll_btns).setVisibility(View.GONE);
        if (isWWWexist){
            getFileList();
        }else {
            //新建下载线程.
            downZip();
        }
    }

    /**
     * Downloads the whole resource archive on a worker thread, updating the progress fields and
     * posting DOWN_UPDATE, then unpacks it and posts DOWN_OVER.
     */
    private Runnable mdownZipRunnable = new Runnable() {
        //下载失败的次数, 满 MAX_TRIES 次后 socketError
        private int zipTries;

        @Override
        public void run() {
            try {
                //下载.
                down();
            } catch (IOException e) {
                Log.w("mdownZipRunnable下载失败","IOException: "+e.getMessage());
                // zipTries belongs to this runnable instance and is never reset, so all failures
                // count toward one limit; socketError is posted to mHandler's thread because it
                // shows a Toast and dismisses popups.
                if (++zipTries >= MAX_TRIES) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            socketError();
                        }
                    });
                    return;
                }
                // After a one-second pause the whole download starts again by calling run on the
                // same thread; the temporary file is reopened and truncated.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                run();
            }
        }

        void down() throws IOException {
            //默认路径.
            String parenPath = wwwDir.getParentFile().getAbsolutePath();
            String dirPath = parenPath + "/";
            String saveFileNameZip = dirPath + "www" + ".zip";
            String saveFileNameTmp = dirPath + "www" + ".tmp";
            FileOutputStream output;
            File zipFile = new File(saveFileNameZip);
            File tmpFile = new File(saveFileNameTmp);
            // The output stream is opened before the try so the finally block can always close it.
            output = new FileOutputStream(tmpFile);
            InputStream input = null;
            try {
                URL url = new URL("https://app.example/edot-webapp/app/incre/downZip?appName=fyyktdebug");
                HttpURLConnection conection = (HttpURLConnection) url.openConnection();
                conection.connect();
                // getting file length ,.
                int lengthOfFile = conection.getContentLength();
                // input stream to read file
                input = conection.getInputStream();
                DecimalFormat df = new DecimalFormat("0.00");//格式化小数
                // Sizes use two decimals: a content length of 3145728 bytes prints 3.00MB.
                String lenStr = df.format((float) lengthOfFile / 1024.0f / 1024.0f) + "MB";
                long total = 0;
                int count;
                byte data[] = new byte[1024];
                while ((count = input.read(data)) > 0) {
                    total += count;
                    String totalStr = df.format((float) total / 1024.0f / 1024.0f) + "MB";
                    // Percentage of bytes read: 786432 of 3145728 gives 0.25 * 100 = 25.
                    progress = (int) ((float) total / (float) lengthOfFile * 100);
                    mProgressTextShow = totalStr + "/" + lenStr;

                    // mHandler reads progress and mProgressTextShow only when it handles the
                    // message, so it may already show a later chunk.
                    Message msg = new Message();
                    msg.what = DOWN_UPDATE;
                    mHandler.sendMessage(msg);
                    // writing data to file .
                    output.write(data, 0, count);
                }
            } finally {
                // closing streams
                output.close();
                if (input != null) input.close();
            }
            // A failed rename or a failed unzip both end as IOException, which makes run retry the
            // full download.
            if (tmpFile.renameTo(zipFile)) {
                mProgressTextShow = "开始解压";

                Message msg = new Message();
                msg.what = DOWN_UPDATE;
                mHandler.sendMessage(msg);
                try {
                    // Unpacks into the parent directory, the same base used for locExceptPath; the
                    // archive is deleted only after a successful unzip.
                    unZip(zipFile, parenPath);
                    mProgressTextShow = "解压完成";

                    msg = new Message();
                    msg.what = DOWN_UPDATE;
                    mHandler.sendMessage(msg);
                    zipFile.delete();
                    mHandler.sendEmptyMessage(DOWN_OVER);

                } catch (Exception e) {
                    e.printStackTrace();
                    mProgressTextShow = "解压失败";

                    msg = new Message();
                    msg.what = DOWN_UPDATE;
                    mHandler.sendMessage(msg);
                    //重新下载
                    throw new IOException(e);
                }
            } else {
                throw new IOException("重命名失败: " + tmpFile);
            }
        }
    };

    /**
     * Each call starts a new thread on the same runnable, so all of them share zipTries.
     */
    private void downZip() {
        Thread downLoadThread = new Thread(mdownZipRunnable);
        downLoadThread.start();
    }

    /**
     * Bound to the looper of the thread that builds the manager; all popup and progress bar
     * changes happen here.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_NOSDCARD:
                    updatePop.dismiss();
                    ToastUtil.show("无法下载文件，请检查SD卡是否挂载");
                    break;
                case DOWN_UPDATE:
                    mProgress.setProgress(progress);
                    mProgressText.setText(mProgressTextShow);
                    break;
                case DOWN_OVER:
                downOver();
                    break;
                case DOWN_MAX:
                    // msg.obj carries the file count from startIncre; a count of 0 finishes at
                    // once because progress is 0.
                    mProgress.setMax((Integer) msg.obj);
                    mProgressText.setText(progress + "/" + mProgress.getMax());
                    if (progress == mProgress.getMax()){
                        downOver();
                    }
                    break;
                case SET_MSG:
                    mProgressText.setText((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Clears the interrupted-update flag and saves the remote file list, if present, and the new
     * version; then it closes the progress popup and calls the inherited restart.
     */
    private void downOver() {
        SharedPreferences.Editor editor = getVersionInfoSp().edit();
        editor.putBoolean("increRunning", false);
        if (netFilesJson != null) {
            editor.putString("fileJsonList", netFilesJson.toString());
        }
        editor.putString("version", netVersion);
        editor.apply();
        updatePop.dismiss();
        restart();
    }

}
