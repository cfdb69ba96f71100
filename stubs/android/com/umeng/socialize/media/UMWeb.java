/*
 * Stand-in for the Umeng share service (not rebuilt): a shared web page; the share list shows its
 * title, and the rest is the sharing app's part.
 */
package com.umeng.socialize.media;

public class UMWeb {

    private String title;

    public UMWeb(String url) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setThumb(UMImage thumb) {
    }

    public void setDescription(String description) {
    }
}
