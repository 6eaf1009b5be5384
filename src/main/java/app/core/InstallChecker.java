/*
 * Checks whether a companion app, whose package name is the prefix, is installed by sending it an
 * explicit broadcast and waiting up to five seconds for a reply broadcast. init must run first: it
 * stores the context and prefix and registers HandshakeReceiver for prefix + ".action2".
 * startHandshake sends the request, naming that reply action, and posts a timeout. A positive
 * reply reports true, cancels the timeout and unregisters the receiver. The timeout instead
 * reports false and unregisters the receiver, so init is needed again before another handshake.
 * getInstance hands out one shared instance.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InstallChecker {
    public String prefix;
    public Context context;
    public InstallCallback callback;
    /**
     * Reset to false by each startHandshake and set to true only by a positive reply, which also
     * stops the timeout from reporting.
     */
    public boolean installed;
    public HandshakeReceiver receiver;
    public Handler handler = new Handler(Looper.getMainLooper());
    public static volatile InstallChecker instance = null;


    /**
     * Runs 5000 ms after startHandshake and reports false only if no positive reply has arrived.
     * Unregister errors, such as a receiver already removed, are swallowed.
     */
    public Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            //超时
            if (callback != null && !installed) {
                try {
                    context.unregisterReceiver(receiver);
                } catch (Exception e) {

                }
                callback.onResult(false);
            }

        }
    };

    public InstallChecker init(Context context, String mPrefix) {
        this.context = context;
        prefix = mPrefix;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(prefix + ".action2");
        receiver = new HandshakeReceiver();
        context.registerReceiver(receiver, intentFilter);
        return this;

    }


    public class HandshakeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A reply whose isInstall extra is missing or false is ignored, which leaves the
            // timeout to report false.
            if (intent != null && intent.getAction().equals(prefix + ".action2")) {
                boolean isInstall = intent.getBooleanExtra("isInstall", false);
                if (isInstall) {
                    installed = true;
                    handler.removeCallbacks(timeoutTask);
                    InstallChecker.this.context.unregisterReceiver(receiver);
                    callback.onResult(installed);
                    Log.d("packfff", "sdk收到广播，mIsInstall：" + installed);
                }
            }
        }
    }

    /**
     * Creates the instance lazily with double-checked locking, and the volatile field makes the
     * new instance visible to other threads.
     */
    public static InstallChecker getInstance() {
        if (instance == null) {
            synchronized (InstallChecker.class) {
                if (instance == null) {
                    instance = new InstallChecker();
                }
            }
        }
        return instance;
    }

    public void startHandshake(InstallCallback callback) {
        this.callback = callback;
        Context context = this.context;
        //发送广播
        Intent intent = new Intent();
        intent.setAction(prefix + ".bation");
        intent.putExtra("type", "isInstall");
        intent.putExtra("packageName", context.getPackageName());
        intent.putExtra("action", prefix + ".action2");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        Log.e("PackCheck", "handshake111: " + prefix);
        // Targets prefix + ".HandshakeBroadcast" in the package named by prefix.
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach that app even if it is in the
        // stopped state.
        intent.setComponent(new ComponentName(prefix, prefix + ".HandshakeBroadcast"));
        installed = false;
        context.sendBroadcast(intent);
        handler.postDelayed(timeoutTask, 5000);
    }


    public interface InstallCallback {
        void onResult(boolean installed);
    }
}
