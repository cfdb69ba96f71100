/*
 * Stand-in for the Umeng share service (a share service, not rebuilt): open() offers the display
 * list; a platform whose app is not installed answers onError, an installed one onResult (the
 * sharing itself is that app's part); dismissing the list answers onCancel.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity activity;
    private UMWeb media;
    private SHARE_MEDIA[] displayList = SHARE_MEDIA.values();
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... displayList) {
        this.displayList = displayList;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void open() {
        String[] titles = new String[displayList.length];
        for (int i = 0; i < displayList.length; i++)
            titles[i] = displayList[i].title;
        new AlertDialog.Builder(activity)
                .setTitle(media.getTitle())
                .setItems(titles, (dialog, which) -> share(displayList[which]))
                .setOnCancelListener(dialog -> listener.onCancel(null))
                .show();
    }

    private void share(SHARE_MEDIA platform) {
        listener.onStart(platform);
        try {
            activity.getPackageManager().getPackageInfo(platform.appPackage, 0);
            listener.onResult(platform);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(platform, new Throwable(platform.appPackage + " is not installed"));
        }
    }
}
