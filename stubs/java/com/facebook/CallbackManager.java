/*
 * Stand-in for Facebook sign-in's callback manager (the sign-in service is not rebuilt here). It
 * turns the sign-in screen's result into the registered callback's answer: RESULT_OK with
 * "user_id" and "token" extras signs the user in, RESULT_CANCELED cancels, anything else (such as
 * an "error" extra) is an error.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private FacebookCallback<LoginResult> mLoginCallback = null;

    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        mLoginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || mLoginCallback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            mLoginCallback.onCancel();
            return true;
        }
        String userId = data == null ? null : data.getStringExtra("user_id");
        String token = data == null ? null : data.getStringExtra("token");
        if (resultCode == Activity.RESULT_OK && userId != null && token != null) {
            AccessToken accessToken = new AccessToken(token, userId);
            AccessToken.setCurrentAccessToken(accessToken);
            mLoginCallback.onSuccess(new LoginResult(accessToken));
        } else {
            String error = data == null ? null : data.getStringExtra("error");
            mLoginCallback.onError(new FacebookException(error == null ? "sign-in failed" : error));
        }
        return true;
    }
}
