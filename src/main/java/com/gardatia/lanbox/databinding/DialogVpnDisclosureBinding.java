/*
 * Holds typed references to the disclosure dialog's progress bar and web view, which sit under a
 * FrameLayout root. Both inflate overloads lead to bind, which looks up each child by id and fails
 * immediately if either one is absent.
 */
package com.gardatia.lanbox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gardatia.lanbox.R;

/** View binding for the VPN disclosure dialog layout. */
public final class DialogVpnDisclosureBinding implements ViewBinding {
    private final FrameLayout rootView;

    public final ProgressBar vpnDisclosureLoading;
    public final WebView vpnDisclosureWeb;

    private DialogVpnDisclosureBinding(
        FrameLayout rootView,
        ProgressBar vpnDisclosureLoading,
        WebView vpnDisclosureWeb
    ) {
        this.rootView = rootView;
        this.vpnDisclosureLoading = vpnDisclosureLoading;
        this.vpnDisclosureWeb = vpnDisclosureWeb;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static DialogVpnDisclosureBinding inflate(LayoutInflater inflater) {
        // No parent is given, so the root is neither attached nor given layout params by one.
        return inflate(inflater, null, false);
    }

    public static DialogVpnDisclosureBinding inflate(
        LayoutInflater inflater,
        ViewGroup parent,
        boolean attachToParent
    ) {
        // Inflated unattached so the returned view is the layout's own root rather than the
        // parent; it is added to the parent by hand only when asked, and bind always receives that
        // root.
        View root = inflater.inflate(R.layout.dialog_vpn_disclosure, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Throws NullPointerException naming the resource of whichever required child is missing; the
     * root itself must be a FrameLayout, or the cast at the end fails.
     */
    public static DialogVpnDisclosureBinding bind(View rootView) {
        int id = R.id.vpn_disclosure_loading;
        ProgressBar vpnDisclosureLoading = ViewBindings.findChildViewById(rootView, id);
        if (vpnDisclosureLoading == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.vpn_disclosure_web;
        WebView vpnDisclosureWeb = ViewBindings.findChildViewById(rootView, id);
        if (vpnDisclosureWeb == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        return new DialogVpnDisclosureBinding((FrameLayout) rootView, vpnDisclosureLoading, vpnDisclosureWeb);
    }
}
