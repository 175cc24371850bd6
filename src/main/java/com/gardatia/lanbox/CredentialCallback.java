package com.gardatia.lanbox;

/**
 * Callback for a credential operation: one Google ID token, then completion; or, on failure, only
 * the exception.
 */
public interface CredentialCallback {
    void onIdToken(String idToken);
    void onComplete();
    void onFailure(Exception exception);
}
