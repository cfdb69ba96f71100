/*
 * Stand-in for uCrop (not served): the crop options, which the stand-in picker does not crop with.
 */
package com.yalantis.ucrop;

import android.graphics.Bitmap;

public class UCrop {

    public static class Options {
        public void setCompressionFormat(Bitmap.CompressFormat format) {
        }
    }
}
