/*
 * Once the permission answer arrives, shows the progress dialog and has AppConfigLoader download
 * the stored url, telling it whether access was granted.
 */
package app.login.web;

import com.ay.sdk.login.view.LoginWebViewActivity;

import app.billing.AppConfigLoader;
import app.core.permission.PermissionActivity;

public class LoginPermissionListener implements PermissionActivity.PermissionCallback {
    public final LoginWebViewActivity activity;
    public final String url;

    public LoginPermissionListener(LoginWebViewActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    public void onPermissionResult(int requestCode, int permissionResult) {
        this.activity.showProgress();
        LoginWebViewActivity activity = this.activity;
        // Result code 0 means granted; the download runs on both outcomes and only this flag
        // differs.
        boolean isGranted = permissionResult == 0;
        String url = this.url;
        AppConfigLoader loader = new AppConfigLoader(activity);
        loader.downloadFile(activity, isGranted, url);
    }
}
