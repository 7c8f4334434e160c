package com.dortaro.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

public final class SyncController {
    private SyncController() {}

    public static void startService(Context context) {
        ContextCompat.startForegroundService(context, new Intent(context, SmsSyncService.class));
    }

    public static boolean isRunning(Context context, Class<?> service) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(service.getName())) return true;
        }
        return false;
    }
}
