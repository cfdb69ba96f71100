/*
 * Stand-in for uCrop (not served): the crop options, kept.
 */
package com.yalantis.ucrop;

import android.graphics.Bitmap;

public class UCrop {

    public static class Options {
        private Bitmap.CompressFormat compressionFormat;

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            this.compressionFormat = format;
        }
    }
}
