/*
 * Tests WebViewGsk's loading dialog, link routing, client forwarding and back key. Each test uses
 * a fresh ExampleActivity that has already started loading a sample page. Time is advanced by
 * idling the main looper, dialogs are found through ShadowDialog, and page loads and headers are
 * read through the web view's shadow. The @After hook turns loading back on, because the switch is
 * static and would otherwise carry into the next test.
 */
package com.drarevio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarevio.R;
import com.drarevio.api.GskWebApi;
import com.drarevio.example.ExampleActivity;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WebViewGskTest {
  ExampleActivity host = Robolectric.buildActivity(ExampleActivity.class,
      new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/"))).setup().get();
  WebViewGsk webView = host.getWebView();

  @After
  public void enableLoading() {
    WebViewGsk.setLoadingEnable(true);
  }

  @Test
  public void loadingShowsAfterDelayAndHidesWhenPageFinishes() {
    // No dialog appears right after the load starts; after 200 ms of looper time it is showing,
    // with its icon.
    assertEquals(null, ShadowDialog.getLatestDialog());
    ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertNotNull(dialog.findViewById(R.id.img_icon));

    // Calling the client's onPageFinished directly is enough to dismiss the dialog.
    shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://example.org/");
    assertFalse(dialog.isShowing());
    assertTrue(shadowOf(dialog).hasBeenDismissed());

    ((GskWebApi) shadowOf(webView).getJavascriptInterface("gsk")).setLoadingEnable(false);
    // With loading turned off through gsk, a new load shows no dialog, so the latest dialog is
    // still the dismissed one.
    webView.loadUrl("https://example.org/next");
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void destroyBeforeLoadingShowsLeavesNoDialog() {
    // Destroying the view before the delay passes leaves no dialog, so destroy also cancels the
    // pending show.
    webView.destroy();
    ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    assertEquals(null, ShadowDialog.getLatestDialog());
  }

  @Test
  public void installedClientRoutesLinks() {
    WebViewClient client = shadowOf(webView).getWebViewClient();
    // alipays and weixin links open as ACTION_VIEW intents, and the client reports them as
    // handled.
    for (String url : Arrays.asList("alipays://platformapi/startApp?appId=1", "weixin://wap/pay?prepayid=2")) {
      assertTrue(client.shouldOverrideUrlLoading(webView, url));
      Intent intent = shadowOf(host).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, intent.getAction());
      assertEquals(url, intent.getDataString());
    }

    // A tenpay checkmweb link is loaded inside the view, with the Referer header given to
    // setWxReferer.
    webView.setWxReferer("https://shop.example/");
    String tenpay = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=3";
    assertTrue(client.shouldOverrideUrlLoading(webView, tenpay));
    assertEquals(tenpay, shadowOf(webView).getLastLoadedUrl());
    assertEquals("https://shop.example/", shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));

    String other = "https://example.org/other";
    // Other https links load in the same view and are reported handled; a tel link is reported
    // unhandled, loads nothing and starts no activity.
    assertTrue(client.shouldOverrideUrlLoading(webView, other));
    assertEquals(other, shadowOf(webView).getLastLoadedUrl());
    assertFalse(client.shouldOverrideUrlLoading(webView, "tel:10086"));
    assertEquals(other, shadowOf(webView).getLastLoadedUrl());
    assertEquals(null, shadowOf(host).getNextStartedActivity());
  }

  @Test
  public void hostClientsReceiveCallbacksAndLoadingStillHides() {
    final List<String> calls = new ArrayList<>();
    // Host clients set through the view's own setters still receive the callbacks.
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        calls.add("finished " + url);
      }
    });
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        calls.add("progress " + newProgress);
      }
    });
    // Lets the loading dialog appear before the callbacks fire.
    ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

    shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
    shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://example.org/");
    // Both host callbacks arrive in order and the dialog is still dismissed, so a host client does
    // not take over the dismissal.
    assertEquals(Arrays.asList("progress 100", "finished https://example.org/"), calls);
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void backKeyGoesToPageListenerThenHistory() {
    // With no history and no page listener, the view returns false, which lets the activity close.
    assertFalse(webView.doBackKeyClick());
    shadowOf(webView).pushEntryToHistory("https://example.org/");
    shadowOf(webView).pushEntryToHistory("https://example.org/second");
    // With two history entries, the key goes back one page.
    assertTrue(webView.doBackKeyClick());
    assertEquals(1, shadowOf(webView).getGoBackInvocations());

    ((GskWebApi) shadowOf(webView).getJavascriptInterface("gsk")).listenBackKeyClick("onBack");
    // Once the page listens, the key calls onBack() in the page instead of going back, and the
    // activity stays open.
    host.onBackPressed();
    assertEquals("javascript:onBack()", shadowOf(webView).getLastLoadedUrl());
    assertEquals(1, shadowOf(webView).getGoBackInvocations());
    assertFalse(host.isFinishing());
  }
}
