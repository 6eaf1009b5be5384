/*
 * When the profile request completes, passes the Facebook token and display name to the login
 * page's JavaScript function getParamsForAndroid.
 */
package app.login.web;

import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONObject;

public class FbProfileCallback implements GraphRequest.GraphJSONObjectCallback {
    public final FbLoginCallback outer;
    public final AccessToken token;

    public FbProfileCallback(FbLoginCallback outer, AccessToken token) {
        this.outer = outer;
        this.token = token;
    }

    @Override
    public void onCompleted(JSONObject jsonObject, GraphResponse response) {

        JSONObject object = response.getJSONObject();
        if (object != null) {
            String name = object.optString("name", null);
            // Falls back to the user id when the name is missing or empty. Backslashes are doubled
            // before quotes are escaped, so O'Brien becomes O\'Brien and stays inside the
            // single-quoted argument. With no JSON object in the response, the page is not called.
            this.outer.host.activity.webView.loadUrl("javascript:getParamsForAndroid('" + token.getToken().toString() + "','" + (TextUtils.isEmpty(name) ? token.getUserId() : name.replace("\\", "\\\\").replace("'", "\\'")) + "')");
            Log.e("XP", "onCompleted");
        }
    }
}
