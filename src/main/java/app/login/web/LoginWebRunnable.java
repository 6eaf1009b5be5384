/*
 * Hides the login activity's progress dialog when run; hideProgress posts to the main looper, so
 * any thread may run this.
 */
package app.login.web;

import com.ay.sdk.login.view.LoginWebViewActivity;

public class LoginWebRunnable implements Runnable {
    public final LoginWebViewActivity activity;

    public LoginWebRunnable(LoginWebViewActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.hideProgress();
    }
}
