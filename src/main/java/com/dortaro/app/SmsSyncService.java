package com.dortaro.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Each start uploads every queued message and marks it synced. */
public class SmsSyncService extends Service {
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel("sync", "SMS sync", NotificationManager.IMPORTANCE_LOW));
        startForeground(1, new NotificationCompat.Builder(this, "sync")
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle("Syncing payment SMS").build());
        worker.execute(this::syncQueued);
        return START_STICKY;
    }

    private void syncQueued() {
        String key = new SessionStore(this).getDeviceKey();
        if (key.isEmpty()) return;
        ApiClient api = new ApiClient(this);
        SmsDb db = new SmsDb(this);
        try (Cursor c = db.messages(true)) {
            api.request("status", "device_key", key, "status", "running");
            while (c.moveToNext()) {
                api.uploadSms(key, c.getString(1), c.getString(2), c.getLong(3), c.getString(4));
                db.markSynced(c.getLong(0));
            }
        } catch (Exception e) {
            Log.w("SmsSyncService", "Sync stopped: " + e.getMessage());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
