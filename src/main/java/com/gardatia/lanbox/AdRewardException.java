package com.gardatia.lanbox;

/**
 * Checked exception for reward failures, always built with a message and a cause.
 */
public final class AdRewardException extends Exception {
    public AdRewardException(String message, Throwable cause) {
        super(message, cause);
    }
}
