package app.dialog;

import app.core.permission.PermissionActivity;

import com.ay.sdk.pay.view.XQBControlActivity;

/**
 * Continues a purchase once the permission request returns.
 */
public class PayCallback implements PermissionActivity.PermissionCallback {
    public final XQBControlActivity activity;
    public final String orderNo;

    @Override
    public void onPermissionResult(int i, int granted) {
        XQBControlActivity activity = this.activity;
        activity.showProgress();
        // A granted value of 0 counts as success and any other value is passed on as false. The
        // progress indicator is shown first so it covers the download.
        activity.orderPresenter.downloadFile(activity, granted == 0, orderNo);
    }

    public PayCallback(XQBControlActivity activity, String orderNo) {
        this.activity = activity;
        this.orderNo = orderNo;
    }
}
