/*
 * Routes the keyboard's Done action from a text field to the form that owns it. Kinds 0 and 1 cast
 * the target to RegisterActivity and call submit(), and any other kind casts it to LoginActivity
 * and calls attemptLogin().
 */
package com.gardatia.lanbox;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * kind 0 and 1: submit registration (RegisterActivity) | other: submit login (LoginActivity).
 */
public final class EditorActionListener implements TextView.OnEditorActionListener {
    /**
     * Fixed at construction, kind also decides which activity type target must be, because the
     * cast below fails if they do not match.
     */
    public final int kind;
    public final androidx.appcompat.app.AppCompatActivity target;

    public EditorActionListener(androidx.appcompat.app.AppCompatActivity target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        boolean res = false;
        if (kind == 0) {
            RegisterActivity registerActivity = (RegisterActivity) target;
            // Returning true consumes the action, while other actions return
            // false and keep the default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                registerActivity.submit();
                res = true;
            }
            return res;
        }
        if (kind == 1) {
            RegisterActivity registerActivity = (RegisterActivity) target;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                registerActivity.submit();
                res = true;
            }
            return res;
        }
        // Reached for every kind other than 0 and 1.
        LoginActivity loginActivity = (LoginActivity) target;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            loginActivity.attemptLogin();
            res = true;
        }
        return res;
    }
}
