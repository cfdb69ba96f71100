/*
 * Receives, on the main thread, the attachments that uploaded successfully.
 */
package com.ai.fyancard.main.upload;

import com.ai.fyancard.main.upload.model.AttachBean;

import java.util.List;

/**
 * 附件上传完成回调
 */
public interface OnCompleteUploadListener {
    void OnComplete(List<AttachBean> attachList);
}
