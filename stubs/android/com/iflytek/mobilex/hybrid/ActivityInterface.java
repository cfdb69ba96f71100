/*
 * Stand-in for the MobileX hybrid library (not served): what a plugin knows of its screen.
 */
package com.iflytek.mobilex.hybrid;

import android.app.Activity;

public interface ActivityInterface {
    Activity getActivity();
}
