package androidx.work;

import android.app.Notification;

/** Stand-in for androidx.work's ForegroundInfo: the notification shown while work runs in the foreground. */
public class ForegroundInfo {
    public final int notificationId;
    public final Notification notification;
    public final int foregroundServiceType;

    public ForegroundInfo(int notificationId, Notification notification, int foregroundServiceType) {
        this.notificationId = notificationId;
        this.notification = notification;
        this.foregroundServiceType = foregroundServiceType;
    }
}
