/*
 * Keeps a local copy of a web app's files in step with a server and loads it into a WebView. Three
 * HTTP calls fetch the version info, the remote file list (nested JSON of relative path to MD5)
 * and single files by MD5; each result goes to an empty protected hook, and failed calls are
 * retried through the shared Handler. Helpers build the same kind of MD5 tree from local disk and
 * diff it both ways against the remote tree, giving files to delete and files to fetch. Downloads
 * and unzipped entries are checked with isInside so nothing is written outside the target folder.
 */
package com.ai.fyancard.main.version;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.AbsCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getFileAfter, getVersionAfter, startIncre, socketError and showMsgPop have empty bodies here, so
 * on its own this class stops at each of those points.
 */
public class BaseIncre {

    /**
     * Shared instance returned by getIncreManager; it is null until something assigns it.
     */
    protected static BaseIncre increManager;

    //网络请求失败后的总尝试次数, 用尽后 socketError
    protected static final int MAX_TRIES = 3;

    protected Context appContext;
    /**
     * Handler used both to post the delayed retries and to carry the page-load messages sent by
     * loadUrl, so it must be set before any request or load.
     */
    protected Handler handler;
    protected File wwwDir;
    protected View appWebView;
    /**
     * Folder prefix that downloaded relative paths are joined to; downFile only writes inside it.
     */
    protected String locExceptPath;

    public static BaseIncre getIncreManager() {
        return increManager;
    }

    //获得app的www目录地址(增量更新wwww文件夹地址)
    protected File getWWWdir() {
        // The parent of getFilesDir() is the app's private data folder, so www sits beside files,
        // e.g. ".../pkg/files" gives ".../pkg/www".
        File rootDir = appContext.getFilesDir().getParentFile();
        return new File(rootDir.getAbsolutePath() + "/www");
    }

    //通过md5map下载文件
    protected void downFile(String md5, String path) throws IOException {
        // The path is simply appended, so it is expected to begin with a separator, as the keys
        // built by getFileList(String, String) do.
        File file = new File(locExceptPath + path);
        // Canonical-path check: a path such as "/../x" resolves outside the base folder and is
        // rejected before any folder or file is created.
        if (!isInside(new File(locExceptPath), file)) {
            throw new IOException("Invalid file path: " + path);
        }
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // Creates an empty file first; getFile later overwrites it with the downloaded bytes.
        file.createNewFile();
        getFile(md5, file);
    }

    protected void getFile(final String md5, final File file) {
        final OkHttpUtils.RequestBuilder request = OkHttpUtils.get("https://updates.example/edot-webapp/app/incre/down?appName=fyyktdebug")
                .params("md5", md5);
        request.execute(new AbsCallback<JSONObject>() {
                    // Counter kept per callback object, so each getFile call gets its own retry
                    // count.
                    private int tries = 1;

                    @Override
                    public JSONObject parseNetworkResponse(Response response) throws Exception {
                        InputStream is = response.body().byteStream();
                        StringBuffer b = new StringBuffer();
                        while (true) {
                            int ch = is.read();
                            if (ch == -1) {
                                break;
                            }
                            b.append((char) ch);
                        }
                        FileOutputStream fout = new FileOutputStream(file);
                        try {
                            fout.write(b.toString().getBytes("ISO8859_1"));
                        } finally {
                            fout.close();
                        }
                        // The file is written and the hook runs inside response parsing;
                        // onResponse below does nothing, and the empty JSONObject only satisfies
                        // the callback type.
                        getFileAfter(file);
                        return new JSONObject();
                    }

                    @Override
                    public void onResponse(boolean isFromCache, JSONObject jsonObject, Request request, Response response) {

                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        // An error sends the same request again a second later, MAX_TRIES times in all.
                        retry(request, this, tries++);
                        super.onError(isFromCache, call, response, e);
                    }
                });
    }

    //文件下载完成之后进行的操作
    protected synchronized void getFileAfter(File file) throws JSONException {

    }

