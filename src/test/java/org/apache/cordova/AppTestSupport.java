package org.apache.cordova;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.ai.fyancard.main.MainActivity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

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

    /** The next screen that activity started of that class, for a result or not. */
    protected static ShadowActivity.IntentForResult started(Activity activity, Class<?> screen) {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null)
            if (started.intent.getComponent() != null && started.intent.getComponent().getClassName().equals(screen.getName()))
                return started;
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until done holds, while the app's other threads and the server work. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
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
