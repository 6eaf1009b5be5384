/*
 * Opens a Custom Tab on the Facebook link page, passing the package name, and waits for the page
 * to redirect back into this activity. The redirect carries token, FBName and FBID query
 * parameters. onNewIntent wraps the token and name in an AccountInfo and hands it to the listener
 * in HLFacebookLoginListenerManager. onResume finishes the activity once the tab is dismissed; the
 * tabLaunched flag lets the first resume after onCreate pass without finishing.
 */
package com.ay.sdk.login.view;

import app.core.permission.PermissionActivity;
import app.model.AccountInfo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.browser.customtabs.CustomTabsIntent;

import com.ay.sdk.listener.HLFacebookLoginListenerManager;

public class HLFacebookLinkActivity extends PermissionActivity {
    public String token;
    public String fbName;
    public String fbId;
    public CustomTabsIntent customTabsIntent;
    public boolean tabLaunched = true;

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an intent whose data carries a token query parameter is handled; others are
        // ignored. In the AccountInfo passed on, key holds the token and value holds the Facebook
        // name.
        if (intent != null && intent.getData() != null && intent.getData().getQueryParameter("token") != null) {
            Uri uri = intent.getData();
            token = uri.getQueryParameter("token");
            Log.e("fbLink", "onNewIntent");
            fbName = uri.getQueryParameter("FBName");
            fbId = uri.getQueryParameter("FBID");
            HLFacebookLoginListenerManager.HLFacebookLoginListener hlFacebookLoginListener = HLFacebookLoginListenerManager.getHLFacebookLoginListener();
            if (!TextUtils.isEmpty(token) && hlFacebookLoginListener != null) {
                AccountInfo accountInfo = new AccountInfo();
                accountInfo.value = fbName;
                accountInfo.key = token;
                hlFacebookLoginListener.onFbTokenResult(accountInfo);
            }

        }
    }

    @Override
    public void onBackPressed() {
        // The back press is consumed without finishing, so the activity only closes through
        // onResume.
        Log.e("fbLink", "onBackPressed: " );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomTabsIntent.Builder customTabsIntentBuilder = new CustomTabsIntent.Builder();
        tabLaunched = false;
        customTabsIntent = customTabsIntentBuilder.build();
        // NO_HISTORY keeps the tab out of the back stack once the user leaves it.
        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        customTabsIntent.launchUrl(this, Uri.parse("https://cdn.sdk.example/testLoginFbAndroid/index.html?packageName=" + getPackageName()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Trace of the flags: onCreate sets tabLaunched to false, so the first onResume only sets
        // it to true. The next resume, after the tab closes, sees customTabsIntent non-null and
        // tabLaunched true, and finishes.
        if (customTabsIntent == null && !TextUtils.isEmpty(token) || (customTabsIntent != null && tabLaunched)) {
            // The tab was closed without the link page's redirect: the login ends as cancelled.
            if (TextUtils.isEmpty(token) && HLFacebookLoginListenerManager.getHLFacebookLoginListener() != null) {
                HLFacebookLoginListenerManager.getHLFacebookLoginListener().onFbTokenResultError("onCancel");
            }
            finish();
        }
        tabLaunched = true;
    }
}
