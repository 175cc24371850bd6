// Stand-in for the Google sign-in provider of androidx.credentials:credentials-play-services-auth
// (Google Play services), which is not available here. The real androidx.credentials
// CredentialManager finds it through the library's own mechanism: the
// androidx.credentials.CREDENTIAL_PROVIDER_KEY meta-data in the app manifest. It signs in one
// stand-in account (System property lanbox.stub.googleEmail) and returns a Google ID token
// credential whose token the backend stand-in verifies: b64url(header) "." b64url(claims) "."
// b64url(HMAC-SHA256 over the first two parts, key "lanbox-stub-signin").
package androidx.credentials.playservices;

import android.content.Context;
import android.os.CancellationSignal;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialOption;
import androidx.credentials.CredentialProvider;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.ClearCredentialUnsupportedException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialUnsupportedException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.GetCredentialUnknownException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.Executor;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public final class CredentialProviderPlayServicesImpl implements CredentialProvider {
    private static final String ISSUER = "lanbox-stub-signin";

    public CredentialProviderPlayServicesImpl(Context context) {
    }

    @Override
    public boolean isAvailableOnDevice() {
        // Always true in this stub, whereas the real provider reports availability only when
        // Google Play services on the device can be used.
        return true;
    }

    @Override
    public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        boolean hasGoogleIdOption = false;
        for (CredentialOption option : request.getCredentialOptions()) {
            hasGoogleIdOption |= GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(option.getType());
        }
        if (!hasGoogleIdOption) {
            executor.execute(() -> callback.onError(new NoCredentialException("No Google ID option in the request.")));
            return;
        }
        String email = System.getProperty("lanbox.stub.googleEmail", "player@example.com");
        String name = email.substring(0, Math.max(email.indexOf('@'), 0));
        GetCredentialResponse response;
        try {
            JSONObject claims = new JSONObject()
                    .put("iss", ISSUER)
                    .put("sub", Integer.toUnsignedString(email.toLowerCase().hashCode()))
                    .put("email", email)
                    .put("name", name)
                    .put("iat", System.currentTimeMillis() / 1000);
            String signingInput = b64(new JSONObject().put("alg", "HS256").put("typ", "JWT").toString()
                    .getBytes(StandardCharsets.UTF_8)) + "." + b64(claims.toString().getBytes(StandardCharsets.UTF_8));
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(ISSUER.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String idToken = signingInput + "." + b64(mac.doFinal(signingInput.getBytes(StandardCharsets.US_ASCII)));
            response = new GetCredentialResponse(new GoogleIdTokenCredential.Builder()
                    .setId(email).setIdToken(idToken).setDisplayName(name).build());
        } catch (Exception error) {
            executor.execute(() -> callback.onError(new GetCredentialUnknownException(error.toString())));
            return;
        }
        if (cancellationSignal == null || !cancellationSignal.isCanceled()) {
            executor.execute(() -> callback.onResult(response));
        }
    }

    @Override
    public void onCreateCredential(Context context, CreateCredentialRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        // Every create request fails as unsupported here; the real Play services provider can save
        // passwords and passkeys.
        executor.execute(() -> callback.onError(new CreateCredentialUnsupportedException("Not offered by the stand-in.")));
    }

    @Override
    public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback) {
        // Always fails here, whereas the real provider clears the signed-in state through Google
        // Play services.
        executor.execute(() -> callback.onError(new ClearCredentialUnsupportedException("Not offered by the stand-in.")));
    }

    private static String b64(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }
}
