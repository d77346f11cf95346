// Stand-in for the host portal's sign-in: HTTP Basic credentials checked against the users of the portal's data file.
package com.axemble.vdocportal.security;

import com.axemble.security.AuthenticationErrorMessage;
import com.axemble.vdoc.directory.domain.User;
import com.axemble.vdoc.sdk.impl.Portal;
import com.axemble.vdoc.sdk.interfaces.IContext;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;

public class JaasSecurityHandler {

    public static final ThreadLocal<User> LOGGED_ON_USER = new ThreadLocal<>();

    public static IContext doSdkLogin(HttpServletRequest request) {
        User signedIn = signIn(request);
        User user = signedIn != null ? signedIn : User.ANONYMOUS;
        LOGGED_ON_USER.set(user);
        return () -> user;
    }

    public static AuthenticationErrorMessage getAuthenticationErrorMessage(HttpServletRequest request) {
        if (request.getHeader("Authorization") == null || signIn(request) != null) {
            return null;
        }
        return new AuthenticationErrorMessage("authentication.refused");
    }

    private static User signIn(HttpServletRequest request) {
        String authorization = request.getHeader("Authorization");
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String[] credentials;
        try {
            credentials = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        } catch (IllegalArgumentException e) {
            return null;
        }
        User user = Portal.current.findUser(credentials[0]);
        return user != null && credentials.length == 2 && credentials[1].equals(user.getPassword()) ? user : null;
    }
}
