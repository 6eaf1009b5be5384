/*
 * WebView client for the login page that keeps the WebView hidden until a real page finishes
 * loading. The other callbacks defer to the default handling, and load errors are also logged.
 */
package app.login.web;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ay.sdk.login.view.LoginWebViewActivity;

public class LoginWebViewClient extends WebViewClient {
    public final LoginWebViewActivity activity;

    public LoginWebViewClient(LoginWebViewActivity activity) {
        this.activity = activity;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    public void onPageFinished(WebView view, String url) {
        // When about:blank finishes, the view is not revealed, so the blank page is never shown.
        // Nothing here hides the view again once it is visible.
        if (!url.equals("about:blank"))
            activity.webView.setVisibility(View.VISIBLE);
        super.onPageFinished(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onReceivedError(WebView webview, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(webview, request, error);
        // getDescription exists only from API 23, which is why the log is guarded by this version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.e("LoginWebViewActivity", "onReceivedError:" + error.getDescription());
        }

    }
}
