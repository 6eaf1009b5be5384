package app.login.web;

import android.text.TextUtils;

import com.ay.sdk.listener.HLFacebookLoginListenerManager;
import com.ay.sdk.login.view.LoginWebViewActivity;

import app.model.AccountInfo;

public class FbTokenListener implements HLFacebookLoginListenerManager.HLFacebookLoginListener {
    public final LoginWebViewActivity.JsBridge webHost;

    public FbTokenListener(LoginWebViewActivity.JsBridge webHost) {
        this.webHost = webHost;
    }

    public void onFbTokenResult(AccountInfo accountInfo) {
        // Backslashes are escaped before quotes so the value stays inside the single-quoted
        // JavaScript string. An empty value is sent as "user".
        webHost.activity.webView.loadUrl("javascript:getParamsForAndroid('" + accountInfo.key + "','" + (TextUtils.isEmpty(accountInfo.value) ? "user" : accountInfo.value.replace("\\", "\\\\").replace("'", "\\'")) + "')");
    }

    /**
     * Errors are ignored, so the page gets nothing.
     */
    public void onFbTokenResultError(String errorMsg) {
    }
}
