package org.apache.cordova;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.ai.fyancard.main.MainActivity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The app as a phone starts it (manifest, UaacApplication, MainActivity), with the stub server
 * serving a data folder of the test's own: by default www/index.html is on the phone and the
 * server has no newer resources.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected File serverData;
    private ActivityController<MainActivity> controller;

    @Before
    public void serveFolder() throws IOException {
        serverData = folder.newFolder("server");
        System.setProperty("stubserver.data", serverData.getPath());
        write(serverData, "incre.json", "{\"version\":\"0\",\"appRequire\":\"0\",\"updateTip\":\"\",\"forceUpdate\":false}");
        write(appData(), "www/index.html", "<html>phone</html>");
        // each test has other app folders: FileProvider's roots, kept for the process, are made anew
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @After
    public void closeMain() {
        if (controller != null)
            controller.pause().stop().destroy();
    }

    protected static File write(File dir, String path, String content) throws IOException {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    protected static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The app's data folder, where its www lives. */
    protected static File appData() {
        return RuntimeEnvironment.getApplication().getFilesDir().getParentFile();
    }

    protected MainActivity startMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    protected static WebView webView(MainActivity main) {
        return (WebView) main.appView.getView();
    }

    protected static String loadedUrl(MainActivity main) {
        return shadowOf(webView(main)).getLastLoadedUrl();
    }

    protected static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** A view of the latest popup; the dialogs' views are TextViews and Buttons. */
    protected static TextView popupView(int id) {
        return (TextView) popup().getContentView().findViewById(id);
    }

    public static boolean popupShows() {
        return popup() != null && popup().isShowing();
    }

    /** The next screen that activity started of that class, for a result or not. */
    protected static ShadowActivity.IntentForResult started(Activity activity, Class<?> screen) {
        return started(activity, intent -> intent.getComponent() != null
                && intent.getComponent().getClassName().equals(screen.getName()));
    }

    protected static ShadowActivity.IntentForResult started(Activity activity, Predicate<Intent> wanted) {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null)
            if (wanted.test(started.intent))
                return started;
        throw new AssertionError("no such screen was started");
    }

    /** The system's answer to a screen's pending permission request, the user having granted it or not. */
    public static void answerPermission(Activity activity, int requestCode, String permission, boolean granted) {
        if (granted)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, requestCode), ClassParameter.from(Intent.class, answer));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until done holds, while the app's other threads and the server work. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800; i++) {
            idle();
            if (done.getAsBoolean())
                return;
            Thread.sleep(25);
        }
        fail("timed out");
    }

    /** Calls a plugin of the running MainActivity, as cordova.exec does from the page. */
    protected static Answers call(MainActivity main, String service, String action, String args) throws JSONException {
        Answers answers = new Answers();
        main.appView.getPluginManager().getPlugin(service).execute(action, new JSONArray(args), answers);
        idle();
        return answers;
    }

    public static class Answers extends CallbackContext {
        public final List<PluginResult> results = new CopyOnWriteArrayList<>();

        public Answers() {
            super("test", null);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            results.add(result);
        }

        public boolean answered() {
            return !results.isEmpty();
        }

        public boolean ok() {
            return results.get(0).getStatus() == PluginResult.Status.OK.ordinal();
        }

        public String message() {
            return results.get(0).getMessage();
        }
    }
}
