/*
 * Email login screen that skips straight to MainActivity when a saved token exists. Otherwise it
 * starts an update check through AppUpdateController, wires the buttons and the password field to
 * listener objects keyed by small integer modes, and runs email login on one background thread.
 * runIfAlive posts work to the UI thread only while canUpdateUi holds. onDestroy clears that
 * condition, cancels any pending signal and shuts down both executors.
 */
package com.gardatia.lanbox;

import android.content.Intent;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoginActivity extends androidx.appcompat.app.AppCompatActivity {
    public static final int REQUEST_CODE = 0;

    public EditText emailField;
    public EditText passwordField;
    public MaterialButton loginButton;
    public MaterialButton googleSignInButton;
    public ProgressBar progressBar;
    /**
     * One worker thread, so login tasks run one at a time in the order they were submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final androidx.activity.result.ActivityResultLauncher<androidx.activity.result.IntentSenderRequest> updateLauncher;
    public AppUpdateController signInController;
    public CancellationSignal cancellationSignal;
    public boolean destroyed;

    /**
     * Activity result launchers must be registered before the activity starts, so registration
     * happens here in the constructor.
     */
    public LoginActivity() {
        androidx.activity.result.contract.ActivityResultContracts.StartIntentSenderForResult contract = new androidx.activity.result.contract.ActivityResultContracts.StartIntentSenderForResult();
        updateLauncher = registerForActivityResult(contract, new LoginUpdateResultCallback(this));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        AppUtils.applySavedLanguage(this);
        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(0);
        // With a stored token the method returns before setContentView, leaving every view field
        // null. onDestroy copes because signInController is also still null.
        if (!new TokenStore(this).readToken().isEmpty()) {
            openMainActivity();
            return;
        }

        signInController = new AppUpdateController(this, updateLauncher);
        // check() runs here and again from onResume, which follows onCreate, so the first launch
        // calls it twice.
        signInController.check();
        setContentView(R.layout.activity_login);

        emailField = findViewById(R.id.input_email);
        passwordField = findViewById(R.id.input_password);
        loginButton = findViewById(R.id.btn_login);
        googleSignInButton = findViewById(R.id.btn_google_sign_in);
        progressBar = findViewById(R.id.login_progress);
        View languageButton = findViewById(R.id.btn_language);
        languageButton.setContentDescription(getString(R.string.language_title));

        loginButton.setOnClickListener(new LoginActionClickListener(this, 0));
        googleSignInButton.setOnClickListener(new LoginActionClickListener(this, 1));
        findViewById(R.id.btn_forgot_password)
                .setOnClickListener(new LoginActionClickListener(this, 2));
        findViewById(R.id.btn_register).setOnClickListener(new LoginActionClickListener(this, 3));
        passwordField.setOnEditorActionListener(new EditorActionListener(this, 2));
        languageButton.setOnClickListener(new LoginActionClickListener(this, 4));
    }

    @Override
    public final void onDestroy() {
        // Set first, so canUpdateUi is already false while the cleanup below runs.
        destroyed = true;
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
        if (signInController != null) {
            // Tears the controller down by hand: marks it disposed, clears its in-progress flags,
            // interrupts its executor and dismisses and drops any open dialog.
            signInController.disposed = true;
            signInController.checking = false;
            signInController.updateStarted = false;
            signInController.executor.shutdownNow();
            androidx.appcompat.app.AlertDialog dialog = signInController.dialog;
            if (dialog != null) {
                dialog.dismiss();
            }
            signInController.dialog = null;
        }
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (signInController != null) {
            signInController.check();
        }
    }

    public final boolean canUpdateUi() {
        return !destroyed && !isFinishing() && !isDestroyed();
    }

    /**
     * The liveness check runs on the calling thread. The GuardedRunnable in mode 2 is what runs on
     * the UI thread.
     */
    public final void runIfAlive(Runnable runnable) {
        if (!canUpdateUi()) {
            return;
        }
        runOnUiThread(new GuardedRunnable(this, 2, runnable));
    }

    public final void openMainActivity() {
        if (!canUpdateUi()) {
            return;
        }
        startActivity(new Intent(this, MainActivity.class));
        // Finishing takes the login screen off the back stack, so pressing back from MainActivity
        // does not return here.
        finish();
    }

    public final void setLoading(boolean loading) {
        loginButton.setEnabled(!loading);
        googleSignInButton.setEnabled(!loading);
        emailField.setEnabled(!loading);
        passwordField.setEnabled(!loading);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public final void attemptLogin() {
        // The email is trimmed but the password is taken as typed, so surrounding spaces count as
        // part of the password.
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString();
        if (email.isEmpty() || password.isEmpty()) {
            AppUtils.showSnackbar(
                    this,
                    getString(R.string.login_fields_required),
                    Snackbar.LENGTH_SHORT
            );
            return;
        }

        // Buttons and fields are disabled before the task is queued, so a second tap cannot queue
        // another login while this one is pending.
        setLoading(true);
        EmailLoginTask task = new EmailLoginTask(
                this, email, password);
        executor.execute(task);
    }
}
