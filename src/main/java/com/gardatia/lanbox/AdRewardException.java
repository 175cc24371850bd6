package com.gardatia.lanbox;

/**
 * Checked exception with a message and a cause. Nothing in the app constructs it; the Google
 * sign-in failure paths only test for it with instanceof, and show "Google sign-in is not
 * available on this device" when it matches.
 */
public final class AdRewardException extends Exception {
    public AdRewardException(String message, Throwable cause) {
        super(message, cause);
    }
}
