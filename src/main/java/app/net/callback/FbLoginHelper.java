/*
 * Holds a Facebook CallbackManager and the login view callback; the constructor leaves the manager
 * unset.
 */
package app.net.callback;

import com.facebook.CallbackManager;

import app.login.web.LoginViewCallback;

public class FbLoginHelper {
    public CallbackManager callbackManager;
    public LoginViewCallback host;

    public FbLoginHelper(LoginViewCallback host) {
        this.host = host;
    }

}
