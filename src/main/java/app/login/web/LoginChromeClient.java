/*
 * Chrome client for the login WebView whose overrides only defer to the default behaviour; the
 * activity passed to the constructor is not kept.
 */
package app.login.web;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ay.sdk.login.view.LoginWebViewActivity;

public class LoginChromeClient extends WebChromeClient {
    public LoginChromeClient(LoginWebViewActivity activity) {
    }

    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
    }
}
