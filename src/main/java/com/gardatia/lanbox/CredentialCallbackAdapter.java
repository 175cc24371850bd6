package com.gardatia.lanbox;

import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

/**
 * Hands a credential manager result to a CredentialCallback: the Google ID token to onIdToken, then
 * onComplete; any error, or a credential that is no Google ID token, to onFailure.
 */
public final class CredentialCallbackAdapter
        implements CredentialManagerCallback<GetCredentialResponse, GetCredentialException> {
    public final CredentialCallback callback;

    public CredentialCallbackAdapter(CredentialCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(GetCredentialResponse response) {
        String idToken;
        try {
            idToken = GoogleIdTokenCredential.createFrom(response.getCredential().getData()).getIdToken();
        } catch (Exception error) {
            callback.onFailure(error);
            return;
        }
        callback.onIdToken(idToken);
        callback.onComplete();
    }

    @Override
    public void onError(GetCredentialException error) {
        callback.onFailure(error);
    }
}
