// Stand-in for the manifest holder service of androidx.credentials:credentials-play-services-auth:
// the <service> whose androidx.credentials.CREDENTIAL_PROVIDER_KEY meta-data names the provider
// (CredentialProviderPlayServicesImpl). Nothing binds to it.
package androidx.credentials.playservices;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public final class CredentialProviderMetadataHolder extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
