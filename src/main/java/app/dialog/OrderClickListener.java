package app.dialog;

import app.core.permission.PermissionActivity;
import app.model.OrderInfo;

import android.content.DialogInterface;

import com.ay.sdk.pay.view.XQBControlActivity;

/**
 * Dialog button that starts the purchase of one product after requesting the permissions listed in
 * PermissionActivity.permissions.
 */
public class OrderClickListener implements DialogInterface.OnClickListener {
    public final XQBControlActivity activity;
    public final OrderInfo.ProductInfo info;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        XQBControlActivity activity = OrderClickListener.this.activity;
        // The product's productCurrency is the value PayCallback receives as orderNo.
        PayCallback cb = new PayCallback(activity, info.productCurrency);
        // Request code 1. PayCallback continues the purchase with the permission outcome.
        activity.requestAccess(cb, 1, PermissionActivity.permissions);
    }

    public OrderClickListener(XQBControlActivity activity, OrderInfo.ProductInfo info) {
        this.activity = activity;
        this.info = info;
    }
}
