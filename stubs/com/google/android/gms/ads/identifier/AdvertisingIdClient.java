package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for the advertising id client of Google Play services (not served here): the id is
 * made once per install and kept in the app's SharedPreferences file "adid_settings".
 */
public class AdvertisingIdClient {
    /**
     * No main-thread check here; Play services throws IllegalStateException there.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException, GooglePlayServicesNotAvailableException {
        SharedPreferences prefs = context.getSharedPreferences("adid_settings", Context.MODE_PRIVATE);
        synchronized (AdvertisingIdClient.class) {
            String id = prefs.getString("adid_key", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("adid_key", id).commit();
            }
            return new Info(id);
        }
    }

    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
