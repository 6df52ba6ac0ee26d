/*
 * Cancels the link search task, interrupting its background thread, when the task's progress
 * dialog is cancelled.
 */
package com.obtarex.masdedetv.fragments;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {
    final LinkSearchTask task;

    CancelListener(LinkSearchTask linkSearchTask) {
        this.task = linkSearchTask;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.task.cancel(true);
    }
}
