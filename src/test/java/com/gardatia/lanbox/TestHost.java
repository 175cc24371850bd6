package com.gardatia.lanbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import java.net.InetAddress;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubkeystore.AndroidKeyStoreStandIn;
import stubserver.BackendServer;

/** For tests: the backend stand-in on loopback and the device state. */
public final class TestHost {
    /**
     * The address the device's Wi-Fi network shows. 0.0.0.0 is no loopback address to the app, yet a
     * LAN session's datagrams to it stay on this host: Linux delivers them over loopback to 127.0.0.1.
     */
    public static final String WIFI_ADDRESS = "0.0.0.0";
    private static BackendServer backend;

    private TestHost() {
    }

    /** Starts the backend stand-in once per JVM and points the app at it. */
    public static synchronized BackendServer backend() {
        if (backend == null) {
            backend = BackendServer.start(0, 0);
        }
        System.setProperty("lanbox.api", "http://127.0.0.1:" + backend.httpPort());
        System.setProperty("lanbox.account", "http://127.0.0.1:" + backend.httpPort());
        return backend;
    }

    /** A Wi-Fi network with an IPv4 address, Minecraft installed, overlay and notifications allowed. */
    public static void device() throws Exception {
        AndroidKeyStoreStandIn.install();
        // Material's snackbar queue is a process-wide singleton: a snackbar still current from an earlier
        // test, whose screen is gone and never finishes hiding, would hold back every new one.
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"),
                "snackbarManager", null);
        // No framework credential service (as before Android 14): androidx.credentials then takes the
        // provider named in the manifest, the Google sign-in stand-in.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        Network network = ShadowNetwork.newInstance(100);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).addNetwork(network, info);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(network, capabilities);
        LinkProperties link = new LinkProperties();
        LinkAddress address = ReflectionHelpers.callConstructor(LinkAddress.class,
                ClassParameter.from(InetAddress.class, InetAddress.getByName(WIFI_ADDRESS)),
                ClassParameter.from(int.class, 24));
        ReflectionHelpers.callInstanceMethod(link, "addLinkAddress", ClassParameter.from(LinkAddress.class, address));
        shadowOf(connectivity).setLinkProperties(network, link);
        shadowOf(connectivity).setActiveNetworkInfo(info);

        PackageInfo minecraft = new PackageInfo();
        minecraft.packageName = "com.mojang.minecraftpe";
        minecraft.applicationInfo = new ApplicationInfo();
        minecraft.applicationInfo.packageName = minecraft.packageName;
        minecraft.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(minecraft);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
    }

    /** Registers the account if needed, stores its token as the app's sign-in does and returns it. */
    public static String signIn(String email) throws Exception {
        backend();
        device();
        String token;
        try {
            token = AppUtils.request("POST", "/api/auth/login", null, new JSONObject()
                    .put("email", email).put("password", "secret-pass-1").put("client", "android")
                    .put("deviceId", "test-device-" + email)).getString("token");
        } catch (Exception unknown) { // request() rethrows HttpStatusException unchecked
            String challenge = AppUtils.request("POST", "/api/auth/register", null, new JSONObject()
                    .put("action", "start").put("client", "android").put("email", email)
                    .put("password", "secret-pass-1").put("deviceId", "test-device-" + email)).getString("challengeId");
            token = AppUtils.request("POST", "/api/auth/register", null, new JSONObject()
                    .put("action", "verify").put("challengeId", challenge)
                    .put("code", backend.verificationCode(email))).getString("token");
        }
        new TokenStore(RuntimeEnvironment.getApplication()).saveToken(token);
        return token;
    }
}
