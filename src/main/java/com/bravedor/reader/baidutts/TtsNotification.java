/*
 * Builds the ongoing notification shown while reading aloud. It uses a custom view with the book
 * title, the chapter name, a pause/resume toggle and a stop button. Each button fires a broadcast
 * that PlayService's receiver turns into a playback event. build stores its arguments in fields
 * before buildRemoteViews reads them, so the view always reflects the latest call. Tapping the
 * notification body opens ReaderActivity.
 */
package com.bravedor.reader.baidutts;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.bravedor.reader.R;
import com.bravedor.reader.ui.reader.ReaderActivity;

/**
 * 朗读时显示的通知
 */


public class TtsNotification {
    private Context context;
    private NotificationManager notificationManager;
    private String title;
    private String chapterName;
    private boolean playing;

    public TtsNotification(Context context) {
        this.context = context;
        this.notificationManager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The three broadcast PendingIntents use request codes 1, 2 and 3, so they stay distinct.
     * FLAG_UPDATE_CURRENT refreshes an existing one instead of making a new one.
     */
    private RemoteViews buildRemoteViews(){
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification_play);

        remoteViews.setTextViewText(R.id.play_title,""+this.title);
        remoteViews.setTextViewText(R.id.play_chapter,""+this.chapterName);

        PendingIntent controlIntent;
        int icon;
        // While playing, the control button sends AUDIO_PAUSE with the pause icon; otherwise it
        // sends AUDIO_RESUME with the resume icon.
        if (playing){
            Intent intent = new Intent();
            intent.setAction("com.bravedor.reader.AUDIO_PAUSE");
            controlIntent = PendingIntent.getBroadcast(context,1,intent,PendingIntent.FLAG_UPDATE_CURRENT);
            icon = R.drawable.ic_play_pause_black;
        }else {
            Intent intent = new Intent();
            intent.setAction("com.bravedor.reader.AUDIO_RESUME");
            controlIntent = PendingIntent.getBroadcast(context,2,intent,PendingIntent.FLAG_UPDATE_CURRENT);
            icon = R.drawable.ic_play_resume_black;
        }
        remoteViews.setImageViewResource(R.id.play_control,icon);
        remoteViews.setOnClickPendingIntent(R.id.play_control,controlIntent);

        Intent stopIntent = new Intent();
        stopIntent.setAction("com.bravedor.reader.AUDIO_STOP");
        PendingIntent stop = PendingIntent.getBroadcast(context,3,stopIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.play_stop,stop);

        return remoteViews;
    }

    /**
     * PlayService passes the book name and the chapter title. The playing
     * flag chooses between the pause and resume buttons.
     */
    public Notification build(String bookName, String chapterTitle, boolean playing){
        this.title = bookName;
        this.chapterName = chapterTitle;
        this.playing = playing;

        // The package name serves as the channel id and name. On API 26 and later the channel is
        // created with low importance, and creating an existing channel again leaves it in place.
        String id = context.getPackageName();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel channel = new NotificationChannel(id,id,NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
        Intent intent = new Intent(context, ReaderActivity.class);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for ReaderActivity on each build.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,0,intent,PendingIntent.FLAG_CANCEL_CURRENT);

        return builder.setSmallIcon(R.drawable.ic_launcher).setContentIntent(pendingIntent)
        .setContent(buildRemoteViews())
        .setOngoing(true).build();
    }
}
