package app.dialog;

import app.core.permission.PermissionActivity;
import app.model.AppConfig;

import android.content.DialogInterface;

import com.ay.sdk.pay.view.XQBControlActivity;

/**
 * Dialog button that starts the purchase of one product after requesting the permissions listed in
 * PermissionActivity.permissions.
 */
public class OrderClickListener implements DialogInterface.OnClickListener {
    public final XQBControlActivity activity;
    public final AppConfig.PayApp payApp;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        XQBControlActivity activity = OrderClickListener.this.activity;
        // PayCallback downloads the pay app's url.
        PayCallback cb = new PayCallback(activity, payApp.url);
        // Request code 1. PayCallback continues the purchase with the permission outcome.
        activity.requestAccess(cb, 1, PermissionActivity.permissions);
    }

    public OrderClickListener(XQBControlActivity activity, AppConfig.PayApp payApp) {
        this.activity = activity;
        this.payApp = payApp;
    }
}
