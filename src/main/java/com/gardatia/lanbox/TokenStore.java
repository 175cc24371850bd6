package com.gardatia.lanbox;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * The signed-in token in prefs "lanbox_secure"/"token", stored as Base64(IV) + "." + Base64(AES/GCM
 * ciphertext) under an AndroidKeyStore key that survives restarts.
 */
public final class TokenStore {
    public final Context context;

    public TokenStore(Context context) {
        this.context = context;
    }

    /** The AES key of alias "lanbox_token", created on first use. */
    public static SecretKey getKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        if (keyStore.containsAlias("lanbox_token")) {
            return (SecretKey) keyStore.getKey("lanbox_token", null);
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder("lanbox_token",
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return generator.generateKey();
    }

    /** The decrypted token, or "" when none is stored or it can't be read. */
    public String readToken() {
        try {
            String stored = context.getSharedPreferences("lanbox_secure", Context.MODE_PRIVATE).getString("token", "");
            int dot = stored.indexOf('.');
            if (dot < 0) {
                return "";
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, getKey(),
                    new GCMParameterSpec(128, Base64.decode(stored.substring(0, dot), Base64.NO_WRAP)));
            byte[] plain = cipher.doFinal(Base64.decode(stored.substring(dot + 1), Base64.NO_WRAP));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Encrypts and stores the token (apply, asynchronous). With no parameters given, GCM picks a new
     * IV, and decryption needs that IV, so it is stored next to the ciphertext.
     */
    public void saveToken(String token) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, getKey());
        byte[] encrypted = cipher.doFinal(token.getBytes(StandardCharsets.UTF_8));
        context.getSharedPreferences("lanbox_secure", Context.MODE_PRIVATE).edit().putString("token",
                Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + "."
                        + Base64.encodeToString(encrypted, Base64.NO_WRAP)).apply();
    }
}
