/*
 * Posts a notification when an alarm broadcast arrives, using the intent's "tag" as the
 * notification id, its "text" as the body and the app name as the title. Tapping the notification
 * opens DeepForest, and a tag of 1 also sets MLExternal.IsEventAvailabe.
 */
package jp.dalrotix.deepforest;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import jp.co.cyvabex.jyukai.R;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String text = null;
        int tag = 0;
        // A null intent leaves tag 0 and a null body text.
        if( intent != null ){
            tag = intent.getIntExtra("tag", 0);
            text = intent.getStringExtra("text");
        }

        if (context != null) {

            String appName = context.getResources().getString(R.string.app_name);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(appName)
                    .setContentText(text);

            Intent notificationIntent = new Intent(context.getApplicationContext(), DeepForest.class);
            // SINGLE_TOP with CLEAR_TOP reuses a running DeepForest and clears the activities
            // above it, instead of stacking a new copy.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent, which is updated rather than duplicated.
            PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context.getApplicationContext(),
                    0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingNotificationIntent);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A later alarm with the same tag replaces the notification shown under that id.
            notificationManager.notify(tag, builder.build());

            if( tag == 1 ){
                MLExternal.IsEventAvailabe = true;
            }
        }
    }
}
