/*
 * Base activity that runs a runtime permission request and reports one result code to a callback:
 * 0 for granted, 1 for denied. requestAccess stores the callback and request code, and
 * onRequestPermissionsResult reports only when the returned code matches the stored one. It also
 * owns a non-cancelable progress dialog that is shown and hidden through posts to the main looper,
 * so callers on any thread can use it.
 */
package app.core.permission;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public class PermissionActivity extends AppCompatActivity {
    /**
     * Default set that callers pass when asking for storage read and write access.
     */
    public static String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public PermissionCallback permissionCallback;
    /**
     * Stays -1 until requestAccess runs, so results for any other code are handed to the
     * superclass.
     */
    public int requestCode = -1;
    public ProgressDialog progressDialog;


    /**
     * On API 23 and above, the system answers later through onRequestPermissionsResult. On older
     * versions the callback gets 0 at once.
     */
    public void requestAccess(PermissionCallback callback, int requestCode, String[] permissions) {
        this.permissionCallback = callback;
        this.requestCode = requestCode;

        int permissionResult = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        } else {
            callback.onPermissionResult(requestCode, permissionResult);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the first grant result is checked. With the storage pair, read granted and write
        // denied still yields 0. With no callback set, nothing is reported.
        if (this.requestCode == requestCode) {
            int permissionResult = 0;
            // an interrupted request delivers empty results; treat it as denied
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                permissionResult = 1;
                if (permissionCallback == null) {
                    return;
                }
            } else {
                if (permissionCallback == null) {
                    return;
                }
            }

            permissionCallback.onPermissionResult(requestCode, permissionResult);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void hideProgress() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }


    public void showProgress() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Skips showing while the activity is finishing or while the dialog is already
                // visible.
                if (progressDialog != null && !progressDialog.isShowing() && !isFinishing()) {
                    progressDialog.show();
                }
            }
        });
    }

    public interface PermissionCallback {
        void onPermissionResult(int requestCode, int result);
    }
}
