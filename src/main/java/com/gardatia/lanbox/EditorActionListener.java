package com.gardatia.lanbox;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * kind 0 and 1: submit registration (RegisterActivity) | other: submit login (LoginActivity).
 */
public final class EditorActionListener implements TextView.OnEditorActionListener {
    /**
     * kind 0 and 1 behave the same. Any other value treats target as a LoginActivity.
     */
    public final int kind;
    public final androidx.appcompat.app.AppCompatActivity target;

    public EditorActionListener(androidx.appcompat.app.AppCompatActivity target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        androidx.appcompat.app.AppCompatActivity targetInst = this.target;
        int k = this.kind;
        boolean res = false;
        if (k == 0) {
            int i = RegisterActivity.REQUEST_CODE;
            // The cast must match kind, because a target of the wrong activity type throws
            // ClassCastException.
            RegisterActivity registerActivity = (RegisterActivity) targetInst;
            // 6 is IME_ACTION_DONE. Returning true consumes the action, while other actions return
            // false and keep the default handling.
            if (actionId == 6) {
                registerActivity.submit();
                res = true;
            }
            return res;
        }
        if (k == 1) {
            int i2 = RegisterActivity.REQUEST_CODE;
            RegisterActivity registerActivity = (RegisterActivity) targetInst;
            if (actionId == 6) {
                registerActivity.submit();
                res = true;
            }
            return res;
        }
        int i3 = LoginActivity.REQUEST_CODE;
        LoginActivity loginActivity = (LoginActivity) targetInst;
        // Only Done submits the login, so other IME actions fall through unconsumed.
        if (actionId == 6) {
            loginActivity.attemptLogin();
            res = true;
        }
        return res;
    }
}
