/*
 * Asks for a set of Android runtime permissions and runs a stored action once all of them are
 * held. On Android 6.0 and later, check requests only the permissions not yet granted, under the
 * stored request code, and runs the action at once if none are missing. Older versions grant
 * permissions at install time, so there the action runs directly. The outcome of a request is
 * delivered to the activity, not to this class; grantedPermission and notgrantedPermission are the
 * methods to call with that outcome.
 */
package com.lorvivik.mkvideoplayer.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.Arrays;

public class Permission {

    private int requestCode;
    private Runnable func;
    private String[] permissions = new String[]{};
    public Permission(String[] listPermission, Runnable method, int rCode) {
        this.permissions = listPermission;
        this.func = method;
        this.requestCode = rCode;
    }
    public void check(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            String[] groupOfPermission = new String[]{};

            for (String single : permissions) {
                boolean granted = ContextCompat.checkSelfPermission(activity, single) == PackageManager.PERMISSION_GRANTED;
                if (!granted) {
                    // The array grows by one slot per missing permission, so the request lists
                    // exactly the ungranted ones in their original order.
                    groupOfPermission = Arrays.copyOf(groupOfPermission, groupOfPermission.length + 1);
                    groupOfPermission[groupOfPermission.length - 1] = single;
                }
            }
            if (groupOfPermission.length > 0) {
                ActivityCompat.requestPermissions(activity, groupOfPermission, this.requestCode);
            } else {
                func.run();
            }

        } else {
            func.run();
        }
    }

    public void grantedPermission(Activity activity) {
        // Unlike check, this tolerates a null action and still shows the toast.
        if (this.func != null)
            this.func.run();
        Toast.makeText(activity, "The Application has been granted Successful.", Toast.LENGTH_SHORT).show();
    }

    public void notgrantedPermission(Activity activity) {
        Toast.makeText(activity, "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_SHORT).show();
    }

}
