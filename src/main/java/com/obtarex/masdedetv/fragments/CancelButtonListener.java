/*
 * Handles the dialog's Cancelar button by cancelling the dialog, which fires its cancel listener
 * and so stops the search task.
 */
package com.obtarex.masdedetv.fragments;

import android.content.DialogInterface;

class CancelButtonListener implements DialogInterface.OnClickListener {
    final LinkSearchTask task;

    CancelButtonListener(LinkSearchTask linkSearchTask) {
        this.task = linkSearchTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        this.task.progressDialog.cancel();
    }
}
