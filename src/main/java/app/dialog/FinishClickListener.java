package app.dialog;

import android.content.DialogInterface;

/**
 * Dialog button handler that finishes the activity held by the given ExitClickListener, whichever
 * button was pressed.
 */
public class FinishClickListener implements DialogInterface.OnClickListener {
    public final ExitClickListener owner;

    public FinishClickListener(ExitClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.finish();
    }
}
