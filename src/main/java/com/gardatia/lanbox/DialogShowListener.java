package com.gardatia.lanbox;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Wires the dialog's button once the dialog has been shown.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {

    public final AppUpdateController controller;
    public final String tag;

    public DialogShowListener(AppUpdateController controller, String tag) {
        this.controller = controller;
        this.tag = tag;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        AppUpdateController c = controller;
        AlertDialog dialog = c.dialog;
        // setOnClickListener replaces any earlier listener, so repeated shows do not stack
        // handlers. The tag goes to ClickActionListener action 2.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ClickActionListener(2, c, tag));
    }
}
