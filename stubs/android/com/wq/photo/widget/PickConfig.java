/*
 * Stand-in for the com.wq.photo picker (not served): the builder keeps its settings, and build()
 * starts PickerActivity for a result (request PICK_REQUEST_CODE; the picked paths under
 * EXTRA_PICKED_PATHS).
 */
package com.wq.photo.widget;

import android.app.Activity;
import android.content.Intent;

import com.yalantis.ucrop.UCrop;

public class PickConfig {

    public static final int MODE_SINGLE_PICK = 1;
    public static final int MODE_MULTIP_PICK = 2;
    public static final int PICK_REQUEST_CODE = 2001;
    public static final String EXTRA_PICKED_PATHS = "picked_paths";

    public static class Builder {
        private final Activity activity;
        private int maxPickSize = 1;
        private boolean needCamera;
        private int spanCount;
        private int actionBarColor;
        private int statusBarColor;
        private boolean needCrop;
        private UCrop.Options cropOptions;
        private boolean squareCrop;
        private int pickMode = MODE_SINGLE_PICK;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder maxPickSize(int maxPickSize) {
            this.maxPickSize = maxPickSize;
            return this;
        }

        public Builder isneedcamera(boolean needCamera) {
            this.needCamera = needCamera;
            return this;
        }

        public Builder spanCount(int spanCount) {
            this.spanCount = spanCount;
            return this;
        }

        public Builder actionBarcolor(int color) {
            this.actionBarColor = color;
            return this;
        }

        public Builder statusBarcolor(int color) {
            this.statusBarColor = color;
            return this;
        }

        public Builder isneedcrop(boolean needCrop) {
            this.needCrop = needCrop;
            return this;
        }

        public Builder setUropOptions(UCrop.Options options) {
            this.cropOptions = options;
            return this;
        }

        public Builder isSqureCrop(boolean squareCrop) {
            this.squareCrop = squareCrop;
            return this;
        }

        public Builder pickMode(int pickMode) {
            this.pickMode = pickMode;
            return this;
        }

        public void build() {
            activity.startActivityForResult(new Intent(activity, PickerActivity.class), PICK_REQUEST_CODE);
        }
    }
}
