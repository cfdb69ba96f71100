/*
 * Lets the web layer pick a photo or a file and returns uploaded attachments as a JSON array of
 * {url, name}. execute registers the plugin on the default EventBus and keeps the latest callback
 * context. The photo path opens the picker built by PickConfig on the UI thread, and
 * onEventMainThread answers with the first List of AttachBean posted on the bus. The file path
 * opens a FilePickerDialog and uploads the chosen files through FileUpLoadPresenter. param holds
 * the get_photo arguments, whose items 1 and 2 become each attachment's business id and name.
 */
package org.apache.cordova;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.ai.fyancard.main.upload.FileUpLoadPresenter;
import com.ai.fyancard.main.upload.OnCompleteUploadListener;
import com.ai.fyancard.main.upload.model.AttachBean;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.wq.photo.widget.PickConfig;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CamaraPlugin extends CordovaPlugin {
    private Context mContext;
    CallbackContext mCallbackContext;
    private JSONArray jsonArray;
    JSONObject jsonObject;
    JSONArray param = new JSONArray();
    List<AttachBean> attachList = new ArrayList<>();

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Guarded because EventBus throws when a subscriber that is already registered registers
        // again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        this.mContext = cordova.getActivity();
        mCallbackContext = callbackContext;
        // args[0] selects "photo" or "file"; any other value still returns true without opening
        // anything.
        if ("get_photo".equals(action)) {
            this.param = args;
            if ("photo".equals(args.getString(0))) {
                this.videoOrPhoto(1, 0);
            } else if ("file".equals(args.getString(0))) {
                this.fileSelect(0);
            }
        } else if ("get_video".equals(action)) {
            // get_video opens the same picker as the photo branch.
            this.videoOrPhoto(1, 0);
        } else {
            // Other actions go to CordovaPlugin.execute, which returns false by default.
            return super.execute(action, args, callbackContext);
        }
        return true;
    }

    /**
     * The picker settings are fixed: at most one item, a camera tile, four columns, cropping off,
     * and JPEG compression in the crop options.
     */
    public void videoOrPhoto(final int picNumMax, final int type) {
        // Posted to the activity's UI thread because building the picker opens UI; execute returns
        // before the user picks anything.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UCrop.Options options = new UCrop.Options();
                options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                    new PickConfig.Builder(cordova.getActivity())
                            .maxPickSize(1)
                            .isneedcamera(true)
                            .spanCount(4)
                            .actionBarcolor(Color.parseColor("#121212"))
                            .statusBarcolor(Color.parseColor("#121212"))
                            .isneedcrop(false)
                            .setUropOptions(options)
                            .isSqureCrop(true)//  需要裁剪是  true
                            .pickMode(PickConfig.MODE_MULTIP_PICK)//  PickConfig.MODE_SINGLE_PICK 单选  PickConfig.MODE_MULTIP_PICK  多选
                            .build();
            }
        });
    }

    /**
     * type becomes the dialog's selection mode, and execute passes 0. The dialog starts at
     * /mnt/sdcard, and null extensions apply no file-type filter.
     */
    private void fileSelect(int type) {
        try {
            DialogProperties properties = new DialogProperties();
            properties.selection_mode = type;
            properties.selection_type = 0;
            properties.root = new File("/mnt/sdcard");
            properties.error_dir = new File("/mnt");
            properties.offset = new File("/mnt");
            properties.extensions = null;
            dialog = new FilePickerDialog(mContext, properties);
            dialog.setTitle("文件选择");
            dialog.setDialogSelectionListener(new DialogSelectionListener() {
                @Override
                public void onSelectedFilePaths(String[] files) {
                    // Reset on each selection so only this round's uploads are reported;
                    // attachList is cleared for the same reason.
                    jsonArray = new JSONArray();
                    attachList.clear();
                    for (String filePath : files) {
                        AttachBean bean = new AttachBean();
                        bean.setAttachPath(filePath);
                        bean.setAttachType("2");
                        try {
                            // Reads param items 1 and 2 from the get_photo call; if they are
                            // absent, the JSONException is printed and the bean keeps no business
                            // id or name.
                            bean.setBusiId(param.getString(1));
                            bean.setBusiName(param.getString(2));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        attachList.add(bean);
                    }
                    // startTask begins the upload, and OnComplete later receives the uploaded
                    // beans with their URLs and names.
                    new FileUpLoadPresenter(cordova.getActivity(), attachList, new OnCompleteUploadListener() {
                        @Override
                        public void OnComplete(List<AttachBean> customAttachList) {
                            // A null or empty list still answers success, with an empty array.
                            if (customAttachList != null && customAttachList.size() > 0) {
                                try {
                                    for (AttachBean at : customAttachList) {
                                        JSONObject object = new JSONObject();
                                        object.put("url", at.getAttachUrl());
                                        object.put("name", at.getAttachName());
                                        jsonArray.put(object);
                                    }
                                } catch (JSONException e) {
                                    mCallbackContext.error(e.getMessage());
                                }
                            }
                            mCallbackContext.success(jsonArray);
                        }
                    }).startTask();
                }
            });
            dialog.setNegativeBtnName("取消");
            dialog.setPositiveBtnName("确认");
            dialog.show();
        } catch (Exception e) {
            mCallbackContext.error("错误:" + e.getMessage());
        }
    }

    private FilePickerDialog dialog;

    /**
     * With no threadMode given, EventBus calls this on the posting thread. Because generics are
     * erased, any posted List is delivered here.
     */
    @Subscribe
    public void onEventMainThread(List<AttachBean> beans) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (AttachBean attachBean : beans) {
                JSONObject object = new JSONObject();
                object.put("url", attachBean.getAttachUrl());
                object.put("name", attachBean.getAttachName());
                jsonArray.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mCallbackContext.error(e.getMessage());
        }
        // Unregistered before answering, so the next execute registers the plugin again.
        EventBus.getDefault().unregister(this);
        mCallbackContext.success(jsonArray);
    }

    @Override
    public void onDestroy() {
        // Unregisters only if no event has yet triggered the unregister in onEventMainThread.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }
}
