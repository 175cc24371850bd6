/*
 * Runs one registration step. Kind 0 records the challenge id and shows the code entry step, and
 * any other kind sends the entered code for verification. On success the returned token is
 * encrypted with AES-GCM under the TokenStore key and saved, then RegisterVerifiedRunnable is
 * handed to runIfAlive. Any failure is logged and handed on as RegisterErrorAction kind 0.
 */
package com.gardatia.lanbox;

import android.content.Context;

import org.json.JSONObject;

/**
 * kind 0: show verification step with challenge | other: verify code and store the encrypted token.
 */
public final class RegisterVerifyRunnable implements Runnable {
    public final int kind;
    public final RegisterActivity activity;
    /**
     * Holds the challenge id for kind 0 and the entered code for any other kind.
     */
    public final String arg;

    public RegisterVerifyRunnable(RegisterActivity activity, String arg, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.arg = arg;
    }

    @Override
    public void run() {
        if (kind == 0) {
            activity.challengeId = arg;
            activity.showVerificationStep(true);
        } else {
            try {
                // The challenge id is read from the activity field, which a kind-0 run sets or the
                // saved state restores; submit() starts this branch only once it is non-empty.
                JSONObject input = new JSONObject();
                input.put("action", "verify");
                input.put("challengeId", activity.challengeId);
                input.put("code", arg);
                // The call returns the response object directly, so this branch waits for the
                // network round trip.
                JSONObject response = AppUtils.request("POST", "/api/auth/register", null, input);
                android.content.SharedPreferences.Editor edit = activity
                        .getSharedPreferences("lanbox_secure", Context.MODE_PRIVATE).edit();
                // A response without token throws here, before anything is written, and goes to
                // the error path.
                String token = response.getString("token");
                javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, TokenStore.getKey());
                byte[] encrypted = cipher.doFinal(token.getBytes(java.nio.charset.StandardCharsets.UTF_8));
                // The value is stored as the Base64 IV, a dot, then the Base64 ciphertext with its
                // GCM tag. The IV is generated at init and must be kept so the token can be
                // decrypted.
                edit.putString("token", android.util.Base64.encodeToString(cipher.getIV(),
                        android.util.Base64.NO_WRAP) + "."
                        + android.util.Base64.encodeToString(encrypted, android.util.Base64.NO_WRAP)).apply();
                boolean trial = response.optBoolean("freeTrialGranted", false);
                activity.runIfAlive(new RegisterVerifiedRunnable(activity, trial));
            } catch (Exception err) {
                RegisterActivity.logRegistrationError(err);
                activity.runIfAlive(new RegisterErrorAction(activity, err, 0));
            }
        }
    }
}
