package com.dortaro.app;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dortaro.app.databinding.FragmentDashboardBinding;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows capture, queue and sync counters, refreshed every 30 seconds while resumed, plus a
 * breakdown of transactions fetched from the API.
 */
public class DashboardFragment extends Fragment {

    private FragmentDashboardBinding binding;
    private SmsDb db;
    private SessionStore session;
    private ApiClient api;

    private Handler handler = new Handler(Looper.getMainLooper());
    private long lastPollTime = 0;

    /**
     * Reschedules itself after each run, so the loop continues until onPause removes it from the
     * handler.
     */
    private Runnable poller = new Runnable() {
        @Override
        public void run() {
            refreshStats();
            handler.postDelayed(this, 30000);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentDashboardBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        db = new SmsDb(requireContext());
        session = new SessionStore(requireContext());
        api = new ApiClient(requireContext());

        binding.txtUserEmail.setText(session.getEmail());

        binding.btnLogout.setOnClickListener(v -> confirmLogout());

        // refreshStats also calls setChecked with the real service state. This listener fires only
        // when that state changes, so a service that stopped elsewhere flips the switch off here
        // and issues a stop.
        binding.switchService.setOnCheckedChangeListener((b, checked) -> {
            if (checked) {
                SyncController.startService(requireContext());
            } else {
                requireContext().stopService(new Intent(requireContext(), SmsSyncService.class));
            }
        });

        binding.btnRetrySync.setOnClickListener(v -> SyncController.startService(requireContext()));
        binding.btnCaptureFix.setOnClickListener(v -> showCaptureOptions());
        binding.btnGoTransactions.setOnClickListener(v -> {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).switchToTab(2);
            }
        });

        updateCaptureHint();

