/*
 * Copies an invite code to the clipboard as plain text, confirms with a short snackbar, and then
 * closes the popup that offered it.
 */
package com.gardatia.lanbox;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.google.android.material.snackbar.Snackbar;

public final class InviteCodeCopyListener implements View.OnClickListener {

    public final MainActivity activity;
    public final String inviteCode;
    public final PopupWindow popup;

    public InviteCodeCopyListener(MainActivity activity, String inviteCode, PopupWindow popup) {
        this.activity = activity;
        this.inviteCode = inviteCode;
        this.popup = popup;
    }

    @Override
    public void onClick(android.view.View view) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The localized invite_code_label string is only the clip's label; the clip content is the
        // raw code.
        clipboard.setPrimaryClip(ClipData.newPlainText(activity.getString(R.string.invite_code_label), inviteCode));
        AppUtils.showSnackbar(activity, activity.getString(R.string.invite_code_copied), Snackbar.LENGTH_SHORT);
        popup.dismiss();
    }
}
