/*
 * Drives two screens directly under Robolectric: the tip alert that AlertUtil builds and the
 * WeChat callback activity. The alert test reads views from the dialog's own window. The callback
 * test passes a response to the activity as intent extras, packed by the SDK's Resp.toBundle.
 */
package com.ai.fyancard.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ai.fyancard.main.view.AlertUtil;
import com.ai.fyancard.main.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.apache.cordova.AppTestSupport;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ScreensTest extends AppTestSupport {

    @Test
    public void tipAlertHasTheMessageAndOneButton() {
        AlertUtil.showTipAlert(startMain(), "余额不足");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Window window = dialog.getWindow();
        assertEquals("余额不足", ((TextView) window.findViewById(R.id.msg)).getText().toString());
        // btV and the cancel button are hidden, so sure is the only visible button, and the dialog
        // is not cancelable, so tapping sure is how it closes.
        assertEquals(View.GONE, window.findViewById(R.id.btV).getVisibility());
        assertEquals(View.GONE, window.findViewById(R.id.cancleBtn).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        window.findViewById(R.id.sure).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void weChatCallbackTakesTheResponseAndCloses() {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = 0;
        Bundle bundle = new Bundle();
        // errCode 0 is the SDK's success code, and toBundle copies the response fields into the
        // bundle that becomes the launch intent's extras; the activity must finish after taking
        // it.
        resp.toBundle(bundle);
        WXEntryActivity screen = Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(bundle)).setup().get();
        assertTrue(screen.isFinishing());
    }
}
