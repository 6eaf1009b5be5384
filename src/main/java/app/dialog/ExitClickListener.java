/*
 * Dialog button handler that marks the shared order status in AYSDK as ended and then finishes the
 * given pay activity, whichever button was pressed.
 */
package app.dialog;

import android.content.DialogInterface;

import com.ay.sdk.api.AYSDK;
import com.ay.sdk.pay.view.XQBControlActivity;

public class ExitClickListener implements DialogInterface.OnClickListener {
    public final XQBControlActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AYSDK.ORDER_STATUS = AYSDK.ORDER_END;
        activity.finish();
    }

    public ExitClickListener(XQBControlActivity activity) {
        this.activity = activity;
    }
}
