/*
 * Builds the ongoing notification from the current app.notification settings, reading them from
 * TSConfig on each call. On API 26 and above it first registers the channel and builds against it;
 * below that it uses the builder without a channel. Empty settings fall back to the app label, a
 * fixed text, the default channel id, the app icon and the launch activity.
 */
package com.dorbefen.locationmanager.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.config.state.NotificationState;
import com.dorbefen.locationmanager.device.DeviceMonitor;

/**
 * The notification that the library's foreground work shows (app.notification): title, text,
 * channel, priority, and a button for each of its actions, whose tap is a "notificationaction"
 * with the action's id.
 */
public final class ForegroundNotification {
    public static final String DEFAULT_CHANNEL_ID = "TSLocationManager";

    private ForegroundNotification() {}

    public static Notification build(Context context) {
        NotificationState n = TSConfig.getInstance(context).app().notification();
        String pkg = context.getPackageName();
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        String channelId = n.channelId.isEmpty() ? DEFAULT_CHANNEL_ID : n.channelId;
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Importance is clamped to the valid range: the default 3 passes as is, 9 becomes
            // IMPORTANCE_HIGH (4), and 0 becomes IMPORTANCE_MIN (1).
            NotificationChannel channel = new NotificationChannel(channelId, n.channelName.isEmpty() ? label : n.channelName,
                    Math.max(NotificationManager.IMPORTANCE_MIN, Math.min(n.importance, NotificationManager.IMPORTANCE_HIGH)));
            channel.setDescription(n.channelDescription);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        // getIdentifier returns 0 for an unknown drawable name. An unset or unknown smallIcon then
        // falls back to the app icon, and to a platform location icon if that is also 0.
        int icon = n.smallIcon.isEmpty() ? 0 : context.getResources().getIdentifier(n.smallIcon, "drawable", pkg);
        if (icon == 0) icon = context.getApplicationInfo().icon;
        builder.setContentTitle(n.title.isEmpty() ? label : n.title)
                .setContentText(n.text.isEmpty() ? "Tracking location" : n.text)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_menu_mylocation)
                .setPriority(n.priority)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        if (!n.color.isEmpty()) builder.setColor(Color.parseColor(n.color));
        // A tapActivity is opened by class name in this package. Otherwise the launch intent is
        // used; it can be null, and then no tap intent is set even when allowTap is true.
        Intent tap = n.tapActivity != null ? new Intent().setClassName(context, n.tapActivity)
                : context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (n.allowTap && tap != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, tap, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        for (int k = 0; k < n.actions.size(); k++) {
            String id = n.actions.get(k);
            Intent action = new Intent(DeviceMonitor.ACTION_NOTIFICATION).setPackage(pkg).putExtra(DeviceMonitor.EXTRA_ACTION_ID, id);
            // Each action gets its own request code, k + 1. Broadcast PendingIntents that differ
            // only in extras would otherwise be shared, and FLAG_UPDATE_CURRENT would overwrite
            // one action id with the next.
            PendingIntent pi = PendingIntent.getBroadcast(context, k + 1, action, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.addAction(new Notification.Action.Builder(0, id, pi).build());
        }
        return builder.build();
    }
}
