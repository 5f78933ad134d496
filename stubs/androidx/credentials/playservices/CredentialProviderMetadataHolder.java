package androidx.credentials.playservices;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the sign-in provider's manifest holder: the service entry whose meta-data names
 * CredentialProviderPlayServicesImpl to androidx.credentials. It is never bound.
 */
public class CredentialProviderMetadataHolder extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
