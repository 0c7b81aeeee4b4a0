/*
 * Foreground service that keeps the process alive behind a low-priority, ongoing notification. The
 * channel is created in onCreate and again on every start. onStartCommand builds the notification,
 * whose tap returns to MainActivity. It then promotes the service to the foreground and asks the
 * system to restart it if it is killed. Binding is not supported.
 */
package website.petrovitchbro.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public class BackgroundKeepAliveService extends Service {

    private static final String CHANNEL_ID = "pb_background";
    /**
     * A fixed ID makes repeated starts replace the same notification instead of adding new ones.
     */
    private static final int NOTIFICATION_ID = 8801;

    @Override
    public void onCreate() {
        super.onCreate();
        ensureChannel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Calling createNotificationChannel with an existing ID only updates it, so repeating it
        // on every start does no harm.
        ensureChannel();

        Intent openIntent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity instead of stacking a new
        // one.
        openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE is required for PendingIntents in apps targeting Android 12 and later.
        int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pi = PendingIntent.getActivity(this, 0, openIntent, pendingFlags);

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("PetrovitchBro")
                .setContentText("Сповіщення та дзвінки у фоні")
                .setSmallIcon(android.R.drawable.stat_sys_phone_call)
                .setOngoing(true)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentIntent(pi)
                .build();

        // On Android 8.0 and later, a service started with startForegroundService must call
        // startForeground quickly, or the system stops the app.
        startForeground(NOTIFICATION_ID, notification);
        // START_STICKY makes the system recreate the service after killing it and call
        // onStartCommand with a null intent, which this method never reads.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the notification.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void ensureChannel() {
        // Channels exist only from Android 8.0; earlier versions take importance from the
        // builder's priority.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager nm = getSystemService(NotificationManager.class);
        if (nm == null) return;
        NotificationChannel ch = new NotificationChannel(
                CHANNEL_ID,
                "Фоновий режим",
                NotificationManager.IMPORTANCE_LOW
        );
        ch.setDescription("Економія пам\u02bcяті — активні лише сповіщення та дзвінки");
        nm.createNotificationChannel(ch);
    }
}
