/*
 * Static helpers shared by the app's screens. They store and apply the chosen UI language, place
 * snackbars at the top of the screen, and keep a stable install ID. They also start a Google
 * credential request and build the auth and LAN-room calls to the API. Every API call goes through
 * request into sendJsonRequest, which returns parsed JSON or throws, and parseJsonResponse turns
 * the body into JSON. relayPacket hands suitable packets to the native core for rewriting.
 */
package com.gardatia.lanbox;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.ExecutorCompat;
import androidx.core.os.LocaleListCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialOption;
import androidx.credentials.GetCredentialRequest;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AppUtils {

    /**
     * Parallel to LANGUAGE_NAMES by index, 49 entries each. The dialog selects by an index found
     * here and shows the names list, so both arrays must keep the same length and order.
     */
    public static final String[] LANGUAGE_CODES = {
            "ar", "bn", "bg", "ca", "zh-CN", "hr", "cs", "da", "nl", "en", "et", "fi", "fr",
            "de", "el", "gu", "iw", "hi", "hu", "is", "id", "it", "ja", "kn", "ko", "lv",
            "lt", "ml", "mr", "no", "fa", "pl", "pt", "pa", "ro", "ru", "sk", "sl", "es",
            "sw", "sv", "ta", "te", "th", "tr", "uk", "ur", "vi", "zu"
    };

    public static final String[] LANGUAGE_NAMES = {
            "العربية", "বাংলা", "Български", "Català", "简体中文", "Hrvatski", "Čeština",
            "Dansk", "Nederlands", "English", "Eesti", "Suomi", "Français", "Deutsch",
            "Ελληνικά", "ગુજરાતી", "עברית", "हिन्दी", "Magyar", "Íslenska", "Bahasa Indonesia",
            "Italiano", "日本語", "ಕನ್ನಡ", "한국어", "Latviešu", "Lietuvių", "മലയാളം",
            "मराठी", "Norsk", "فارسی", "Polski", "Português", "ਪੰਜਾਬੀ", "Română",
            "Русский", "Slovenčina", "Slovenščina", "Español", "Kiswahili", "Svenska",
            "தமிழ்", "తెలుగు", "ไทย", "Türkçe", "Українська", "اردو", "Tiếng Việt", "isiZulu"
    };

    /**
     * An empty or unlisted saved tag gives an empty locale list, which makes AppCompat follow the
     * system locale. For example, a stored "zh-TW" is not in LANGUAGE_CODES, so it falls back to
     * the system locale.
     */
    public static void applySavedLanguage(AppCompatActivity activity) {
        String tag = activity.getSharedPreferences("lanbox", MainActivity.MODE_PRIVATE)
                .getString("language", "");

        LocaleListCompat language;
        if (tag == null || tag.isEmpty()) {
            language = LocaleListCompat.getEmptyLocaleList();
        } else {
            boolean valid = false;
            for (String s : LANGUAGE_CODES) {
                if (s.equals(tag)) {
                    valid = true;
                    break;
                }
            }
            language = valid ? LocaleListCompat.forLanguageTags(tag) : LocaleListCompat.getEmptyLocaleList();
        }

        AppCompatDelegate.setApplicationLocales(language);
    }

    /**
     * Converts 12 dp to pixels. For example, a density of 2.75 gives round(33.0) = 33 px.
     */
    public static int getSnackbarMarginPx(Activity activity) {
        return Math.round(12 *
                activity.getResources().getDisplayMetrics().density);
    }

    public static void showToast(Context context, String message, int duration) {
        android.widget.Toast.makeText(context, message, duration).show();
    }

    /**
     * Shows the message at the top of the content frame, with top and side margins, instead of at
     * the bottom. Throws IllegalArgumentException when no FrameLayout is found above the content
     * view.
     */
    public static void showSnackbar(Activity activity, String message, int duration) {
        View view = activity.findViewById(android.R.id.content);
        Snackbar snackbar = Snackbar.make(view, message, duration);
        View snackbarView = snackbar.getView();
        // The bar is moved to the top only when its layout params are FrameLayout ones. Otherwise
        // it is shown in its default position.
        if (snackbarView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            int margin = getSnackbarMarginPx(activity);
            params.topMargin = margin;
            params.leftMargin = margin;
            params.rightMargin = margin;
            snackbarView.setLayoutParams(params);
            // The status bar inset is added to the top margin, so the bar stays below it.
            ViewCompat.setOnApplyWindowInsetsListener(snackbarView, (v, insets) -> {
                FrameLayout.LayoutParams insetParams = (FrameLayout.LayoutParams) v.getLayoutParams();
                // The margin is rebuilt from the base value on every dispatch, so repeated inset
                // passes do not add up. For example, 33 px plus a 63 px status bar gives 96 px.
                insetParams.topMargin = getSnackbarMarginPx(activity)
                        + insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
                v.setLayoutParams(insetParams);
                return insets;
            });
            // Requesting insets makes the listener run, so the first layout already includes the
            // status-bar margin.
            ViewCompat.requestApplyInsets(snackbarView);
        }
        snackbar.show();
    }

    /**
     * Preselects the saved language if it is listed. Otherwise it preselects one derived from the
     * system locale.
     */
    public static void showLanguageDialog(AppCompatActivity activity) {
        String saved = activity.getSharedPreferences("lanbox", MainActivity.MODE_PRIVATE)
                .getString("language", "");
        String target = null;
        for (String code : LANGUAGE_CODES) {
            if (code.equals(saved)) {
                target = code;
                break;
            }
        }
        // No valid saved choice: derive it from the system locale.
        if (target == null) {
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            // The system locale may report Hebrew and Indonesian as "he" and "in", while
            // LANGUAGE_CODES lists them as "iw" and "id". These lines let either form match.
            if ("he".equals(language)) language = "iw";
            if ("in".equals(language)) language = "id";
            // For Chinese, the region picks the variant: TW, HK and MO have none in LANGUAGE_CODES
            // and give "en", and any other country gives "zh-CN".
            if ("zh".equals(language)) {
                String country = locale.getCountry();
                target = "TW".equalsIgnoreCase(country)
                        || "HK".equalsIgnoreCase(country)
                        || "MO".equalsIgnoreCase(country)
                        ? "en"
                        : "zh-CN";
            } else {
                // Only the language part is matched, so a "pt-BR" locale gives "pt". An unlisted
                // language such as "eo" stays "en".
                target = "en";
                for (String code : LANGUAGE_CODES) {
                    if (code.equals(language)) {
                        target = language;
                        break;
                    }
                }
            }
        }
        // On every path above, target is one of LANGUAGE_CODES, so the loop always finds its index
        // and the 0 default is not used.
        int selected = 0;
        for (int i = 0; i < LANGUAGE_CODES.length; i++) {
            if (LANGUAGE_CODES[i].equals(target)) {
                selected = i;
                break;
            }
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        builder.setTitle(R.string.language_title);
        // The item index given to the listener is a position in LANGUAGE_NAMES, which matches the
        // same position in LANGUAGE_CODES.
        DialogClickHandler listener = new DialogClickHandler(activity, 2);
        builder.setSingleChoiceItems(LANGUAGE_NAMES, selected, listener);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * Uses ANDROID_ID when it has at least 8 characters. Otherwise it uses a stored install_id of
     * at least 8 characters. If neither exists, it saves and returns a new random 36-character
     * UUID. The write uses apply, so it is saved asynchronously.
     */
    public static String getInstallId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null && androidId.length() >= 8) return androidId;
        SharedPreferences preferences = context.getSharedPreferences("registration", MainActivity.MODE_PRIVATE);
        String id = preferences.getString("install_id", "");
        if (id.length() >= 8) return id;
        id = UUID.randomUUID().toString();
        context.getSharedPreferences("registration", MainActivity.MODE_PRIVATE)
                .edit()
                .putString("install_id", id)
                .apply();
        return id;
    }

    public static void requestCredential(FragmentActivity activity, CancellationSignal cancellationSignal,
            CredentialCallback callback) {
        // A placeholder stands in for the app's server client ID.
        GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
                .setServerClientId("000000000000-placeholder.apps.googleusercontent.com").build();
        ArrayList<CredentialOption> options = new ArrayList<>();
        options.add(googleIdOption);
        // The request carries only the Google ID option.
        GetCredentialRequest request = new GetCredentialRequest(options);
        Executor executor;
        // API 28+ uses the context's main executor. Older versions post to a Handler on the main
        // looper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            executor = activity.getMainExecutor();
        } else {
            executor = ExecutorCompat.create(new Handler(activity.getMainLooper()));
        }
        // Results reach the callback through CredentialCallbackAdapter on the main-thread executor
        // chosen above. The signal lets the caller cancel the request.
        CredentialManager.create(activity).getCredentialAsync(activity, request, cancellationSignal, executor,
                new CredentialCallbackAdapter(callback));
    }

    /**
     * Sends no auth token. inviteCode must not be null, and an empty string leaves the field out
     * of the body.
     */
    public static JSONObject googleLogin(String idToken, String deviceId, String inviteCode) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("credential", idToken);
        body.put("client", "android");
        body.put("deviceId", deviceId);
        if (!inviteCode.isEmpty()) {
            body.put("inviteCode", inviteCode);
        }
        return request("POST", "/api/auth/google", null, body);
    }

    /**
     * Starts registration with action "start". The caller reads challengeId from the reply, and
     * inviteCode must not be null.
     */
    public static JSONObject registerAccount(
            String email,
            String password,
            String deviceId,
            String inviteCode
    ) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("action", "start");
        body.put("client", "android");
        body.put("email", email);
        body.put("password", password);
        body.put("deviceId", deviceId);
        if (!inviteCode.isEmpty()) body.put("inviteCode", inviteCode);
        return request("POST", "/api/auth/register", null, body);
    }

    /**
     * URLEncoder form-encodes a space as "+", which a path would read as a plus sign, so it is
     * swapped for "%20". For example, "my room" becomes "my%20room".
     */
    public static JSONObject requestLanTicket(
            String authToken,
            String deviceId,
            String lanId,
            String role
    ) throws UnsupportedEncodingException, JSONException {
        JSONObject body = new JSONObject();
        body.put("deviceId", deviceId);
        body.put("role", role);
        return request(
                "POST",
                "/api/mobile/lan/rooms/" + URLEncoder.encode(
                        lanId,
                        StandardCharsets.UTF_8.name()
                ).replace("+", "%20") + "/ticket",
                authToken,
                body
        );
    }

    // Lets the native core rewrite the packet; keeps the original when it declines.
    public static byte[] relayPacket(byte[] packet, InetSocketAddress address, String hostIp) {
        // Packets under 20 bytes, non-IPv4 sources and a missing or empty host IP skip the native
        // call.
        if (packet.length < 20
                || !(address.getAddress() instanceof Inet4Address)
                || hostIp == null
                || hostIp.isEmpty()) {
            return packet;
        }
        String sourceIp = address.getAddress().getHostAddress();
        byte[] rewritten = NativeNetherNetCore.rewriteSignal(
                address.getPort(),
                sourceIp,
                hostIp,
                packet
        );
        // A null result from the native core means it left the packet alone, so the original is
        // returned.
        return rewritten == null ? packet : rewritten;
    }

    /**
     * Uses the default timeouts for API calls: 12 seconds to connect and 20 seconds to read.
     */
    public static JSONObject request(
            String method,
            String path,
            String authToken,
            JSONObject body
    ) {
        return sendJsonRequest(method, path, authToken, body, 12_000, 20_000);
    }

    /**
     * The base URL comes from the "lanbox.api" system property, with a built-in default. Checked
     * exceptions escape unchecked through rethrowUnchecked. For example, a 404 with {"error":"Not
     * found"} throws HttpStatusException("Not found", 404), and a 404 with a non-JSON body throws
     * HttpStatusException("Request failed.", 404).
     */
    public static JSONObject sendJsonRequest(
            String method,
            String path,
            String authToken,
            JSONObject body,
            int connectTimeoutMs,
            int readTimeoutMs
    ) {
        try {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(System.getProperty("lanbox.api", "https://api.example") + path).openConnection();
                connection.setRequestMethod(method);
                connection.setConnectTimeout(connectTimeoutMs);
                connection.setReadTimeout(readTimeoutMs);
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestProperty("User-Agent", "LANBox-Android/1.60");
                connection.setRequestProperty("X-LANBox-Version-Code", Integer.toString(60));
                if (authToken != null) {
                    connection.setRequestProperty("Authorization", "Bearer " + authToken);
                }
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    // The stream is closed before the response code is read, so the request body
                    // is fully sent first.
                    try (OutputStream output = connection.getOutputStream()) {
                        output.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
                int status = connection.getResponseCode();
                // HttpURLConnection throws from getInputStream on error statuses, so non-2xx
                // bodies are read from getErrorStream. That can be null, which leaves the response
                // empty.
                InputStream stream = status >= 200 && status < 300
                        ? connection.getInputStream()
                        : connection.getErrorStream();
                StringBuilder response = new StringBuilder();
                if (stream != null) {
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                            stream,
                            StandardCharsets.UTF_8
                    ))) {
                        String line;
                        while ((line = reader.readLine()) != null) response.append(line);
                    }
                }
                JSONObject data;
                try {
                    data = parseJsonResponse(response.toString());
                } catch (IOException error) {
                    if (status >= 200 && status < 300) {
                        // Invalid JSON on a 2xx status is thrown as the IOException. On an error
                        // status it becomes a generic HttpStatusException that keeps the code.
                        throw error;
                    }
                    throw new HttpStatusException("Request failed.", status);
                }
                if (status < 200 || status >= 300) {
                    throw new HttpStatusException(data.optString("error", "Request failed."), status);
                }
                return data;
            } finally {
                // Runs on both success and failure, so the connection is always released.
                if (connection != null) connection.disconnect();
            }
        } catch (Throwable thrown) {
            // Catching Throwable also catches checked IOException and JSONException, which are
            // rethrown unchanged rather than wrapped.
            throw rethrowUnchecked(thrown);
        }
    }

    public static JSONObject parseJsonResponse(String response) throws IOException {
        // An empty body becomes an empty object. A bodyless success then returns {}, and a
        // bodyless error gets the default message.
        if (response.isEmpty()) {
            return new JSONObject();
        }
        try {
            return new JSONObject(response);
        } catch (Exception error) {
            throw new IOException("Server returned invalid JSON.", error);
        }
    }

    /**
     * Returns true only when the package named below is installed and enabled. A missing package
     * gives false.
     */
    public static boolean isMinecraftEnabled(Context context) {
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo("com.mojang.minecraftpe", 0);
            return app.enabled;
        } catch (PackageManager.NameNotFoundException error) {
            return false;
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is erased, so the original throwable is thrown as it is. The RuntimeException
        // return type lets callers write "throw rethrowUnchecked(...)" so the compiler sees the
        // path end.
        throw (T) thrown;
    }
}
