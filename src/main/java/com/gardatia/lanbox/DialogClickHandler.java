/*
 * Handles clicks from three kinds of dialog, chosen by kind. Kind 0 stops the LAN proxy service if
 * it is running or starting, deletes the saved token and opens login. Kind 1 opens this app's
 * notification settings through the activity's settings launcher. Any other kind saves the picked
 * language and applies it as the app locale. Kinds 0 and 1 cast owner to MainActivity, so they
 * fail with any other activity.
 */
package com.gardatia.lanbox;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final int kind;
    public final AppCompatActivity owner;

    public DialogClickHandler(AppCompatActivity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
        MainActivity activity = (MainActivity) owner;
        // A stop intent is sent only while the proxy is active or still starting.
        if (activity.lanActive || activity.lanStarting) {
            Intent stopIntent = new Intent(activity, LanProxyService.class);
            stopIntent.setAction("com.gardatia.lanbox.LAN_PROXY_STOP");
            activity.startService(stopIntent);
        }
        // apply() writes asynchronously, so openLogin runs without waiting for the token
        // removal.
        activity.getSharedPreferences("lanbox_secure", android.content.Context.MODE_PRIVATE)
                .edit()
                .remove("token")
                .apply();
        activity.openLogin();
        break;
            case 1:
        MainActivity mainActivity = (MainActivity) owner;
        Intent intent;
        // Android 8.0 and later have a per-app notification settings screen; older versions fall
        // back to the app details page, found through a package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", mainActivity.getPackageName());
        } else {
            intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                    Uri.parse("package:" + mainActivity.getPackageName()));
        }
        mainActivity.settingsLauncher.launch(intent, null);
        break;
            default:
        // which indexes AppUtils.LANGUAGE_CODES, so the dialog items must keep the same order.
        owner.getSharedPreferences("lanbox", android.content.Context.MODE_PRIVATE)
                .edit()
                .putString("language", AppUtils.LANGUAGE_CODES[which])
                .apply();
        // The dialog is dismissed before the locale switch, which can recreate the activity.
        dialog.dismiss();
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(AppUtils.LANGUAGE_CODES[which]));
        break;
        }
    }
}