        pulseBadge(binding.badgeRealtime);
        entranceStagger();
    }

    private void updateCaptureHint() {
        boolean any = PermissionsHelper.hasAnyAutoCapture(requireContext());
        // Only show the "enable capture" card when no automatic capture is available.
        binding.cardCaptureHint.setVisibility(any ? View.GONE : View.VISIBLE);
    }

    private void showCaptureOptions() {
        new com.google.android.material.dialog.MaterialAlertDialogBuilder(requireContext())
                .setTitle("Enable payment capture")
                .setMessage("SMS permission is blocked on this phone. Notification access captures receipts automatically; manual entry always works.")
                .setPositiveButton("Notification access", (d, w) -> PermissionsHelper.openNotificationAccessSettings(requireActivity()))
                .setNeutralButton("Add manually", (d, w) -> startActivity(new Intent(requireContext(), ManualSmsActivity.class)))
                .setNegativeButton("App settings", (d, w) -> PermissionsHelper.openAppSettings(requireActivity()))
                .show();
    }

    // Staggered fade/slide-in for the dashboard hero + cards
    private boolean entranceDone = false;

    private void entranceStagger() {
        // The flag is a fragment field, not a view field, so a recreated view skips the entrance
        // and shows its cards without animation.
        if (entranceDone) return;
        entranceDone = true;
        View[] cards = new View[]{binding.cardHero, binding.rowStats, binding.cardOverview, binding.cardLive};
        for (int i = 0; i < cards.length; i++) {
            final View v = cards[i];
            v.setAlpha(0f);
            v.setTranslationY(dp(26));
            // Card i starts i * 90 ms after the first, so the fourth card begins at 270 ms.
            v.animate().alpha(1f).translationY(0f).setDuration(420)
                    .setStartDelay(i * 90L)
                    .setInterpolator(new DecelerateInterpolator()).start();
        }
    }

    /**
     * Repeats through withEndAction until onDestroyView cancels it: it holds at full alpha for
     * 650 ms, fades to 0.35 over 650 ms, then jumps back to 1.
     */
    private void pulseBadge(View badge) {
        badge.setAlpha(1f);
        badge.animate().alpha(0.35f).setDuration(650).setStartDelay(650)
                .withEndAction(() -> pulseBadge(badge)).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        SmsScanJobService.schedule(requireContext());
        SmsInboxScanner.scanIfAllowed(requireContext());
        updateCaptureHint();
        // The posted poller runs refreshStats at once, so a resume refreshes twice in quick
        // succession.
        handler.post(poller);
        refreshStats();
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(poller);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding.badgeRealtime.animate().cancel();
    }

    private void refreshStats() {
        // animated counters
        countTo(binding.txtSmsCaptured, db.totalCount());
        // queuedCount is read several times here. A change between reads can leave the counter and
        // the banner showing different numbers.
        binding.txtSmsQueued.setText(String.valueOf(db.queuedCount()));
        binding.txtSmsSynced.setText(String.valueOf(db.syncedCount()));

        boolean hasQueued = db.queuedCount() > 0;
        binding.cardSyncBanner.setVisibility(hasQueued ? View.VISIBLE : View.GONE);
        if (hasQueued) {
            binding.txtSyncBanner.setText(db.queuedCount() + " SMS waiting to sync to your server.");
        }

        boolean isOnline = NetworkUtil.isOnline(requireContext());
        binding.txtNetwork.setText(isOnline ? "Online" : "Offline");

        // This shows when the dashboard last polled, not when a message last synced.
        lastPollTime = System.currentTimeMillis();
        binding.txtLastSync.setText(formatTime(lastPollTime));

        boolean running = SyncController.isRunning(requireContext(), SmsSyncService.class);
        binding.switchService.setChecked(running);
        binding.txtServiceStatus.setText(running ? "Service Running" : "Service Stopped");

        // Fetch from API for transaction breakdown
        String deviceKey = session.getDeviceKey();
        // Results come back asynchronously and touch binding. A response that arrives after the
        // view is destroyed is dropped.
        api.fetchTransactions(deviceKey, null, null, new ApiClient.TransactionsCallback() {
            @Override
            public void onSuccess(JSONArray data) {
                if (getView() == null) return;
                List<TransactionItem> list = new ArrayList<>();
                // Entries that fail to parse are dropped silently, so the counts cover only
                // readable entries.
                for (int i = 0; i < data.length(); i++) {
                    try {
                        list.add(TransactionItem.fromJson(data.optJSONObject(i)));
                    } catch (Exception ignored) {}
                }
                renderTransactions(list);
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    private void renderTransactions(List<TransactionItem> list) {
        Map<String, Integer> mix = new HashMap<>();
        int completed = 0, pending = 0, initiated = 0, cancelled = 0;
        double total = 0;

        for (TransactionItem it : list) {
            // The total includes every status, cancelled and unknown codes too. The per-status
            // counts skip codes outside 0 to 3.
            total += it.amount;
            // status codes: 0 pending, 1 initiated, 2 completed, 3 cancelled
            switch (it.status) {
                case 2: completed++; break;
                case 0: pending++; break;
                case 1: initiated++; break;
                case 3: cancelled++; break;
            }
            String type = (it.typeLabel != null && !it.typeLabel.isEmpty()) ? it.typeLabel : "Unknown";
            mix.put(type, mix.getOrDefault(type, 0) + 1);
        }

        binding.txtCountCompleted.setText(String.valueOf(completed));
        binding.txtCountPending.setText(String.valueOf(pending));
        binding.txtCountInitiated.setText(String.valueOf(initiated));
        binding.txtCountCancelled.setText(String.valueOf(cancelled));
        binding.txtOverallTotal.setText("৳ " + formatAmount(total));

        StringBuilder top = new StringBuilder();
        // Keeps the four most frequent types by count. Equal counts keep HashMap order, so ties
        // can show in any order.
        mix.entrySet().stream()
                .sorted((a, b) -> b.getValue().compareTo(a.getValue()))
                .limit(4)
                .forEach(e -> {
                    if (top.length() > 0) top.append("   •   ");
                    top.append(e.getKey()).append(" (").append(e.getValue()).append(")");
                });
        binding.txtTopMethods.setText(top.length() > 0 ? top.toString() : "No data yet");

        buildWeekChart(list);
        renderLiveActivity(list);
    }

    private void buildWeekChart(List<TransactionItem> list) {
        binding.chartWeek.removeAllViews();
        double[] sums = new double[7];
        int[] counts = new int[7];
        Calendar today = Calendar.getInstance();

        SimpleDateFormat keyFmt = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Map<String, Integer> dayIndex = new HashMap<>();
        // Maps "yyyyMMdd" for today and the six days before it to slots 0 to 6, with today in slot
        // 6.
        for (int i = 6; i >= 0; i--) {
            Calendar d = (Calendar) today.clone();
            d.add(Calendar.DAY_OF_YEAR, -i);
            dayIndex.put(keyFmt.format(d.getTime()), 6 - i);
        }

        for (TransactionItem it : list) {
            // only completed transactions count toward the chart
            if (it.status != 2) continue;
            if (it.createdAt == null || it.createdAt.isEmpty()) continue;
            try {
                // Expects createdAt to start with "yyyy-MM-dd". Shorter values throw and are
                // skipped by the catch. The date is used as given, without time-zone conversion.
                String key = it.createdAt.substring(0, 10).replace("-", "");
                Integer idx = dayIndex.get(key);
                if (idx != null) {
                    sums[idx] += it.amount;
                    counts[idx]++;
                }
            } catch (Exception ignored) {}
        }

        double max = 0;
        for (double v : sums) max = Math.max(max, v);
        // Stops the division below from failing when no completed amount falls in the week.
        if (max == 0) max = 1;

        SimpleDateFormat dow = new SimpleDateFormat("E", Locale.US);
        for (int i = 0; i < 7; i++) {
            LinearLayout col = new LinearLayout(requireContext());
            col.setOrientation(LinearLayout.VERTICAL);
            // Bars never fall below 10% of full height. A day at half the week's maximum gets 0.5,
            // and an empty day still gets 0.1.
            float ratio = (float) Math.max(0.1, sums[i] / max);
            col.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
            col.setGravity(android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL);

            View bar = new View(requireContext());
            // The height is in dp: a ratio of 0.5 gives 40, and dp(40) converts it to pixels.
            int heightDp = (int) (ratio * 80);
            bar.setLayoutParams(new LinearLayout.LayoutParams(dp(18), dp(heightDp)));
            // grow upward from the bottom, staggered per bar
            bar.setPivotY(dp(heightDp));
            bar.setScaleY(0f);
            bar.animate().scaleY(1f).setStartDelay(i * 60L).setDuration(520).start();
            android.graphics.drawable.GradientDrawable g = new android.graphics.drawable.GradientDrawable(
                    android.graphics.drawable.GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{0xFF8B5CF6, 0xFF7C3AED});
            g.setCornerRadius(dp(12));
            bar.setBackground(g);

            TextView label = new TextView(requireContext());
            // Labels are built by subtracting whole days in milliseconds, while the slots come
            // from Calendar days. The two agree except across a daylight-saving shift.
            label.setText(dow.format(new Date(System.currentTimeMillis() - (6 - i) * 86400000L)));
            label.setTextSize(10);
            label.setTextColor(requireContext().getColor(R.color.text_tertiary));

            col.addView(bar);
            col.addView(label);
            binding.chartWeek.addView(col);
        }
    }

    private void renderLiveActivity(List<TransactionItem> list) {
        binding.liveContainer.removeAllViews();
        if (list.isEmpty()) {
            binding.txtLiveEmpty.setVisibility(View.VISIBLE);
            return;
        }
        binding.txtLiveEmpty.setVisibility(View.GONE);
        // Shows at most the first five items in the order the API returned them.
        int max = Math.min(5, list.size());
        for (int i = 0; i < max; i++) {
            TransactionItem it = list.get(i);
            LinearLayout row = new LinearLayout(requireContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(0, dp(8), 0, dp(8));

            TextView type = new TextView(requireContext());
            type.setText(it.typeLabel);
            type.setTextSize(14);
            type.setTextColor(requireContext().getColor(R.color.text_primary));
            type.setTypeface(Typeface.DEFAULT_BOLD);
            type.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

            TextView amount = new TextView(requireContext());
            amount.setText("৳ " + formatAmount(it.amount));
            amount.setTextSize(14);
            amount.setTextColor(statusColor(it.status));
            amount.setTypeface(Typeface.DEFAULT_BOLD);

            row.addView(type);
            row.addView(amount);

            // staggered fade/slide-in
            row.setAlpha(0f);
            row.setTranslationY(dp(10));
            row.animate().alpha(1f).translationY(0f).setDuration(320)
                    .setStartDelay(i * 55L).start();

            binding.liveContainer.addView(row);

            // Dividers go only between rows, never after the last one.
            if (i < max - 1) {
                View div = new View(requireContext());
                div.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(1)));
                div.setBackgroundColor(requireContext().getColor(R.color.divider));
                binding.liveContainer.addView(div);
            }
        }
    }

    /** Animates a TextView from 0 up to the given value, unless it already shows that value. */
    private void countTo(TextView view, int target) {
        // The tag holds the last target as an Integer, so a poll with an unchanged count does not
        // restart the animation from 0.
        Object tag = view.getTag();
        if (tag != null && tag.equals(target)) return;
        view.setTag(target);
        ValueAnimator anim = ValueAnimator.ofInt(0, target);
        anim.setDuration(700);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(a -> view.setText(String.valueOf(a.getAnimatedValue())));
        anim.start();
    }

    private void confirmLogout() {
        new AlertDialog.Builder(requireContext())
                .setTitle("Logout")
                .setMessage("Disconnect this device? SMS reading will stop.")
                .setPositiveButton("Logout", (d, w) -> {
                    // The key must be read before session.clear(), which would drop it. The status
                    // call runs without waiting, and its outcome is ignored.
                    String key = session.getDeviceKey();
                    if (!key.isEmpty()) {
                        api.sendStatus(key, "stopped", new ApiClient.Callback() {
                            @Override public void onSuccess(JSONObject data) {}
                            @Override public void onError(String message) {}
                        });
                    }
                    session.clear();
                    requireContext().stopService(new Intent(requireContext(), SmsSyncService.class));
                    startActivity(new Intent(requireContext(), LoginActivity.class));
                    if (getActivity() != null) getActivity().finish();
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private int dp(int v) {
        // Rounds to the nearest pixel. At density 2.75, dp(26) is 71.5, which rounds to 72.
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    private String formatTime(long ms) {
        return new SimpleDateFormat("h:mm a", Locale.US).format(new Date(ms));
    }

    private String formatAmount(double amt) {
        // Whole amounts drop the decimals: 1500.0 shows as "1,500", and 1500.5 as "1,500.50".
        if (amt == (long) amt) {
            return String.format(Locale.US, "%,d", (long) amt);
        }
        return String.format(Locale.US, "%,.2f", amt);
    }

    /**
     * Uses the same status codes as renderTransactions. Any other code is shown in grey.
     */
    private int statusColor(int status) {
        switch (status) {
            case 2: return 0xFF16A34A;
            case 0: return 0xFFD97706;
            case 1: return 0xFF2563EB;
            case 3: return 0xFFDC2626;
            default: return 0xFF6B7280;
        }
    }
}
