package com.gardatia.lanbox;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Wires the dialog's button once the dialog has been shown.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {

    public final AppUpdateController controller;
    public final String url;

    public DialogShowListener(AppUpdateController controller, String url) {
        this.controller = controller;
        this.url = url;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        AlertDialog dialog = controller.dialog;
        // setOnClickListener replaces any earlier listener, so repeated shows do not stack
        // handlers. The update URL goes to ClickActionListener action 2.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ClickActionListener(2, controller, url));
    }
}
