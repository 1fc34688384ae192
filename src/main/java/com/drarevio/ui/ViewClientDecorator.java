/*
 * Forwards URL-loading decisions and page-finished events to the WebViewClient set last, or uses
 * WebViewClient's own behavior when none is set; other callbacks are not forwarded.
 */
package com.drarevio.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ViewClientDecorator extends WebViewClient {
  private WebViewClient webViewClient;

  public void setWebViewClient(WebViewClient webViewClient) {
    this.webViewClient = webViewClient;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    if (webViewClient != null) {
      // The inner client's answer is returned as it is, so that client alone decides whether the
      // view handles the URL.
      return webViewClient.shouldOverrideUrlLoading(view, url);
    }
    return super.shouldOverrideUrlLoading(view, url);
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    if (webViewClient != null) {
      webViewClient.onPageFinished(view, url);
    } else {
      super.onPageFinished(view, url);
    }
  }
}
