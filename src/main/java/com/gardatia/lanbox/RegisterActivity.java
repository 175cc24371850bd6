/*
 * Two-step registration screen. The first submit validates email, password and invite code and
 * sends them off on a background thread. While challengeId is non-empty, the same button submits a
 * verification code instead. challengeId switches between the steps and is saved and restored
 * across recreation. Loading state, the field locks and the error mapping all read it. Listeners
 * and background runnables are small classes given this activity and an integer mode.
 */
package com.gardatia.lanbox;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RegisterActivity extends androidx.appcompat.app.AppCompatActivity {
    public static final int REQUEST_CODE = 0;

    public EditText emailField;
    public EditText passwordField;
    public EditText confirmPasswordField;
    public EditText inviteCodeField;
    public EditText verificationCodeField;
    public View codeContainer;
    public MaterialButton submitButton;
    public MaterialButton googleSignInButton;
    public ProgressBar progressBar;
    public boolean loading;
    public boolean destroyed;
    public CancellationSignal cancellationSignal;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Never null: it starts empty and is restored with an empty default.
     */
    public String challengeId = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        AppUtils.applySavedLanguage(this);
        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(0);
        setContentView(R.layout.activity_register);

        emailField = findViewById(R.id.input_email);
        passwordField = findViewById(R.id.input_password);
        confirmPasswordField = findViewById(R.id.input_password_confirm);
        inviteCodeField = findViewById(R.id.input_invite_code);
        verificationCodeField = findViewById(R.id.input_verification_code);
        codeContainer = findViewById(R.id.register_code_container);
        submitButton = findViewById(R.id.btn_register_submit);
        googleSignInButton = findViewById(R.id.btn_google_sign_in);
        progressBar = findViewById(R.id.register_progress);

        if (savedInstanceState != null) {
            // Restoring a non-empty id reopens the verification step silently, without moving
            // focus or showing the code-sent snackbar.
            challengeId = savedInstanceState.getString("challenge_id", "");
            if (!challengeId.isEmpty()) {
                showVerificationStep(false);
            }
        }

        findViewById(R.id.btn_back).setOnClickListener(new RegisterClickListener(this, 0));
        findViewById(R.id.btn_login_instead)
                .setOnClickListener(new RegisterClickListener(this, 1));
        submitButton.setOnClickListener(new RegisterClickListener(this, 2));
        googleSignInButton.setOnClickListener(new RegisterClickListener(this, 3));
        confirmPasswordField.setOnEditorActionListener(new EditorActionListener(this, 0));
        verificationCodeField.setOnEditorActionListener(new EditorActionListener(this, 1));
        // loading is still false at this point, so this leaves the button enabled.
        submitButton.setEnabled(!loading);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putString("challenge_id", challengeId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onDestroy() {
        // Set before cancelling and shutting down, so canUpdateUi is already false for any result
        // that arrives during teardown.
        destroyed = true;
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
        executor.shutdownNow();
        super.onDestroy();
    }

    public final boolean canUpdateUi() {
        return !destroyed && !isFinishing() && !isDestroyed();
    }

    public final void runIfAlive(Runnable runnable) {
        if (!canUpdateUi()) {
            return;
        }
        // Checks liveness on the calling thread, then posts a GuardedRunnable in mode 5 to the UI
        // thread.
        runOnUiThread(new GuardedRunnable(this, 5, runnable));
    }

    public final void setLoading(boolean loading) {
        this.loading = loading;
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        googleSignInButton.setEnabled(!this.loading);
        verificationCodeField.setEnabled(!this.loading);
        // The first-step fields follow loading only before a challenge exists. In the verification
        // step they stay locked as showVerificationStep left them.
        if (challengeId.isEmpty()) {
            emailField.setEnabled(!this.loading);
            passwordField.setEnabled(!this.loading);
            confirmPasswordField.setEnabled(!this.loading);
            inviteCodeField.setEnabled(!this.loading);
        }
        submitButton.setEnabled(!this.loading);
    }

    public final void showSnackbar(int messageRes) {
        AppUtils.showSnackbar(
                this,
                getString(messageRes),
                Snackbar.LENGTH_LONG
        );
    }

    /**
     * Maps a failure to a message resource, and the order of checks matters. A 400 whose message
     * mentions invite in any letter case maps to the invite error, even during verification. Codes
     * 409, 429, 410 and 503 map to fixed messages. Any other 400 counts as a bad code only once a
     * challenge exists. Example: a 400 with the message "Bad request" before a challenge falls
     * through to register_failed, as does any non-HTTP exception.
     */
    public final int errorMessageFor(Exception error) {
        if (error instanceof HttpStatusException) {
            HttpStatusException status = (HttpStatusException) error;
            if (status.statusCode == 400 && error.getMessage() != null
                    && error.getMessage().toLowerCase(Locale.ROOT).contains("invite")) {
                return R.string.invite_code_invalid;
            }
            if (status.statusCode == 409) {
                return R.string.register_conflict;
            }
            if (status.statusCode == 429) {
                return R.string.register_rate_limited;
            }
            if (status.statusCode == 410) {
                return R.string.register_code_expired;
            }
            if (status.statusCode == 503) {
                return R.string.register_email_unavailable;
            }
            if (!challengeId.isEmpty() && status.statusCode == 400) {
                return R.string.register_code_invalid;
            }
        }
        return R.string.register_failed;
    }

    /**
     * Switches the screen to code entry: locks the first-step fields and changes the button text,
     * then setLoading(false) re-enables the rest.
     */
    public final void showVerificationStep(boolean notify) {
        codeContainer.setVisibility(View.VISIBLE);
        emailField.setEnabled(false);
        passwordField.setEnabled(false);
        confirmPasswordField.setEnabled(false);
        inviteCodeField.setEnabled(false);
        submitButton.setText(R.string.verify_and_create);
        if (notify) {
            verificationCodeField.requestFocus();
        }
        setLoading(false);
        if (notify) {
            showSnackbar(R.string.register_code_sent);
        }
    }

    public final void submit() {
        if (challengeId.isEmpty()) {
            String email = emailField.getText().toString().trim();
            String password = passwordField.getText().toString();
            String confirmPassword = confirmPasswordField.getText().toString();
            // Invite codes are trimmed and uppercased with Locale.ROOT, so the result does not
            // depend on the device language.
            String inviteCode = inviteCodeField.getText().toString()
                    .trim()
                    .toUpperCase(Locale.ROOT);
            // Checks run in order and stop at the first failure: address format, a password of at
            // least 8 characters, a matching confirmation, then the invite code. Nothing is sent
            // until all of them pass.
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                showSnackbar(R.string.register_email_invalid);
                return;
            }
            if (password.length() < 8) {
                showSnackbar(R.string.register_password_short);
                return;
            }
            if (!password.equals(confirmPassword)) {
                showSnackbar(R.string.register_password_mismatch);
                return;
            }
            if (!inviteCode.isEmpty() && !inviteCode.matches("")) {
                showSnackbar(R.string.invite_code_invalid);
                return;
            }
            // Controls are locked before the request is queued. The runnable in mode 0 receives
            // the trimmed email, the raw password and the normalized invite code.
            setLoading(true);
            executor.execute(new ActivityActionRunnable(this, email, password, inviteCode, 0));
            return;
        }

        // In the verification step only the trimmed code is submitted, through
        // RegisterVerifyRunnable in mode 1.
        String code = verificationCodeField.getText().toString().trim();
        if (!code.matches("")) {
            showSnackbar(R.string.register_code_invalid);
            return;
        }
        setLoading(true);
        executor.execute(new RegisterVerifyRunnable(this, code, 1));
    }

    /**
     * HTTP failures log the status and message on one line. Anything else is logged with its stack
     * trace.
     */
    public static void logRegistrationError(Exception error) {
        if (error instanceof HttpStatusException) {
            HttpStatusException status = (HttpStatusException) error;
            Log.e("RegisterActivity",
                    "Registration failed with HTTP " + status.statusCode + ": " + error.getMessage());
            return;
        }
        Log.e("RegisterActivity", "Registration request failed", error);
    }
}
