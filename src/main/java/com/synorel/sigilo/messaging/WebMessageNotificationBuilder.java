/*
 * Turns a WebMessage and its downloaded image into a system notification that shows the title, the
 * text and the picture, and opens the message's link when tapped. The notification is posted under
 * the fixed id 0, so each new message replaces the one shown before.
 */
package com.synorel.sigilo.messaging;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;

import com.synorel.sigilo.R;

public class WebMessageNotificationBuilder {

    /**
     * Uses the Activity only as a Context; the downloaded image fills the expanded big-picture
     * view, while the bundled icon serves as the large icon when collapsed.
     */
    public static void buildWebMessageNotification(Activity context, Bitmap image, WebMessage webMessage) {
        {
            // Builds notification with image and opens hyperlink when clicked.

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Decoded from the app's own drawable on every call and used as the collapsed large
            // icon.
            Bitmap background = BitmapFactory.decodeResource(context.getResources(), R.drawable.ab_icon);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.sigilo_notification_icon)
                    .setContentTitle(webMessage.title)
                    .setContentText(webMessage.text).setLargeIcon(background);

            //Big picture style
            NotificationCompat.BigPictureStyle bigPictureStyle=
                    new NotificationCompat.BigPictureStyle();
            bigPictureStyle.bigPicture(image);
            // The expanded view repeats the title and uses the message text as its summary line.
            bigPictureStyle.setBigContentTitle(webMessage.title);
            bigPictureStyle.setSummaryText(webMessage.text);
            // linkURL is parsed as a Uri and opened with ACTION_VIEW, so the system picks an app
            // that handles that link.
            mBuilder.setContentIntent(PendingIntent.getActivity(context, 0,
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse(webMessage.linkURL)),
                    PendingIntent.FLAG_UPDATE_CURRENT));
            mBuilder.setStyle(bigPictureStyle);
            // The fixed id 0 means each call replaces the earlier web message notification rather
            // than adding another.
            notificationManager.notify(0, mBuilder.build());
        }
    }

    private static Point getResizedDimensionsForScreenSize(Activity context) {
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                break;
            case DisplayMetrics.DENSITY_HIGH:
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                break;
        }
        return null;

    }

    public static void buildWebMessageTextNotification(String title, String text) {
        // Not implemented yet.
    }
}
