// Stand-in for the Facebook SDK's login manager (com.facebook.login.LoginManager), a sign-in
// service that is not set up here: nobody is signed in, so logging out does nothing.
package com.facebook.login;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
    }
}
