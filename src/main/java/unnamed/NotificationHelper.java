package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;

import net.jallanor.anysupport.filetransfer.FileManagerReceiver;
import net.jallanor.anysupport.ui.MainActivity;
import net.jallanor.anysupportMobile.bonabank.R;

/**
 * Holds one file-transfer builder and notification at a time, all posted under id 321321. The
 * update, complete, failed and cancelled methods reuse fileBuilder, so
 * showFileTransferNotification must run first.
 */
public class NotificationHelper {

    private static Notification.Builder fileBuilder = null;
    private static RemoteViews remoteViews = null;

    private static Notification currentNotification = null;

    private static int baseNotificationId = 100;

    public static void showConnectionNotification(Service parent) {

        Notification notification;

        // Tapping brings an existing MainActivity forward. The target screen travels as a
        // FragmentId ordinal under "fragmentID": chat in test mode, main otherwise. Reordering
        // FragmentId changes which screen opens.
        Intent intent = new Intent(parent, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        int fragmentID;

        if (BrandUtil.isTestMode()) {
            fragmentID = MainActivity.FragmentId.FRAGMENT_CHAT.ordinal();
            intent.putExtra("fragmentID", fragmentID);
        } else {
            fragmentID = MainActivity.FragmentId.FRAGMENT_MAIN.ordinal();
            intent.putExtra("fragmentID", fragmentID);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(parent, 0, intent, 0);

        Notification.Builder builder;

        if (BrandUtil.isTestMode()) {
            Logger.error("AnySupport Notification", String.format("[Main] showConnectionNotification <fragmentID : %d>",
                    MainActivity.FragmentId.FRAGMENT_CHAT.ordinal()));
        } else {
            Logger.error("AnySupport Notification", String.format("[Main] showConnectionNotification <fragmentID : %d>",
                    MainActivity.FragmentId.FRAGMENT_MAIN.ordinal()));
        }

        // API 26 and later require a channel. Re-creating an existing channel id keeps its
        // settings and only updates its name.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager) parent.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel notificationChannel = new NotificationChannel(
                    "anysuport_channel_main",
                    parent.getResources().getString(R.string.notification_title),
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            notificationManager.createNotificationChannel(notificationChannel);

            builder = new Notification.Builder(parent.getApplicationContext(), notificationChannel.getId());
        } else {
            builder = new Notification.Builder(parent);
        }

        builder.setSmallIcon(R.drawable.icon_noti)
                .setContentTitle(parent.getResources().getString(R.string.notification_title))
                .setContentText(parent.getResources().getString(R.string.notification_content))
                .setTicker(parent.getResources().getString(R.string.notification_ticker))
                .setContentIntent(pendingIntent)
                .setAutoCancel(false);

        notification = builder.build();
        // The ongoing flag keeps it from being swiped away while the service runs.
        notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;

        // hideConnectionNotification cancels and stops foreground with this same id.
        parent.startForeground(178547, notification);
    }

    public static void hideConnectionNotification(Service parent) {
        NotificationManager notificationManager = (NotificationManager) parent.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel(178547);
        parent.stopForeground(true);
    }

    public static void showBriefNotification(Service parent, int id) {
        // API 26 and later refuse a foreground notification without a channel or an icon.
        Notification.Builder brief = new Notification.Builder(parent.getApplicationContext()).setSmallIcon(R.drawable.icon_noti);
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager channels = (NotificationManager) parent.getSystemService(Context.NOTIFICATION_SERVICE);
            channels.createNotificationChannel(new NotificationChannel("anysuport_channel_main",
                    parent.getResources().getString(R.string.notification_title), NotificationManager.IMPORTANCE_DEFAULT));
            brief.setChannelId("anysuport_channel_main");
        }
        parent.startForeground(id, brief.build());

        NotificationManager notificationManager = (NotificationManager) parent.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(id, new Notification.Builder(parent.getApplicationContext()).setContentTitle("").setContentText("").build());
        notificationManager.cancel(id);
    }

