package com.dortaro.app;

import android.content.Context;

public final class SmsIngest {
    private SmsIngest() {}

    /** Returns the row id, or -1 for a duplicate. */
    public static long store(Context context, String address, String body, long timeMillis, String source) {
        long id = new SmsDb(context).insert(address, body, timeMillis, source);
        if (id > 0) SyncController.startService(context);
        return id;
    }
}
