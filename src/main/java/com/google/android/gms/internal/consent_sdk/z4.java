/*
 * Keeps one shared default instance, registered through k when the class loads. f returns a fixed
 * value for each code i, built from that instance or from a new one. Any unmatched code throws
 * NullPointerException through throw null.
 */
package com.google.android.gms.internal.consent_sdk;

public final class z4 extends t5_2 {
    private static final z4 zzb;

    static {
        z4 defaultInstance = new z4();
        zzb = defaultInstance;
        k(z4.class, defaultInstance);
    }

    public z4() {
        this.zze = "";
    }

    private String zze;
    private int zzd;

    @Override
    public final Object f(int i) {
        switch (i - 1) {
            case 0: return (byte) 1;
            case 2: return new m6_2(zzb, "", new Object[]{"", ""});
            case 3: return new z4();
            case 4: return new x3_2(zzb);
            case 5: return zzb;
            default: throw null;
        }
    }
}
