package com.jalberix.android.driver.base;

public class UserCredentials {

    public final String login;
    public final String password;

    public UserCredentials(String login, String password) {
        this.login = login;
        this.password = password;
    }
}
