/*
 * Stand-in for Facebook sign-in's error (the sign-in service is not rebuilt here).
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
