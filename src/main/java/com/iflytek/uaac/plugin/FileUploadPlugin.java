/*
 * Bridges two hybrid actions to multipart image uploads over OkHttp. execute parses the JSON
 * arguments, stores the caller's CallbackContext in a field and starts an upload of the given path
 * to one of two endpoints. Both uploads share one asynchronous Callback, which wraps the server's
 * response body in a {"result": ...} JSON object or reports the IO error message. The client is
 * built in pluginInitialize, so that must run before execute. The callback context, file and
 * result map are fields shared by all calls, so each new request replaces the context that a
 * pending callback will answer.
 */
package com.iflytek.uaac.plugin;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.iflytek.mobilex.hybrid.CallbackContext;
import com.iflytek.mobilex.hybrid.plugin.AbsPlugin;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUploadPlugin extends AbsPlugin {
    private File tempFile;
    private CallbackContext callbackContext;
    private OkHttpClient okHttpClient;
    private File targetFile;
    /**
     * Reused across responses; each reply overwrites its single "result" key before it is
     * serialised.
     */
    Map<String,String> dataMap=new HashMap<>();

    @Override
    protected void pluginInitialize() {
        super.pluginInitialize();
        // Sets a 10 s connect timeout, a 60 s read timeout and a 120 s write timeout.
        okHttpClient = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)//设置读取超时时间
                .connectTimeout(10, TimeUnit.SECONDS)//设置连接超时时间
                .writeTimeout(120,TimeUnit.SECONDS)
                .build();
    }

    @Override
    public boolean execute(String action, String rawArgs, CallbackContext callbackContext) throws JSONException {
        // Returns true for the two upload actions and false for any other action.
        boolean bool = true;
        System.out.println("rawArgs： " + rawArgs);
        System.out.println("action： " + action);
        // rawArgs must be JSON object text; otherwise this constructor, or getString when "path"
        // is absent, throws JSONException out of execute.
        JSONObject msg = new JSONObject(rawArgs);
        if(TextUtils.equals("uploadImageRequest", action)) {
            String path = msg.getString("path");
            // Stored before the upload starts so that the shared callback has a context to answer.
            this.callbackContext=callbackContext;
            Log.d("path",path);
            startUpLoadFile(path);
        }else if(TextUtils.equals("uploadHeadImageRequest",action)) {
            String path = msg.getString("path");
            this.callbackContext=callbackContext;
            Log.d("path",path);
            startUpLoadHead(path);
        }
        else
            bool =  false;

        return bool;
    }
    /**
     * Builds a form with one part named "file", typed image/jpg, and posts it asynchronously, so
     * the method returns before the upload finishes. When the file is missing, a toast is shown
     * and fileName stays empty.
     */
    private void startUpLoadFile(String path) {
        String fileName="";
        tempFile=new File(path);
        if(!tempFile.exists()){
            Toast.makeText(activityInterface.getActivity(), "文件不存在!", Toast.LENGTH_SHORT).show();
        }else {
            fileName = getFileName(path);
        }
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName, RequestBody.create(MediaType.parse("image/jpg"), tempFile))
                .build();
        Request request = new Request.Builder()
                .url("https://sso.portal.example/uccp-user/public/uploadFile?fileType=1")
                .post(requestBody)
                .build();
        okHttpClient.newCall(request).enqueue(callback_upload);
    }
    /**
     * Works like startUpLoadFile; only the target endpoint differs.
     */
    private void startUpLoadHead(String path) {
        String fileName="";
        tempFile=new File(path);
        if(!tempFile.exists()){
            Toast.makeText(activityInterface.getActivity(), "文件不存在!", Toast.LENGTH_SHORT).show();
        }else {
            fileName = getFileName(path);
        }
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName, RequestBody.create(MediaType.parse("image/jpg"), tempFile))
                .build();
        Request request = new Request.Builder()
                .url("https://sso.portal.example/uccp-user/public/uploadFileHead?fileType=1")
                .post(requestBody)
                .build();
        okHttpClient.newCall(request).enqueue(callback_upload);
    }

    /**
     * Returns the text after the last '/', e.g. "/sdcard/a/b.jpg" gives "b.jpg". A path with no
     * '/' gives null, and a path ending in '/' gives an empty string.
     */
    public String getFileName(String pathandname) {
        int start = pathandname.lastIndexOf("/");
        if (start != -1) {
            return pathandname.substring(start + 1);
        } else {
            return null;
        }
    }

    /**
     * OkHttp invokes both methods on its own background thread, not on the UI thread.
     */
    private Callback callback_upload = new Callback() {

        @Override
        public void onFailure(Call call, IOException e) {
            callbackContext.error(e.getMessage());
        }


        // 响应成功的回调
        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // string() reads the whole body and closes it, so the body can be read only once.
            String s=response.body().string();
            Log.d("response",s);
            dataMap.put("result", s);
            // For example, a body of ok becomes {"result":"ok"}.
            String dataJson = new Gson().toJson(dataMap);
            callbackContext.success(dataJson);
        }
    };

}
