package com.dortaro.app;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionStore {
    private final Context context;
    private final SharedPreferences prefs;

    public SessionStore(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public String getEmail() {
        return prefs.getString("email", "");
    }

    public String getDeviceKey() {
        return prefs.getString("device_key", "");
    }

    public void save(String email, String deviceKey) {
        prefs.edit().putString("email", email).putString("device_key", deviceKey).apply();
    }

    public void clear() {
        prefs.edit().remove("email").remove("device_key").apply();
    }

    public String getBaseUrl() {
        return prefs.getString("base_url", context.getString(R.string.api_base_url));
    }

    public void setBaseUrl(String baseUrl) {
        prefs.edit().putString("base_url", baseUrl).apply();
    }
}
