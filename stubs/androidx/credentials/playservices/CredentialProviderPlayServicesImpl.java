package androidx.credentials.playservices;

import android.content.Context;
import android.net.Uri;
import android.os.CancellationSignal;
import android.util.Base64;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialOption;
import androidx.credentials.CredentialProvider;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialUnknownException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

/**
 * Stand-in for the Google sign-in credential provider (a sign-in service, not served here), which
 * the manifest names for androidx.credentials. No account is signed in on the device unless a
 * test's own call to signIn() puts one there. A request filtered to authorized accounts finds the
 * account only once it has been chosen in an unfiltered request. The ID token is an unsigned JWT
 * for the request's server client id and nonce.
 */
public class CredentialProviderPlayServicesImpl implements CredentialProvider {
    private static String accountId;
    private static String accountName;
    private static String accountPicture;
    private static boolean authorized = false;

    public CredentialProviderPlayServicesImpl(Context context) {
    }

    /** Test's own call: an account is signed in on the device (null id signs it out). */
    public static synchronized void signIn(String id, String displayName, String pictureUri) {
        accountId = id;
        accountName = displayName;
        accountPicture = pictureUri;
        authorized = false;
    }

    @Override
    public boolean isAvailableOnDevice() {
        // Always true here; the real provider answers from whether Google Play services can be
        // used on the device.
        return true;
    }

    @Override
    public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        GetGoogleIdOption option = null;
        for (CredentialOption candidate : request.getCredentialOptions()) {
            if (candidate instanceof GetGoogleIdOption) option = (GetGoogleIdOption) candidate;
        }
        GetCredentialResponse response = option == null ? null : answer(option);
        executor.execute(() -> {
            if (response == null) callback.onError(new NoCredentialException("No matching Google account on this device"));
            else callback.onResult(response);
        });
    }

    private static synchronized GetCredentialResponse answer(GetGoogleIdOption option) {
        if (accountId == null || (option.getFilterByAuthorizedAccounts() && !authorized)) {
            return null;
        }
        authorized = true;
        try {
            JSONObject claims = new JSONObject().put("iss", "https://accounts.google.com").put("aud", option.getServerClientId())
                    .put("sub", accountId).put("name", accountName).put("nonce", option.getNonce())
                    .put("iat", System.currentTimeMillis() / 1000);
            // Unsigned (alg none), unlike the Google-signed token the real provider returns.
            String idToken = part("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + part(claims.toString()) + ".";
            return new GetCredentialResponse(new GoogleIdTokenCredential.Builder().setId(accountId).setIdToken(idToken)
                    .setDisplayName(accountName).setProfilePictureUri(accountPicture == null ? null : Uri.parse(accountPicture))
                    .build());
        } catch (Exception e) {
            return null;
        }
    }

    private static String part(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    @Override
    public void onCreateCredential(Context context, CreateCredentialRequest request, CancellationSignal cancellationSignal,
                                   Executor executor, CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        // Every create fails here; the real provider can also save passwords and passkeys.
        executor.execute(() -> callback.onError(new CreateCredentialUnknownException("The stand-in only signs in")));
    }

    @Override
    public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancellationSignal, Executor executor,
                                  CredentialManagerCallback<Void, ClearCredentialException> callback) {
        synchronized (CredentialProviderPlayServicesImpl.class) {
            authorized = false;
        }
        executor.execute(() -> callback.onResult(null));
    }
}
