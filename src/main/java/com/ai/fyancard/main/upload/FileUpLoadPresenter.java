/*
 * Uploads local files one at a time on a background thread as multipart posts to UPLOAD_FILE. Each
 * successful reply fills the bean's url and name. When all files are done, the main thread shows a
 * toast if any failed and passes the succeeded beans to the listener. The listener is called once
 * per startTask run.
 */
package com.ai.fyancard.main.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.ai.fyancard.main.global.Constants;
import com.ai.fyancard.main.upload.model.AttachBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 附件上传: 逐个上传, 完成后在主线程回调已上传的附件
 */
public class FileUpLoadPresenter {
    /**
     * One client shared by all instances, so connection pools are reused between uploads.
     */
    private static final OkHttpClient okHttpClient = new OkHttpClient();
    private final Context context;
    private final List<AttachBean> attachList;
    private final OnCompleteUploadListener listener;

    public FileUpLoadPresenter(Context context, List<AttachBean> attachList, OnCompleteUploadListener listener) {
        this.context = context;
        // A copy, so later changes to the caller's list do not affect a run.
        this.attachList = new ArrayList<>(attachList);
        this.listener = listener;
    }

    public void startTask() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<AttachBean> uploaded = new ArrayList<>();
                // A failure is logged and skipped; the remaining files still upload.
                for (AttachBean bean : attachList) {
                    try {
                        upload(bean);
                        uploaded.add(bean);
                    } catch (Exception e) {
                        Log.w("FileUpLoadPresenter", bean.getAttachPath() + ": " + e);
                    }
                }
                // Toast and listener must run on the main thread: with 3 files and 1 failure, the
                // toast shows and the listener gets 2 beans.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (uploaded.size() < attachList.size())
                            Toast.makeText(context, "文件上传失败", Toast.LENGTH_SHORT).show();
                        listener.OnComplete(uploaded);
                    }
                });
            }
        }).start();
    }

    /**
     * Sends synchronously on the caller's thread; any exception, including a reply without
     * data.url or data.name, marks this bean failed in startTask.
     */
    private void upload(AttachBean bean) throws Exception {
        File file = new File(bean.getAttachPath());
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
        // Null business fields are left out of the form rather than sent empty.
        if (bean.getBusiId() != null)
            body.addFormDataPart("busiId", bean.getBusiId());
        if (bean.getBusiName() != null)
            body.addFormDataPart("busiName", bean.getBusiName());
        if (bean.getAttachType() != null)
            body.addFormDataPart("attachType", bean.getAttachType());
        Request request = new Request.Builder().url(Constants.Api.UPLOAD_FILE).post(body.build()).build();
        // try-with-resources closes the response body after it has been read.
        try (Response response = okHttpClient.newCall(request).execute()) {
            JSONObject data = new JSONObject(response.body().string()).getJSONObject("data");
            bean.setAttachUrl(data.getString("url"));
            bean.setAttachName(data.getString("name"));
        }
    }
}