    //获得最新版本信息
    protected void getVersionInfo() {
        final OkHttpUtils.RequestBuilder request = OkHttpUtils.get("https://updates.example/edot-webapp/app/incre/getVersion?appName=fyyktdebug");
        request.execute(new AbsCallback<JSONObject>() {
                    private int tries = 1;

                    @Override
                    public JSONObject parseNetworkResponse(Response response) throws Exception {
                        InputStream is = response.body().byteStream();
                        StringBuffer b = new StringBuffer();
                        while (true) {
                            int ch = is.read();
                            if (ch == -1)
                                break;
                            b.append((char) ch);
                        }
                        // Same byte round trip as in getFile, then the raw bytes are decoded as
                        // UTF-8, so multi-byte characters in the JSON come out right.
                        String result = new String(b.toString().getBytes("ISO8859_1"), "UTF-8");
                        return new JSONObject(result);
                    }

                    @Override
                    public void onResponse(boolean isFromCache, JSONObject jsonObject, Request request, Response response) {
                        try {
                            getVersionAfter(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        Log.w("getVersionInfo", "onError: ");
                        retry(request, this, tries++);
                        super.onError(isFromCache, call, response, e);
                    }
                });
    }

    //获得最新版本后的操作
    protected void getVersionAfter(JSONObject jsonObject) throws JSONException {

    }

    //加载对应index.html文件
    protected void loadUrl(File wwwDir) {
        // If the www folder does not exist, no message is sent at all.
        if (wwwDir.exists()) {
            String url = wwwDir.getAbsolutePath() + "/index.html";
            File file = new File(url);
            if (!file.exists()) {
                // No index.html: increRunning is stored as true and a message with what -1 carries
                // a new IncreAskManager built with the installed version name.
                SharedPreferences sp = getVersionInfoSp();
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("increRunning", true);
                editor.apply();
                Message msg = new Message();
                msg.what = -1;
                msg.obj = new IncreAskManager(appContext, handler, null, getVersionName(appContext));
                handler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = "file://" + url;
                handler.sendMessage(msg);
            }
        }
    }

    //开始增量更新
    protected void startIncre(JSONObject jsonObject) throws Exception {

    }

    //获取文件列表
    protected void getFileList() {
        final OkHttpUtils.RequestBuilder request = OkHttpUtils.get("https://updates.example/edot-webapp/app/incre/getFileList?appName=fyyktdebug");
        request.execute(new AbsCallback<JSONObject>() {
                    private int tries = 1;

                    @Override
                    public JSONObject parseNetworkResponse(Response response) throws Exception {
                        InputStream is = response.body().byteStream();
                        StringBuffer b = new StringBuffer();
                        while (true) {
                            int ch = is.read();
                            if (ch == -1)
                                break;
                            b.append((char) ch);
                        }
                        String result = new String(b.toString().getBytes("ISO8859_1"), "UTF-8");
                        return new JSONObject(result);
                    }

                    @Override
                    public void onResponse(boolean isFromCache, JSONObject jsonObject, Request request, Response response) {
                        try {
                            // Only the "data" member is passed on; a missing "data" or any
                            // exception from startIncre is caught and printed here.
                            JSONObject json = jsonObject.getJSONObject("data");
                            startIncre(json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        Log.w("getFileList", "onError: ");
                        retry(request, this, tries++);
                        super.onError(isFromCache, call, response, e);
                    }
                });
    }

    //请求失败后: 未满 MAX_TRIES 次则一秒后重发, 否则 socketError
    protected void retry(final OkHttpUtils.RequestBuilder request, final AbsCallback<JSONObject> callback, int tries) {
        // With tries starting at 1, errors with counts 1 and 2 schedule a resend and the error
        // with count 3 calls socketError instead.
        if (tries >= MAX_TRIES) {
            socketError();
            return;
        }
        // The resend reuses the same builder and callback, so the callback's tries counter keeps
        // rising across attempts.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                request.execute(callback);
            }
        }, 1000);
    }

    //socket连接错误后
    protected void socketError() {

    }

    //清除缓存并重新加载页面
    protected void restart() {
        ((WebView)appWebView).clearCache(true);
        // clearCache(true) also drops the WebView's disk cache, so the reload reads files from
        // wwwDir, not cached copies.
        loadUrl(wwwDir);
    }

    public void showMsgPop(View appWebView, WindowManager windowManager) {

    }

    //获取保存版本信息的SharedPreferences
    protected SharedPreferences getVersionInfoSp() {
        return appContext.getSharedPreferences("versionInfo", Context.MODE_PRIVATE);
    }

    /**
     * Builds a tree where each folder is a key holding a nested object and each file is a key
     * holding its MD5. Keys are full paths with exceptPath removed, e.g. exceptPath "/d" and file
     * "/d/www/a.js" give key "/www/a.js" inside the object under "/www". Folders are added while
     * scanning and files after it; an unreadable path or a non-folder gives an empty object.
     */
    protected JSONObject getFileList(String fileDir, String exceptPath) throws JSONException {
        JSONObject json = new JSONObject();
        List<File> fileList = new ArrayList<>();
        File file = new File(fileDir);
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    fileList.add(f);
                } else if (f.isDirectory()) {
                    String path = f.getAbsolutePath();
                    json.put(path.replace(exceptPath, ""), getFileList(path, exceptPath));
                }
            }
            String key = fileDir.replace(exceptPath, "");
            for (File f : fileList)
                json.put(key + "/" + f.getName(), getMD5(f));
        }
        return json;
    }

    /**
     * Returns local keys to remove: a key missing from netJson, a file whose MD5 differs, or a key
     * that is a folder on one side and a file on the other. When netJson lacks a whole folder,
     * only the folder key is listed, not the files under it.
     */
    protected List<String> rmvCompare(JSONObject locJson, JSONObject netJson) {
        List<String> list = new ArrayList<>();
        Iterator<String> iterator = locJson.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                // netJson.get throws JSONException for a missing key, so the catch below is how a
                // missing key is detected.
                Object obj = netJson.get(key);
                if (obj instanceof JSONObject) {
                    // If the local entry is not an object, getJSONObject throws and the catch adds
                    // the key.
                    list.addAll(rmvCompare(locJson.getJSONObject(key), (JSONObject) obj));
                    continue;
                }
                if (!obj.equals(locJson.get(key))) {
                    list.add(key);
                }
            } catch (JSONException e) {
                list.add(key);
            }
        }
        return list;
    }

    /**
     * Returns remote files to fetch with their MD5s: new or changed files, and every file under a
     * folder that exists only on the server, flattened by listFiles.
     */
    protected List<ValAndkey> addCompare(JSONObject locJson, JSONObject netJson) throws JSONException {
        List<ValAndkey> list = new ArrayList<>();
        Iterator<String> iterator = netJson.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                Object obj = locJson.get(key);
                if (obj instanceof JSONObject) {
                    // If the remote entry is a file where the local one is a folder, getJSONObject
                    // throws and the catch adds that file.
                    list.addAll(addCompare((JSONObject) obj, netJson.getJSONObject(key)));
                    continue;
                }
                if (!obj.equals(netJson.get(key))) {
                    list.add(new ValAndkey(key, netJson.get(key)));
                }
            } catch (JSONException e) {
                Object obj = netJson.get(key);
                if (obj instanceof JSONObject) {
                    list.addAll(listFiles((JSONObject) obj));
                    continue;
                }
                list.add(new ValAndkey(key, obj));
            }
        }
        return list;
    }

    /**
     * Walks nested objects depth first and returns every leaf as a path and MD5 pair; folder keys
     * themselves are not included.
     */
    protected List<ValAndkey> listFiles(JSONObject json) throws JSONException {
        Iterator<String> iterator = json.keys();
        List<ValAndkey> list = new ArrayList<>();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object obj = json.get(key);
            if (obj instanceof JSONObject) {
                list.addAll(listFiles((JSONObject) obj));
                continue;
            }
            list.add(new ValAndkey(key, obj));
        }
        return list;
    }

    protected void delFile(File file) {
        // Children are deleted first because File.delete does not remove a folder that still has
        // contents.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f : files)
                delFile(f);
        }
        file.delete();
    }

    protected String getMD5(File f) {
        BigInteger bi = null;
        try {
            byte[] buffer = new byte[8192];
            int len = 0;
            MessageDigest md = MessageDigest.getInstance("MD5");
            FileInputStream fis = new FileInputStream(f);
            while ((len = fis.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            fis.close();
            byte[] b = md.digest();
            // Signum 1 keeps the value positive. toString(16) drops leading zero digits, so a
            // digest starting with 0x0a gives a string starting "a" and shorter than 32
            // characters.
            bi = new BigInteger(1, b);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bi.toString(16);
    }

    protected String unZip(File zipFile, String path) throws Exception {

        // Copy buffer size in bytes for each read of an entry.
        int BUFFER = 512;
        ZipEntry zipEntry = null;
        ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFile));
        byte[] buffer = new byte[BUFFER];
        File baseDir = new File(path);
        while ((zipEntry = zipInputStream.getNextEntry()) != null) {
            if (zipEntry.isDirectory()) {
                File dir = new File(path + "/" + zipEntry.getName());
                // Entry names such as "../x" would escape the target folder; the stream is closed
                // before throwing so the archive file is not left open.
                if (!isInside(baseDir, dir)) {
                    zipInputStream.close();
                    throw new IOException("Invalid zip entry: " + zipEntry.getName());
                }
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                continue;
            }
            File file = new File(path + "/" + zipEntry.getName());
            if (!isInside(baseDir, file)) {
                zipInputStream.close();
                throw new IOException("Invalid zip entry: " + zipEntry.getName());
            }
            // an archive may list a file without an entry for its folder
            file.getParentFile().mkdirs();
            file.createNewFile();
            int readLength = 0;
            FileOutputStream outputStream = new FileOutputStream(file);
            try {
                while ((readLength = zipInputStream.read(buffer, 0, BUFFER)) != -1) {
                    outputStream.write(buffer, 0, readLength);
                }
            } finally {
                outputStream.close();
            }
        }
        zipInputStream.close();
        // The returned path always ends in "/www", whatever the archive held.
        return path + "/www";
    }

    private static boolean isInside(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Comparing against base plus separator stops "/a/www2" counting as inside "/a/www"; the
        // base folder itself counts as inside.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

    //比较版本号: 各段按数字比较(1.9 < 1.10), 非数字段按字符串
    public static int compareVersion(String v1, String v2) {
        // Split is on literal dots; a missing segment counts as "0", so "1.2" equals "1.2.0".
        String[] a = v1.split("\\."), b = v2.split("\\.");
        for (int i = 0; i < a.length || i < b.length; i++) {
            String x = i < a.length ? a[i] : "0", y = i < b.length ? b[i] : "0";
            // BigInteger lets segments of any length compare without overflow. If either segment
            // is not all digits, a plain string compare is used, so "10" vs "9b" compares as text.
            // Only the sign of the result has meaning.
            int c = x.matches("\\d+") && y.matches("\\d+") ? new BigInteger(x).compareTo(new BigInteger(y)) : x.compareTo(y);
            if (c != 0) return c;
        }
        return 0;
    }

    public static String getVersionName(Context context) {
        // Fallback when the package lookup throws; a null versionName becomes the text "null".
        String s = "9999";
        try {
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            s = String.valueOf(packInfo.versionName);
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * One file to fetch: its path key and the MD5 value taken from the server's tree.
     */
    protected class ValAndkey {
        String key;
        Object val;

        ValAndkey(String key, Object val) {
            this.key = key;
            this.val = val;
        }
    }

}
