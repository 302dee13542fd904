/*
 * Runtime-permission helpers that check one or several permissions and request only those not yet
 * granted. Below Android M the checks return true and requests do nothing. Request results arrive
 * in the activity's onRequestPermissionsResult under the given request code.
 */
package com.solravex.app.kf53;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionUtil {

    /**
     * 判断是否有某项权限
     *
     * @param string_permission 权限
     */
    public static boolean isPermissionValid(Activity context, String string_permission) {
        // Any exception during the check is treated as not granted.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int i = ContextCompat.checkSelfPermission(context, string_permission);
                return i == PackageManager.PERMISSION_GRANTED;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("test", e.getLocalizedMessage());
        }
        return false;
    }
    /**
     * A call with exactly one permission string binds to the overload above, so this one handles
     * two or more. It returns true only if every listed permission is granted, and also for an
     * empty list.
     */
    public static boolean isPermissionValid(Activity activity, String... permissions) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (int i = 0; i < permissions.length; i++) {
                    int errorCode = ContextCompat.checkSelfPermission(activity, permissions[i]);
                    if (errorCode != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("test", e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * 请求特殊权限
     */
    public static void requestPermissions(Activity activity, int REQUEST_CODE, String... permissions) {
        // Nothing is requested for empty input, or when every permission is already granted. In
        // those cases no onRequestPermissionsResult callback arrives.
        if (permissions == null || permissions.length == 0) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> deniedPermissions = findDeniedPermissions(activity, Arrays.asList(permissions));
            if (deniedPermissions != null && deniedPermissions.size() > 0) {
                String[] array = deniedPermissions.toArray(new String[deniedPermissions.size()]);
                activity.requestPermissions(array, REQUEST_CODE);
            }
        }
    }

    /**
     * 检测权限--检查是否给与了权限
     *
     * @param perms 所有权限
     **/
    public static List<String> findDeniedPermissions(Activity activity, List<String> perms) {
        // Empty input returns null rather than an empty list. A permission whose check throws is
        // left out of the result, so it is not requested.
        if (perms == null || perms.size() == 0) {
            return null;
        }
        List<String> needRequestPermissionList = new ArrayList<String>();
        for (String perm : perms) {
            try {
                if (activity.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                    needRequestPermissionList.add(perm);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("test", e.getLocalizedMessage());
            }
        }
        return needRequestPermissionList;
    }

}
