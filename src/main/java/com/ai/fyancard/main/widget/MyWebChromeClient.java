/*
 * Answers the web page's file inputs with a camera photo or a gallery image. onShowFileChooser
 * keeps the page's callback and calls dispatchTakePictureIntent, which is empty here. The choice
 * UI is then expected to call takePhoto, chosePic or cancelInputFile. The host activity must route
 * its results into inputFileResult. Each stored callback gets one answer, a Uri array or null, and
 * is then dropped. onProgressChanged forwards to progressCallback, which is also empty here.
 */
package com.ai.fyancard.main.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.ai.fyancard.main.global.Constants;

import java.io.File;

/**
 * 页面的文件选择(拍照/相册)与加载进度
 */
public class MyWebChromeClient extends WebChromeClient {

    // 与扫码页的请求码 1 区分
    public static final int REQUEST_TAKE_PHOTO = 2101;
    /**
     * Also distinct from the scanner's request code 1.
     */
    public static final int REQUEST_CHOOSE_PIC = 2102;

    private final Activity activity;
    /**
     * Pending page callback; null when no file request is waiting.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Set before the camera launches; inputFileResult returns this Uri, not the result intent's
     * data.
     */
    private Uri photoUri;

    public MyWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        // Replaces any earlier stored callback.
        this.filePathCallback = filePathCallback;
        dispatchTakePictureIntent();
        // true tells the WebView that this client will call filePathCallback.
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        progressCallback(view, newProgress);
    }

    /** 显示选择方式 */
    public void dispatchTakePictureIntent() {
    }

    public void progressCallback(WebView view, int newProgress) {
    }

    public void takePhoto() {
        // Without permission it only requests it with TAKEPHOTO_CAMERA; the camera is not opened
        // in this call.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                    Constants.PermissionCode.TAKEPHOTO_CAMERA);
        } else {
            openCaram();
        }
    }

    public void openCaram() {
        // The timestamp gives each photo its own file in the app's external files directory.
        File photo = new File(activity.getExternalFilesDir(null), "photo_" + System.currentTimeMillis() + ".jpg");
        photoUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // The write grant lets the camera app write into the provider Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    public void chosePic() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_CHOOSE_PIC);
    }

    public void inputFileResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, so the activity can pass every result through here.
        if (requestCode != REQUEST_TAKE_PHOTO && requestCode != REQUEST_CHOOSE_PIC)
            return;
        Uri[] result = null;
        // A cancelled or empty pick leaves result null, telling the page nothing was chosen.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_TAKE_PHOTO)
                result = new Uri[]{photoUri};
            else if (data != null && data.getData() != null)
                result = new Uri[]{data.getData()};
        }
        handOver(result);
    }

    public void cancelInputFile() {
        handOver(null);
    }

    private void handOver(Uri[] result) {
        // After one answer the callback is cleared, so a later result or cancel does nothing.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
        }
    }
}
