/*
 * Decrypts and authenticates AES-GCM data with a 32-byte key, a 12-byte nonce, a 128-bit tag and
 * additional authenticated data. It returns null instead of throwing for invalid arguments or any
 * decryption or tag failure.
 */
package com.gardatia.lanbox;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class VmCodeCipher {
    private static final int TAG_BYTES = 16;

    public static byte[] open(byte[] ciphertextWithTag, byte[] key, byte[] nonce, byte[] authentication) {
        // Input must hold at least the 16 tag bytes, and doFinal reads the tag from the end of
        // ciphertextWithTag.
        if (ciphertextWithTag == null || key == null || nonce == null || authentication == null
                || key.length != 32 || nonce.length != 12 || ciphertextWithTag.length < TAG_BYTES)
            return null;
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new GCMParameterSpec(TAG_BYTES * 8, nonce));
            cipher.updateAAD(authentication);
            return cipher.doFinal(ciphertextWithTag);
        } catch (Exception error) {
            return null;
        }
    }
}
