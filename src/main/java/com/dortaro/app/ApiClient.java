package com.dortaro.app;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The merchant server's JSON API. Requests run off the main thread; callbacks run on it. */
public class ApiClient {

    public interface Callback {
        void onSuccess(JSONObject data);
        void onError(String message);
    }

    public interface TransactionsCallback {
        void onSuccess(JSONArray data);
        void onError(String message);
    }

    private static final ExecutorService IO = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String baseUrl;

    public ApiClient(Context context) {
        baseUrl = new SessionStore(context).getBaseUrl();
    }

    public void login(String email, String password, Callback cb) {
        post("login", cb, "email", email, "password", password);
    }

    public void sendStatus(String deviceKey, String status, Callback cb) {
        post("status", cb, "device_key", deviceKey, "status", status);
    }

    public void fetchTransactions(String deviceKey, Integer status, String date, TransactionsCallback cb) {
        String query = "transactions?device_key=" + Uri.encode(deviceKey) + (status == null ? "" : "&status=" + status)
                + (date == null ? "" : "&date=" + date);
        run(() -> new JSONArray(request(query)), cb::onSuccess, cb::onError);
    }

    public JSONObject uploadSms(String deviceKey, String address, String body, long timestamp, String source) throws IOException, JSONException {
        return new JSONObject(request("sms", "device_key", deviceKey, "address", address, "body", body,
                "timestamp", timestamp, "source", source));
    }

    private void post(String path, Callback cb, Object... fields) {
        run(() -> new JSONObject(request(path, fields)), cb::onSuccess, cb::onError);
    }

    private <T> void run(Callable<T> call, Consumer<T> onSuccess, Consumer<String> onError) {
        IO.execute(() -> {
            try {
                T result = call.call();
                main.post(() -> onSuccess.accept(result));
            } catch (Exception e) {
                main.post(() -> onError.accept(e.getMessage()));
            }
        });
    }

    /** POST of the fields as one JSON object, or GET without. */
    String request(String path, Object... fields) throws IOException, JSONException {
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        if (fields.length > 0) {
            JSONObject json = new JSONObject();
            for (int i = 0; i < fields.length; i += 2) json.put((String) fields[i], fields[i + 1]);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = c.getResponseCode();
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        if (code / 100 == 2) return text;
        try {
            throw new IOException(new JSONObject(text).optString("message", "HTTP " + code));
        } catch (JSONException e) {
            throw new IOException("HTTP " + code);
        }
    }
}
