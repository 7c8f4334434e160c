package com.dortaro.app;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

public class MainActivity extends AppCompatActivity {
    private TabLayout tabs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (new SessionStore(this).getDeviceKey().isEmpty()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        tabs = new TabLayout(this);
        FrameLayout content = new FrameLayout(this);
        content.setId(android.R.id.tabcontent);
        root.addView(tabs);
        root.addView(content, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setContentView(root);

        for (String title : new String[]{"Dashboard", "Messages", "Transactions"}) {
            tabs.addTab(tabs.newTab().setText(title), false);
        }
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override public void onTabSelected(TabLayout.Tab tab) { show(tab.getPosition()); }
            @Override public void onTabUnselected(TabLayout.Tab tab) {}
            @Override public void onTabReselected(TabLayout.Tab tab) {}
        });
        switchToTab(0);
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_SMS}, 1);
    }

    private void show(int position) {
        Fragment f = position == 0 ? new DashboardFragment()
                : position == 1 ? new MessagesFragment() : new TransactionsFragment();
        getSupportFragmentManager().beginTransaction().replace(android.R.id.tabcontent, f).commit();
    }

    public void switchToTab(int position) {
        tabs.getTabAt(position).select();
    }
}
