/*
 * Drives the object that WebViewGsk registers under the JavaScript name gsk, calling its methods
 * directly the way a page would, under Robolectric. Each test builds a fresh ExampleActivity on a
 * sample page and fetches gsk from the web view's shadow. Results sent back to the page are read
 * as the last javascript: URL the view loaded. The payment tests rely on the SDK classes' fixed
 * answers: PayTask reports the status last given to setResultStatus, and the QQ factory supports
 * no API and only records the last request.
 */
package com.drarevio.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.drarevio.example.ExampleActivity;
import com.drarevio.ui.WebViewGsk;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GskWebApiTest {
    ExampleActivity host = Robolectric.buildActivity(ExampleActivity.class,
            new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/"))).setup().get();
    /**
     * JUnit makes a new instance for each test, so these fields are rebuilt every time; only
     * static state can carry from one test to the next.
     */
    GskWebApi gsk = gskOf(host.getWebView());

    static GskWebApi gskOf(WebViewGsk webView) {
        return (GskWebApi) shadowOf(webView).getJavascriptInterface("gsk");
    }

    String lastJs() {
        return shadowOf(host.getWebView()).getLastLoadedUrl();
    }

    @Test
    public void storageKeepsValuesInPreferences() {
        gsk.setValue("token", "abc");
        // A second WebViewGsk reads the same value, so the stored value outlives the object that
        // wrote it; a key never set reads as empty text, not null.
        assertEquals("abc", gskOf(new WebViewGsk(host)).getValue("token"));
        assertEquals("", gsk.getValue("never-set"));
    }

    @Test
    public void rsaRoundTripAndBadKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // 1024 bits keeps key generation fast, and the mixed Chinese and ASCII plaintext checks
        // the UTF-8 round trip.
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        String publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        String privateKey = Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded());

        String cipher = gsk.rsaEncrypt(publicKey, "密码 secret");
        assertNotEquals("", cipher);
        assertEquals("密码 secret", gsk.rsaDecrypt(privateKey, cipher));
        // Failures come back as empty text instead of exceptions; here the key text cannot be
        // parsed as a public key.
        assertEquals("", gsk.rsaEncrypt("no key", "text"));
        // Public key text does not parse as a PKCS#8 private key, so decryption also yields empty
        // text.
        assertEquals("", gsk.rsaDecrypt(publicKey, cipher));
    }

    @Test
    public void systemInfoReadsDevice() {
        ShadowBuild.setModel("Pixel 9");
        ShadowBuild.setVersionRelease("15");
        GskWebApi fresh = gskOf(new WebViewGsk(host));
        assertEquals("Pixel 9", fresh.getSystemInfo().getModel());
        assertEquals("15", fresh.getSystemInfo().getOsVersion());
    }

    @Test
    public void outsideLinksAndInstalledApps() {
        // Empty text starts nothing; a real URL starts an ACTION_VIEW intent that carries it.
        gsk.reasonUrlOpen("");
        assertNull(shadowOf(host).getNextStartedActivity());
        gsk.reasonUrlOpen("https://example.org/help");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/help", intent.getDataString());

        // Gives 1 for the package under test, which is present, and 0 for an unknown package.
        assertEquals(1, gsk.hasPackageInstall("com.drarevio"));
        assertEquals(0, gsk.hasPackageInstall("com.example.not.installed"));
    }

    void waitForJs(String js) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, running queued main-looper work on
        // each pass, because the page callback appears only after that posted work has run.
        for (int i = 0; i < 500 && !js.equals(lastJs()); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // When time runs out, this shows the last script actually seen.
        assertEquals(js, lastJs());
    }

    @Test
    public void alipayAnswersThroughMainLooper() throws Exception {
        gsk.goAlipay("order=1", "onAli");
        // The default status 6001 comes back to the page as code -1 with the failure text.
        waitForJs("javascript:onAli(-1, \"支付失败\")");
        // Status 9000 maps to code 0 with empty text; the finally block restores 6001, because the
        // status is static and would leak into later tests.
        PayTask.setResultStatus("9000");
        try {
            gsk.goAlipay("order=2", "onAli");
            waitForJs("javascript:onAli(0, \"\")");
        } finally {
            PayTask.setResultStatus("6001");
        }

        // Gives 16 while the SDK version is set and 2 once it is empty, checked on a freshly built
        // WebViewGsk. ExampleActivity sets the version again in onCreate, so this change does not
        // carry into later tests.
        assertEquals(16, gsk.hasAlipayClient());
        WebViewGsk.setGHomeSDKVersion("");
        assertEquals(2, gskOf(new WebViewGsk(host)).hasAlipayClient());
    }

    @Test
    public void weiXinPayCallsHostAndReportsResult() {
        // The static flag is reset first because it outlives each test instance.
        GskWebApi.isWxPayClicked = false;
        // With no WeChat app present the check gives 0, yet the pay call still sets the flag and
        // runs the host listener, which shows ExampleActivity's toast.
        assertEquals(0, gsk.hasWeiXinClient("wx123"));
        gsk.goWeiXinPay("{\"appid\":\"wx123\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"noncestr\":\"n\","
                + "\"timestamp\":\"1\",\"sign\":\"s\"}", "onWx");
        assertTrue(GskWebApi.isWxPayClicked);
        assertEquals("正在打开微信支付", ShadowToast.getTextOfLatestToast());

        // The handler is built directly and fed codes -2, -1 and 0. Each becomes onWx(code, text)
        // with texts[code + 2], so -2 picks index 0, the cancel text, and 0 picks the success
        // text.
        GskWebApi.wxHandler handler = new GskWebApi.wxHandler();
        String[] texts = {"支付已经取消", "支付失败", "支付成功"};
        for (int code = -2; code <= 0; code++) {
            handler.handleMessage(Message.obtain(null, code));
            assertEquals(String.format("javascript:onWx(%d, \"%s\")", code, texts[code + 2]), lastJs());
        }
    }

    @Test
    public void qqPayHandsOnlyCompleteRequests() {
        // Cleared first because the recorded request is static.
        OpenApiFactory.lastRequest = null;
        // Gives 0 because the factory's API supports nothing.
        assertEquals(0, gsk.hasQQClient("qq123"));
        // JSON without sig never reaches execApi, so lastRequest stays null.
        gsk.goQQpay("{\"token_id\":\"t\",\"appid\":\"qq123\",\"nonce\":\"n\",\"bargainorId\":\"b\"}", "onQQ");
        assertNull(OpenApiFactory.lastRequest);

        gsk.goQQpay("{\"token_id\":\"t\",\"appid\":\"qq123\",\"nonce\":\"n\",\"bargainorId\":\"b\",\"sig\":\"s\"}",
                "onQQ");
        PayApi request = OpenApiFactory.lastRequest;
        // Each JSON field lands in its request field: token_id in tokenId, appid in appId, and so
        // on.
        assertEquals("t|qq123|n|b|s", String.join("|", request.tokenId, request.appId, request.nonce,
                request.bargainorId, request.sig));
    }
}
