/*
 * Runs as a foreground IntentService that posts a notification under id 131 and then loops on its
 * worker thread. The loop sleeps thirty minutes and then asks the system to kill the background
 * processes of each running app that AppListProvider returns. onDestroy and onTaskRemoved end the
 * loop by clearing running and interrupting the sleeping worker, and both cancel the notification.
 * isServiceRunning lets BatteryInfoActivity check whether the service is active by scanning
 * running services for this class name.
 */
package repair.optimizer.cleaner.batterysaver;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.List;

import utils.AppInfo;
import utils.AppListProvider;

import repair.optimizer.cleaner.R;

public class BatterySaverService extends IntentService {

    private NotificationManager notificationManager;

    /**
     * The id 131 must match the one passed to startForeground. The cancel call is only made on
     * Android O and later.
     */
    private void cancelNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(131);
        }
    }

    private void showForegroundNotification() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The id of the channel.
            final String CHANNEL_ID = "BATTERY_SAVER_NOTIFICATION";

            // The channel is created only the first time; later starts reuse the one already
            // registered.
            NotificationChannel mChannel = notificationManager.getNotificationChannel(CHANNEL_ID);
            if (mChannel == null) {
                mChannel = new NotificationChannel(CHANNEL_ID, "Battery Saver", NotificationManager.IMPORTANCE_HIGH);
                // A channel's sound can only be set before it is registered.
                mChannel.setSound(null, null);
                notificationManager.createNotificationChannel(mChannel);
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "BATTERY_SAVER_NOTIFICATION")

                .setSmallIcon(R.drawable.battery)
                .setContentTitle("Battery Saver")
                .setColor(Color.parseColor("#03CF6E"))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("BATTERY_SAVER_NOTIFICATION");
        }

        Notification notification = builder.build();
        // Makes the service foreground, which an O+ foreground-service start requires, and shows
        // the notification under id 131.
        startForeground(131, notification);
    }

    /**
     * Matches on the fully qualified class name, and Integer.MAX_VALUE lifts the limit on how many
     * running services are listed.
     */
    public static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (BatterySaverService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each package is tried separately, and exceptions are ignored so that one failure does not
     * stop the rest.
     */
    private void killBackgroundApps() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<AppInfo> apps = AppListProvider.getRunningApps(this,
                AppListProvider.USER_APPS | AppListProvider.SYSTEM_APPS, true);
        for (AppInfo app : apps) {
            try {
                am.killBackgroundProcesses(app.getPackageName());
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Cleared in onDestroy and onTaskRemoved, which also interrupt the worker's sleep.
     */
    private volatile boolean running = true;

    /**
     * The thread running onHandleIntent, once it has started.
     */
    private volatile Thread worker;

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        if (worker != null) worker.interrupt();
        cancelNotification();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        running = false;
        if (worker != null) worker.interrupt();
        cancelNotification();
    }

    public BatterySaverService() {
        super("BatterySaverService");
        // If the process is killed before onHandleIntent returns, the system restarts the service
        // and delivers the intent again.
        setIntentRedelivery(true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Recorded first so that onDestroy or onTaskRemoved can interrupt this thread.
        worker = Thread.currentThread();
        showForegroundNotification();
        while (this.running) {
            try {
                // 1000 * 60 * 30 = 1,800,000 ms, so the first kill happens thirty minutes after
                // start, not right away.
                Thread.sleep(1000 * 60 * 30);
                killBackgroundApps();
                Log.d("MYTAG", "Processes killed!");
            } catch (InterruptedException e) {
                // An interrupt from onDestroy or onTaskRemoved ends the loop even if running was
                // not yet seen as false.
                break;
            }
        }
    }
}
