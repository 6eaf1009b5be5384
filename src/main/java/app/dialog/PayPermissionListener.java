/*
 * Receives the permission answer for the pay app download and hands it, with the pay screen and
 * the stored address, to that screen's order presenter.
 */
package app.dialog;

import app.core.permission.PermissionActivity;

import com.ay.sdk.pay.view.XQBControlActivity;

/**
 * Downloads the pay app once the permission request returns.
 */
public class PayPermissionListener implements PermissionActivity.PermissionCallback {
    public final XQBControlActivity activity;
    public final String url;

    /**
     * The request code i is not read, so the same download follows whatever request this callback
     * was registered for.
     */
    @Override
    public void onPermissionResult(int i, int granted) {
        activity.showProgress();
        // A granted value of 0 counts as success and any other value is passed on as false. The
        // progress indicator is shown first so it covers the download.
        activity.orderPresenter.downloadFile(activity, granted == 0, url);
    }

    public PayPermissionListener(XQBControlActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }
}
