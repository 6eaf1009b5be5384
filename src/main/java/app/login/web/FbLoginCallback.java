/*
 * Handles the Facebook login result for the web login page. On success it asks the Graph API for
 * the user's id and name and passes the reply, with the access token, to FbProfileCallback. Cancel
 * and error only show a toast on the bridge's activity.
 */
package app.login.web;

import android.os.Bundle;
import android.widget.Toast;

import com.ay.sdk.login.view.LoginWebViewActivity;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;

public class FbLoginCallback implements FacebookCallback<LoginResult> {
    public final LoginWebViewActivity.JsBridge host;

    public FbLoginCallback(LoginWebViewActivity.JsBridge host) {
        this.host = host;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        AccessToken token = loginResult.getAccessToken();
        // executeAsync returns at once; the page is updated later in
        // FbProfileCallback.onCompleted.
        GraphRequest request = GraphRequest.newMeRequest(token, new FbProfileCallback(this, token));
        Bundle params = new Bundle();
        params.putString("fields", "id,name");
        request.setParameters(params);
        request.executeAsync();
    }


    @Override
    public void onCancel() {
        Toast.makeText(host.activity, "onCancel", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onError(FacebookException error) {
        Toast.makeText(host.activity, error.toString(), Toast.LENGTH_SHORT).show();

    }
}
