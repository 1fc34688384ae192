/*
 * Bridges page script in a WebView to native Android features and reports results back either as
 * return values or as "javascript:callback(...)" strings. Those strings are handed to the
 * registered IGskApiWebSupport through executeJs. The bridge keeps key/value pairs in private
 * SharedPreferences, wraps RSAHelper, drives the touch-matrix password panel and starts Alipay,
 * WeChat and QQ payments. Panel texts are cached in fields and pushed to the panel whenever it is
 * about to appear. The web interface, the WeChat and QQ API objects and the payment callback names
 * are static, so the newest instance and the newest payment call replace earlier ones.
 */
package com.drarevio.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alipay.sdk.app.PayTask;
import com.drarevio.PayResult;
import com.drarevio.TouchMatrixActivity;
import com.drarevio.WxPayClickListener;
import com.drarevio.ui.TouchMatrix;
import com.drarevio.ui.WebViewGsk;
import com.drarevio.utils.RSAHelper;
import com.drarevio.utils.StringUtils;
import com.drarevio.utils.SystemInfo;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Map;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class GskWebApi {
    private static final String TAG = GskWebApi.class.getSimpleName();
    /**
     * Receives every script URL built in this class. The static executeJs forwards to it only when
     * one is registered.
     */
    public interface IGskApiWebSupport{
        void executeJs(String js);
    }

    /**
     * Held weakly so the bridge does not keep the Activity alive. Most methods return early when
     * the reference is missing, and several also return early when its referent is null.
     */
    WeakReference<Activity> context;
    /**
     * Cached panel settings. showPwdPanel resets them, the panel listener applies them when the
     * panel is about to show, and the setters below update them.
     */
    boolean showBackButton = false;
    String touchMatrixTitle = "";
    String touchMatrixTip = "";
    String touchMatrixMessage = "";
    String touchMatrixFooter = "";
    /**
     * Name of the page function to call on a back press. An empty value means the page is not
     * listening.
     */
    String jsBackKeyClickCallback = "";
    /**
     * Static so the static executeJs and the static nested wxHandler can reach it. Each
     * constructor call overwrites it, and destroyReset clears it.
     */
    static IGskApiWebSupport gskApiWebInterface;
    SystemInfo systemInfo;

    /**
     * Created lazily by hasWeiXinClient and used as-is by goWeiXinPay, so hasWeiXinClient has to
     * run first.
     */
    public static IWXAPI api;
    /**
     * Names of the page functions given to the most recent WeChat and Alipay calls. They are read
     * only when a result arrives, so a later call redirects an earlier call's pending result.
     */
    private static String wxCallback;
    private static String alipayCallback;

    private static String mQQAppId;  //QQ支付编号

    /**
     * Replaced on every hasQQClient call and used by goQQpay, so hasQQClient has to run before
     * goQQpay.
     */
    static IOpenApi openApi;
    private final String sdkVersion;
    private final WxPayClickListener mListener;

    /**
     * Set by goQQpay and never read within this class.
     */
    public static String qqCallback;
    /**
     * Set to true by goWeiXinPay. Nothing in this class resets it.
     */
    public static boolean isWxPayClicked = false;

    public GskWebApi(Activity context, IGskApiWebSupport gskApiWebInterface, String sdkVersion, WxPayClickListener listener) {
        this.context = new WeakReference<>(context);
        GskWebApi.gskApiWebInterface = gskApiWebInterface;
        this.systemInfo = new SystemInfo(context);
        this.sdkVersion = sdkVersion;
        mListener = listener;
    }

    /**
     * After this runs, executeJs silently drops every callback, and the next hasWeiXinClient
     * builds a fresh WeChat API object.
     */
    public static void destroyReset() {
        gskApiWebInterface = null;
        api = null;
    }

    public static IGskApiWebSupport getGskApi() {
        return gskApiWebInterface;
    }

    @JavascriptInterface
    public SystemInfo getSystemInfo(){
        return systemInfo;
    }

    /**
     * Returns an empty string when RSAHelper throws one of the listed crypto exceptions, so the
     * page sees "" rather than a script error. An empty result therefore signals failure.
     * rsaDecrypt below follows the same rule.
     */
    @JavascriptInterface
    public String rsaEncrypt(String keyProfile, String plainText){
        try {
            String encrypt =RSAHelper.encrypt(keyProfile, plainText);

            Log.e("encrypt", encrypt);

            return encrypt;
        } catch (InvalidKeyException | NoSuchAlgorithmException | InvalidKeySpecException | NoSuchPaddingException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
        }
        return "";
    }

    @JavascriptInterface
    public String rsaDecrypt(String keyProfile, String cipherText){
        try {

            return RSAHelper.decrypt(keyProfile,cipherText);

        } catch (InvalidKeyException | NoSuchAlgorithmException | InvalidKeySpecException | UnsupportedEncodingException | BadPaddingException | NoSuchPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return "";
    }

    @JavascriptInterface
    public void setLoadingEnable(boolean hasSmsLoading){
        Log.d(TAG, "setLoadingEnable() : " + hasSmsLoading);
        WebViewGsk.setLoadingEnable(hasSmsLoading);
    }

    /**
     * Writes asynchronously with apply(). The call is dropped when the Activity is gone.
     */
    @JavascriptInterface
    public void setValue(String key, String value) {
        Log.d(TAG, String.format("setValue(%s, %s)", key, value));
        if (context == null) {
            return;
        }
        Activity act = context.get();
        if (act == null) {
            return ;
        }

        SharedPreferences sharedPreferences = act.getSharedPreferences("youyun_cookie_db", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * Returns "" both for a key that is absent and when the Activity is gone, so a caller cannot
     * tell the two cases apart.
     */
    @JavascriptInterface
    public String getValue(String key){
        Log.d(TAG, String.format("getValue(%s)", key));
        if (context == null) {
            return "";
        }
        Activity act = context.get();
        if (act == null) {
            return "";
        }

        SharedPreferences sharedPreferences = act.getSharedPreferences("youyun_cookie_db", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }

    /**
     * Starts TouchMatrixActivity, clears the cached panel texts and registers the listener that
     * links panel events back to the page. Because the cached values are cleared here, setters and
     * showBackInPwdPanel only take effect at the next show if they are called after this method.
     */
    @JavascriptInterface
    public void showPwdPanel(final String touchFinishedCallback) {
        Log.d(TAG, String.format("showPwdPanel(%s)", touchFinishedCallback));
        if (context != null) {
            Activity act = context.get();
            if (act != null) {
                Intent intent = new Intent(act, TouchMatrixActivity.class);
                act.startActivity(intent);
            }
        }

        showBackButton = false;
        touchMatrixTitle = "";
        touchMatrixTip = "";
        touchMatrixMessage = "";
        touchMatrixFooter = "";

        TouchMatrixActivity.setTouchMatrixEventListener(new TouchMatrix.TouchMatrixEventListener() {
            @Override
            public void onTouchFinished(int result, String pwd) {
                // Example: with callback "onPwd", result 0 and pwd ab"c, the page runs
                // javascript:onPwd(0,"ab\"c"). A null pwd is formatted as the text null.
                executeJs(String.format("javascript:%s(%d,\"%s\")", touchFinishedCallback, result, jsStringEncode(pwd)));
            }

            @Override
            public void onTouchMatrixWillShown() {
                // Applies the cached values at this point, so texts set before the panel existed
                // still appear on it.
                TouchMatrixActivity.getInstance().showBackButton(showBackButton);
                TouchMatrixActivity.getInstance().setTitle(touchMatrixTitle);
                TouchMatrixActivity.getInstance().setTip(touchMatrixTip);
                TouchMatrixActivity.getInstance().setMessage(touchMatrixMessage);
                TouchMatrixActivity.getInstance().setFooter(touchMatrixFooter);
            }

            @Override
            public void onLinkClick(String url){
                // Sends about:blank through the web interface before the link itself.
                executeJs("about:blank");
                executeJs(url);
            }
        });
    }

    /**
     * Does nothing unless a panel instance exists. The finish call runs on the UI thread.
     */
    @JavascriptInterface
    public void closePwdPanel(){
        Log.d(TAG, "closePwdPanel()");
        if (TouchMatrixActivity.getInstance() == null) {
            return ;
        }
        if (context == null) {
            return;
        }
        Activity act = context.get();
        if (act == null) {
            return ;
        }

        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TouchMatrixActivity.getInstance().finish();
            }
        });
    }

    @JavascriptInterface
    public void showBackInPwdPanel(int show) {
        Log.d(TAG, String.format("showBackInPwdPanel(%d)", show));
        // Only the value 1 shows the back button, and any other number hides it. The flag is
        // stored even when no panel is up, so a later show can apply it.
        showBackButton = (show == 1);
        if (TouchMatrixActivity.getInstance() == null) {
            return ;
        }
        if (context == null) {
            return;
        }
        Activity act = context.get();
        if (act == null) {
            return ;
        }

        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TouchMatrixActivity.getInstance().showBackButton(showBackButton);
            }
        });
    }

    /**
     * The error is not cached. If no panel exists at call time, it is lost.
     */
    @JavascriptInterface
    public void showErrorInPwdPanel(final String title, final String text) {
        Log.d(TAG, String.format("showErrorInPwdPanel(%s, %s)", title, text));
        if (TouchMatrixActivity.getInstance() == null) {
            return;
        }
        if (context == null) {
            return;
        }
        Activity act = context.get();
        if (act == null) {
            return ;
        }

        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TouchMatrixActivity.getInstance().showError(title, text);
            }
        });
    }

    /**
     * Caches the text for the next show and, if a panel is up, updates it on the UI thread. The
     * tip, message and footer setters below work the same way.
     */
    @JavascriptInterface
    public void setPwdPanelTitle(final String text) {
        Log.d(TAG, String.format("setPwdPanelTitle(%s)", text));
        if (context == null) {
            return;
        }
        touchMatrixTitle = text;
        if (TouchMatrixActivity.getInstance() != null) {
            Activity ctx = context.get();
            ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TouchMatrixActivity.getInstance().setTitle(text);
                }
            });
        }
    }

    @JavascriptInterface
    public void setPwdPanelTip(final String text) {
        Log.d(TAG, String.format("setPwdPanelTip(%s)", text));
        if (context == null) {
            return;
        }
        touchMatrixTip = text;
        if (TouchMatrixActivity.getInstance() != null) {
            Activity ctx = context.get();
            ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TouchMatrixActivity.getInstance().setTip(text);
                }
            });
        }
    }

    @JavascriptInterface
    public void setPwdPanelMessage(final String text) {
        Log.d(TAG, String.format("setPwdPanelMessage(%s)", text));
        if (context == null) {
            return;
        }
        touchMatrixMessage = text;
        if (TouchMatrixActivity.getInstance() != null) {
            Activity ctx = context.get();
            ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TouchMatrixActivity.getInstance().setMessage(text);
                }
            });
        }
    }

    @JavascriptInterface
    public void setPwdPanelFooter(final String text) {
        Log.d(TAG, String.format("setPwdPanelFooter(%s)", text));
        if (context == null) {
            return;
        }
        touchMatrixFooter = text;
        if (TouchMatrixActivity.getInstance() != null) {
            Activity ctx = context.get();
            ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TouchMatrixActivity.getInstance().setFooter(text);
                }
            });
        }
    }

    @JavascriptInterface
    public void listenBackKeyClick(String callback){
        Log.d(TAG, String.format("listenBackKeyClick(%s)", callback));
        // Passing an empty string turns back-key forwarding off again.
        jsBackKeyClickCallback = callback;
    }

    /**
     * Returns true only when a page function is registered, after queueing a call to it with no
     * arguments. False leaves the back press unhandled by the page.
     */
    public boolean doBackKeyClick(){
        if (StringUtils.isNotEmpty(jsBackKeyClickCallback)) {
            executeJs(String.format("javascript:%s()", jsBackKeyClickCallback));
            return true;
        }
        return false;
    }

    @JavascriptInterface
    public void startGetSMS(String otpContent){
        // Only logs. stopGetSMS below does the same.
        Log.d(TAG, "startGetSMS (empty method");
    }

    @JavascriptInterface
    public void stopGetSMS(){
        Log.d(TAG, "stopGetSMS (empty method");
    }

    /**
     * Opens the URL through an ACTION_VIEW intent, letting the system choose the handler. Null or
     * empty URLs are ignored.
     */
    @JavascriptInterface
    public void reasonUrlOpen(String url){
        Log.d(TAG, "reasonUrlOpen");
        if (StringUtils.isNotEmpty(url)) {
            if (context == null) {
                return;
            }
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            Activity ctx = context.get();
            ctx.startActivity(intent);
        }
    }

    /**
     * Returns 1 when the package manager knows the name and 0 when it throws NameNotFoundException
     * or the Activity is gone.
     */
    @JavascriptInterface
    public int hasPackageInstall(String packageName){
        Log.d(TAG, "hasPackageInstall");
        if (context == null) {
            return 0;
        }
        Activity act = context.get();
        if (act == null) {
            return 0;
        }
        PackageManager packageManager = act.getPackageManager();

        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return 1;
        }
        catch (PackageManager.NameNotFoundException e){}
        return 0;
    }

    /**
     * Does not query the device. The result depends only on whether an sdkVersion was passed to
     * the constructor: 2 when it is null or empty, 16 otherwise.
     */
    @JavascriptInterface
    public int hasAlipayClient() {
        if (sdkVersion == null || sdkVersion.isEmpty()) {
            System.out.println("hasAliPayClient2");
            return 2;
        }
        int hasAliPayClient = 16;
        System.out.println("ghomeSdkVersion: " + sdkVersion + ", hasAliPayClient:" + hasAliPayClient);
        return hasAliPayClient;
    }

    public static void handlerIntent(final Activity activity, Intent myintent) {

    }

    /**
     * Maps msg.what to a call of the stored wxCallback with the code and a fixed message. The
     * cancel and common-error codes each get their own text, and every other code gets the third
     * text. Being a static nested class, it reads only static state.
     */
    public static class wxHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            System.out.println("wxHandler handleMessage11111111: " + msg);
            try {
                String js;
                if (msg.what == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    js = String.format("javascript:%s(%s, \"%s\")", wxCallback, msg.what, "支付已经取消");
                    executeJs(js);
                } else if (msg.what == BaseResp.ErrCode.ERR_COMM) {
                    js = String.format("javascript:%s(%s, \"%s\")", wxCallback, msg.what, "支付失败");
                    executeJs(js);
                } else {
                    js = String.format("javascript:%s(%s, \"%s\")", wxCallback, msg.what, "支付成功");
                    executeJs(js);
                }
                System.out.println("js " + js);
                super.handleMessage(msg);
            } catch (Exception ex) {
                ex.printStackTrace();
                String message = "failed. " + ex.getMessage();
                String js = String.format("javascript:%s(%s, \"%s\")", wxCallback, msg.what, jsStringEncode(message));
                executeJs(js);
                System.out.println("js exception " + js);
            }
        }
    }

    // 1. 阿里支付
    @JavascriptInterface
    public void goAlipay(final String url, final String callback) {
        System.out.printf("goAlipay(%s, %s)%n", url, callback);
        if (context == null) {
            return;
        }
        // Bound to the main looper, so the result reaches the page from the main thread even
        // though the worker thread below sends it.
        final Handler payResultHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Guards against a null message; a message whose obj is null would still reach the
                // PayResult constructor.
                if (msg == null) {
                    return;
                }
                // msg.obj is the map returned by payV2 below. The unchecked cast relies on this
                // handler receiving only those messages.
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String js;
                // 判断resultStatus 为9000则代表支付成功
                if (payResult.getResultStatus() != null &&
                        payResult.getResultStatus().equals("9000")) {
                    // 支付成功
                    js = String.format("javascript:%s(%s, \"%s\")", alipayCallback, 0, "");
                } else {
                    // 支付失败
                    js = String.format("javascript:%s(%s, \"%s\")", alipayCallback, -1, "支付失败");
                }
                // Reports 0 with an empty text on success and -1 with a failure text otherwise,
                // including when the map carries no status.
                executeJs(js);
                Log.d(TAG, "js " + js);
            }
        };

        // Stored before the worker starts. A second goAlipay before the first completes sends both
        // results to the second callback.
        alipayCallback = callback;
        context.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the payment flow returns, so it runs on its own thread rather
                // than the UI thread.
                Thread payThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(context.get());
                        Map<String, String> result = alipay.payV2(url, true);
                        Log.d(TAG, result != null ? result.toString() : "");

                        Message msg = new Message();
                        // The handler above never checks this value.
                        msg.what = 1;
                        msg.obj = result;
                        payResultHandler.sendMessage(msg);
                    }
                });
                payThread.start();
            }
        });
    }


    // 2. 微信支付
    @JavascriptInterface
    public int hasWeiXinClient(String appId) {
        // The API object is built only once, with the first appId seen. Later calls just register
        // their appId on that object. Returns 1 when the installed WeChat reports an API level of
        // at least PAY_SUPPORTED_SDK_INT, else 0.
        if (context == null) {
            return 0;
        }
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context.get(), appId);
        }
        api.registerApp(appId);
        System.out.println("hasWeiXinClient      " + (api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT ? 1 : 0));
        //判断当前版本是否支持微信sdk api
        return (api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT ? 1 : 0);
    }

    /**
     * Parses the order JSON on the UI thread and sends a PayReq through the shared api object. The
     * keys appid, partnerid, prepayid, noncestr, timestamp and sign must all be present. A missing
     * key throws JSONException, which is caught and printed, so no page callback is made for that
     * order.
     */
    @JavascriptInterface
    public void goWeiXinPay(final String jsonstring, final String callback) {
        Log.i(TAG, "jsonstring: " + jsonstring);
        if (context == null) {
            return;
        }
        // 调用了微信支付回调
        isWxPayClicked = true;

        wxCallback = callback;

        // mListener is notified before the request is built, even if parsing then fails.
        mListener.onPayClick();
        context.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(jsonstring);
                    PayReq req = new PayReq();
                    req.appId = json.getString("appid");
                    req.partnerId = json.getString("partnerid");
                    req.prepayId = json.getString("prepayid");
                    req.nonceStr = json.getString("noncestr");
                    req.timeStamp = json.getString("timestamp");
                    // Fixed value rather than one read from the JSON.
                    req.packageValue = "Sign=WXPay";
                    // The signature is upper-cased before sending, so the JSON may carry it in
                    // either case.
                    req.sign = json.getString("sign").toUpperCase();
                    Log.i(TAG, "PayReq : \n" +
                            ", req.appId : " + req.appId +
                            "\n, req.partnerId : " + req.partnerId +
                            "\n, req.prepayId : " + req.prepayId +
                            "\n, req.nonceStr : " + req.nonceStr +
                            "\n, req.timeStamp : " + req.timeStamp +
                            "\n, req.packageValue : " + req.packageValue +
                            "\n, req.sign : " + req.sign);
                    api.sendReq(req);
                } catch (Exception e) {
                    System.out.println("goWeixinpay has Exception!!!!!!!");
                    e.printStackTrace();
                }
            }
        });

    }

    // 3. QQ支付
    @JavascriptInterface
    public int hasQQClient(String qqAppId) {
        System.out.println("hasQQClient called, appid==" + qqAppId);
        if (context == null) {
            return 0;
        }
        // Kept for getQQAppId. A new API object is created on every call.
        mQQAppId = qqAppId;
        openApi = OpenApiFactory.getInstance(context.get(), mQQAppId);
        boolean isSupportQQ = openApi.isMobileQQSupportApi("pay");
        System.out.println("hasQQClient called, isSupportQQ == " + isSupportQQ);
        return isSupportQQ ? 1 : 0;
    }

    /**
     * optString turns missing keys into empty strings, so nothing here throws for absent fields.
     * Completeness is decided by checkParams instead. When it fails, the result is only printed
     * and the page gets no callback.
     */
    @JavascriptInterface
    public void goQQpay(final String jsonstring, final String callback) {
        System.out.println("goQQpay called, " + jsonstring);
        // Stored before the Activity check, so it is updated even when the call then returns
        // early.
        qqCallback = callback;
        if (context == null) {
            return;
        }
        context.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(jsonstring);
                    String tokenid = json.optString("token_id", "");
                    String qqAppId = json.optString("appid", "");
                    String nonce = json.optString("nonce", "");
                    String bargainorId = json.optString("bargainorId", "");
                    String sig = json.optString("sig", "");

                    PayApi payApi = new PayApi();
                    payApi.appId = qqAppId;
                    // Six characters from getRandomString serve as the per-request serial number.
                    payApi.serialNumber = getRandomString(6);
                    payApi.callbackScheme = "qwalletcoresdk";   // QQ支付的回调scheme
                    payApi.tokenId = tokenid;
                    payApi.pubAcc = "";  // 暂时设为空
                    payApi.pubAccHint = "提示语";  // 暂时写死成这样
                    payApi.nonce = nonce;
                    // Milliseconds since the epoch.
                    payApi.timeStamp = System.currentTimeMillis();
                    payApi.bargainorId = bargainorId;
                    payApi.sig = sig;
                    // 签名方式
                    payApi.sigType = "HMAC-SHA1";

                    // 检查参数是否完整
                    boolean isValidApi = payApi.checkParams();

                    if (isValidApi) {
                        System.out.println("QQ支付参数完整： " +
                                "api.appId==" + qqAppId +
                                " api.serialNumber==" + payApi.serialNumber +
                               " api.callbackScheme==QQPayResultActivity" +
                               " api.tokenId==" + tokenid +
                               " api.pubAcc==" + payApi.pubAcc +
                               " api.pubAccHint==" + payApi.pubAccHint +
                               " api.nonce==" + payApi.nonce +
                               " api.timeStamp==" + payApi.timeStamp +
                               " api.bargainorId==" + payApi.bargainorId +
                               " api.sig==" + payApi.sig +
                               " api.sigType==" + payApi.sigType);
                        openApi.execApi(payApi);
                    } else {
                        System.out.println("QQ支付参数不完整： " + payApi.sig);
                    }
                    System.out.println("startQQPay done........");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each of the length positions independently takes one character of the 36-character alphabet
     * via Random.nextInt(36). A length of 0 or less skips the loop and yields "". For example,
     * length 6 gives a string such as 4k0zqa.
     */
    public static String getRandomString(int length) {
        String str = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuilder sb = new StringBuilder();

        for(int i = 0; i < length; ++i) {
            int number = random.nextInt(str.length());
            sb.append(str.charAt(number));
        }

        return sb.toString();
    }

    // 4. 银联支付
    @JavascriptInterface
    public int hasYouniClient(){
        return 0;
    }

    /**
     * Escapes backslashes first, so the backslashes added by the later replacements are not
     * doubled again. Example: a\"b becomes a\\\"b, which reads back as a\"b inside a double-quoted
     * script string. Null input returns null.
     */
    private static String jsStringEncode(String js) {
        if (js == null) {
            return null;
        }

        return js.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\"", "\\\"")
                .replace("\r", "\\r")
                .replace("\n", "\\n");
    }

    /**
     * Null until hasQQClient has run at least once, then the most recent appId passed to it.
     */
    public static String getQQAppId(){
        return mQQAppId;
    }

    /**
     * Silently drops the script when no web interface is registered, for example after
     * destroyReset.
     */
    private static void executeJs(String js) {
        if (gskApiWebInterface != null) {
            Log.d(TAG, js);
            gskApiWebInterface.executeJs(js);
        }
    }
}
