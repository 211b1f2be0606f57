/*
 * Runs the login screen, with phone-and-password sign-in through AVUser and third-party sign-in
 * through QQ, WeChat and Weibo (via the Umeng share API) or Huawei ID (via an activity result).
 * The QQ, WeChat and Weibo flows end in leanCloudLogin and the Huawei flow in gotoHuaweiLogin.
 * Each logs in with auth data and then branches on the user's bind flags: a returning user is
 * saved, while a new user first gets a bind flag, an avatar and a de-duplicated name from
 * checkUserName. Every success path broadcasts com.main.receiver with code 2, calls loginSucc and
 * finishes the activity. The shared fields userAuth and qqUid must be set by the platform
 * callbacks before leanCloudLogin reads them.
 */
package com.daltetec.com.xichuangzhu.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.leancloud.chatkit.LCChatKit;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.lcim.KeepAliveSignatureFactory;
import com.daltetec.com.xichuangzhu.utils.DialogFactory;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.PrivacyDialog;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends XCZBaseFragmentActivity implements View.OnClickListener {
    private EditText phoneNumber, passWord;
    private TextView titleText,registerText;
    private ImageView qqLogin, wechatLogin, weiboLogin,huawei;
    /**
     * Loading spinner shown by the phone and Huawei logins and dismissed, null-checked, by the
     * completion callbacks.
     */
    private LoadingDialog dialog;
    /**
     * Created in onCreate. It also receives every activity result, so Umeng's OAuth flows can
     * complete.
     */
    UMShareAPI shareAPI;
    /**
     * Set only in checkQQUser when the server returns a non-empty unionId, and cleared when each
     * third-party attempt starts. It is written to the user as qqUnionId on both the returning-user
     * and new-user paths.
     */
    private String qqUid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        XichuangzhuApplication.setAcList(this);
        initViewByIds();
        setClickListener();
        // The config is built and applied before any OAuth call, so getPlatformInfo in
        // leanCloudLogin runs with authorization on user-info requests enabled.
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        shareAPI = UMShareAPI.get(this);
        shareAPI.setShareConfig(config);
        showPrivacyDialog();
    }

    /**
     * Starts Huawei ID sign-in and asks for an authorization code. The result comes back in
     * onActivityResult under request code 8888, which must match the check there. The spinner
     * stays up until gotoHuaweiLogin's callback or the failure branch dismisses it.
     */
    private void huaweiAuth(){
        dialog.show();
        HuaweiIdAuthParams authParams = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .setAuthorizationCode()
                .createParams();
        startActivityForResult(HuaweiIdAuthManager.getService(this, authParams).getSignInIntent(), 8888);
    }

    private void initViewByIds() {
        dialog = new LoadingDialog(this);
        phoneNumber = findViewById(R.id.phone_number);
        passWord = findViewById(R.id.password);
        titleText = findViewById(R.id.title_text);
        registerText = findViewById(R.id.right_text);
        qqLogin=  findViewById(R.id.login_with_qq);
        wechatLogin= findViewById(R.id.login_with_weixin);
        weiboLogin= findViewById(R.id.login_with_sina);
        huawei = findViewById(R.id.login_with_huawei);
        titleText.setText(getResources().getString(R.string.login_));
        registerText.setText(getResources().getString(R.string.register));
    }

    /**
     * Has the public View-parameter signature that an XML onClick attribute needs. It only closes
     * the screen.
     */
    public void onComeBackForFinish(View view) {
        finish();
    }

    private void setClickListener(){
        registerText.setOnClickListener(this);
        findViewById(R.id.forget_password).setOnClickListener(this);
        findViewById(R.id.login_button).setOnClickListener(this);
        qqLogin.setOnClickListener(this);
        wechatLogin.setOnClickListener(this);
        weiboLogin.setOnClickListener(this);
        huawei.setOnClickListener(this);
    }

    /**
     * Reads both fields as typed, without trimming, so a value of only spaces passes the empty
     * checks and is sent to the server.
     */
    private void userLogin() {
        String phone = phoneNumber.getText().toString();
        String password = passWord.getText().toString();
       if (!checkPhoneAndPassWord(phone, password)) {
            return;
        }
        loginByMobilePhoneNumber(phone,password);
    }


    /**
     * Checks the phone first, so when both fields are empty only the phone hint appears. It
     * returns false only after showing a hint dialog.
     */
    private boolean checkPhoneAndPassWord(String phone, String password) {
        if (TextUtils.isEmpty(phone)) {
            DialogFactory.hintDialog(this, getResources().getString(R.string.phone_number_not_empity));
            return false;
        } else if (TextUtils.isEmpty(password)) {
            DialogFactory.hintDialog(this, getResources().getString(R.string.password_not_empity));
            return false;
        }
        return true;
    }


    /**
     * The spinner is dismissed before either branch. On success the method toasts, broadcasts code
     * 2, opens chat through loginSucc and finishes.
     */
    private void loginByMobilePhoneNumber(String phone,String password){
        dialog.show();
        AVUser.loginByMobilePhoneNumberInBackground(phone, password, new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser avUser, AVException e) {
                if (dialog != null)
                    dialog.dismiss();
                if (e == null && avUser != null) {
                    ToastUtils.shortShowToast("登录成功");
                    sendBroadcast(new Intent("com.main.receiver").putExtra("code", 2));
                    loginSucc();
                    finish();
                } else {
                    // The error code is turned into a string and compared against three server
                    // codes that have fixed hint texts. Any other code shows the exception's own
                    // message.
                    String code =""+e.getCode();
                    if("215".equals(code)){
                        DialogFactory.hintDialog(LoginActivity.this, "未验证的手机号码");
                    }else if("211".equals(code)){
                        DialogFactory.hintDialog(LoginActivity.this, "找不到用户");
                    }else if("210".equals(code)){
                        DialogFactory.hintDialog(LoginActivity.this,"用户名和密码不匹配");
                    }else{
                        DialogFactory.hintDialog(LoginActivity.this,e.getMessage());
                    }
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        // Register and forgot-password both open ReceiveSmsCodeActivity and differ only in the
        // intent action. The three social buttons share otherLoading, and Huawei uses its own
        // activity-result flow.
        switch (v.getId()){
            case R.id.right_text:
                intent = new Intent(this, ReceiveSmsCodeActivity.class);
                intent.setAction("REGISTER_APP");
                startActivity(intent);
                break;
            case R.id.forget_password:
                intent = new Intent(this, ReceiveSmsCodeActivity.class);
                intent.setAction("RESET_PASSWORD");
                startActivity(intent);
                break;
            case R.id.login_button:
                userLogin();
                break;
            case R.id.login_with_qq:
                L.i("aaa","qqqq");
               otherLoading(SHARE_MEDIA.QQ);
                break;
            case R.id.login_with_weixin:
                L.i("aaa","login_with_weixin");
                otherLoading(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.login_with_sina:
                L.i("aaa","login_with_sina");
                otherLoading(SHARE_MEDIA.SINA);
                break;
            case R.id.login_with_huawei:
                huaweiAuth();
                break;
        }

    }

    /**
     * Logs in with the Huawei access token and open id under the platform name huawei, passing an
     * empty expiry.
     */
    private void gotoHuaweiLogin(AuthHuaweiId account){
        AVUser.loginWithAuthData(new AVUser.AVThirdPartyUserAuth(account.getAccessToken(), "", "huawei",account.getOpenId()),new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser avUser, AVException e) {
                if (dialog != null)
                    dialog.dismiss();
                // Success is judged by whether a current user exists after the call, not by e.
                if(AVUser.getCurrentUser()==null){
                    Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_LONG).show();
                    return;
                }
                // An account that already has bindHuawei is saved unchanged and finished.
                // Otherwise the flag, a remote avatar and the display name are added, and
                // checkUserName performs the save.
                if (AVUser.getCurrentUser().getBoolean("bindHuawei")) {
                    //有绑定帐号，直接登录
                    L.i("huawei--老");
                    AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
                            sendBroadcast(new Intent("com.main.receiver").putExtra("code", 2));
                            loginSucc();
                            finish();
                        }
                    });
                } else {//新用户
                    L.i("huawei--新");
                    AVUser.getCurrentUser().put("bindHuawei", true);
                    // The AVFile refers to the Huawei avatar URL rather than uploaded bytes and
                    // gets an empty metadata map.
                    AVFile file = new AVFile("avatar.png",
                            account.getAvatarUriString(),
                            new HashMap());
                    AVUser.getCurrentUser().put("avatar", file);
                    String username = account.getDisplayName();
                    checkUserName(username);
                }
            }
        });
    }

    /**
     * Receives the result of doOauthVerify. QQ and WeChat first query a cloud function, which sets
     * userAuth before leanCloudLogin runs. Weibo builds userAuth directly from the returned map.
     * Errors and cancels only toast, because otherLoading shows no spinner.
     */
    private UMAuthListener umGetUserInfoListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            if (platform == SHARE_MEDIA.QQ) {
                checkQQUser(data);
            } else if (platform == SHARE_MEDIA.WEIXIN) {
                checkWechatUser(data);
            }else  if (platform == SHARE_MEDIA.SINA) {
                userAuth =new AVUser.AVThirdPartyUserAuth(data.get("access_token"),data.get("expires_in"),"weibo",data.get("uid"));
                leanCloudLogin(platform,data);
            }

        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getApplicationContext(), "登录错误", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplicationContext(), "取消登录", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Clears qqUid so that a union id left from an earlier QQ attempt is not written onto a WeChat
     * or Weibo account.
     */
    private void otherLoading(SHARE_MEDIA platform){
        qqUid = null;
        shareAPI.doOauthVerify(this, platform, umGetUserInfoListener);
    }

    /**
     * Handoff from the platform callbacks to leanCloudLogin. It must be assigned before
     * leanCloudLogin runs, because that method reads this field instead of taking a parameter.
     */
    AVUser.AVThirdPartyUserAuth userAuth;
    /**
     * Second stage of QQ, WeChat and Weibo login. The data argument is the first-stage OAuth map,
     * which is read here only for WeChat's unionid.
     */
    private void leanCloudLogin(SHARE_MEDIA platform,Map<String, String> data){
        AVUser.loginWithAuthData(userAuth, new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser avUser, AVException e) {
                // As with Huawei, a missing current user means failure whatever e holds.
                if(AVUser.getCurrentUser()==null){
                    Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_LONG).show();
                    return;
                }
                // Any of the three bind flags marks a returning user, whatever platform was used
                // this time. Such a user only has qqUnionId refreshed before the save.
                if (AVUser.getCurrentUser().getBoolean("bindQQ")
                        || AVUser.getCurrentUser().getBoolean("bindWechat")
                        || AVUser.getCurrentUser().getBoolean("bindWeibo")) {
                    //有绑定帐号，直接登录
                    Log.e("aaa", "老用户");
                    if(!TextUtils.isEmpty(qqUid)){
                        AVUser.getCurrentUser().put("qqUnionId",qqUid);
                    }
                    AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
                            sendBroadcast(new Intent("com.main.receiver").putExtra("code", 2));
                            loginSucc();
                            if (dialog != null)
                                dialog.dismiss();
                            finish();
                        }
                    });
                } else {//新用户
                    Log.e("aaa", "新用户");
                    // New-user setup runs only when the login reported no error. Otherwise the
                    // callback ends without any message.
                    if (e == null) {
                        if (platform == SHARE_MEDIA.QQ) {
                            AVUser.getCurrentUser().put("bindQQ", true);
                            if(!TextUtils.isEmpty(qqUid)){
                                AVUser.getCurrentUser().put("qqUnionId",qqUid);
                            }
                        } else if (platform == SHARE_MEDIA.WEIXIN) {
                            AVUser.getCurrentUser().put("bindWechat", true);
                            AVUser.getCurrentUser().put("wechatUnionId", data.get("unionid"));
                        } else if (platform == SHARE_MEDIA.SINA) {
                            AVUser.getCurrentUser().put("bindWeibo", true);
                        }
                        // Fetches the platform profile. Its icon becomes the avatar and its name
                        // goes to checkUserName, which does the single save for every field put
                        // above.
                        shareAPI.getPlatformInfo(LoginActivity.this, platform, new UMAuthListener() {

                            @Override
                            public void onStart(SHARE_MEDIA platform) {
                            }

                            @Override
                            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data2) {
                                // Only the keys are logged; the values contain access tokens
                                L.e("aaa--" + data2.keySet());
                                // An empty or absent iconurl leaves avatar unset instead of
                                // storing a file with no URL.
                                if (!TextUtils.isEmpty(data2.get("iconurl"))) {
                                    AVFile file = new AVFile("avatar.png",
                                            data2.get("iconurl"),
                                            new HashMap());
                                    AVUser.getCurrentUser().put("avatar", file);
                                }
                                checkUserName(data2.get("name"));
                            }

                            @Override
                            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                                Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA platform, int action) {
                                Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * Asks the cloud function getNonRepetitiveUsername for a unique version of the proposed name.
     * If the call fails or returns null, username keeps the value the login gave it, and the save
     * still runs, so the login always reaches finish.
     */
    private void checkUserName(final String screen_name){
        Map<String, String> params = new HashMap<>();
        params.put("username", screen_name);

        AVCloud.callFunctionInBackground("getNonRepetitiveUsername", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                L.e("check---" + screen_name + e + o);
                if (e == null && o != null) {
                    AVUser.getCurrentUser().put("username", o.toString());
                }
                // This save stores everything the caller put beforehand (bind flags, union ids,
                // avatar) together with the username.
                AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
                        sendBroadcast(new Intent("com.main.receiver").putExtra("code", 2));
                        loginSucc();
                        if (dialog != null)
                            dialog.dismiss();
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Looks up stored WeChat auth data by unionid. A returned map supplies access_token,
     * expires_in and openid for userAuth, and an error or null result falls back to the fresh
     * OAuth values. In both cases leanCloudLogin gets the original OAuth map, whose unionid is
     * stored for new users.
     */
    private void checkWechatUser(final Map<String, String> data) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("unionId", data.get("unionid"));
        AVCloud.callFunctionInBackground("getUserAuthDataByWechatUnionId_v2", params, new FunctionCallback<Object>() {
                    @Override
                    public void done(Object object, AVException e) {
                        if (e == null && object != null) {
                            HashMap<String,String> user = (HashMap<String,String>)object;
                            userAuth =new AVUser.AVThirdPartyUserAuth(user.get("access_token"),user.get("expires_in"),"weixin",user.get("openid"));
                        }else {
                            userAuth =new AVUser.AVThirdPartyUserAuth(data.get("access_token"),data.get("expires_in"),"weixin",data.get("openid"));
                        }
                        leanCloudLogin(SHARE_MEDIA.WEIXIN,data);
                    }
                }
        );
    }

    /**
     * Sends the QQ access token to a cloud function, and there are three outcomes. A result
     * without unionId builds userAuth from the result's token and openid. A result with unionId
     * stores it in qqUid and uses the fresh OAuth values. An error or null result also uses the
     * fresh OAuth values.
     */
    private void checkQQUser(final Map<String, String> data) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("accessToken",data.get("access_token"));
        AVCloud.callFunctionInBackground("getUserAuthDataByQQAccessToken", params, new FunctionCallback<Object>() {
                    @Override
                    public void done(Object object, AVException e) {
                        if (e == null && object != null) {
                            HashMap<String,String> user = (HashMap<String,String>)object;
                            String unionid = user.get("unionId");
                            if(TextUtils.isEmpty(unionid)){
                                userAuth =new AVUser.AVThirdPartyUserAuth(user.get("access_token"),user.get("expires_in"),"qq",user.get("openid"));
                            }else{
                                qqUid = unionid;
                                userAuth =new AVUser.AVThirdPartyUserAuth(data.get("access_token"),data.get("expires_in"),"qq",data.get("openid"));
                            }

                        }else {
                            userAuth =new AVUser.AVThirdPartyUserAuth(data.get("access_token"),data.get("expires_in"),"qq",data.get("openid"));
                        }
                        leanCloudLogin(SHARE_MEDIA.QQ,data);
                    }
                }
        );
    }

    /**
     * Every result goes to shareAPI first so Umeng can finish QQ, WeChat or Weibo OAuth. Only
     * request code 8888 from huaweiAuth is parsed as a Huawei sign-in.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        shareAPI.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 8888){
            Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.parseAuthResultFromIntent(data);
            if (authHuaweiIdTask.isSuccessful()) {
                // The sign-in is successful, and the user's ID information and authorization code are obtained.
                AuthHuaweiId huaweiAccount = authHuaweiIdTask.getResult();
                Log.i("login==","Authorization code received");
                gotoHuaweiLogin(huaweiAccount);

            } else {
                // The sign-in failed.
                if (dialog != null)
                    dialog.dismiss();
                // The failure branch dismisses the spinner and logs the status code by casting the
                // task's exception to ApiException.
                Log.e("login==","sign in failed : " +((ApiException)authHuaweiIdTask.getException()).getStatusCode());
            }
        }


    }

    /**
     * Runs only when a user is current. The signature factory is set before the chat client opens
     * with the user's objectId as client id, and the open callback ignores its result.
     */
    private void loginSucc() {
        if(AVUser.getCurrentUser()!=null ) {
            AVIMClient.setSignatureFactory(new KeepAliveSignatureFactory());
            LCChatKit.getInstance().open(AVUser.getCurrentUser().getObjectId(), new AVIMClientCallback() {
                @Override
                public void done(AVIMClient avimClient, AVIMException e) {
                }
            });
        }

    }

    /**
     * Skipped once PRIVACY_SHOW has been saved. Only clickSure saves the flag, and clickScan
     * finishes the screen without saving, so the dialog comes back on the next visit.
     */
    private void showPrivacyDialog(){
        boolean hasShow = SharedParametersService.getBooleanValue(this, "PRIVACY_SHOW");
        if(hasShow) return;
        PrivacyDialog dialog = new PrivacyDialog( this);
        dialog.setPrivacyListener(new PrivacyDialog.PrivacyListener() {
            @Override
            public void clickScan() {
                finish();
            }

            @Override
            public void clickSure() {
                SharedParametersService.saveBooleanValue(LoginActivity.this,"PRIVACY_SHOW",true);
            }
        });
        dialog.show();
    }



    /**
     * Adds nothing beyond the superclass call.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
