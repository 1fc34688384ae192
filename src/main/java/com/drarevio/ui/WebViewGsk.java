/*
 * A WebView that enables JavaScript, exposes a GskWebApi object to pages as "gsk", and routes
 * navigation through its own client wrappers. Clients that callers pass to setWebViewClient or
 * setWebChromeClient are handed to those wrappers, so this view's URL handling and loading dialog
 * stay in place. Each loadUrl call starts a delayed loading dialog, which is hidden when the page
 * finishes or the view is destroyed. initial reads the static SDK version and pay click listener,
 * so they must be set before construction.
 */
package com.drarevio.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.drarevio.R;
import com.drarevio.WxPayClickListener;
import com.drarevio.api.GskWebApi;

import java.util.HashMap;
import java.util.Map;

public class WebViewGsk extends WebView implements GskWebApi.IGskApiWebSupport {
  private static final String TAG = WebViewGsk.class.getSimpleName();
  /**
   * This flag and the next two are static, so they are shared by every instance.
   */
  private static boolean loadingEnable = true;
  private static WxPayClickListener wxClickListener;
  private static String mSdkVersion = "";
  private String wxReferer = "http://pay-referer.example";

  ViewClientDecorator webViewClient = null;
  ChromeClientDecorator webChromeClient = null;

  GskWebApi webApi;
  LoadingHandler loadingHandler;


  /**
   * Clears the static listener, cancels or dismisses the loading dialog, and calls GskWebApi's
   * static reset before the platform teardown.
   */
  @Override
  public void destroy() {
    wxClickListener = null;
    hideLoading();
    GskWebApi.destroyReset();
    super.destroy();
  }

  public WebViewGsk(Context context) {
    super(context);
    initial(context);
  }

  public WebViewGsk(Context context, AttributeSet attrs) {
    super(context, attrs);
    initial(context);
  }

  public WebViewGsk(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initial(context);
  }

  public static void setGHomeSDKVersion(String sdkVersion) {
    mSdkVersion = sdkVersion;
  }

  public static void setWxPayClickListener(WxPayClickListener wxPayClickListener) {
    wxClickListener = wxPayClickListener;
  }

  @Override
  public void loadUrl(String url) {
    super.loadUrl(url);
    showLoading();
  }

  public void setWxReferer(String wxReferer) {
    this.wxReferer = wxReferer;
  }

  public static void setLoadingEnable(boolean enable) {
    WebViewGsk.loadingEnable = enable;
  }

  /**
   * Forwards the client to the wrapper installed in initial instead of replacing it, so this
   * view's overrides keep running.
   */
  @Override
  public void setWebViewClient(WebViewClient client) {
    Log.d(TAG, "setWebViewClient");
    webViewClient.setWebViewClient(client);
  }

  @Override
  public void setWebChromeClient(WebChromeClient client) {
    Log.d(TAG, "setWebChromeClient");
    webChromeClient.setWebChromeClient(client);
  }

  /**
   * The page API gets the first chance to handle back, then the history is used; false means
   * neither applied, or webApi was never created in edit mode, and the caller should handle back
   * itself.
   */
  public boolean doBackKeyClick() {
    Log.d(TAG, "doBackKeyClick");
    if (webApi != null) {
      if (webApi.doBackKeyClick()) {
        return true;
      }

      if (this.canGoBack()) {
        this.goBack();
        return true;
      }
    }

    return false;
  }

