/*
 * Receives the Exception a failed task threw, delivered on the UI thread by
 * CallbackDeliveryRunnable.
 */
package com.gardatia.lanbox;

public interface ErrorCallback {
    void onError(Exception error);
}
