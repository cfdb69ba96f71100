/*
 * Opens a file picker for select_file, uploads the chosen files with FileUpLoadPresenter and
 * answers the stored callback with a JSON array of {url, name}, one entry per uploaded attachment.
 * Other actions fall through to CordovaPlugin.execute. The callback context, the result array and
 * the attachment list are fields reused by every call.
 */
package org.apache.cordova;

import android.content.Context;

import com.ai.fyancard.main.upload.FileUpLoadPresenter;
import com.ai.fyancard.main.upload.OnCompleteUploadListener;
import com.ai.fyancard.main.upload.model.AttachBean;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileSelectPlugin extends CordovaPlugin {
    private Context mContext;
    private CallbackContext mCallbackContext;
    private JSONArray jsonArray;
    /**
     * Cleared on each selection so the presenter receives only the files chosen this time.
     */
    List<AttachBean> attachList = new ArrayList<>();

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.mContext = cordova.getActivity();
        mCallbackContext = callbackContext;
        if ("select_file".equals(action)) {
            fileSelect(0);
        } else {
            return super.execute(action, args, callbackContext);
        }
        return true;
    }

    /**
     * type becomes the dialog's selection mode, and select_file passes 0. Browsing starts at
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
                    // Reset per selection so that the answer lists only this round's uploads.
                    jsonArray = new JSONArray();
                    attachList.clear();
                    for (String filePath : files) {
                        // Each picked path becomes one AttachBean with attachment type "2".
                        AttachBean bean = new AttachBean();
                        bean.setAttachPath(filePath);
                        bean.setAttachType("2");
                        attachList.add(bean);
                    }
                    // startTask begins the upload, and OnComplete later receives the uploaded
                    // beans with their URLs and names.
                    new FileUpLoadPresenter(cordova.getActivity(), attachList, new OnCompleteUploadListener() {
                        @Override
                        public void OnComplete(List<AttachBean> customAttachList) {
                            // A null or empty result still answers success, with an empty array.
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
            // Any failure while building or showing the dialog is reported as "错误:" followed by
            // the exception message.
            mCallbackContext.error("错误:" + e.getMessage());
        }
    }

    private FilePickerDialog dialog;
}
