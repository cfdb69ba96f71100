/*
 * Shows a full-screen six-digit numeric keypad in a popup, with the constructor's amount text
 * displayed after "¥:". Each digit key appends to one shared StringBuilder and redraws six masked
 * slots, and the delete key removes the last digit. When the sixth digit arrives, the whole string
 * is passed to the subclass's inputComplete and the popup dismisses itself. The forgot-password
 * view calls forgetPwd and then dismisses. Subclasses supply only those two callbacks.
 */
package com.ai.fyancard.main.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.fyancard.main.R;

public abstract class KeyPopuWindow extends PopupWindow implements
        OnClickListener {
    private ImageView closeIMG;
    private TextView pwdTV0;
    private TextView pwdTV1;
    private TextView pwdTV2;
    private TextView pwdTV3;
    private TextView pwdTV4;
    private TextView pwdTV5;
    private TextView fundTip;
    private Button keyBtn0;
    private Button keyBtn1;
    private Button keyBtn2;
    private Button keyBtn3;
    private Button keyBtn4;
    private Button keyBtn5;
    private Button keyBtn6;
    private Button keyBtn7;
    private Button keyBtn8;
    private Button keyBtn9;
    private RelativeLayout keyBtnDel;
    private Button keyBtn;
    /**
     * Holds the digits typed so far, in order. Its length decides how many slots showPwdTv fills,
     * and it reaches six just before inputComplete runs.
     */
    private StringBuilder pwdStr;
    private String fundStr;

    public KeyPopuWindow(Context context, String fundStr) {
        super(context, null);
        this.fundStr = fundStr;
        // 设置View
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.activity_keyboard, null);
        setContentView(contentView);
        this.setHeight(LayoutParams.MATCH_PARENT);
        this.setWidth(LayoutParams.MATCH_PARENT);

        this.setOutsideTouchable(false);
        this.setTouchable(true);
        // Together with setOutsideTouchable(false), touches outside the pad do not close it; only
        // close_img, the sixth digit or forgetPwd do.
        this.setBackgroundDrawable(null);
        this.setAnimationStyle(R.style.popupwindow_anim_style);
        // initView must run first because initData writes into fundTip, which only initView
        // assigns; in the other order that call would throw a NullPointerException.
        initView(contentView);
        initData();
    }

    private void initData() {
        pwdStr = new StringBuilder();
        fundTip.setText("¥:" + fundStr);
    }

    private void initView(View view) {
        closeIMG = view.findViewById(R.id.close_img);
        closeIMG.setOnClickListener(this);
        pwdTV0 = view.findViewById(R.id.pwdTv0);
        pwdTV1 = view.findViewById(R.id.pwdTv1);
        pwdTV2 = view.findViewById(R.id.pwdTv2);
        pwdTV3 = view.findViewById(R.id.pwdTv3);
        pwdTV4 = view.findViewById(R.id.pwdTv4);
        pwdTV5 = view.findViewById(R.id.pwdTv5);
        fundTip = view.findViewById(R.id.fundTip);

        keyBtn0 = view.findViewById(R.id.keyBtn0);
        keyBtn1 = view.findViewById(R.id.keyBtn1);
        keyBtn2 = view.findViewById(R.id.keyBtn2);
        keyBtn3 = view.findViewById(R.id.keyBtn3);
        keyBtn4 = view.findViewById(R.id.keyBtn4);
        keyBtn5 = view.findViewById(R.id.keyBtn5);
        keyBtn6 = view.findViewById(R.id.keyBtn6);
        keyBtn7 = view.findViewById(R.id.keyBtn7);
        keyBtn8 = view.findViewById(R.id.keyBtn8);
        keyBtn9 = view.findViewById(R.id.keyBtn9);
        keyBtnDel = view.findViewById(R.id.keyBtnDel);

        keyBtn0.setOnClickListener(this);
        keyBtn1.setOnClickListener(this);
        keyBtn2.setOnClickListener(this);
        keyBtn3.setOnClickListener(this);
        keyBtn4.setOnClickListener(this);
        keyBtn5.setOnClickListener(this);
        keyBtn6.setOnClickListener(this);
        keyBtn7.setOnClickListener(this);
        keyBtn8.setOnClickListener(this);
        keyBtn9.setOnClickListener(this);
        keyBtnDel.setOnClickListener(this);
        view.findViewById(R.id.forgetPwd).setOnClickListener(this);
    }

    private void resetPwdTv() {
        pwdTV0.setText("");
        pwdTV1.setText("");
        pwdTV2.setText("");
        pwdTV3.setText("");
        pwdTV4.setText("");
        pwdTV5.setText("");
    }

    /**
     * Fills one slot per entered digit with the character "0" rather than the digit itself, so the
     * typed code is never displayed. A length of 0 or above 6 falls to default and fills nothing.
     * This method only sets text and never blanks slots beyond the length, so callers clear the
     * slots first.
     */
    private void showPwdTv() {
        switch (pwdStr.length()) {
        case 1:
            pwdTV0.setText("0");
            break;
        case 2:
            pwdTV0.setText("0");
            pwdTV1.setText("0");
            break;
        case 3:
            pwdTV0.setText("0");
            pwdTV1.setText("0");
            pwdTV2.setText("0");
            break;
        case 4:
            pwdTV0.setText("0");
            pwdTV1.setText("0");
            pwdTV2.setText("0");
            pwdTV3.setText("0");
            break;
        case 5:
            pwdTV0.setText("0");
            pwdTV1.setText("0");
            pwdTV2.setText("0");
            pwdTV3.setText("0");
            pwdTV4.setText("0");
            break;
        case 6:
            pwdTV0.setText("0");
            pwdTV1.setText("0");
            pwdTV2.setText("0");
            pwdTV3.setText("0");
            pwdTV4.setText("0");
            pwdTV5.setText("0");
            break;

        default:
            break;
        }
    }

    /**
     * Clears every slot, appends the digit and redraws. With fewer than five digits stored, it
     * simply waits for more. With five already stored, this digit makes six: for example, "12345"
     * plus 7 becomes "123457", which is passed to inputComplete before the popup dismisses.
     */
    private void commInput(int digit) {
        resetPwdTv();
        if (pwdStr.length() < 5) {
            pwdStr.append(digit);
            showPwdTv();
        } else {
            pwdStr.append(digit);
            showPwdTv();
            inputComplete(pwdStr.toString());
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The close icon dismisses without calling either callback, so any entered digits are
        // dropped.
        case R.id.close_img:
            dismiss();
            break;
        case R.id.keyBtn1:
            commInput(1);
            break;
        case R.id.keyBtn2:
            commInput(2);
            break;
        case R.id.keyBtn3:
            commInput(3);
            break;
        case R.id.keyBtn4:
            commInput(4);
            break;
        case R.id.keyBtn5:
            commInput(5);
            break;
        case R.id.keyBtn6:
            commInput(6);
            break;
        case R.id.keyBtn7:
            commInput(7);
            break;
        case R.id.keyBtn8:
            commInput(8);
            break;
        case R.id.keyBtn9:
            commInput(9);
            break;
        case R.id.keyBtn0:
            commInput(0);
            break;
        case R.id.forgetPwd:
            // The subclass hook runs first, and then the popup closes whatever the hook does.
            forgetPwd();
            dismiss();
            break;
        case R.id.keyBtnDel:
            // Guards against deleting from an empty string, where deleteCharAt(-1) would throw; on
            // an empty pad the key does nothing.
            if (pwdStr.length() > 0) {
                pwdStr.deleteCharAt(pwdStr.length() - 1);
                // The slots must be cleared before redrawing, or the slot for the removed digit
                // would keep its "0".
                resetPwdTv();
                showPwdTv();
            }
            break;

        default:
            break;
        }
    }

    /**
     * Receives the six-digit string as soon as the sixth key is pressed, and is called before the
     * popup dismisses.
     */
    public abstract void inputComplete(String pwd);

    /**
     * Called when the forgetPwd view is tapped, just before the popup closes.
     */
    public abstract void forgetPwd();
}
