package app.login.web;

import android.content.DialogInterface;

import com.ay.sdk.login.view.LoginWebViewActivity;

import app.core.permission.PermissionActivity;
import app.model.AppConfig.CompanionApp;

public class LoginDialogClickListener implements DialogInterface.OnClickListener {
    public final LoginWebViewActivity activity;
    public final CompanionApp loginApp;


    public LoginDialogClickListener(LoginWebViewActivity activity, CompanionApp loginApp) {
        this.activity = activity;
        this.loginApp = loginApp;
    }

    /**
     * Any button asks for storage access with request code 1. The login app's url is then
     * downloaded.
     */
    public void onClick(DialogInterface dialog, int which) {
        activity.requestAccess(new LoginPermissionListener(activity, this.loginApp.url), 1, PermissionActivity.permissions);
    }
}
