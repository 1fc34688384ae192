package com.drarevio.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class ChromeClientDecorator extends WebChromeClient {
  private WebChromeClient mWebChromeClient;

  public void setmWebChromeClient(WebChromeClient webChromeClient) {
    this.mWebChromeClient = webChromeClient;
  }

  @Override
  public void onProgressChanged(WebView view, int newProgress) {
    if (mWebChromeClient != null) {
      mWebChromeClient.onProgressChanged(view, newProgress);
    } else {
      super.onProgressChanged(view, newProgress);
    }
  }
}
