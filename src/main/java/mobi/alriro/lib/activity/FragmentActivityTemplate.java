/*
 * The dialog is built on the first show and reused after that. Show and dismiss each check its
 * state first, so repeated or unmatched calls do nothing.
 */
package mobi.alriro.lib.activity;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;

/**
 * Base activity with a modal progress dialog that blocks the screen while work runs.
 */
public class FragmentActivityTemplate extends FragmentActivity {
    private ProgressDialog processDialog;

    public void showProcessDialog() {
        if (processDialog == null) {
            processDialog = new ProgressDialog(this);
            processDialog.setCancelable(false);
        }
        // Skips showing while the activity is finishing, so no dialog opens over an activity that
        // is closing.
        if (!processDialog.isShowing() && !isFinishing()) {
            processDialog.show();
        }
    }

    public void dismissProcessDialog() {
        if (processDialog != null && processDialog.isShowing()) {
            processDialog.dismiss();
        }
    }
}
