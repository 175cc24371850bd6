/*
 * Builds and shows the consent form for the AdManager's activity, and handles a failed consent
 * update. The no-argument callback assembles the form from the consent SDK's component graph. It
 * gives the same AdConsentHandler to both the show request and the failure object, so both
 * outcomes end in that handler. The error callback logs the message and then either initialises
 * ads or shows a reward error, chosen by consentInfo.a().
 */
package com.gardatia.lanbox;

import android.util.Log;

import com.google.android.gms.internal.consent_sdk.b3_2;
import com.google.android.gms.internal.consent_sdk.b6_2;
import com.google.android.gms.internal.consent_sdk.e7_2;

import j.s3_2;

import java.util.Queue;

public final class ConsentFormLoader implements z6.c_2, z6.b_2 {

    public final AdManager adManager;
    public final b3_2 consentInfo;

    public ConsentFormLoader(AdManager adManager, b3_2 consentInfo) {
        this.adManager = adManager;
        this.consentInfo = consentInfo;
    }

    @Override
    public void a() {
        AdManager adManager = this.adManager;
        MainActivity activityRef = adManager.activity;
        AdConsentHandler dismissHandler = new AdConsentHandler(adManager, consentInfo);
        com.google.android.gms.internal.consent_sdk.d component =
                com.google.android.gms.internal.consent_sdk.d.r(activityRef);
        // Ads can already be requested: report a dismissed form without showing one.
        if (((b3_2) ((e7_2) component.h).c()).a()) {
            dismissHandler.a(null);
            return;
        }
        ((Queue) ((com.google.android.gms.internal.consent_sdk.c0) ((e7_2) component.g_2).c()).i.get())
                .add(System.currentTimeMillis());
        com.google.android.gms.internal.consent_sdk.q_2 formSource =
                (com.google.android.gms.internal.consent_sdk.q_2) ((e7_2) component.e).c();
        com.google.android.gms.internal.consent_sdk.h0_2.a();
        com.google.android.gms.internal.consent_sdk.p_2 showRequest =
                new com.google.android.gms.internal.consent_sdk.p_2(activityRef, dismissHandler);
        b6_2 loadFailure = new b6_2(2, dismissHandler);
        com.google.android.gms.internal.consent_sdk.h0_2.a();
        com.google.android.gms.internal.consent_sdk.r_2 formConfig =
                (com.google.android.gms.internal.consent_sdk.r_2) formSource.c.get();
        // With no form configuration there is nothing to build, so an error goes to the failure
        // object and the method stops.
        if (formConfig == null) {
            loadFailure.b(new com.google.android.gms.internal.consent_sdk.p1_2("No available form can be built.", 3).a());
            return;
        }
        com.google.android.gms.internal.consent_sdk.c_2 consentComponent =
                (com.google.android.gms.internal.consent_sdk.c_2) formSource.a.c();
        com.google.android.gms.internal.consent_sdk.d graph = consentComponent.i;
        b6_2 applicationFactory = (b6_2) graph.b;
        // The one sharedProvider object is given to the web-view factory, the web-view provider
        // and the form provider, so all three build on it.
        e7_2 sharedProvider = e7_2.a(new b6_2(4, applicationFactory));
        b6_2 configFactory = new b6_2(8, formConfig);
        b6_2 formDelegate = new b6_2(7);
        b6_2 applicationSource = (b6_2) graph.b;
        e7_2 cacheProvider = (e7_2) graph.f;
        com.google.android.gms.internal.consent_sdk.g dependencies = (com.google.android.gms.internal.consent_sdk.g) graph.i;
        e7_2 executorProvider = (e7_2) graph.c;
        v3.n_2 webViewFactory = new v3.n_2(applicationSource, sharedProvider, cacheProvider, dependencies,
                formDelegate, executorProvider);
        com.google.android.gms.internal.consent_sdk.p_2 webViewProvider =
                new com.google.android.gms.internal.consent_sdk.p_2(sharedProvider, webViewFactory);
        e7_2 handlerProvider = (e7_2) graph.d_2;
        e7_2 requestLogProvider = (e7_2) graph.g_2;
        e7_2 formProvider = e7_2.a(new s3_2(applicationSource, handlerProvider, sharedProvider, executorProvider,
                configFactory, webViewProvider, requestLogProvider));
        // The form provider is attached only when formDelegate has none. The form taken from it is
        // then flagged and given the show request and the failure object.
        if ((e7_2) formDelegate.j == null) {
            formDelegate.j = formProvider;
            com.google.android.gms.internal.consent_sdk.m_2 form =
                    (com.google.android.gms.internal.consent_sdk.m_2) formDelegate.c();
            form.n = true;
            form.b(showRequest, loadFailure);
            return;
        }
        androidx.activity.d.v();
    }

    @Override
    public void b(a4.g formError) {
        String message = formError.i;
        // Although the message is read first, nothing is logged or shown once the manager is
        // released.
        if (adManager.released) {
            return;
        }
        Log.w("RewardedAdManager", message);
        // When consentInfo.a() is true, ads are still initialised despite the error; otherwise the
        // message is shown as a reward error with a prefix.
        if (consentInfo.a()) {
            adManager.initializeAds();
        } else {
            adManager.showRewardError("Unable to update ad privacy settings: " + message);
        }
    }
}
