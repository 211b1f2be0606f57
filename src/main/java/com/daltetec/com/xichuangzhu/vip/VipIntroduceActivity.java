/*
 * Shows the membership page: the signed-in user's avatar, name and membership state, a grid of
 * eight perk icons, and three price lines that start a purchase through WeChat Pay, Alipay or
 * coins. onResume reloads the user each time, and initVip sets both the labels and the vipType
 * field that later picks the success message. Each payment path asks a cloud function for an order
 * and keeps its trade number in a field. Once the client reports success, a verify function is
 * called with that number, then showSuccessInfo refetches the user and redraws. The first price
 * line can instead grant a one-time gift, which needs a bound Huawei account first.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.RefreshCallback;
import com.avos.avoscloud.SaveCallback;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.poetry.BaiKeAct;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.DateTimeFormat;
import com.daltetec.com.xichuangzhu.utils.DialogFactory;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.pay.MemberShipDialog;
import com.daltetec.com.xichuangzhu.vip.pay.PayResult;
import com.daltetec.com.xichuangzhu.widget.CenterDialog;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles every click on the page itself through the switch in onClick, so each clickable view
 * registered in onCreate needs a matching case there.
 */
public class VipIntroduceActivity extends XCZBaseFragmentActivity implements View.OnClickListener {
    private XCRoundRectImageView userAvatar;
    private TextView userName;
    private ImageView uservip;
    private TextView vipdate;
    private TextView terms;
    private TextView vipCard;
    private LinearLayout userLayout;
    private RelativeLayout priceOne;
    private RelativeLayout priceTwo;
    private RelativeLayout priceThr;
    private TextView oneTxt;
    private TextView onePrice;
    private TextView docha;
    private TextView docha2;
    private TextView docha3;
    private LoadingDialog dialog;
    private IWXAPI iwxapi;
    private PayReq req;
    /**
     * Receives the broadcast that starts WeChat payment verification; it stays registered from
     * onCreate until onDestroy.
     */
    private MyPayReceiver receiver;
    /**
     * Holds the most recent success dialog so the delayed PAY_SUCC message can dismiss it.
     */
    private CenterDialog centerDialog;

