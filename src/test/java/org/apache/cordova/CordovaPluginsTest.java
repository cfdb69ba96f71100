/*
 * Calls MainActivity's Cordova plugins the way the page does, through call, and checks what each
 * one sends back. The cases are app version data, payment results, photo and file uploads, and the
 * last location fix. Asynchronous answers are awaited with waitFor on Answers.answered. Uploads
 * land in the server folder, and the test drives the picker screens and file dialogs that the
 * plugins open.
 */
package org.apache.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;

import com.ai.fyancard.main.MainActivity;
import com.alipay.sdk.app.PayTask;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.wq.photo.widget.PickerActivity;

import java.io.File;
import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class CordovaPluginsTest extends AppTestSupport {

    @Test
    public void appVersionAnswers() throws Exception {
        MainActivity main = startMain();
        JSONObject info = new JSONObject(call(main, "CDVAppVersion", "getAppVersion", "[]").message());
        assertEquals("1.0.0", info.getString("appVersion"));
        assertEquals("一卡通", info.getString("appName"));
        // String answers arrive JSON-quoted, while the version code is a number and has no quotes.
        assertEquals("\"com.ai.fyancard.main\"", call(main, "CDVAppVersion", "getPackageName", "[]").message());
        assertEquals("\"1.0.0\"", call(main, "CDVAppVersion", "getVersionNumber", "[]").message());
        assertEquals("1", call(main, "CDVAppVersion", "getVersionCode", "[]").message());
    }

    @Test
    public void zfbPayAnswersUnpaidUnlessPaid() throws Exception {
        MainActivity main = startMain();
        Answers unpaid = call(main, "AiPayPlugin", "zfbPay", "[\"order\"]");
        waitFor(unpaid::answered);
        assertFalse(unpaid.ok());
        assertEquals("\"支付失败\"", unpaid.message());
        // answerPaidForTest switches the pay task's outcome; the finally block restores unpaid so
        // other tests see the default.
        PayTask.answerPaidForTest(true);
        try {
            Answers paid = call(main, "AiPayPlugin", "zfbPay", "[\"order\"]");
            waitFor(paid::answered);
            assertEquals("\"支付成功\"", paid.message());
        } finally {
            PayTask.answerPaidForTest(false);
        }
    }

    private static JSONObject uploadedAnswer(Answers answers) throws Exception {
        waitFor(answers::answered);
        // Upload answers are a JSON array with one object per uploaded file; one file was sent, so
        // exactly one entry is expected.
        JSONArray uploaded = new JSONArray(answers.message());
        assertEquals(1, uploaded.length());
        return uploaded.getJSONObject(0);
    }

    @Test
    public void pickedPhotoIsUploadedAndAnswered() throws Exception {
        // The picker lists the public Pictures folder, where card.jpg is the only file, so it is
        // the item at position 0.
        write(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "card.jpg", "JPEG");
        MainActivity main = startMain();
        Answers answers = call(main, "CamaraPlugin", "get_photo", "[\"photo\"]");
        ShadowActivity.IntentForResult pick = started(main, PickerActivity.class);
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, pick.intent).setup().get();
        picker.getListView().performItemClick(null, 0, 0);
        // Passing the picker's result back to MainActivity as the answer to its request is what
        // starts the upload.
        shadowOf(main).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        JSONObject photo = uploadedAnswer(answers);
        assertEquals("card.jpg", photo.getString("name"));
        assertEquals("https://api.example:2443/uploads/card.jpg", photo.getString("url"));
        assertEquals("JPEG", read(new File(serverData, "uploads/card.jpg")));
    }

    private void chooseInFileDialog(File file) throws Exception {
        FilePickerDialog dialog = (FilePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog keeps its selection listener in the private callbacks field; calling it
        // directly selects a file without the list's UI.
        Field callbacks = FilePickerDialog.class.getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        ((DialogSelectionListener) callbacks.get(dialog)).onSelectedFilePaths(new String[]{file.getPath()});
    }

    @Test
    public void chosenFilesAreUploadedAndAnswered() throws Exception {
        File doc = write(folder.getRoot(), "doc.txt", "text");
        MainActivity main = startMain();
        // the file dialog asks for storage first, and shows once it is granted
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With "file" as the first argument, get_photo opens the file dialog instead of the photo
        // picker.
        Answers camara = call(main, "CamaraPlugin", "get_photo", "[\"file\",\"b1\",\"业务\"]");
        chooseInFileDialog(doc);
        assertEquals("doc.txt", uploadedAnswer(camara).getString("name"));
        Answers select = call(main, "FileSelectPlugin", "select_file", "[]");
        chooseInFileDialog(doc);
        assertEquals("https://api.example:2443/uploads/doc.txt", uploadedAnswer(select).getString("url"));
        assertEquals("text", read(new File(serverData, "uploads/doc.txt")));
    }

    @Test
    public void positionIsTheLastFixAfterThePermission() throws Exception {
        MainActivity main = startMain();
        // Answers the location request that has been pending since start, with the same code 10100
        // used in SystemUtilPluginTest.
        answerPermission(main, 10100, Manifest.permission.ACCESS_FINE_LOCATION, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.5);
        fix.setLongitude(115.75);
        // The simulated GPS fix becomes the last known position; the plugin answers its latitude
        // and longitude as strings and an empty nearbyList.
        shadowOf((LocationManager) main.getSystemService(LocationManager.class)).simulateLocation(fix);
        idle();
        JSONObject position = new JSONObject(call(main, "PositionPlugin", "get_position_info", "[]").message());
        assertEquals("32.5", position.getString("latitude"));
        assertEquals("115.75", position.getString("longitude"));
        assertEquals(0, position.getJSONArray("nearbyList").length());
    }
}
