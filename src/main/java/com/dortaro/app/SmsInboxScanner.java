package com.dortaro.app;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.Telephony;

import androidx.core.content.ContextCompat;

public final class SmsInboxScanner {
    private SmsInboxScanner() {}

    public static void scanIfAllowed(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) return;
        try (Cursor c = context.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI,
                new String[]{"address", "body", "date"}, null, null, null)) {
            while (c != null && c.moveToNext()) {
                String address = c.getString(0);
                PaymentSmsParser.Result r = PaymentSmsParser.parse(address, c.getString(1));
                if (r.isPayment) {
                    SmsIngest.store(context, PaymentSmsParser.resolveAddress(address, r), c.getString(1), c.getLong(2), "sms");
                }
            }
        }
    }
}
