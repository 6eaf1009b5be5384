package app.login.web;

/**
 * The login screen that an FbLoginHelper serves.
 */
public interface LoginViewCallback {
}
