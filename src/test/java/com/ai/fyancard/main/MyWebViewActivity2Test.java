/*
 * Robolectric tests of MyWebViewActivity2 that check its effects through the WebView shadow,
 * EventBus and started intents. Each test registers the class on EventBus and records every posted
 * String in posts. The first test covers the title bar, load progress, closing and the type flag.
 * The second calls the page bridge: opening a new screen, sharing saved values with MainActivity's
 * SystemUtilPlugin, scanning and notice. The third covers the file input by gallery, by cancel and
 * by camera.
 */
package com.ai.fyancard.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.zxing.activity.CaptureActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.AppTestSupport;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class MyWebViewActivity2Test extends AppTestSupport {

    /**
     * Every String posted during a test, in order.
     */
    public final List<String> posts = new ArrayList<>();

    @Subscribe
    public void onPost(String msg) {
        posts.add(msg);
    }

    @Before
    public void listen() {
        // Registered per test and unregistered after it, so posts do not leak between tests.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    private MyWebViewActivity2 open(String type) {
        // With type null the extra is absent; the tests show that null or "1" keeps top_nav
        // visible and "0" hides it.
        Intent intent = new Intent().putExtra("url", "https://card.example/news").putExtra("title", "新闻");
        if (type != null)
            intent.putExtra("type", type);
        return Robolectric.buildActivity(MyWebViewActivity2.class, intent).setup().get();
    }

    private static WebView page(MyWebViewActivity2 screen) {
        return (WebView) screen.findViewById(R.id.mWebView);
    }

    /**
     * The bridge object's class is private, so its methods are found by reflection and made
     * accessible; the first method with a matching name is called, whatever its parameters.
     */
    private static Object bridgeCall(MyWebViewActivity2 screen, String name, Object... args) throws Exception {
        Object bridge = shadowOf(page(screen)).getJavascriptInterface("nativeObj");
        for (Method method : bridge.getClass().getDeclaredMethods())
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(bridge, args);
            }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void titleNavProgressAndClose() {
        MyWebViewActivity2 screen = open(null);
        assertEquals("https://card.example/news", shadowOf(page(screen)).getLastLoadedUrl());
        assertEquals("新闻", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.top_nav).getVisibility());
        WebChromeClient chrome = shadowOf(page(screen)).getWebChromeClient();
        // At 40 the progress block shows; idle() runs the posted UI work before each check.
        chrome.onProgressChanged(page(screen), 40);
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.webProgressBlock).getVisibility());
        chrome.onProgressChanged(page(screen), 100);
        idle();
        assertEquals(View.GONE, screen.findViewById(R.id.webProgressBlock).getVisibility());
        // Closing posts "1" and finishes the screen.
        screen.findViewById(R.id.closeView).performClick();
        assertEquals("1", posts.get(0));
        assertTrue(screen.isFinishing());
        assertEquals(View.GONE, open("0").findViewById(R.id.top_nav).getVisibility());
    }

    @Test
    public void pageBridge() throws Exception {
        MyWebViewActivity2 screen = open("1");
        // The last argument "0" becomes the new screen's type, so its top_nav is hidden.
        bridgeCall(screen, "openNewWebView", "详情", "https://card.example/detail", "0");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(View.GONE, Robolectric.buildActivity(MyWebViewActivity2.class, next).setup().get()
                .findViewById(R.id.top_nav).getVisibility());
        MainActivity main = startMain();
        // A value saved through the plugin on MainActivity is read back through the page bridge,
        // and the reverse check follows: both sides share one store.
        call(main, "SystemUtilPlugin", "saveNativeValue", "[{\"key\":\"card\",\"value\":\"8860\"}]");
        assertEquals("8860", bridgeCall(screen, "getNativeValue", "card"));
        bridgeCall(screen, "saveNativeValue", "city", "阜阳");
        // The plugin replies with JSON, hence the quoted string.
        assertEquals("\"阜阳\"", call(main, "SystemUtilPlugin", "getNativeValue", "[{\"key\":\"city\"}]").message());
        // Granting code 10101 first makes scanning open CaptureActivity directly.
        answerPermission(screen, 10101, Manifest.permission.CAMERA, true);
        bridgeCall(screen, "scanning");
        Intent scan = started(screen, CaptureActivity.class).intent;
        // Result code 161 is the scanner's success code, as in MainActivity.
        shadowOf(screen).receiveResult(scan, 161, new Intent().putExtra("qr_scan_result", "ABC123"));
        idle();
        // The screen passes the scan to the page as a javascript: URL with '1' and the text as a
        // JSON string.
        assertEquals("javascript:window.nativeObj.Vue.prototype.scanningCallback('1',\"ABC123\")",
                shadowOf(page(screen)).getLastLoadedUrl());
        // notice posts its argument unchanged and finishes the screen.
        bridgeCall(screen, "notice", "paid");
        assertEquals("paid", posts.get(posts.size() - 1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fileInputGetsThePictureOrNothing() throws Exception {
        MyWebViewActivity2 screen = open("1");
        WebChromeClient chrome = shadowOf(page(screen)).getWebChromeClient();
        List<Uri[]> handed = new ArrayList<>();
        // handed::add acts as the page's ValueCallback, so a null answer is recorded as a null
        // entry.
        chrome.onShowFileChooser(page(screen), handed::add, null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.select_img).getVisibility());
        // bom hides the choice panel and opens the gallery picker.
        screen.findViewById(R.id.bom).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.select_img).getVisibility());
        ShadowActivity.IntentForResult pick = started(screen, intent -> Intent.ACTION_GET_CONTENT.equals(intent.getAction()));
        Uri picture = Uri.parse("content://media/external/images/1");
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(picture, handed.get(0)[0]);

        chrome.onShowFileChooser(page(screen), handed::add, null);
        // Cancelling answers the page with null.
        screen.findViewById(R.id.cancel).performClick();
        assertNull(handed.get(1));

        chrome.onShowFileChooser(page(screen), handed::add, null);
        // 10102 is the photo camera code, distinct from the scanner's 10101.
        answerPermission(screen, 10102, Manifest.permission.CAMERA, true);
        screen.findViewById(R.id.takePhoto).performClick();
        ShadowActivity.IntentForResult camera = started(screen, intent -> MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()));
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The camera result carries no data, so the Uri handed to the page must be the
        // EXTRA_OUTPUT Uri given to the camera.
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), handed.get(2)[0]);
    }
}
