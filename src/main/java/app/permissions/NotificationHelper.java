/*
 * Wraps the system NotificationManager obtained from an activity, so callers can read notification
 * settings through notificationManager.
 */
package app.permissions;

import android.app.Activity;
import android.app.NotificationManager;

import java.util.HashSet;

public final class NotificationHelper {

  public final NotificationManager notificationManager;

  static {
    new HashSet<>();
  }

  public NotificationHelper(Activity activity) {
    this.notificationManager = ((NotificationManager) activity.getSystemService(
        "notification"
    ));
  }
}
