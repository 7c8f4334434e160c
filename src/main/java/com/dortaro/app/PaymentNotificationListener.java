package com.dortaro.app;

import android.app.Notification;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

public class PaymentNotificationListener extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        CharSequence text = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
        if (text == null) text = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT);
        if (text == null) return;
        PaymentSmsParser.Result r = PaymentSmsParser.parse(sbn.getPackageName(), text.toString());
        if (r.isPayment) {
            SmsIngest.store(this, PaymentSmsParser.resolveAddress(sbn.getPackageName(), r), text.toString(), sbn.getPostTime(), "notification");
        }
    }
}
