// Stand-in for the host portal's directory user, read from the portal's data file.
package com.axemble.vdoc.directory.domain;

public class User {

    public static final User ANONYMOUS = new User();

    private String login;
    private String password;

    public boolean isAnonymous() {
        return this == ANONYMOUS;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }
}
