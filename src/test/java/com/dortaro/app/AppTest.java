package com.dortaro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.provider.Telephony;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.ListFragment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** Against stubs/server.py, or the server at -Dapi=URL. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    static final String EMAIL = "shop@example.com";
    static final String BKASH = "bKash: You have received Tk 1,500.00 from 01711000000. TrxID 9AB1CDE2FG";
    static final File LOG = new File("target/server.log");
    static String api = System.getProperty("api");
    static java.lang.Process server;

    final Application app = RuntimeEnvironment.getApplication();
    final SessionStore session = new SessionStore(app);

    @BeforeClass
    public static void startServer() throws Exception {
        if (api != null) return;
        server = new ProcessBuilder("python3", "stubs/server.py", "--port", "0", "--user", EMAIL + ":secret")
                .redirectErrorStream(true).redirectOutput(LOG).start();
        for (int i = 0; i < 100 && !serverSaid("listening"); i++) Thread.sleep(50);
        api = "http://127.0.0.1:" + Files.readString(LOG.toPath()).split("\\s+")[2] + "/api/";
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.destroy();
    }

    /** Frames then run only in idle(): the dashboard's badge pulses while shown. */
    @Before
    public void pauseFramesAndPointAtServer() {
        ShadowChoreographer.setPaused(true);
        session.setBaseUrl(api);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static boolean serverSaid(String line) {
        try {
            return Files.readString(LOG.toPath()).contains(line);
        } catch (java.io.IOException e) {
            return false;
        }
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String component(Intent intent) {
        return intent.getComponent().getClassName();
    }

    String nextStarted() {
        return component(shadowOf(app).getNextStartedActivity());
    }

    LoginActivity logIn(String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.email.setText(EMAIL);
        login.password.setText(password);
        login.login.performClick();
        return login;
    }

    void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    ListFragment shownTab(MainActivity main) {
        idle();
        return (ListFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
    }

    @Test
    public void launcherOpensLoginWhichRefusesAWrongPasswordThenOpensTabs() throws Exception {
        Robolectric.setupActivity(MainActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted());
        LoginActivity wrong = logIn("wrong");
        await(() -> wrong.error.getText().toString().equals("Wrong email or password"));
        await(logIn("secret")::isFinishing);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(EMAIL, text(main, R.id.txt_user_email));
        assertEquals(Manifest.permission.READ_SMS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void dashboardCountsMessagesOffersCaptureChoicesAndFollowsTheSyncService() throws Exception {
        session.save(EMAIL, "unknown");
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, SmsSyncService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Arrays.asList(info));
        SmsDb db = new SmsDb(app);
        db.insert("bkash", "first", 1, "sms");
        db.markSynced(db.insert("upay", "second", 2, "manual"));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        await(() -> text(main, R.id.txt_sms_captured).equals("2"));
        assertEquals("1 SMS waiting to sync to your server. Offline Service Running", text(main, R.id.txt_sync_banner) + " "
                + text(main, R.id.txt_network) + " " + text(main, R.id.txt_service_status));
        assertEquals(View.VISIBLE, main.findViewById(R.id.card_capture_hint).getVisibility());
        for (int button = DialogInterface.BUTTON_NEUTRAL; button <= DialogInterface.BUTTON_POSITIVE; button++) {
            main.findViewById(R.id.btn_capture_fix).performClick();
            clickDialogButton(button);
        }
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(ManualSmsActivity.class.getName(), nextStarted());

        main.findViewById(R.id.switch_service).performClick();
        assertEquals(SmsSyncService.class.getName(), component(shadowOf(app).getNextStoppedService()));
        main.findViewById(R.id.btn_retry_sync).performClick();
        assertEquals(SmsSyncService.class.getName(), component(shadowOf(app).getNextStartedService()));

        main.switchToTab(1);
        View row = shownTab(main).getListAdapter().getView(0, null, null);
        assertEquals("Synced", ((TextView) row.findViewById(android.R.id.text2)).getText());
    }

    @Test
    public void queuedReceiptsSyncToServerWhoseTransactionsDashboardAndTabShowUntilLogout() throws Exception {
        await(logIn("secret")::isFinishing);
        long now = System.currentTimeMillis(), day = 86400000L;
        SmsIngest.store(app, "bkash", BKASH, now, "sms");
        SmsIngest.store(app, "nagad", "Money Received. Amount: Tk 200.50", now - day, "sms");
        SmsIngest.store(app, "bkash", "You have received Tk 900 TrxID 5XY8Z9W0Q2", now - 9 * day, "sms");
        assertEquals(SmsSyncService.class.getName(), component(shadowOf(app).getNextStartedService()));
        Robolectric.buildService(SmsSyncService.class).create().startCommand(0, 1);
        await(() -> new SmsDb(app).syncedCount() == 3);
        assertTrue(serverSaid("status " + EMAIL + " running"));

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        View badge = main.findViewById(R.id.badge_realtime);
        main.findViewById(R.id.btn_go_transactions).performClick();
        ListFragment transactions = shownTab(main);
        await(() -> transactions.getListAdapter() != null);
        assertTrue(transactions.getListAdapter().getItem(0).toString().startsWith("bKash  ৳ 1500.0  Completed"));
        for (int i = 0; i < 70; i++, idle()) assertEquals(1, badge.getAlpha(), 0);

        main.switchToTab(0);
        idle();
        await(() -> text(main, R.id.txt_count_completed).equals("2"));
        assertEquals("1 ৳ 2,600.50 bKash (2)   •   Nagad (1)", text(main, R.id.txt_count_pending) + " "
                + text(main, R.id.txt_overall_total) + " " + text(main, R.id.txt_top_methods));
        main.findViewById(R.id.btn_logout).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", session.getDeviceKey());
        assertEquals(SmsSyncService.class.getName(), component(shadowOf(app).getNextStoppedService()));
        assertEquals(LoginActivity.class.getName(), nextStarted());
        await(() -> serverSaid("status " + EMAIL + " stopped"));
    }

    @Test
    public void sharedReceiptQueuesOnceAndEmptyUndetectedAndDuplicateShowErrors() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, BKASH);
        ManualSmsActivity first = Robolectric.buildActivity(ManualSmsActivity.class, share).setup().get();
        assertEquals("Detected bKash • Tk 1500.00 • TrxID 9AB1CDE2FG", text(first, R.id.txt_detect));
        first.findViewById(R.id.btn_submit).performClick();
        assertEquals(1, new SmsDb(app).queuedCount());

        ManualSmsActivity again = Robolectric.buildActivity(ManualSmsActivity.class, share).setup().get();
        for (String body : new String[]{BKASH, "Your OTP is 1234", " "}) {
            ((EditText) again.findViewById(R.id.input_message)).setText(body);
            again.findViewById(R.id.btn_submit).performClick();
            assertFalse(again.isFinishing() || text(again, R.id.txt_error).isEmpty());
        }
    }

    @Test
    public void inboxScanJobAndWalletNotificationsQueueOnlyPaymentReceipts() {
        RoboCursor inbox = new RoboCursor();
        inbox.setColumnNames(Arrays.asList("address", "body", "date"));
        inbox.setResults(new Object[][]{{"bKash", BKASH, 1000L}, {"01711000000", "You have received Tk 50", 2000L},
                {"bKash", "You have sent Tk 50 to 01711000000. TrxID 7AB1CDE2FG", 3000L}});
        shadowOf(app.getContentResolver()).setCursor(Telephony.Sms.Inbox.CONTENT_URI, inbox);
        SmsScanJobService job = Robolectric.buildService(SmsScanJobService.class).create().get();
        job.onStartJob(null);
        SmsDb db = new SmsDb(app);
        assertEquals(0, db.totalCount());
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        job.onStartJob(null);
        assertEquals(1, db.totalCount());

        Notification n = new Notification.Builder(app, "wallet").setContentText("Money Received. Amount: Tk 700").build();
        Robolectric.buildService(PaymentNotificationListener.class).create().get().onNotificationPosted(new StatusBarNotification(
                "com.konasl.nagad", "", 1, null, 0, 0, n, Process.myUserHandle(), null, 5000L));
        assertEquals(2, db.totalCount());
    }
}
