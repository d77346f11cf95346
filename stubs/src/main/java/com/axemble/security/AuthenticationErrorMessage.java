// Stand-in for the host portal's sign-in error, which carries a localization key.
package com.axemble.security;

public class AuthenticationErrorMessage {

    private final String message;

    public AuthenticationErrorMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
