/*
 * Stand-in for the Umeng share service (not rebuilt): a shared picture by its address, which is
 * the sharing app's part.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, String url) {
    }
}