  @SuppressLint("SetJavaScriptEnabled")
  protected void initial(final Context context) {
    if (isInEditMode()) {
      return;
    }
    getSettings().setJavaScriptEnabled(true);
    webApi = new GskWebApi((Activity) context, this, mSdkVersion, wxClickListener);
    this.addJavascriptInterface(webApi, "gsk");
    webViewClient = new ViewClientDecorator() {

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d(TAG, "shouldOverrideUrlLoading url: " + url);
        Uri uri = Uri.parse(url);
        /*
         * 上半段的解釋為判斷使用者是否有安裝支付寶
         * 如有安裝開啟App方式執行支付程序
         */
        try {
          if (url.contains("alipays://platformapi")) {

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            view.getContext().startActivity(intent);

            return true;
          }
        } catch (Exception e) {
          // Starting the intent fails when no app handles the link; a toast is shown and the URL
          // is still consumed, so the page does not try to load it.
          e.printStackTrace();
          Toast.makeText(context, "请确认是否安装支付宝", Toast.LENGTH_SHORT).show();
          return true;
        }
        /* 下半段的解釋為判斷使用者是否有安裝微信
         * 如有安裝開啟App方式執行支付程序
         */
        if ((url.startsWith("http:") || url.startsWith("https:")) && url.contains("wx.tenpay.com")) {
          // 加入 Referer
          Map<String, String> extraHeaders = new HashMap<String, String>();
          extraHeaders.put("Referer", wxReferer);
          view.loadUrl(url, extraHeaders);
          return true;
        } else if (url.startsWith("weixin://wap/pay")) {
          try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            view.getContext().startActivity(intent);
            return true;
          } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "请确认是否安装微信", Toast.LENGTH_SHORT).show();
            return true;
          }
        } else if ((url.startsWith("http:") || url.startsWith("https:"))) {
          view.loadUrl(url);
          return true;
        } else if (WebViewGsk.this.shouldOverrideUrlLoading(view, url)) {
          return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        Log.d(TAG, "onPageFinished");
        // Hides the loading dialog before delegating, so the dialog is dismissed even if the
        // wrapped client does something else.
        hideLoading();
        super.onPageFinished(view, url);
      }
    };

    webChromeClient = new ChromeClientDecorator() {

      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        Log.d(TAG, "onProgressChanged");
        super.onProgressChanged(view, newProgress);
      }
    };

    super.setWebViewClient(webViewClient);
    super.setWebChromeClient(webChromeClient);
  }

  /**
   * Calls super.loadUrl to bypass this class's loadUrl override, so running script does not start
   * the loading dialog.
   */
  @Override
  public void executeJs(String js) {
    super.loadUrl(js);
  }

  protected boolean shouldOverrideUrlLoading(WebView view, String url) {
    // Returns false for non-network URLs, leaving them to the default handling.
    if (!URLUtil.isNetworkUrl(url)) {
      return false;
    }
    super.loadUrl(url);
    return true;
  }

  protected void showLoading() {
    Log.d(TAG, "showLoading");
    // Returns early when loading is disabled or a handler already exists, so repeated loads share
    // one pending dialog until hideLoading runs.
    if (!loadingEnable) {
      return;
    } else if (loadingHandler != null) {
      return;
    }

    loadingHandler = new LoadingHandler(this);
    loadingHandler.showLoading();
  }

  protected void hideLoading() {
    Log.d(TAG, "hideLoading");
    if (loadingHandler != null) {
      loadingHandler.hideLoading();
      loadingHandler = null;
    }
  }

  /**
   * Posts the dialog with a 200 ms delay; if hideLoading runs first, the pending callback is
   * removed and no dialog appears, so fast page loads never flash it.
   */
  static class LoadingHandler extends Handler {
    WebViewGsk webView;

    public LoadingHandler(WebViewGsk webView) {
      this.webView = webView;
    }

    Runnable callback;
    ProgressDialog progressDialog;

    public void showLoading() {
      Log.e(TAG, "showLoading");
      postDelayed(callback = new Runnable() {
        @Override
        public void run() {

          if (progressDialog == null) {
            progressDialog = new ProgressDialog(webView.getContext());
          }
          progressDialog.show();
          progressDialog.setContentView(R.layout.youyun_web_view_loading);
          ImageView imageView = progressDialog.findViewById(R.id.img_icon);
          imageView.setBackgroundResource(R.drawable.youyun_loading_icon);
          final AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
          // Starting the animation is posted to the image view so it runs after the view is
          // attached to the dialog's window.
          imageView.post(new Runnable() {
            public void run() {
              animationDrawable.start();
            }
          });
        }
      }, 200);
    }

    public void hideLoading() {
      Log.e(TAG, "hideLoading");
      // Removes a show that has not run yet, and dismisses the dialog if it was already created.
      removeCallbacks(callback);
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
    }
  }
}
