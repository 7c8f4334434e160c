package com.dortaro.app;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionItem {
    public double amount;
    public int status;
    public String typeLabel;
    public String createdAt;

    public static TransactionItem fromJson(JSONObject o) throws JSONException {
        TransactionItem it = new TransactionItem();
        it.amount = o.getDouble("amount");
        it.status = o.getInt("status");
        it.typeLabel = o.optString("type_label");
        it.createdAt = o.optString("created_at");
        return it;
    }
}
