/*
 * Shows a one-button notice dialog. The message is centered in the alert_tip layout, the btV view
 * and the cancel button are hidden, and only the sure button closes the dialog.
 */
package com.ai.fyancard.main.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ai.fyancard.main.R;
import com.ai.fyancard.main.utils.CommUtils;

/**
 * 弹出层
 */
public class AlertUtil {
    private Context mContext;
    private String title;
    private AlertUtil that = this;

    protected AlertUtil(Context context, String msg) {
    }

    public static void showTipAlert(Context context, String msg) {
        final AlertDialog ad = new AlertDialog.Builder(context).create();
        // show() comes before setContentView so that the custom layout replaces the content the
        // dialog sets up when it is first shown.
        ad.show();
        Window mWindow = ad.getWindow();
        mWindow.setContentView(R.layout.alert_tip);
        TextView msgTV = mWindow.findViewById(R.id.msg);
        mWindow.findViewById(R.id.btV).setVisibility(View.GONE);
        // set message info
        msgTV.setText(msg);
        msgTV.setGravity(Gravity.CENTER);
        // The dialog is not cancelable, so back presses and outside taps leave it open and the
        // sure button is the only way to close it.
        ad.setCancelable(false);
        Button sure = mWindow.findViewById(R.id.sure);
        Button cancleBtn = mWindow.findViewById(R.id.cancleBtn);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.dismiss();
            }
        });
        cancleBtn.setVisibility(View.GONE);
        mWindow.setLayout(CommUtils.dip2px(context, 280.0F), LayoutParams.WRAP_CONTENT);

    }

}
