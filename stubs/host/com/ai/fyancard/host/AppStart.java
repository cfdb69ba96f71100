/*
 * The start command's host: Robolectric stands in for the phone (mvn test -Dtest=AppStart).
 * It launches MainActivity from the manifest through its lifecycle, with StubServer serving
 * stubs/host/data, and prints what the app shows: on a first start the dialog that asks for the
 * web resources, which it accepts as a user would, then the page that the web view loads.
 */
package com.ai.fyancard.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ai.fyancard.main.MainActivity;
import com.ai.fyancard.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(100);
        PopupWindow answered = null;
        for (int i = 0; i < 600 && shadowOf(webView).getLastLoadedUrl() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            Button accept = popup == null ? null : (Button) popup.getContentView().findViewById(R.id.btn_right);
            if (popup != answered && accept != null && popup.isShowing()) {
                TextView title = popup.getContentView().findViewById(R.id.tv_dialog_title);
                System.out.println("The app shows: " + title.getText() + " [" + accept.getText() + "]");
                accept.performClick();
                answered = popup;
            }
            Thread.sleep(50);
        }
        System.out.println("The web view loads: " + shadowOf(webView).getLastLoadedUrl());
    }
}
