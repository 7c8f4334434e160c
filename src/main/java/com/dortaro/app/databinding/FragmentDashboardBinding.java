package com.dortaro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import com.dortaro.app.R;

public final class FragmentDashboardBinding {
    private final ScrollView rootView;
    public final LinearLayout cardHero, cardCaptureHint, cardSyncBanner, rowStats, cardOverview,
            chartWeek, cardLive, liveContainer;
    public final TextView badgeRealtime, txtUserEmail, txtServiceStatus, txtNetwork, txtLastSync,
            txtSyncBanner, txtSmsCaptured, txtSmsQueued, txtSmsSynced, txtCountCompleted,
            txtCountPending, txtCountInitiated, txtCountCancelled, txtOverallTotal, txtTopMethods,
            txtLiveEmpty;
    public final SwitchMaterial switchService;
    public final Button btnLogout, btnCaptureFix, btnRetrySync, btnGoTransactions;

    private FragmentDashboardBinding(ScrollView rootView) {
        this.rootView = rootView;
        cardHero = rootView.findViewById(R.id.card_hero);
        badgeRealtime = rootView.findViewById(R.id.badge_realtime);
        txtUserEmail = rootView.findViewById(R.id.txt_user_email);
        switchService = rootView.findViewById(R.id.switch_service);
        txtServiceStatus = rootView.findViewById(R.id.txt_service_status);
        txtNetwork = rootView.findViewById(R.id.txt_network);
        txtLastSync = rootView.findViewById(R.id.txt_last_sync);
        btnLogout = rootView.findViewById(R.id.btn_logout);
        cardCaptureHint = rootView.findViewById(R.id.card_capture_hint);
        btnCaptureFix = rootView.findViewById(R.id.btn_capture_fix);
        cardSyncBanner = rootView.findViewById(R.id.card_sync_banner);
        txtSyncBanner = rootView.findViewById(R.id.txt_sync_banner);
        btnRetrySync = rootView.findViewById(R.id.btn_retry_sync);
        rowStats = rootView.findViewById(R.id.row_stats);
        txtSmsCaptured = rootView.findViewById(R.id.txt_sms_captured);
        txtSmsQueued = rootView.findViewById(R.id.txt_sms_queued);
        txtSmsSynced = rootView.findViewById(R.id.txt_sms_synced);
        cardOverview = rootView.findViewById(R.id.card_overview);
        txtCountCompleted = rootView.findViewById(R.id.txt_count_completed);
        txtCountPending = rootView.findViewById(R.id.txt_count_pending);
        txtCountInitiated = rootView.findViewById(R.id.txt_count_initiated);
        txtCountCancelled = rootView.findViewById(R.id.txt_count_cancelled);
        txtOverallTotal = rootView.findViewById(R.id.txt_overall_total);
        txtTopMethods = rootView.findViewById(R.id.txt_top_methods);
        chartWeek = rootView.findViewById(R.id.chart_week);
        btnGoTransactions = rootView.findViewById(R.id.btn_go_transactions);
        cardLive = rootView.findViewById(R.id.card_live);
        txtLiveEmpty = rootView.findViewById(R.id.txt_live_empty);
        liveContainer = rootView.findViewById(R.id.live_container);
    }

    public ScrollView getRoot() {
        return rootView;
    }

    public static FragmentDashboardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_dashboard, parent, false);
        if (attachToParent) parent.addView(root);
        return new FragmentDashboardBinding((ScrollView) root);
    }
}
