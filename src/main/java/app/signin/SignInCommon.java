/*
 * Clears stored sign-in state through the AppHelper singleton, then checks the registered API
 * clients. With none it resets CallManager and returns; otherwise it calls
 * androidx.activity.d.m().
 */
package app.signin;

import android.content.Context;

import com.google.android.gms.internal.consent_sdk.y_2;

import java.util.Iterator;
import java.util.Set;

import api.ApiClient;

import calls.CallManager;

public abstract class SignInCommon {

    public static final y_2 LOGGER = new y_2("GoogleSignInCommon");

    /** Clears the locally stored sign-in state. */
    public static void clearSignInState(Context context) {
        AppHelper.getInstance(context).clearStorage();
        Set clients;
        Set set = clients = ApiClient.instances;
        // The set is iterated under its lock.
        synchronized (clients) {
            Iterator iterator = set.iterator();
            // An empty set ends the call here, skipping the final call.
            if (!iterator.hasNext()) {
                CallManager.reset();
                return;
            }
            ((ApiClient) iterator.next()).getClass();
        }
        androidx.activity.d.m();
    }
}
