/*
 * IllegalArgumentException for an unpaired surrogate, with its message formatted from two int
 * arguments.
 */
package com.google.android.gms.internal.consent_sdk;

import text.Messages;

public final class z6_2 extends IllegalArgumentException {
    public z6_2(int i, int i2) {
        super(
                Messages.format(i, i2, "Unpaired surrogate at index ", ""));
    }
}
