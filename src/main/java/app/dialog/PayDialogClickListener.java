/*
 * Links the pay dialog's button to a permission request. The click builds a PayPermissionListener
 * for the companion pay app's download address and asks the pay screen for the listed permissions,
 * so the download starts from that listener's answer.
 */
package app.dialog;

import app.core.permission.PermissionActivity;
import app.model.AppConfig;

import android.content.DialogInterface;

import com.ay.sdk.pay.view.XQBControlActivity;

/**
 * Dialog button that downloads the pay app after requesting the permissions listed in
 * PermissionActivity.permissions.
 */
public class PayDialogClickListener implements DialogInterface.OnClickListener {
    public final XQBControlActivity activity;
    public final AppConfig.CompanionApp payApp;

    /**
     * Neither dialog nor which is read, so any button wired to this listener starts the same
     * request.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // PayPermissionListener downloads the pay app's url.
        PayPermissionListener cb = new PayPermissionListener(activity, payApp.url);
        // Request code 1. PayPermissionListener starts the download with the permission outcome.
        activity.requestAccess(cb, 1, PermissionActivity.permissions);
    }

    public PayDialogClickListener(XQBControlActivity activity, AppConfig.CompanionApp payApp) {
        this.activity = activity;
        this.payApp = payApp;
    }
}
