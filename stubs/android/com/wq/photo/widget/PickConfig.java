/*
 * Stand-in for the com.wq.photo picker (not served): the builder takes the settings that the app
 * gives (the stand-in's picker answers one picture, with no camera or crop), and build() starts
 * PickerActivity for a result (request PICK_REQUEST_CODE; the picked paths under EXTRA_PICKED_PATHS).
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

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder maxPickSize(int maxPickSize) {
            return this;
        }

        public Builder isneedcamera(boolean needCamera) {
            return this;
        }

        public Builder spanCount(int spanCount) {
            return this;
        }

        public Builder actionBarcolor(int color) {
            return this;
        }

        public Builder statusBarcolor(int color) {
            return this;
        }

        public Builder isneedcrop(boolean needCrop) {
            return this;
        }

        public Builder setUropOptions(UCrop.Options options) {
            return this;
        }

        public Builder isSqureCrop(boolean squareCrop) {
            return this;
        }

        public Builder pickMode(int pickMode) {
            return this;
        }

        public void build() {
            activity.startActivityForResult(new Intent(activity, PickerActivity.class), PICK_REQUEST_CODE);
        }
    }
}
