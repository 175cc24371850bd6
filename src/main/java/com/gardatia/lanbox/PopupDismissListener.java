/*
 * Clears the activity's node-menu window and list references when the popup closes, so that later
 * null checks see no open menu.
 */
package com.gardatia.lanbox;

import android.widget.PopupWindow;

public final class PopupDismissListener implements PopupWindow.OnDismissListener {

    public final MainActivity activity;

    public PopupDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        activity.nodeMenuWindow = null;
        activity.nodeMenuList = null;
    }
}
