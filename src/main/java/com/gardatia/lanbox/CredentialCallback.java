package com.gardatia.lanbox;

/**
 * Callback for a credential operation: progress messages, then completion or an exception.
 */
public interface CredentialCallback {
    void onMessage(String message);
    void onComplete();
    void onFailure(Exception exception);
}
