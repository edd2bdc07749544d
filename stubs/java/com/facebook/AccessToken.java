/*
 * Stand-in for Facebook sign-in's access token (the sign-in service is not rebuilt here): the
 * signed-in user's id and token, valid for 60 days; the current one is kept for the process.
 */
package com.facebook;

public class AccessToken {
    private static final long VALID_MS = 60L * 24 * 60 * 60 * 1000;
    private static AccessToken sCurrent = null;

    private final String mToken;
    private final String mUserId;
    private final long mExpiresAt;

    public AccessToken(String token, String userId) {
        mToken = token;
        mUserId = userId;
        mExpiresAt = System.currentTimeMillis() + VALID_MS;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrent = accessToken;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= mExpiresAt;
    }
}
