package com.ey.sdk.base.model;

/**
 * The signed-in user; every field stays null when no account signed in.
 */
public class UserInfo {
    private String uid;
    private String name;
    private String token;
    private String profilePictureUri;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getProfilePictureUri() {
        return profilePictureUri;
    }

    public void setProfilePictureUri(String profilePictureUri) {
        this.profilePictureUri = profilePictureUri;
    }

    @Override
    public String toString() {
        // token is left out, so printing a user never shows it.
        return "UserInfo{uid='" + uid + "', name='" + name + "', profilePictureUri='" + profilePictureUri + "'}";
    }
}
