/*
 * Exercises the web-resource sync that MainActivity runs at start against the server's incre.json.
 * Depending on the case it asks first or syncs silently. A sync replaces www with the server's
 * copy, removes phone files the server lacks, stores the version and file list in the versionInfo
 * preferences, and reloads index.html. BaseIncre's unZip and downFile path checks are also tested
 * directly, along with the single report after failed requests. Each test starts from the base
 * defaults (www/index.html on the phone, version 0 on the server) and changes files in appData or
 * serverData before startMain.
 */
package com.ai.fyancard.main.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.Button;

import com.ai.fyancard.main.MainActivity;
import com.ai.fyancard.main.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.cordova.AppTestSupport;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class WebResourcesTest extends AppTestSupport {

    private String index() {
        // The local index the activity is expected to load, as a file URL under the app data
        // folder.
        return "file://" + new File(appData(), "www/index.html").getPath();
    }

    private static String version() {
        // Returns "0" when no version has been stored, which equals the server's default version
        // from the base class, so by default nothing is newer.
        return RuntimeEnvironment.getApplication().getSharedPreferences("versionInfo", Context.MODE_PRIVATE)
                .getString("version", "0");
    }

    /** The phone has www/index.html and stale.js; the server has version 2 with a new index and js/new.js. */
    private void serveVersion2(String appRequire, boolean forceUpdate) throws Exception {
        // stale.js and the old folder exist only on the phone, so a sync to version 2 must delete
        // both.
        write(appData(), "www/stale.js", "old");
        write(appData(), "www/old/a.js", "old");
        write(serverData, "www/index.html", "<html>2</html>");
        write(serverData, "www/js/new.js", "new");
        write(serverData, "incre.json", "{\"version\":\"2\",\"appRequire\":\"" + appRequire
                + "\",\"updateTip\":\"新资源\",\"forceUpdate\":" + forceUpdate + "}");
    }

    private void assertVersion2Synced(MainActivity main) throws Exception {
        // The file checks run right after the version reads 2, so the sync must store the version
        // only once the files are in place.
        waitFor(() -> "2".equals(version()));
        assertEquals("<html>2</html>", read(new File(appData(), "www/index.html")));
        assertEquals("new", read(new File(appData(), "www/js/new.js")));
        assertFalse(new File(appData(), "www/stale.js").exists());
        assertFalse(new File(appData(), "www/old").exists());
        // The cache clear is awaited before the last URL is compared, so the reload of the local
        // index must come with a cleared WebView cache.
        waitFor(() -> shadowOf(webView(main)).wasClearCacheCalled());
        assertEquals(index(), loadedUrl(main));
    }

    /** An archive of one entry, "x", with no folder entries. */
    private File zipOf(String entry) throws IOException {
        File zip = folder.newFile();
        // Writes one entry and no directory entries, so unZip has to create the parent folders
        // itself.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write('x');
        }
        return zip;
    }

    @Test
    public void pathsOutsideTheAppFolderAreRefused() throws Exception {
        // www/../../evil.txt resolves to two levels above www, that is beside app in the temp
        // root, so unZip must throw rather than write it.
        File zip = zipOf("www/../../evil.txt");
        BaseIncre incre = new BaseIncre();
        File app = folder.newFolder("app");
        assertThrows(IOException.class, () -> incre.unZip(zip, app.getPath()));
        // With locExceptPath set to app, "../evil.txt" also points at the temp root's evil.txt;
        // the last assert checks that neither call created it.
        incre.locExceptPath = app.getPath() + "/";
        assertThrows(IOException.class, () -> incre.downFile("abc", "../evil.txt"));
        assertFalse(new File(folder.getRoot(), "evil.txt").exists());
    }

    @Test
    public void archiveFilesWithoutFolderEntriesAreUnpacked() throws Exception {
        File app = folder.newFolder("app");
        new BaseIncre().unZip(zipOf("www/js/app.js"), app.getPath());
        assertEquals("x", read(new File(app, "www/js/app.js")));
    }

    private static boolean reported() {
        // Each poll advances the main looper by a second of time, so delayed retries posted there
        // can run before the toast is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return "网络连接失败".equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedVersionRequestsAreTriedThreeTimesThenReported() throws Exception {
        // Without incre.json the version request fails; a toast count of 1 shows the failure is
        // reported once, not once per attempt.
        new File(serverData, "incre.json").delete();
        startMain();
        waitFor(WebResourcesTest::reported);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void failedZipDownloadsAreTriedThreeTimesThenReported() throws Exception {
        new File(appData(), "www/index.html").delete();
        new File(appData(), "www").delete();
        new File(appData(), "www.tmp").mkdirs();
        write(serverData, "incre.json", "{\"version\":\"1\",\"appRequire\":\"0\",\"updateTip\":\"\"}");
        startMain();
        // popupShows alone could match a popup whose content has no btn_right, and popupView would
        // then return null.
        waitFor(() -> popupShows() && popupView(R.id.btn_right) != null);
        popupView(R.id.btn_right).performClick();
        waitFor(WebResourcesTest::reported);
        // Once the failure is reported, the fetch popup has been dismissed.
        assertFalse(popupShows());
    }

    @Test
    public void startWithWwwLoadsIndex() {
        MainActivity main = startMain();
        assertEquals(index(), loadedUrl(main));
    }

    @Test
    public void firstStartAsksThenFetchesTheZip() throws Exception {
        // With www gone and version 1 served, the start must ask before fetching, offering a quit
        // button instead of a later one.
        new File(appData(), "www/index.html").delete();
        new File(appData(), "www").delete();
        write(serverData, "www/index.html", "<html>server</html>");
        write(serverData, "incre.json", "{\"version\":\"1\",\"appRequire\":\"0\",\"updateTip\":\"\"}");
        MainActivity main = startMain();
        waitFor(() -> popupShows() && popupView(R.id.btn_right) != null);
        assertEquals("需要获取一卡通静态资源", popupView(R.id.tv_dialog_title).getText().toString());
        assertEquals("退出程序", popupView(R.id.btn_cancle).getText().toString());
        Button fetch = (Button) popupView(R.id.btn_right);
        assertEquals("立即获取", fetch.getText().toString());
        fetch.performClick();
        // The local index being loaded marks the end of the unpack, and its content must be the
        // server's copy, not the phone default.
        waitFor(() -> index().equals(loadedUrl(main)));
        assertEquals("<html>server</html>", read(new File(appData(), "www/index.html")));
    }

    @Test
    public void newerVersionAskedThenSynced() throws Exception {
        serveVersion2("0", false);
        MainActivity main = startMain();
        waitFor(AppTestSupport::popupShows);
        assertEquals("新资源", popupView(R.id.tv_dialog_title).getText().toString());
        assertTrue(popupView(R.id.btn_left).isShown());
        assertEquals("以后再说", popupView(R.id.btn_left).getText().toString());
        // Choosing later closes the popup and keeps the stored version at 0, so the next start
        // offers version 2 again.
        popupView(R.id.btn_left).performClick();
        assertFalse(popupShows());
        assertEquals("0", version());
        // Destroys the first activity so the second startMain runs a fresh check.
        closeMain();
        main = startMain();
        waitFor(AppTestSupport::popupShows);
        popupView(R.id.btn_right).performClick();
        assertVersion2Synced(main);
        // fileJsonList groups files by folder: each folder path maps to an object keyed by file
        // path, so new.js must sit under www/js.
        String fileList = RuntimeEnvironment.getApplication().getSharedPreferences("versionInfo", Context.MODE_PRIVATE)
                .getString("fileJsonList", "");
        assertTrue(new JSONObject(fileList).getJSONObject("www/js").has("www/js/new.js"));
    }

    @Test
    public void missingIndexSyncsWithoutAsking() throws Exception {
        serveVersion2("0", false);
        // A missing index makes the sync run at once, with no popup to click.
        new File(appData(), "www/index.html").delete();
        assertVersion2Synced(startMain());
    }

    @Test
    public void forceUpdateSyncsWithoutAsking() throws Exception {
        serveVersion2("0", true);
        assertVersion2Synced(startMain());
    }

    @Test
    public void forcedUpdateFrom9To10ThatOnlyRemovesFilesCompletes() throws Exception {
        // The server's www has only an index equal to the phone's, so going to version 10 changes
        // nothing but the removal of stale.js. Stored 9 and served 10 differ in digit count, so as
        // text 10 would sort below 9, yet the sync must still reach 10.
        write(appData(), "www/stale.js", "old");
        write(serverData, "www/index.html", "<html>phone</html>");
        write(serverData, "incre.json", "{\"version\":\"10\",\"appRequire\":\"0\",\"updateTip\":\"\",\"forceUpdate\":true}");
        RuntimeEnvironment.getApplication().getSharedPreferences("versionInfo", Context.MODE_PRIVATE)
                .edit().putString("version", "9").commit();
        startMain();
        waitFor(() -> "10".equals(version()));
        assertFalse(new File(appData(), "www/stale.js").exists());
    }

    @Test
    public void resourcesForANewerAppRunTheAppUpdateCheck() throws Exception {
        // appRequire 9.0 is above the app's 1.0.0, so the resources are not applied; the app
        // update check runs instead, shows clientver.json's remark, and the stored version stays
        // 0.
        serveVersion2("9.0", false);
        write(serverData, "clientver.json", "{\"requiredMinimumVer\":\"1.0.0\",\"remark\":\"新版本说明\","
                + "\"latestVer\":\"9.0\",\"downloadUrl\":\"https://api.example:2443/app.apk\"}");
        startMain();
        waitFor(AppTestSupport::popupShows);
        assertEquals("新版本说明", popupView(R.id.tv_dialog_title).getText().toString());
        assertEquals("0", version());
    }
}
