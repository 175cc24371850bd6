package com.gardatia.lanbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The required-update check from the login screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    @After
    public void tearDown() {
        System.clearProperty("lanbox.stub.minimumVersionCode");
        System.clearProperty("lanbox.stub.apkUrl");
    }

    /**
     * Sets the property before building the activity, because the check starts together with the
     * screen.
     */
    private static LoginActivity open(String minimumVersionCode) throws Exception {
        TestHost.backend();
        System.setProperty("lanbox.stub.minimumVersionCode", minimumVersionCode);
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * The same polling helper as in SignInTest: up to 1000 rounds of running the main looper and
     * sleeping 10 ms, then a final assert.
     */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void aMinimumAtThisVersionShowsNothing() throws Exception {
        LoginActivity activity = open("60");
        AppUpdateController controller = activity.signInController;
        // checking turning false means the check has finished, so the null dialog below is the
        // final outcome rather than an early read.
        until(() -> !controller.checking);
        assertNull(controller.dialog);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aHigherMinimumBlocksASideloadedInstallAndOpensTheApk() throws Exception {
        LoginActivity activity = open("61");
        AppUpdateController controller = activity.signInController;
        until(() -> controller.dialog != null);
        assertTrue(controller.dialog.isShowing());
        // The dialog cannot be cancelled, so the user cannot dismiss the required update.
        assertFalse(shadowOf(controller.dialog).isCancelable());
        controller.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // With lanbox.stub.apkUrl unset, the backend gives this https download link.
        assertEquals("https://downloads.example/lanbox.apk", browser.getDataString());
        // The dialog stays open after the button opens the browser, so the app stays blocked.
        assertTrue(controller.dialog.isShowing());
    }

    @Test
    public void aPlayInstallWhosePlayUpdateCannotStartFallsBackToThePlayPage() throws Exception {
        // Records the Play Store as this app's installer, which takes the check down the Play
        // update path.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setInstallSourceInfo("com.gardatia.lanbox", "com.android.vending", "com.android.vending");
        LoginActivity activity = open("61");
        AppUpdateController controller = activity.signInController;
        // The in-app update library finds no Play service here, so its check fails.
        until(() -> controller.dialog != null);
        controller.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.gardatia.lanbox",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void anUpdateUrlThatIsNotHttpsIsNotOpened() throws Exception {
        // An http link, which the controller must refuse to open.
        System.setProperty("lanbox.stub.apkUrl", "http://downloads.example/lanbox.apk");
        LoginActivity activity = open("61");
        AppUpdateController controller = activity.signInController;
        until(() -> controller.dialog != null);
        controller.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Nothing is started for the http link.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
