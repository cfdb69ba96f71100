/*
 * Checks the app-update flow against the server's clientver.json. It covers the version check
 * called from the page, the offer popup, the download and the install intent. It also checks that
 * the later button is hidden when the installed app is below requiredMinimumVer, and the
 * up-to-date toast with its guard against repeats. serveApp writes the JSON and an APK into
 * serverData, and offerUpdate runs validateVersion through the CDVAppVersion plugin and waits for
 * the popup.
 */
package com.ai.fyancard.main.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ai.fyancard.main.MainActivity;
import com.ai.fyancard.main.R;

import java.io.File;

import org.apache.cordova.AppTestSupport;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AppUpdateTest extends AppTestSupport {

    private void serveApp(String requiredMinimumVer, String latestVer) throws Exception {
        write(serverData, "apk/app.apk", "APK bytes");
        // downloadUrl ends in apk/app.apk, the file written just above, and the first test expects
        // exactly those bytes to arrive on the phone.
        write(serverData, "clientver.json", "{\"requiredMinimumVer\":\"" + requiredMinimumVer + "\",\"remark\":\"修复问题\","
                + "\"latestVer\":\"" + latestVer + "\",\"downloadUrl\":\"https://card.example:2443/apk/app.apk\"}");
    }

    /** The version check from the page, answered by the server's offer of latestVer. */
    private MainActivity offerUpdate(String requiredMinimumVer, String latestVer) throws Exception {
        serveApp(requiredMinimumVer, latestVer);
        MainActivity main = startMain();
        call(main, "CDVAppVersion", "validateVersion", "[]");
        waitFor(AppTestSupport::popupShows);
        return main;
    }

    @Test
    public void validateVersionOffersDownloadsAndInstalls() throws Exception {
        MainActivity main = offerUpdate("1.0.0", "2.0.0");
        assertEquals("修复问题", popupView(R.id.tv_dialog_title).getText().toString());
        assertTrue(popupView(R.id.btn_left).isShown());
        popupView(R.id.btn_right).performClick();
        waitFor(() -> {
            Intent started = shadowOf(main).getNextStartedActivity();
            return started != null && Intent.ACTION_VIEW.equals(started.getAction())
                    && "application/vnd.android.package-archive".equals(started.getType());
        });
        // The installer intent is awaited first, so by then update.apk in the external files
        // folder must already hold the complete served bytes.
        assertEquals("APK bytes", read(new File(main.getExternalFilesDir(null), "update.apk")));
    }

    @Test
    public void belowTheCompatibleVersionThereIsNoLater() throws Exception {
        // The app reports version 1.0.0 (see appVersionAnswers), which is below the 1.5.0 minimum,
        // so the offer gives no way to postpone.
        offerUpdate("1.5.0", "2.0.0");
        assertFalse(popupView(R.id.btn_left).isShown());
    }

    @Test
    public void checkVersionWhenUpToDateToastsAndDropsCallsWithinASecond() throws Exception {
        serveApp("1.0.0", "1.0.0");
        MainActivity main = startMain();
        call(main, "SystemUtilPlugin", "checkVersion", "[]");
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        call(main, "SystemUtilPlugin", "checkVersion", "[]");
        // The second call comes within a second of the first and must be dropped: sleeping 500 ms
        // stays inside that window, and waitFor(() -> true) runs the main looper once so any toast
        // it posted would be counted.
        Thread.sleep(500);
        waitFor(() -> true);
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
