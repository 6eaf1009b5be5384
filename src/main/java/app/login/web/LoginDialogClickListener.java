package app.login.web;

import android.content.DialogInterface;

import com.ay.sdk.login.view.LoginWebViewActivity;

import app.core.permission.PermissionActivity;
import app.model.OrderInfo.TokenInfo;

public class LoginDialogClickListener implements DialogInterface.OnClickListener {
    public final LoginWebViewActivity activity;
    public final TokenInfo loginInfo;


    public LoginDialogClickListener(LoginWebViewActivity activity, TokenInfo loginInfo) {
        this.activity = activity;
        this.loginInfo = loginInfo;
    }

    /**
     * Any button asks for storage access with request code 1. The token's gameExtra is then used
     * as the download URL.
     */
    public void onClick(DialogInterface dialog, int which) {
        activity.requestAccess(new LoginPermissionListener(activity, this.loginInfo.gameExtra), 1, PermissionActivity.permissions);
    }
}
