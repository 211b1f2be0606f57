/*
 * One screen serves two SMS flows, chosen by the intent action. In registering, getting a code
 * signs up a user with the phone as user name. In resetting, it asks the server for a reset code.
 * Submit then either verifies the phone with the code or sets the new password with it. Both steps
 * end in answered, which keeps the screen open on any server error so the user can correct the
 * input and try again.
 */
package com.daltetec.com.xichuangzhu.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.avos.avoscloud.SignUpCallback;
import com.avos.avoscloud.UpdatePasswordCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.DialogFactory;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

/** Registration (action REGISTER_APP) or password reset (RESET_PASSWORD) by an SMS code. */
public class ReceiveSmsCodeActivity extends XCZBaseFragmentActivity {
    private EditText phoneNumber, passWord, smsCode;
    /**
     * True only for the action REGISTER_APP; any other action, null included, means reset.
     */
    private boolean register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_sms_code);
        register = "REGISTER_APP".equals(getIntent().getAction());
        phoneNumber = findViewById(R.id.phone_number);
        passWord = findViewById(R.id.password);
        smsCode = findViewById(R.id.sms_code);
        ((TextView) findViewById(R.id.title_text)).setText(register ? R.string.register : R.string.reset_password);
    }

    /** Checks presence only, phone first; a reset asks for the new password only on submit. */
    private boolean checkPhoneAndPassWord(boolean needPassword) {
        if (TextUtils.isEmpty(phoneNumber.getText())) {
            DialogFactory.hintDialog(this, getString(R.string.phone_number_not_empity));
            return false;
        } else if (needPassword && TextUtils.isEmpty(passWord.getText())) {
            DialogFactory.hintDialog(this, getString(R.string.password_not_empity));
            return false;
        }
        return true;
    }

    public void onGetCode(View view) {
        // Sign-up sends the password along with the user, so register checks it already at this
        // step.
        if (!checkPhoneAndPassWord(register)) return;
        String phone = phoneNumber.getText().toString();
        if (register) {
            AVUser user = new AVUser();
            user.setUsername(phone);
            user.setMobilePhoneNumber(phone);
            user.setPassword(passWord.getText().toString());
            // Creates the user without verification; LoginTest shows that phone login is refused
            // until the code is submitted.
            user.signUpInBackground(new SignUpCallback() {
                @Override
                public void done(AVException e) {
                    // false keeps the screen open so the code can be typed in and submitted.
                    answered(e, "验证码已发送", false);
                }
            });
        } else {
            AVUser.requestPasswordResetBySmsCodeInBackground(phone, new RequestMobileCodeCallback() {
                @Override
                public void done(AVException e) {
                    answered(e, "验证码已发送", false);
                }
            });
        }
    }

    public void onSubmit(View view) {
        // The code itself is not checked here; an empty or wrong code comes back as the server's
        // error, shown as "Invalid SMS code." in the tests.
        if (!checkPhoneAndPassWord(true)) return;
        String code = smsCode.getText().toString();
        if (register) {
            // Only the code is passed; the phone typed on this screen is checked for presence but
            // not sent.
            AVUser.verifyMobilePhoneInBackground(code, new AVMobilePhoneVerifyCallback() {
                @Override
                public void done(AVException e) {
                    answered(e, "注册成功", true);
                }
            });
        } else {
            AVUser.resetPasswordBySmsCodeInBackground(code, passWord.getText().toString(), new UpdatePasswordCallback() {
                @Override
                public void done(AVException e) {
                    answered(e, "密码重置成功", true);
                }
            });
        }
    }

    /** Shows the server's message, or the toast, closing the screen once the job is done. */
    private void answered(AVException e, String toast, boolean finished) {
        if (e != null) {
            DialogFactory.hintDialog(this, e.getMessage());
            // Nothing is toasted or closed on error, so the same screen can try again.
            return;
        }
        ToastUtils.shortShowToast(toast);
        if (finished) finish();
    }
}
