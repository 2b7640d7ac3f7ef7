/*
 * Checks and requests runtime permissions, with special handling for POST_NOTIFICATIONS when
 * ParamChecks.supportsNotificationPermission reports no support. In that case a check answers from
 * whether notifications are enabled, and a request drops that permission before passing the rest
 * to PermissionRequester.
 */
package app.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.contract.ParamChecks;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public abstract class PermissionCompat {
  public static final Object LOCK = new Object();

  public static int checkPermission(final Activity activity, final String permission) {
    if (permission == null) {
      throw new NullPointerException("permission must be non-null");
    }

    // Without platform support the notification setting stands in for this permission
    if (!ParamChecks.supportsNotificationPermission() && TextUtils.equals(
        "android.permission.POST_NOTIFICATIONS",
        permission
    )) {
      NotificationHelper notificationHelper = new NotificationHelper(activity);
      return notificationHelper.notificationManager.areNotificationsEnabled()
          ? PackageManager.PERMISSION_GRANTED
          : PackageManager.PERMISSION_DENIED;
    }

    // Every other permission is checked against this process's own pid and uid.
    return activity.checkPermission(
        permission,
        android.os.Process.myPid(),
        android.os.Process.myUid()
    );
  }

  public static void requestPermissions(
      final Activity activity, final String[] permissions,
      final int requestCode
  ) {
    String[] filteredPermissions;
    Set<Integer> set = new HashSet<>();
    for (int i = 0; i < permissions.length; i++) {
      // A single null or empty entry rejects the whole request before any filtering.
      if (TextUtils.isEmpty(permissions[i])) {
        throw new IllegalArgumentException("Permission request for permissions " + Arrays.toString(permissions) + " must not contain null or empty values");
      }
      if (!ParamChecks.supportsNotificationPermission() && TextUtils.equals(permissions[i], "android.permission.POST_NOTIFICATIONS")) {
        set.add(i);
      }
    }
    // For example, with three permissions and POST_NOTIFICATIONS unsupported at index 1, set holds
    // {1}, filteredPermissions gets length 2 and receives the entries at indices 0 and 2, in
    // order.
    int size = set.size();
    if (size > 0) {
      filteredPermissions = new String[permissions.length - size];
    } else {
      filteredPermissions = permissions;
    }
    if (size > 0) {
      // If every entry was dropped, nothing is passed to PermissionRequester.
      if (size == permissions.length) {
        return;
      }
      int next = 0;
      for (int j = 0; j < permissions.length; j++) {
        if (!set.contains(j)) {
          filteredPermissions[next] = permissions[j];
          next++;
        }
      }
    }
    if (activity instanceof PermissionAwareActivity) {
      ((PermissionAwareActivity) activity).getClass();
    }
    PermissionRequester.requestPermissions(activity, filteredPermissions, requestCode);
  }
}
