/*
 * Carries an account name and password, plus either the auto-login choice for a login or an e-mail
 * for a registration. Which of the two is set depends on the constructor used. The name and
 * password are fixed once the object is built.
 */
package com.taltalia.eye.publico.entity;

import java.io.Serializable;

/**
 * An account's login (with the auto-login choice) or registration (with the e-mail).
 */
public class UserCredential implements Serializable {
    private final String username;
    private final String pwd;
    private boolean autoLogin;
    private String email;

    /**
     * Leaves email null.
     */
    public UserCredential(String username, String pwd, boolean autoLogin) {
        this.username = username;
        this.pwd = pwd;
        this.autoLogin = autoLogin;
    }

    /**
     * Leaves autoLogin false.
     */
    public UserCredential(String username, String pwd, String email) {
        this.username = username;
        this.pwd = pwd;
        this.email = email;
    }

    public String getUsername() {
        return username;
    }

    public String getPwd() {
        return pwd;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public String getEmail() {
        return email;
    }
}