    /**
     * Request code for VipCardActivity; onActivityResult matches it to redraw the membership state
     * when that screen returns RESULT_OK.
     */
    private final int vip_code = 116;
    /**
     * Read by the three payment success callbacks to choose between the welcome and renewal
     * messages; value 3 matches neither, so no dialog is shown.
     */
    private int vipType = 0;  //没开通（或者没登录）0，续费1，过期2，终身3

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_introduce);
        // The WeChat API object is created once here and reused by sendReq, which registers the
        // app id before each request.
        iwxapi = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID, false);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xichuangzhup.wxpay");
        receiver = new MyPayReceiver();
        // Registered here and unregistered in onDestroy, so the pair must stay balanced or the
        // receiver leaks.
        registerReceiver(receiver, filter);
        dialog = new LoadingDialog(this);
        userAvatar = findViewById(R.id.user_avatar);
        userName = findViewById(R.id.user_name);
        uservip = findViewById(R.id.user_vip);
        vipdate = findViewById(R.id.vip_date);
        terms = findViewById(R.id.vip_terms);
        vipCard = findViewById(R.id.vip_card);
        userLayout = findViewById(R.id.user_layout);
        terms.setOnClickListener(this);
        vipCard.setOnClickListener(this);
        userLayout.setOnClickListener(this);

        oneTxt = findViewById(R.id.one_txt);
        onePrice = findViewById(R.id.one_price);
        docha = findViewById(R.id.docha);
        docha2 = findViewById(R.id.docha2);
        docha3 = findViewById(R.id.docha3);
        priceOne = findViewById(R.id.priceLine1);
        priceTwo = findViewById(R.id.priceLine2);
        priceThr = findViewById(R.id.priceLine3);
        priceOne.setOnClickListener(this);
        priceTwo.setOnClickListener(this);
        priceThr.setOnClickListener(this);

        TextView oriPrice2 = findViewById(R.id.oriprice2);
        // Draws a line through the original prices on the second and third lines, so the
        // discounted price reads as the current one.
        oriPrice2.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        TextView oriPrice3 = findViewById(R.id.oriprice3);
        oriPrice3.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        initBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume rather than in onCreate, so coming back from login, payment or
        // binding screens shows fresh user data.
        initUser();
    }

    private void initUser() {
        if (AVUser.getCurrentUser() != null) {
            // Any exception while fetching the avatar URL is swallowed, so the name and membership
            // state still render without a picture.
            try {
                ImageUtils.loadImage(AVUser.getCurrentUser().getAVFile("avatar").getUrl(), userAvatar);
            } catch (Exception e) {
            }
            userName.setText(AVUser.getCurrentUser().getUsername());
            initVip();
        } else {
            ImageUtils.loadImage("http://files.app.example/c3b740afe0edc90abe7e.png", userAvatar);
        }
    }

    private void initBar() {
        // Icon size comes from the width left after a 160 dp margin, split into four columns; for
        // example a 1080 px screen where 160 dp is 480 px leaves 600 px, so each icon is 150 px
        // square.
        int width = ScreenUtils.getScreenWidth(this) - ScreenUtils.dip2px(this, 160);
        final int itemSize = width / 4;
        int[] img = new int[]{R.drawable.membership_fonts, R.drawable.membership_quotetemplates, R.drawable.membership_studyplan,
                R.drawable.membership_noad, R.drawable.membership_copybook, R.drawable.membership_search, R.drawable.membership_sqaudio,
                R.drawable.membership_flag};
        String[] title = new String[]{"专属字体", "分享模板", "学习计划", "免广告", "练字模式", "高级搜索", "原始音质", "会员徽章"};
        LinearLayout firstLine = findViewById(R.id.tag_firstLine);
        LinearLayout secLine = findViewById(R.id.tag_secLine);
        // Indices 0 to 3 of the parallel img and title arrays fill the first row and 4 to 7 the
        // second, so both arrays must keep eight entries in the same order.
        for (int i = 0; i < 4; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.viptag_layout, null);
            ImageView iv = view.findViewById(R.id.tag_iv);
            TextView tv = view.findViewById(R.id.tag_tv);
            iv.setImageResource(img[i]);
            tv.setText(title[i]);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1;
            firstLine.addView(view, layoutParams);
            // The icon size is set after addView, changing the params the inflated image view
            // already holds; weight 1 on each cell spreads the four cells evenly across the row.
            iv.getLayoutParams().width = itemSize;
            iv.getLayoutParams().height = itemSize;
        }
        for (int i = 4; i < 8; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.viptag_layout, null);
            ImageView iv = view.findViewById(R.id.tag_iv);
            TextView tv = view.findViewById(R.id.tag_tv);
            iv.setImageResource(img[i]);
            tv.setText(title[i]);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1;
            secLine.addView(view, layoutParams);
            iv.getLayoutParams().width = itemSize;
            iv.getLayoutParams().height = itemSize;
        }

    }

    /**
     * Assumes a signed-in user, because every branch reads fields from the current user without a
     * null check.
     */
    private void initVip() {
        if (Utils.isVip(AVUser.getCurrentUser())) {
            uservip.setVisibility(View.VISIBLE);
            uservip.setImageResource(R.drawable.xcz_vip);
            // Lifetime members get no price lines at all; all three are hidden.
            if (AVUser.getCurrentUser().getBoolean("lifetimeMembership")) {
                vipType = 3;
                vipdate.setText("终身会员");
                priceOne.setVisibility(View.GONE);
                priceTwo.setVisibility(View.GONE);
                priceThr.setVisibility(View.GONE);
            } else {
                vipType = 1;
                String s = "会员期至 " + DateTimeFormat.dateToStr(AVUser.getCurrentUser().getDate("membershipExpiredAt"));
                SpannableStringBuilder styleTit = new SpannableStringBuilder(s);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.app_theme_color));
                // The colour span starts at index 4, the space after the four-character label, so
                // it covers only the expiry date.
                styleTit.setSpan(colorSpan, 4, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                vipdate.setText(styleTit);
                docha.setText("续费");
                docha2.setText("续费");
                docha3.setText("续费");
            }

        } else if (AVUser.getCurrentUser().getDate("membershipExpiredAt") == null) {
            vipType = 0;
            uservip.setVisibility(View.GONE);
            vipdate.setText("未开通");
            docha.setText("开通");
            docha2.setText("开通");
            docha3.setText("开通");
        } else {
            vipType = 2;
            uservip.setVisibility(View.VISIBLE);
            vipdate.setText("会员已过期");
            uservip.setImageResource(R.drawable.xcz_vip_gray);
            docha.setText("续费");
            docha2.setText("续费");
            docha3.setText("续费");
        }
        // Runs after the state branches, so any user who has not received the gift sees the first
        // line as a three-month gift with its price hidden, whatever their membership state.
        if (!AVUser.getCurrentUser().getBoolean("didGiveOneMonthMembershipForAndroidPro")) {
            docha.setText("赠送");
            oneTxt.setText("3个月");
            onePrice.setVisibility(View.GONE);
        }
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vip_terms:
                Intent intent = new Intent(this, BaiKeAct.class);
                intent.putExtra("url", "http://www.app.example/membership-terms");
                intent.putExtra("title", "会员服务协议");
                startActivity(intent);
                break;
            case R.id.vip_card:
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                // Launched for a result so that onActivityResult can redraw the membership state
                // after a card is redeemed.
                startActivityForResult(new Intent(this, VipCardActivity.class), vip_code);
                break;
            case R.id.user_layout:
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                break;
            case R.id.priceLine1:
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                // While the gift is unclaimed, this line grants the gift instead of charging: an
                // account without a Huawei binding is sent through huaweiAuth first, and a bound
                // one claims the gift at once.
                if (!AVUser.getCurrentUser().getBoolean("didGiveOneMonthMembershipForAndroidPro")) {
                    if (!AVUser.getCurrentUser().getBoolean("bindHuawei")) {
                        DialogFactory.hintDialog(this, "请先绑定华为帐号后领取", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                huaweiAuth();
                            }
                        });
                    } else {
                        givePresent();
                    }
                    return;
                }
                // Each price line passes a month count and a price that are sent to the server as
                // strings; here 1 month for 6, below 6 for 30 and 12 for 50.
                goPay(1, 6);
                break;
            case R.id.priceLine2:
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                goPay(6, 30);
                break;
            case R.id.priceLine3:
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                goPay(12, 50);
                break;
        }
    }

    /**
     * Requests an authorization code along with the default sign-in data; the result comes back in
     * onActivityResult under request code 8888, which then calls bindHuawei.
     */
    private void huaweiAuth() {
        HuaweiIdAuthParams authParams = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .setAuthorizationCode()
                .createParams();
        HuaweiIdAuthService authService = HuaweiIdAuthManager.getService(VipIntroduceActivity.this,
                authParams);
        startActivityForResult(authService.getSignInIntent(), 8888);
    }

    /**
     * First asks the cloud whether this Huawei open id is already bound to an account; if the call
     * succeeds and returns true, binding is refused with a hint.
     */
    private void bindHuawei(final AuthHuaweiId signInHuaweiId) {
        Map<String, String> info = new HashMap<>();
        info.put("huaweiUserId", signInHuaweiId.getOpenId());
        AVCloud.callFunctionInBackground("didBindHuaweiAccount", info, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (e == null && (boolean) o) {
                    DialogFactory.hintDialog(VipIntroduceActivity.this, "该华为帐号已被绑定过，无法二次绑定");
                } else {
                    // The else branch covers both a false answer and a failed call; it binds and
                    // grants the gift straight away, without waiting for the bind callbacks to
                    // finish.
                    gobindHuawei(signInHuaweiId);
                    givePresent();
                }
            }
        });
    }

    /**
     * Starts two independent background calls with the same open id: a cloud function that records
     * the binding, and linking the access token to the current user as third-party auth data.
     */
    private void gobindHuawei(AuthHuaweiId signInHuaweiId) {
        Map<String, String> info = new HashMap<>();
        info.put("huaweiUserId", signInHuaweiId.getOpenId());
        AVCloud.rpcFunctionInBackground("bindHuaweiAccount", info, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                // After the binding call returns, the user is refreshed so that later reads of
                // bindHuawei see the new value; errors from either call are ignored.
                AVUser.getCurrentUser().refreshInBackground(new RefreshCallback<AVObject>() {
                    @Override
                    public void done(AVObject avObject, AVException e) {
                    }
                });
            }
        });
        AVUser.AVThirdPartyUserAuth authData = new AVUser.AVThirdPartyUserAuth(signInHuaweiId.getAccessToken(),
                "", "huawei", signInHuaweiId.getOpenId());
        AVUser.associateWithAuthData(AVUser.getCurrentUser(), authData, new SaveCallback() {
            @Override
            public void done(AVException e) {

            }
        });
    }

    /**
     * Calls the gift function with no parameters; on success the user is refetched and the first
     * line goes back to a paid one-month line with its price shown.
     */
    private void givePresent() {
        AVCloud.callFunctionInBackground("giveOneMonthMembershipForAndroidPro", null, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (e == null) {
                    showSuccessDialog("领取成功");
                    showSuccessInfo();
                    oneTxt.setText("1个月");
                    onePrice.setVisibility(View.VISIBLE);
                } else
                    ToastUtils.longShowToast("领取失败");
            }
        });
    }


    /**
     * Opens the payment-method dialog for this price; payType 0 goes to WeChat, 1 to Alipay, and
     * any other value to coin payment.
     */
    private void goPay(final int months, final int money) {
        MemberShipDialog dialog = new MemberShipDialog(VipIntroduceActivity.this, money);
        dialog.setPayListener(new MemberShipDialog.DoPayListener() {
            @Override
            public void doPay(int payType) {
                if (payType == 0) {
                    getPrepayID(months, money);
                } else if (payType == 1) {
                    aliPay(months, money);
                } else {
                    changePay(months, money);
                }
            }
        });
        dialog.show();
    }

    /**
     * Trade number of the pending WeChat order; set when the prepay id arrives and cleared once
     * verification returns.
     */
    private String outtradeno;

    /**
     * Asks the cloud for a prepay id, then builds and signs the WeChat pay request from the
     * returned merchant id, prepay id and nonce before sending it.
     */
    private void getPrepayID(int months, int money) {
        Map<String, String> map = new HashMap<>();
        map.put("months", months + "");
        map.put("price", money + "");
        map.put("channel", "pro");//pro
        AVCloud.callFunctionInBackground("getMembershipChargeWechatPrepayId", map, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap map, AVException e) {
                if (e == null && map != null) {
                    L.i("pay--" + map.toString());
                    req = new PayReq();
                    req.appId = Constant.WX_APP_ID;
                    req.partnerId = (String) map.get("mchId");//mchId
                    req.prepayId = (String) map.get("prepayId");//prepayId
                    req.nonceStr = (String) map.get("nonceStr");//nonceStr
                    req.packageValue = "Sign=WXPay";
                    // The timestamp is in whole seconds, for example 1700000000123 ms becomes
                    // "1700000000".
                    req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
                    // The signature is computed after every other field is set, so any field
                    // changed later would invalidate it.
                    req.sign = Utils.getSign(req);
                    // Kept so that vertifyPay can check this order once the WeChat result
                    // broadcast arrives.
                    outtradeno = (String) map.get("outTradeNo");//outTradeNo
                    sendReq();
                } else {
                    showToastInfo("请求失败");
                    L.e("pay--e" + e);
                }
            }
        });
    }

    private void sendReq() {
        L.e("pay--send--");
        iwxapi.registerApp(Constant.WX_APP_ID);
        iwxapi.sendReq(req);
    }

    /**
     * Called from the broadcast receiver; the null guard skips verification when no WeChat order
     * is pending.
     */
    private void vertifyPay() {
        if (outtradeno == null) return;
        Map<String, String> map = new HashMap<>();
        map.put("outTradeNo", outtradeno);
        map.put("channel", "pro");
        AVCloud.rpcFunctionInBackground("verifyMembershipWechatCharge", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                L.i("pay--ver" + e);
                // Cleared whether or not verification succeeded, so a repeated broadcast does not
                // verify the same order again.
                outtradeno = null;
                if (e == null) {
                    if (vipType == 0) {
                        showSuccessDialog("恭喜您成为西窗会员!");
                    } else if (vipType == 1 || vipType == 2) {
                        showSuccessDialog("续费成功!");
                    }
                    showSuccessInfo();
                    return;
                }
                showToastInfo("系统异常");
            }
        });
    }

    /**
     * Handler message codes: SDK_PAY_FLAG carries the Alipay result map and PAY_SUCC dismisses the
     * success dialog.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int PAY_SUCC = 2;
    /**
     * Trade number of the pending Alipay order, kept for vertifyAliPay and cleared after
     * verification returns.
     */
    private String outtradeno_ali;

    /**
     * Fetches a signed order string from the cloud and hands it to the Alipay SDK on a new thread.
     */
    private void aliPay(int months, int money) {
        Map<String, String> map = new HashMap<>();
        map.put("months", months + "");
        map.put("price", money + "");
        AVCloud.callFunctionInBackground("getMembershipChargeAlipayOrderString", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                L.e("pay--11--" + object);
                if (e == null && object != null) {
                    HashMap map = (HashMap) object;
                    final String orderInfo = (String) map.get("orderString");//orderString
                    outtradeno_ali = (String) map.get("outTradeNo");
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(VipIntroduceActivity.this);
                            // payV2 returns the payment result directly to its caller, which is
                            // why it runs on a worker thread instead of the main thread.
                            Map<String, String> result = alipay.payV2(orderInfo, true);

                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            // The result is posted to mHandler so that the toast and the
                            // verification start from the main thread.
                            mHandler.sendMessage(msg);
                        }
                    };

                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } else {
                    DialogFactory.hintDialog(VipIntroduceActivity.this, "请求失败");
                    L.e("pay--e" + e);
                }
            }
        });
    }

    /**
     * Created on the main thread, so handleMessage runs there and can touch views and dialogs.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(VipIntroduceActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Only result status "9000" leads to server verification; any other status
                        // just shows the failure toast.
                        vertifyAliPay();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(VipIntroduceActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                // Arrives 1.5 seconds after showSuccessDialog and closes whichever success dialog
                // is held in centerDialog at that moment.
                case PAY_SUCC:
                    if (centerDialog != null) {
                        centerDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Same flow as vertifyPay but for the Alipay trade number, with the same null guard and the
     * same clearing on return.
     */
    private void vertifyAliPay() {
        if (outtradeno_ali == null) return;
        Map<String, String> param = new HashMap<>();
        param.put("outTradeNo", outtradeno_ali);
        AVCloud.rpcFunctionInBackground("verifyMembershipAlipayCharge", param, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                L.i("pay--ver" + e);
                outtradeno_ali = null;
                if (e == null) {
                    if (vipType == 0) {
                        showSuccessDialog("恭喜您成为西窗会员!");
                    } else if (vipType == 1 || vipType == 2) {
                        showSuccessDialog("续费成功!");
                    }
                    showSuccessInfo();
                    return;
                }
                showToastInfo("系统异常");
            }
        });
    }

    /**
     * Takes the price as a float, so the parameter built below becomes a decimal string, for
     * example 30 turns into "30.0".
     */
    private void changePay(int months, float money) {
        Map<String, String> map = new HashMap<>();
        map.put("months", months + "");
        // Unlike the WeChat call, this one sends the channel as "android".
        map.put("price", money + "");
        map.put("channel", "android");
        AVCloud.callFunctionInBackground("membershipChargeByCoins", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {

                if (e == null) {
                    if (vipType == 0) {
                        showSuccessDialog("恭喜您成为西窗会员!");
                    } else if (vipType == 1 || vipType == 2) {
                        showSuccessDialog("续费成功!");
                    }
                    showSuccessInfo();
                    return;
                }
                showToastInfo("系统异常");
            }
        });
    }

    /**
     * Refetches the current user from the server and then redraws the membership views from the
     * fresh fields.
     */
    private void showSuccessInfo() {
        AVUser.getCurrentUser().fetchInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                initVip();
                // Set after initVip, so any later purchase on this screen shows the renewal
                // message instead of the welcome one.
                vipType = 1;
            }
        });
    }

    /**
     * Listens for the WeChat pay broadcast action registered in onCreate and starts server
     * verification of the pending order.
     */
    private class MyPayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Compares the action string with the one in the IntentFilter; the two literals
                // must stay identical.
                if (intent.getAction().equals("com.xichuangzhup.wxpay")) {
                    vertifyPay();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check only guards the case where onCreate stopped before the receiver was
        // created.
        if (receiver != null)
            unregisterReceiver(receiver);
    }

    /**
     * Builds a new success dialog each time, replacing the one held in centerDialog, and queues
     * its dismissal.
     */
    private void showSuccessDialog(String hint) {
        centerDialog = new CenterDialog(VipIntroduceActivity.this, R.layout.createish_success_dialog,
                R.id.success_tick, R.id.mask_right, R.id.mask_left, R.id.tick_succ, hint);
        centerDialog.show();
        // The 1500 ms delay sets how long the success animation stays on screen before PAY_SUCC
        // closes it.
        mHandler.sendEmptyMessageDelayed(PAY_SUCC, 1500);
    }

    HuaweiApiClient client;
    private static final int REQUEST_HMS_RESOLVE_ERROR = 1000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the return from an HMS error resolution: a result extra of 0 reconnects the
        // client unless it is already connecting or connected, and any other value is only logged.
        if (requestCode == REQUEST_HMS_RESOLVE_ERROR) {
            if (resultCode == RESULT_OK) {
                int result = data.getIntExtra("intent.extra.RESULT", 0);
                if (result == 0) {
                    L.i("huawei--错误成功解决");
                    if (!client.isConnecting() && !client.isConnected()) {
                        client.connect(this);
                    }
                } else if (result == 13) {
                    L.i("huawei-解决错误过程被用户取消");
                } else if (result == 8) {
                    L.i("huawei-发生内部错误，重试可以解决");
                } else {
                    L.i("huawei-未知返回码");
                }
            } else {
                L.i("huawei-调用解决方案发生错误");
            }
        }
        // Sign-in results for request code 8888 come from huaweiAuth; a successful task goes on to
        // bindHuawei, and a failure logs the status code of the exception.
        if (requestCode == 8888) {
            Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.parseAuthResultFromIntent(data);
            if (authHuaweiIdTask.isSuccessful()) {
                AuthHuaweiId signInHuaweiId = authHuaweiIdTask.getResult();
                Log.i("login==", "Authorization code received");
                bindHuawei(signInHuaweiId);
            } else {
                Log.e("login==", "sign in failed : " + ((ApiException) authHuaweiIdTask.getException()).getStatusCode());
            }
        }
        // Only a RESULT_OK return from the card screen triggers a redraw; a cancelled one leaves
        // the views as they were.
        if (requestCode == vip_code) {
            if (resultCode == RESULT_OK)
                initVip();
        }
    }

    private int REQUEST_SIGN_IN_AUTH = 103;
}
