/*
 * Forwards progress changes to the WebChromeClient set last, or falls back to the default handling
 * when none is set. Only onProgressChanged is forwarded; every other callback gets
 * WebChromeClient's default behavior.
 */
package com.drarevio.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class ChromeClientDecorator extends WebChromeClient {
  private WebChromeClient webChromeClient;

  public void setWebChromeClient(WebChromeClient webChromeClient) {
    this.webChromeClient = webChromeClient;
  }

  @Override
  public void onProgressChanged(WebView view, int newProgress) {
    if (webChromeClient != null) {
      webChromeClient.onProgressChanged(view, newProgress);
    } else {
      super.onProgressChanged(view, newProgress);
    }
  }
}
