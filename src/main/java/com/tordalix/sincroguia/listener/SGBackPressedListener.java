/*
 * The title and message are fixed when the listener is built. Each doBack call builds and shows a
 * new dialog that can be cancelled. Cancelling it or dismissing it leaves the fragment back stack
 * as it is.
 */
package com.tordalix.sincroguia.listener;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.tordalix.sincroguia.R;

/**
 * Asks before leaving, with the same dialog as the header's back button, and pops the back stack
 * on accept.
 */
public class SGBackPressedListener implements SGOnBackPressedListener {

    private FragmentActivity activity;
    private String title;
    private String message;

    public SGBackPressedListener(FragmentActivity activity, String title, String message) {
        this.activity = activity;
        this.title = title;
        this.message = message;
    }

    @Override
    public void doBack() {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(true)
                .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).setPositiveButton(R.string.action_accept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // popBackStack is asynchronous: the pop is queued and happens when the
                        // fragment manager next runs its pending transactions, so the dialog
                        // closes first.
                        activity.getSupportFragmentManager().popBackStack();
                        dialog.cancel();
                    }
                }).create().show();
    }
}
