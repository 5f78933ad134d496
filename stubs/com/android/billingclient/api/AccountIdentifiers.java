package com.android.billingclient.api;

/** Stand-in for Play Billing's AccountIdentifiers: the obfuscated profile id given to the flow. */
public class AccountIdentifiers {
    private final String profileId;

    AccountIdentifiers(String profileId) {
        this.profileId = profileId;
    }

    public String getObfuscatedProfileId() {
        return profileId;
    }
}
