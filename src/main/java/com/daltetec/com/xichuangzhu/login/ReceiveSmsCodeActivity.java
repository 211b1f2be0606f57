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

/**
 * Registration (action REGISTER_APP) and password reset (RESET_PASSWORD) by an SMS code: the get-code
 * button signs up or asks for a reset code, the submit button verifies the phone or sets the password.
 */
public class ReceiveSmsCodeActivity extends XCZBaseFragmentActivity {
    private EditText phoneNumber, passWord, smsCode;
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
        if (!checkPhoneAndPassWord(register)) return;
        String phone = phoneNumber.getText().toString();
        if (register) {
            AVUser user = new AVUser();
            user.setUsername(phone);
            user.setMobilePhoneNumber(phone);
            user.setPassword(passWord.getText().toString());
            user.signUpInBackground(new SignUpCallback() {
                @Override
                public void done(AVException e) {
                    codeSent(e);
                }
            });
        } else {
            AVUser.requestPasswordResetBySmsCodeInBackground(phone, new RequestMobileCodeCallback() {
                @Override
                public void done(AVException e) {
                    codeSent(e);
                }
            });
        }
    }

    public void onSubmit(View view) {
        if (!checkPhoneAndPassWord(true)) return;
        String code = smsCode.getText().toString();
        if (register) {
            AVUser.verifyMobilePhoneInBackground(code, new AVMobilePhoneVerifyCallback() {
                @Override
                public void done(AVException e) {
                    finished(e, "注册成功");
                }
            });
        } else {
            AVUser.resetPasswordBySmsCodeInBackground(code, passWord.getText().toString(), new UpdatePasswordCallback() {
                @Override
                public void done(AVException e) {
                    finished(e, "密码重置成功");
                }
            });
        }
    }

    private void codeSent(AVException e) {
        if (e == null) {
            ToastUtils.shortShowToast("验证码已发送");
        } else {
            DialogFactory.hintDialog(this, e.getMessage());
        }
    }

    private void finished(AVException e, String success) {
        if (e == null) {
            ToastUtils.shortShowToast(success);
            finish();
        } else {
            DialogFactory.hintDialog(this, e.getMessage());
        }
    }
}
