package com.gardatia.lanbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Sign-in and account jobs through the app's screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The Robolectric application; the token and preference reads in these tests go through it.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestHost.backend();
        TestHost.device();
    }

    @After
    public void tearDown() {
        System.clearProperty("lanbox.stub.googleEmail");
    }

    /**
     * Polls up to 1000 times, each time running the main looper and then sleeping 10 ms, which
     * gives background work about ten seconds of real time while main-thread callbacks still run.
     */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checks the condition once more after the loop, so a timeout fails the test instead of
        // passing quietly.
        assertTrue(condition.getAsBoolean());
    }

    private String storedToken() {
        return new TokenStore(app).readToken();
    }

    /**
     * Runs the main looper first so that pending show and hide posts take effect; returns null
     * when no snackbar view is attached, which is the state letSnackbarExpire waits for.
     */
    static String snackbarText(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /**
     * Lets the shown snackbar time out before the next step, as a user reading it would. A snackbar
     * queued behind another is held only weakly by Material's queue, so a garbage collection in the
     * test JVM could drop it.
     */
    private static void letSnackbarExpire(Activity activity) throws InterruptedException {
        // Advances the looper clock by three seconds so the snackbar's timeout fires; the wait
        // that follows then covers the hide animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        until(() -> snackbarText(activity) == null);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Takes the next started intent off the shadow, so each call uses up one intent; it returns
     * null when the activity started nothing.
     */
    private static String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void emailLoginStoresTheTokenAndOpensTheMainScreen() throws Exception {
        // If login fails, signIn registers the account with the password secret-pass-1, so the
        // credentials typed below are valid on the backend; it also stores a token.
        TestHost.signIn("login@example.com");
        // Clears the token that signIn stored, so the non-empty-token wait below can only pass
        // after the screen's own login.
        app.getSharedPreferences("lanbox_secure", Context.MODE_PRIVATE).edit().clear().commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The address has spaces around it and the test still expects login to succeed.
        type(login, R.id.input_email, " login@example.com ");
        type(login, R.id.input_password, "secret-pass-1");
        login.findViewById(R.id.btn_login).performClick();
        // Waits for both the saved token and the finishing login screen, since either one can
        // happen first.
        until(() -> !storedToken().isEmpty() && login.isFinishing());
        assertEquals(MainActivity.class.getName(), nextScreen(login));
    }

    @Test
    public void emailLoginErrorsShowTheirMessages() throws Exception {
        TestHost.signIn("wrong@example.com");
        app.getSharedPreferences("lanbox_secure", Context.MODE_PRIVATE).edit().clear().commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Both fields are empty; the snackbar is read at once without until, so the
        // required-fields check must answer within the click.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.login_fields_required), snackbarText(login));
        // Without this wait, the invalid-login message would queue behind the required-fields
        // snackbar that is still showing.
        letSnackbarExpire(login);
        type(login, R.id.input_email, "wrong@example.com");
        type(login, R.id.input_password, "not-the-password");
        login.findViewById(R.id.btn_login).performClick();
        // The account exists with the password secret-pass-1, so the backend rejects this password
        // and the screen shows login_invalid.
        until(() -> login.getString(R.string.login_invalid).equals(snackbarText(login)));
        // After a failed attempt the button must be enabled again, so the user can retry.
        assertTrue(login.loginButton.isEnabled());
        // The preferences were cleared at the start and the failed login stores nothing, so the
        // token reads as empty.
        assertEquals("", storedToken());
    }

    @Test
    public void googleSignInFromTheLoginScreenOpensTheMainScreen() throws Exception {
        System.setProperty("lanbox.stub.googleEmail", "google-login@example.com");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_google_sign_in).performClick();
        until(() -> !storedToken().isEmpty() && login.isFinishing());
        assertEquals(MainActivity.class.getName(), nextScreen(login));
    }

    @Test
    public void googleSignInFromTheRegisterScreenCreatesTheAccount() throws Exception {
        // Uses a different address from the Google login test, so this account is not already
        // known from that test.
        System.setProperty("lanbox.stub.googleEmail", "google-register@example.com");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.btn_google_sign_in).performClick();
        until(() -> !storedToken().isEmpty() && register.isFinishing());
        assertEquals(MainActivity.class.getName(), nextScreen(register));
    }

    @Test
    public void emailRegistrationReachesTheVerificationStepAndShowsTheServersAnswer() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.input_email, "new-player@example.com");
        type(register, R.id.input_password, "long-enough-1");
        type(register, R.id.input_password_confirm, "long-enough-1");
        // The first click starts registration; the screen sets challengeId once the backend
        // answers with a challenge.
        register.submitButton.performClick();
        until(() -> !register.challengeId.isEmpty());
        // A known challenge makes the screen show the verification-code input.
        assertEquals(View.VISIBLE, register.codeContainer.getVisibility());
        assertEquals(register.getString(R.string.register_code_sent), snackbarText(register));
        letSnackbarExpire(register);
        // RegisterActivity's matches("") check lets only an empty code through, and the
        // backend's 400 for it comes back as register_code_invalid.
        register.submitButton.performClick();
        // The backend's rejection of the empty code arrives asynchronously, so until waits for its
        // message.
        until(() -> register.getString(R.string.register_code_invalid).equals(snackbarText(register)));
        assertTrue(register.submitButton.isEnabled());
        // A rejected code must leave no token stored.
        assertEquals("", storedToken());
    }

    @Test
    public void registrationErrorsMapToTheirMessages() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // errorMessageFor picks the message from the status code; a 400 with "Invite code
        // unknown." maps to invite_code_invalid, while any other 400 maps to register_failed as
        // long as no challenge exists.
        assertEquals(R.string.invite_code_invalid, register.errorMessageFor(new HttpStatusException("Invite code unknown.", 400)));
        assertEquals(R.string.register_failed, register.errorMessageFor(new HttpStatusException("Bad request.", 400)));
        assertEquals(R.string.register_conflict, register.errorMessageFor(new HttpStatusException("x", 409)));
        assertEquals(R.string.register_rate_limited, register.errorMessageFor(new HttpStatusException("x", 429)));
        assertEquals(R.string.register_code_expired, register.errorMessageFor(new HttpStatusException("x", 410)));
        assertEquals(R.string.register_email_unavailable, register.errorMessageFor(new HttpStatusException("x", 503)));
        // An error that is not an HTTP status, such as an IOException, falls back to
        // register_failed.
        assertEquals(R.string.register_failed, register.errorMessageFor(new java.io.IOException("offline")));
        // With a challenge id set, the same plain 400 maps to register_code_invalid instead of
        // register_failed, so the answer depends on whether the verification step has been
        // reached.
        register.challengeId = "c1";
        assertEquals(R.string.register_code_invalid, register.errorMessageFor(new HttpStatusException("x", 400)));
    }

    @Test
    public void logoutRemovesTheTokenAndOpensTheLoginScreen() throws Exception {
        TestHost.signIn("logout@example.com");
        // signIn leaves a stored token behind, so the main screen opens signed in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_logout).performClick();
        // Logout asks for confirmation first; the token is removed only after the positive button
        // is pressed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the confirm click posted before the token and the next screen are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", storedToken());
        assertEquals(LoginActivity.class.getName(), nextScreen(main));
    }

    @Test
    public void forgotPasswordOpensTheAccountPage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_forgot_password).performClick();
        // The intent names the forgot-password screen, but Robolectric does not start it, so it is
        // built separately below.
        assertEquals(ForgotPasswordActivity.class.getName(), nextScreen(login));
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        // The page loaded is the lanbox.account address from TestHost with /forgot-password added.
        assertEquals(System.getProperty("lanbox.account") + "/forgot-password",
                shadowOf(forgot.webView).getLastLoadedUrl());
        forgot.findViewById(R.id.btn_close).performClick();
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void onlyTheAccountOriginLoadsAndItsLoginPageCloses() {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        // Fixes the origin so the checks below do not depend on the backend's port.
        forgot.baseUri = Uri.parse("https://account.example");
        // false means the WebView loads the page itself: the host is compared without regard to
        // case, and an explicit 443 counts as the default https port.
        assertFalse(ForgotPasswordActivity.handleUrlNavigation(forgot, Uri.parse("https://ACCOUNT.example:443/reset?t=1")));
        // true means the page is not loaded; a different scheme, a different port and a different
        // host are each rejected.
        assertTrue(ForgotPasswordActivity.handleUrlNavigation(forgot, Uri.parse("http://account.example/reset")));
        assertTrue(ForgotPasswordActivity.handleUrlNavigation(forgot, Uri.parse("https://account.example:8443/reset")));
        assertTrue(ForgotPasswordActivity.handleUrlNavigation(forgot, Uri.parse("https://evil.example/login")));
        // Rejected navigations do not close the screen; only the next case does.
        assertFalse(forgot.isFinishing());
        // The account origin's /login page is handled by finishing the screen and returning true.
        assertTrue(ForgotPasswordActivity.handleUrlNavigation(forgot, Uri.parse("https://account.example/login")));
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void theTokenRoundTripsAndUnreadableValuesReadAsEmpty() throws Exception {
        TokenStore store = new TokenStore(app);
        // With nothing saved, readToken gives an empty string instead of null.
        assertEquals("", store.readToken());
        store.saveToken("token-1");
        // saveToken writes a value under the key token in lanbox_secure, and the next line reads
        // it back through the store.
        assertNotNull(app.getSharedPreferences("lanbox_secure", Context.MODE_PRIVATE).getString("token", null));
        assertEquals("token-1", store.readToken());
        // Overwrites the entry with a value that saveToken did not produce; readToken must then
        // give "" instead of throwing.
        app.getSharedPreferences("lanbox_secure", Context.MODE_PRIVATE).edit().putString("token", "AAAA.BBBB").commit();
        assertEquals("", store.readToken());
    }

    @Test
    public void theLanguageDialogSavesAndAppliesTheChosenCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_language).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog lists the languages in the same order as LANGUAGE_CODES, so the index of "de"
        // locates both the label and the item to click.
        int german = Arrays.asList(AppUtils.LANGUAGE_CODES).indexOf("de");
        assertEquals("Deutsch", dialog.getListView().getAdapter().getItem(german));
        shadowOf(dialog.getListView()).performItemClick(german);
        // A choice is both saved under language in the lanbox preferences and applied as the
        // application locales.
        assertEquals("de", app.getSharedPreferences("lanbox", Context.MODE_PRIVATE).getString("language", ""));
        assertEquals("de", AppCompatDelegate.getApplicationLocales().toLanguageTags());
    }

    @Test
    public void onlyAKnownSavedCodeIsAppliedOnStart() {
        // fr is a known code, so starting the login screen applies it.
        app.getSharedPreferences("lanbox", Context.MODE_PRIVATE).edit().putString("language", "fr").commit();
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals("fr", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        // he is not a known code; the next start leaves the application locales empty, which
        // clears the fr applied before.
        app.getSharedPreferences("lanbox", Context.MODE_PRIVATE).edit().putString("language", "he").commit();
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertTrue(AppCompatDelegate.getApplicationLocales().isEmpty());
    }
}
