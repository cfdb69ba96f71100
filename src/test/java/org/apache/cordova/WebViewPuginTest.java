/*
 * Tests the WebViewPugin plugin's actions from a started MainActivity, checking both the screen
 * each action opens and the answer that reaches the calling page. Each test starts the main screen
 * and calls an action by plugin and action name with a JSON-array argument string through the
 * inherited helpers. It then builds the screen that the call started and acts on it: a click, a
 * bridge call or a back press. Last, it reads the Answers for the calling page.
 */
package org.apache.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ai.fyancard.main.MainActivity;
import com.ai.fyancard.main.MyWebViewActivity2;
import com.ai.fyancard.main.R;
import com.iflytek.uaac.activity.PersonalActivity;
import com.iflytek.uaac.activity.UccpLoginActivity;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class WebViewPuginTest extends AppTestSupport {

    /** The page of a sign-in screen. */
    public static WebView page(Activity screen) {
        // The page is taken as the first child of the content view, so a screen laid out with
        // another view first fails this cast.
        return (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static <T extends Activity> T open(MainActivity main, Class<T> screen) {
        // Builds the screen from the intent the main screen started for it, so the screen sees the
        // extras the plugin put there; setup runs it through create and resume.
        return Robolectric.buildActivity(screen, started(main, screen).intent).setup().get();
    }

    @Test
    public void newWebViewAnswersWhenItCloses() throws Exception {
        MainActivity main = startMain();
        Answers answers = call(main, "WebViewPugin", "openNewWebView",
                "[{\"url\":\"https://card.example/news\",\"title\":\"新闻\",\"topNav\":\"0\"}]");
        MyWebViewActivity2 screen = open(main, MyWebViewActivity2.class);
        assertEquals("0", screen.getIntent().getStringExtra("type"));
        // Nothing is answered while the screen is open; the answer comes only when it closes.
        assertFalse(answers.answered());
        screen.findViewById(R.id.closeView).performClick();
        // The message is a JSON string, hence the quotes around 1.
        assertEquals("\"1\"", answers.message());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loginAnswersTheTokenOrOnBack() throws Exception {
        MainActivity main = startMain();
        Answers login = call(main, "WebViewPugin", "openLoginView", "[]");
        UccpLoginActivity screen = open(main, UccpLoginActivity.class);
        assertEquals("https://sso.ahzwfw.gov.cn/?page=LOGIN_SELECT&appCode=YOUR_APP_CODE",
                shadowOf(page(screen)).getLastLoadedUrl());
        // The bridge's class is known only at run time, so loginSuccess is found and called by
        // reflection, as the page's script would call it; setAccessible lets the call through when
        // that class is not public.
        Object bridge = shadowOf(page(screen)).getJavascriptInterface("nativeObj");
        Method loginSuccess = bridge.getClass().getMethod("loginSuccess", String.class);
        loginSuccess.setAccessible(true);
        loginSuccess.invoke(bridge, "token-1");
        JSONObject answer = new JSONObject(login.message());
        assertEquals("token-1", answer.getString("token"));
        assertEquals("", answer.getString("host"));
        assertTrue(screen.isFinishing());
        // A second call opens a fresh sign-in screen; leaving it by back answers an error whose
        // message is the JSON string onBack.
        Answers back = call(main, "WebViewPugin", "openLoginView", "[]");
        open(main, UccpLoginActivity.class).onBackPressed();
        assertFalse(back.ok());
        assertEquals("\"onBack\"", back.message());
    }

    @Test
    public void personInfoHandsTheTokenAndTypeToThePage() throws Exception {
        MainActivity main = startMain();
        call(main, "WebViewPugin", "openPersonInfo", "[\"token-1\",\"2\"]");
        PersonalActivity screen = open(main, PersonalActivity.class);
        // Both arguments, in order, land in the query of the loaded address.
        assertEquals("https://sso.ahzwfw.gov.cn/?token=token-1&type=2", shadowOf(page(screen)).getLastLoadedUrl());
    }
}
