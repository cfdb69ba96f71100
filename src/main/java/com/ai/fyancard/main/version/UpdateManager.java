/*
 * Decides from a version Response whether to offer an app update, then downloads and installs the
 * package. checkAppUpdate compares the installed version with the latest and the minimum
 * compatible one and shows a full-screen popup. Its right button calls downloadApk, which streams
 * the package on a worker thread to update.apk. Progress percentages are posted to the main
 * thread. On success, install hands the file to the system installer through FileProvider. The one
 * shared instance holds no state between calls.
 */
package com.ai.fyancard.main.version;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.ai.fyancard.main.R;
import com.ai.fyancard.main.utils.ToastUtil;
import com.ai.fyancard.main.version.model.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * app 版本更新: 提示更新, 下载安装包并安装
 */
public class UpdateManager {
    /**
     * Created eagerly; the class has no fields, so sharing it needs no locking.
     */
    private static final UpdateManager updateManager = new UpdateManager();

    public static UpdateManager getUpdateManager() {
        return updateManager;
    }

    /**
     * 有新版本时弹出更新说明; 低于最低兼容版本时不能"以后再说". 已是最新且 isShowMsg 时提示.
     */
    public void checkAppUpdate(final View parent, WindowManager windowManager, final Context context,
            final Response response, boolean isShowMsg) {
        String appVersion = BaseIncre.getVersionName(context);
        // A non-negative comparison means the installed version is the same or newer, e.g.
        // installed "1.3.0" with latest "1.3.0" returns here.
        if (BaseIncre.compareVersion(appVersion, response.getLastVersion()) >= 0) {
            if (isShowMsg)
                ToastUtil.show("当前已是最新版本");
            return;
        }
        View tip = LayoutInflater.from(context).inflate(R.layout.dialog_incre_msg, null);
        // MATCH_PARENT in both directions covers the whole window, blocking the page behind the
        // prompt.
        final PopupWindow tipPopup = new PopupWindow(tip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ((TextView) tip.findViewById(R.id.tv_dialog_title)).setText(response.getIntroduction());
        tip.findViewById(R.id.ll_btn_left).setVisibility(View.GONE);
        // E.g. installed "1.0" with compatible "1.1" compares negative, so btn_left is hidden and
        // only the download button remains.
        if (BaseIncre.compareVersion(appVersion, response.getCompatibleVersion()) < 0)
            tip.findViewById(R.id.btn_left).setVisibility(View.GONE);
        tip.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipPopup.dismiss();
            }
        });
        tip.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipPopup.dismiss();
                // The prompt is dismissed before the progress popup opens, so only one popup shows
                // at a time.
                downloadApk(parent, context, response.getUpdateURL());
            }
        });
        tipPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    private void downloadApk(View parent, final Context context, final String updateURL) {
        View progressView = LayoutInflater.from(context).inflate(R.layout.layout_incre_progress, null);
        final PopupWindow progressPopup = new PopupWindow(progressView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ((TextView) progressView.findViewById(R.id.tv_dialog_title)).setText("正在下载新版本");
        progressView.findViewById(R.id.ll_btns).setVisibility(View.GONE);
        final ProgressBar progressBar = progressView.findViewById(R.id.update_progress);
        final TextView progressText = progressView.findViewById(R.id.update_progress_text);
        // Max 100 matches the percentage computed in the download loop.
        progressBar.setMax(100);
        progressPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
        // Views can only be touched on the main thread, so the worker posts every UI change
        // through this handler.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Fixed name: each download overwrites the previous package.
                final File apk = new File(context.getExternalFilesDir(null), "update.apk");
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(updateURL).openConnection();
                    // -1 when the server sends no length; progress then stays at 0.
                    long length = connection.getContentLength();
                    try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(apk)) {
                        byte[] buffer = new byte[8192];
                        long total = 0;
                        int count;
                        // read returns -1 at end of stream, which ends the loop.
                        while ((count = input.read(buffer)) > 0) {
                            output.write(buffer, 0, count);
                            total += count;
                            // Computed in long arithmetic to avoid int overflow: 4 096 000 of 8
                            // 192 000 bytes gives 50.
                            final int progress = length > 0 ? (int) (total * 100 / length) : 0;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setProgress(progress);
                                    progressText.setText(progress + "%");
                                }
                            });
                        }
                    }
                    // Posted after the try block has closed the streams, so the installer reads a
                    // complete file.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressPopup.dismiss();
                            install(context, apk);
                        }
                    });
                } catch (IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressPopup.dismiss();
                            ToastUtil.show("新版本下载失败");
                        }
                    });
                }
            }
        }).start();
    }

    private void install(Context context, File apk) {
        // The authority packageName + ".fileprovider" must match the provider declared in the
        // manifest, or this throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content Uri; NEW_TASK is needed when context
        // is not an Activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
