/*
 * Sets the static SDK version and the WeChat-pay listener before building the WebViewGsk, so both
 * are in place when the view is created; it then loads the Intent's URL.
 */
package com.drarevio.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.drarevio.WxPayClickListener;
import com.drarevio.ui.WebViewGsk;

/**
 * A host app's part: shows the page named by the Intent's data in a WebViewGsk.
 */
public class ExampleActivity extends Activity {
  private WebViewGsk webView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WebViewGsk.setGHomeSDKVersion("1.0.0");
    WebViewGsk.setWxPayClickListener(new WxPayClickListener() {
      @Override
      public void onPayClick() {
        Toast.makeText(ExampleActivity.this, "正在打开微信支付", Toast.LENGTH_SHORT).show();
      }
    });
    webView = new WebViewGsk(this);
    setContentView(webView);
    webView.loadUrl(getIntent().getDataString());
  }

  @Override
  public void onBackPressed() {
    // doBackKeyClick returns false when the page neither listens for the back key nor has history
    // to go back to; only then does the activity close.
    if (!webView.doBackKeyClick()) {
      super.onBackPressed();
    }
  }

  @Override
  protected void onDestroy() {
    // The web view is destroyed first; the tests show that this also stops a loading dialog that
    // has not yet appeared.
    webView.destroy();
    super.onDestroy();
  }

  public WebViewGsk getWebView() {
    return webView;
  }
}
