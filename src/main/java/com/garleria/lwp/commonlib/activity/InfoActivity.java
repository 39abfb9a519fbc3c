/*
 * Shows either a block of text or a web page in one screen, chosen by the "type" extra set through
 * start. A type of 2 loads the content as a URL into the WebView and hides the text layout. Any
 * other value, including the default of 1 when the extra is missing, puts the content into the
 * TextView and hides the WebView. The WebViewClient only logs page events and otherwise keeps the
 * default WebView behaviour.
 */
package com.garleria.lwp.commonlib.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garleria.dreamutils.base.BaseActivity;
import com.garleria.dreamutils.base.BaseApplication;
import com.garleria.lwp.commonlib.R;

public class InfoActivity extends BaseActivity {

  private WebView webView;
  private TextView textView;
  private View textLayout;

  /**
   * Builds the intent from the application context rather than an Activity, so
   * FLAG_ACTIVITY_NEW_TASK is needed for the system to accept the start. The type and content
   * extras are read back in onCreate.
   */
  public static void start (int type, String content) {
    Intent intent = new Intent(BaseApplication.getInstance(), InfoActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("type", type);
    intent.putExtra("content", content);
    BaseApplication.getInstance().startActivity(intent);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_info);
    Intent intent = getIntent();
    webView = (WebView) findViewById(R.id.webview);
    textLayout = findViewById(R.id.layout_text);
    textView = (TextView) findViewById(R.id.text);
    String content = intent.getStringExtra("content");
    // Only 2 selects the web page. A caller passing 1, 3 or no extra at all gets the text view,
    // with content shown as plain text.
    int type = intent.getIntExtra("type", 1);
    if (type == 2) {
      showWebPage(content);
      textLayout.setVisibility(View.GONE);
      webView.setVisibility(View.VISIBLE);
    } else {
      showText(content);
      webView.setVisibility(View.GONE);
      textLayout.setVisibility(View.VISIBLE);
    }
  }

  private void showText(String content) {
    textView.setText(content);
  }

  private void showWebPage(String url) {
    webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    // Each override calls super first, or returns super's result, so loading and redirects behave
    // as they would without this client; the overrides add only logging.
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Log.e("InfoActivity", "onPageStarted.......");
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Log.e("InfoActivity", "shouldOverrideUrlLoading.......");
        return super.shouldOverrideUrlLoading(view, request);
      }

      @Override
      public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        Log.e("InfoActivity", "onLoadResource....... url : " + url);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Log.e("InfoActivity", "onPageFinished....... url : " + url);
      }

      @Override
      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The super call keeps WebViewClient's default handling of the SSL error, which cancels
        // the load; this line only adds a log.
        super.onReceivedSslError(view, handler, error);
        Log.e("InfoActivity", "ReceiveHTTPError.......");
      }

      @Override public void onReceivedHttpError(WebView view, WebResourceRequest request,
          WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // getStatusCode is read only on Android M and above, so older devices get no log line at
        // all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          Log.e("InfoActivity", "ReceiveHTTPError......." + errorResponse.getStatusCode());
        }
      }
    });
    webView.loadUrl(url);
  }
}
