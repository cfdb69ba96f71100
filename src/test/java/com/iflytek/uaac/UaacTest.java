/*
 * Tests the uaac module in the same app process. It covers the application start that registers
 * the instance and loads plugin config, the DevMode names, and FileUploadPlugin calls made through
 * the mobilex JavaScript bridge on PersonalActivity's page. Answers reach the page as javascript:
 * URLs loaded into the WebView, so uploadAnswer waits for the URL carrying a given callback id and
 * parses the JSON out of it.
 */
package com.iflytek.uaac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.iflytek.mobilex.hybrid.ConfigParser;
import com.iflytek.mobilex.hybrid.plugin.PluginBridge;
import com.iflytek.uaac.activity.PersonalActivity;
import com.iflytek.uaac.application.UaacApplication;

import java.io.File;

import org.apache.cordova.AppTestSupport;
import org.apache.cordova.WebViewPuginTest;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class UaacTest extends AppTestSupport {

    @Test
    public void applicationStartSetsUpTheModule() {
        // The test process's application is UaacApplication, and its start sets both the singleton
        // and the static context to itself.
        UaacApplication app = (UaacApplication) RuntimeEnvironment.getApplication();
        assertSame(app, UaacApplication.getInstance());
        assertSame(app, UaacApplication.context);
        assertEquals("com.iflytek.uaac.plugin.FileUploadPlugin", ConfigParser.getPluginClass("FileUploadPlugin"));
        assertEquals("publish", ConfigParser.getMode());
        app.setString("token", "token-1");
        assertEquals("token-1", app.getString("token", ""));
        // getString returns the given default for a key that was never set.
        assertEquals("none", app.getString("other", "none"));
    }

    @Test
    public void parseModeNamesEachMode() {
        assertEquals("publish", Configure.DevMode.parseMode(Configure.DevMode.PUBLISH));
        assertEquals("normal_dev", Configure.DevMode.parseMode(Configure.DevMode.NORMAL_DEV));
        assertEquals("fast_dev", Configure.DevMode.parseMode(Configure.DevMode.FAST_DEV));
        // A number outside the three modes is named unknown, and 7 is such a value.
        assertEquals("unknown", Configure.DevMode.parseMode(7));
    }

    /** The server's body, as the sign-in page gets it: mobilex.callback(id, {"result": body}). */
    private static JSONObject uploadAnswer(WebView page, String callbackId) throws Exception {
        waitFor(() -> shadowOf(page).getLastLoadedUrl().contains(callbackId));
        String js = shadowOf(page).getLastLoadedUrl();
        // The URL's text between the first '(' and the final ')' is the id and the answer
        // separated by a comma; wrapping it in brackets lets JSONArray parse them as two items.
        JSONArray args = new JSONArray("[" + js.substring(js.indexOf('(') + 1, js.length() - 1) + "]");
        // The answer's result field is itself a JSON string of the server's body, and its data
        // object is returned.
        return new JSONObject(new JSONObject(args.getString(1)).getString("result")).getJSONObject("data");
    }

    @Test
    public void uploadsFromTheSignInPageAnswerTheServersBody() throws Exception {
        File image = write(folder.getRoot(), "image.jpg", "JPEG");
        File head = write(folder.getRoot(), "head.jpg", "HEAD");
        // The image answer's url is built from this base plus uploads/ and the file name.
        HTMLAddress.getInstance().urlInside = "https://sso.portal.example/";
        PersonalActivity screen = Robolectric.buildActivity(PersonalActivity.class,
                new Intent().putExtra("token", "token-1").putExtra("type", "1")).setup().get();
        WebView page = WebViewPuginTest.page(screen);
        PluginBridge bridge = (PluginBridge) shadowOf(page).getJavascriptInterface("mobilex");
        assertTrue(bridge.exec("FileUploadPlugin", "uploadImageRequest", "{\"path\":\"" + image.getPath() + "\"}", "cb1"));
        assertEquals("https://sso.portal.example/uploads/image.jpg", uploadAnswer(page, "cb1").getString("url"));
        assertTrue(bridge.exec("FileUploadPlugin", "uploadHeadImageRequest", "{\"path\":\"" + head.getPath() + "\"}", "cb2"));
        assertEquals("head.jpg", uploadAnswer(page, "cb2").getString("name"));
        assertEquals("HEAD", read(new File(serverData, "uploads/head.jpg")));
        // exec returns false for deleteImage, while the accepted actions above return true and
        // answer later through the page.
        assertFalse(bridge.exec("FileUploadPlugin", "deleteImage", "{}", "cb3"));
        File missing = new File(folder.getRoot(), "missing.jpg");
        // A path to a file that does not exist is still accepted, and the failure reaches the page
        // as callbackError with the same id.
        assertTrue(bridge.exec("FileUploadPlugin", "uploadImageRequest", "{\"path\":\"" + missing.getPath() + "\"}", "cb4"));
        waitFor(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:mobilex.callbackError(\"cb4\""));
    }
}
