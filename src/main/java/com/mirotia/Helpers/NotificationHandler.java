/*
 * Posts and removes the app's persistent notification and offers two small UI helpers.
 * createOngoingNotification builds a notification whose body reopens inClass and whose action
 * button opens NotificationActionHandler with "notificationValue" set to "quit";
 * killOngoingNotification cancels it. Both use the ID from AndroidItems.getOngoingNotificationID,
 * which is what ties the two together. Any failure while posting or cancelling is swallowed, so
 * the notification simply does not appear or stay.
 */
package com.mirotia.Helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.generic.AndroidItems;
import com.generic.Globals;
import com.mirotia.Activities.NotificationActionHandler;

public class NotificationHandler {

    private Context context;
    /**
     * Activity class launched when the notification body is tapped.
     */
    private Class inClass;


    public int getOngoingNotifID(){

        return(AndroidItems.getOngoingNotificationID());
    }

    public NotificationHandler(Context context, Class inClass) {
        this.context = context;
        this.inClass = inClass;
    }

    /**
     * Cancelling an ID with nothing posted does nothing, and any exception is ignored.
     */
    public  void killOngoingNotification(){

        try {
            NotificationManager mNotificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

            mNotificationManager.cancel(AndroidItems.getOngoingNotificationID());
        }catch (Exception e){

        }
    }


    public  void createOngoingNotification(){

        try {

            NotificationManager mNotificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

            String notifName= this.context.getString(AndroidItems.getNotifName());
            String notifText= this.context.getString(AndroidItems.getNotifText());

            Intent closeIntent = new Intent(this.context, NotificationActionHandler.class);

            closeIntent.putExtra("notificationValue", "quit");

            closeIntent.addCategory(Intent.ACTION_MAIN);
            closeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            closeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

            // FLAG_UPDATE_CURRENT refreshes the extras of a matching existing PendingIntent. This
            // one and the content intent share request code 0 but target different activities, so
            // they stay separate.
            PendingIntent closePendingIntent = PendingIntent.getActivity(this.context, 0,
                    closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Channels exist from Android O on, and this channel ID must match the one given to
            // the builder below. The channel is silent at low importance, with no lights,
            // vibration or badge.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_ID = "my_channel_01";// The id of the channel.
                CharSequence name = "my_channel";// The user-visible name of the channel.
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

                // Configure the notification channel.
                mChannel.setDescription("This is my channel");
                mChannel.enableLights(false);
                mChannel.enableVibration(false);
                mChannel.setShowBadge(false);
                mNotificationManager.createNotificationChannel(mChannel);
            }

            // setOngoing keeps the user from swiping it away, so killOngoingNotification is how it
            // gets removed.
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this.context, "my_channel_01")
                            .setSmallIcon(AndroidItems.getAppIcon()) // notification icon
                            .setContentTitle(notifName) // title for notification
                            .setContentText(notifText + " (disable in settings)") // message for notification
                            .setOngoing(true);

            // The close button is only added on Jelly Bean and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mBuilder.addAction(AndroidItems.getCloseButtonIcon(), "Close " + Globals.appName, closePendingIntent);
            }
            // Priority only takes effect before Android O; from O on the channel's importance
            // decides how it is shown. setWhen(0) gives the notification a fixed timestamp.
            mBuilder.setPriority(Notification.PRIORITY_MAX);
            mBuilder.setWhen(0);


            Intent resultIntent = new Intent(this.context, this.inClass);


            resultIntent.setAction(Intent.ACTION_MAIN);
            resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);


            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(this.context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentIntent(resultPendingIntent);


            mNotificationManager.notify(AndroidItems.getOngoingNotificationID(), mBuilder.build());
        }catch(Exception e){


        }


    }

    /**
     * Sends the user to the home screen; the app's activities stay in place.
     */
    public void minimizeApp() {



        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);

        this.context.startActivity(startMain);
    }


    public void showActionStatus(String msg){


        Toast.makeText(this.context, msg,
                Toast.LENGTH_LONG).show();


    }
}