    public static void showFileTransferNotification(Context context, String username, boolean status, int progress) {

        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        String title;
        String contentText;

        // A status of true means sending and false means receiving. The bar starts at 0 of 50, and
        // the title is formatted with 0.
        if (status) {
            //outgoing
            title = String.format(context.getResources().getString(R.string.notification_title_sendfile), 0);
            contentText = String.format(context.getResources().getString(R.string.notification_sendfile), username);
        } else {
            //incoming
            title = String.format(context.getResources().getString(R.string.notification_title_recvfile), 0);
            contentText = String.format(context.getResources().getString(R.string.notification_recvfile), username);
        }

        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(
                    "anysuport_channel_file",
                    context.getResources().getString(R.string.notification_title),
                    NotificationManager.IMPORTANCE_LOW
            );

            // Low importance with no sound, lights or vibration keeps repeated progress updates
            // quiet. setOnlyAlertOnce does the same for older APIs.
            notificationChannel.setSound(null, null);
            notificationChannel.enableLights(false);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.enableVibration(false);

            notificationManager.createNotificationChannel(notificationChannel);

            fileBuilder = new Notification.Builder(context.getApplicationContext(), notificationChannel.getId());
        } else {
            fileBuilder = new Notification.Builder(context);
        }

        fileBuilder.setSmallIcon(R.drawable.filetransfer)
                .setContentTitle(title)
                .setContentText(contentText)
                .setTicker(context.getResources().getString(R.string.notification_ticker))
                .setProgress(50, 0, false)
                .setAutoCancel(false)
                .setDefaults(0)
                .setOnlyAlertOnce(true);

        if (Build.VERSION.SDK_INT >= 26) {
            fileBuilder.setSound(null, null);
        }

        currentNotification = fileBuilder.build();
        currentNotification.flags = currentNotification.flags | Notification.FLAG_ONGOING_EVENT;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every file-transfer call posts under this id and replaces the previous notification, so
        // only one transfer is ever shown.
        notificationManager.notify(321321, currentNotification);
    }

    public static void cancelFileTransferNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(321321);
    }


    /**
     * Expects progress from 0 to 50. The title shows progress * 2 as a percentage, so 25 shows 50
     * and 50 shows 100.
     */
    public static void updateFileTransferProgress(Context context, int progress, boolean status) {
        String title;
        if (status) {
            title = String.format(context.getResources().getString(R.string.notification_title_sendfile), progress * 2);
        } else {
            title = String.format(context.getResources().getString(R.string.notification_title_recvfile), progress * 2);
        }

        fileBuilder.setContentTitle(title);
        fileBuilder.setProgress(50, progress, false);

        currentNotification = fileBuilder.build();
        currentNotification.flags = currentNotification.flags | Notification.FLAG_ONGOING_EVENT;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(321321, currentNotification);
    }

    public static void showFileTransferComplete(Context context, String username, String savedPath, boolean status) {
        String title;
        if (status) {
            title = String.format(context.getResources().getString(R.string.notification_title_sendfile_complete), 0);
        } else {
            title = String.format(context.getResources().getString(R.string.notification_title_recvfile_complete), 0);
        }

        fileBuilder.setContentTitle(title);
        // Fills the bar to 50 of 50. The ongoing flag added earlier was set on the built
        // notification, not the builder, so this build can be dismissed and auto-cancels on tap.
        fileBuilder.setProgress(50, 50, false);
        fileBuilder.setAutoCancel(true);
        fileBuilder.setOngoing(false);
        if (!status) {
            // a received file opens from its notification, through FileManagerReceiver
            Intent open = new Intent("net.jallanor.anysupport.action.FILE_TRANSFER")
                    .setClass(context, FileManagerReceiver.class)
                    .putExtra("file_path", savedPath);
            fileBuilder.setContentIntent(PendingIntent.getBroadcast(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        currentNotification = fileBuilder.build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(321321, currentNotification);
    }

    public static void showFileTransferFailed(Context context, boolean status) {
        String title;
        if (status) {
            title = String.format(context.getResources().getString(R.string.notification_title_sendfile_fail), 0);
        } else {
            title = String.format(context.getResources().getString(R.string.notification_title_recvfile_fail), 0);
        }

        // Failed and cancelled leave the bar at its last progress and become dismissible in the
        // same way.
        fileBuilder.setContentTitle(title);
        fileBuilder.setAutoCancel(true);
        fileBuilder.setOngoing(false);

        currentNotification = fileBuilder.build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(321321, currentNotification);
    }

    public static void showFileTransferCancelled(Context context, boolean status) {
        String title;
        if (status) {
            title = String.format(context.getResources().getString(R.string.notification_title_sendfile_cancel), 0);
        } else {
            title = String.format(context.getResources().getString(R.string.notification_title_recvfile_cancel), 0);
        }

        fileBuilder.setContentTitle(title);
        fileBuilder.setAutoCancel(true);
        fileBuilder.setOngoing(false);

        currentNotification = fileBuilder.build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(321321, currentNotification);
    }

}
