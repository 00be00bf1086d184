/*
 * Posts a notification when an alarm broadcast arrives, using the extras "title", "channelName"
 * and "date". A custom RemoteViews layout carries the three values. Tapping the notification opens
 * SplashScreenActivity, and the notification dismisses itself once tapped.
 */
package com.tordalix.sincroguia.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.activities.SplashScreenActivity;

public class OnAlarmReceiver extends BroadcastReceiver
{

    String date;
    String title;
    String channelName;

    @Override
    public void onReceive(Context context, Intent intent) 
    {
        // An intent without extras makes getExtras() return null, so every broadcast here must
        // carry them.
        Bundle bundle = intent.getExtras();
        date = bundle.getString("date");
        title = bundle.getString("title");
        channelName = bundle.getString("channelName");

        // Creo un intent al que apunta la notificacion (SplashScreenActivity)
        Intent viewIntent = new Intent(context, SplashScreenActivity.class);
        PendingIntent viewPendingIntent = PendingIntent.getActivity(context, 0, viewIntent, 0);

        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(channelName)
                .setContentIntent(viewPendingIntent)
                .build();
        // Defaults are OR-ed so both apply; flags below is assigned, replacing whatever the
        // builder set.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.flags= Notification.FLAG_AUTO_CANCEL;

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        
        // Layout personalizado de la notificacion
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
        contentView.setImageViewResource(R.id.image, R.drawable.ic_launcher); // <- Uso icono de la app
        contentView.setTextViewText(R.id.not_program_title, title);           // <- Pongo el titulo del programa
        contentView.setTextViewText(R.id.not_program_channel, channelName);    // <- El canal
        contentView.setTextViewText(R.id.not_program_time, date);
        // Set after build(), so this layout is what the notification displays instead of the
        // builder's title and text.
        notification.contentView = contentView;
        
        // The cast keeps the low 32 bits of the millisecond clock. Alarms firing in different
        // milliseconds therefore get distinct ids and show as separate notifications rather than
        // replacing one another.
        int ALARM_ID = (int) System.currentTimeMillis(); // un ID distinto para cada notificacion
        notificationManager.notify(ALARM_ID, notification); // mostrar la notificacion
    }

}
