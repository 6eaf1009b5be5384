package app.login.web;

import android.text.TextUtils;
import android.widget.Toast;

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
     * Errors are shown only as a short toast, as the SDK sign-in shows its cancel, and the page
     * is not told.
     */
    public void onFbTokenResultError(String errorMsg) {
        Toast.makeText(webHost.activity, errorMsg, Toast.LENGTH_SHORT).show();
    }
}
