package app.dialog;

import android.content.DialogInterface;

import com.ay.sdk.pay.view.XQBControlActivity.ExitListener;

/**
 * Dialog button handler that finishes the activity held by the given ExitListener, whichever
 * button was pressed.
 */
public class FinishClickListener implements DialogInterface.OnClickListener {
    public final ExitListener owner;

    public FinishClickListener(ExitListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.finish();
    }
}
